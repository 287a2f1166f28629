// Stand-in for com.kakao.message.template.LinkObject (Kakao SDK 1.x, message-template): the Kakao
// SDK is not served here (only from Kakao's own repository), and it needs the KakaoTalk app and
// Kakao's servers. Own code written from the app's calls (newBuilder().setWebUrl(url).build());
// getWebUrl lets a run read a shared template.
package com.kakao.message.template;

public class LinkObject {

    private final String webUrl;

    private LinkObject(String webUrl) {
        this.webUrl = webUrl;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getWebUrl() {
        return webUrl;
    }

    public static class Builder {
        private String webUrl;

        public Builder setWebUrl(String webUrl) {
            this.webUrl = webUrl;
            return this;
        }

        public LinkObject build() {
            return new LinkObject(webUrl);
        }
    }
}
