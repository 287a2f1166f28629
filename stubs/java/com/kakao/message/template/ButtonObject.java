// Stand-in for com.kakao.message.template.ButtonObject (Kakao SDK 1.x, message-template): the Kakao
// SDK is not served here (only from Kakao's own repository), and it needs the KakaoTalk app and
// Kakao's servers. Own code written from the app's calls (new ButtonObject(title, link)); the
// getters let a run read a shared template.
package com.kakao.message.template;

public class ButtonObject {

    private final String title;
    private final LinkObject link;

    public ButtonObject(String title, LinkObject link) {
        this.title = title;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public LinkObject getLink() {
        return link;
    }
}
