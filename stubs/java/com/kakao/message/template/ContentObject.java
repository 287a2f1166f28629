// Stand-in for com.kakao.message.template.ContentObject (Kakao SDK 1.x, message-template): the
// Kakao SDK is not served here (only from Kakao's own repository), and it needs the KakaoTalk app
// and Kakao's servers. Own code written from the app's calls (newBuilder(title, imageUrl,
// link).build()); the getters let a run read a shared template.
package com.kakao.message.template;

public class ContentObject {

    private final String title;
    private final String imageUrl;
    private final LinkObject link;

    private ContentObject(String title, String imageUrl, LinkObject link) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.link = link;
    }

    public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
        return new Builder(title, imageUrl, link);
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public LinkObject getLink() {
        return link;
    }

    public static class Builder {
        private final String title;
        private final String imageUrl;
        private final LinkObject link;

        Builder(String title, String imageUrl, LinkObject link) {
            this.title = title;
            this.imageUrl = imageUrl;
            this.link = link;
        }

        public ContentObject build() {
            return new ContentObject(title, imageUrl, link);
        }
    }
}
