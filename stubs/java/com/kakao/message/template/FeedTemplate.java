// Stand-in for com.kakao.message.template.FeedTemplate (Kakao SDK 1.x, message-template): the Kakao
// SDK is not served here (only from Kakao's own repository), and it needs the KakaoTalk app and
// Kakao's servers. Own code written from the app's calls
// (newBuilder(content).addButton(button).build()); the getters let a run read a shared template.
package com.kakao.message.template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedTemplate {

    private final ContentObject contentObject;
    private final List<ButtonObject> buttons;

    private FeedTemplate(ContentObject contentObject, List<ButtonObject> buttons) {
        this.contentObject = contentObject;
        this.buttons = Collections.unmodifiableList(new ArrayList<>(buttons));
    }

    public static Builder newBuilder(ContentObject contentObject) {
        return new Builder(contentObject);
    }

    public ContentObject getContentObject() {
        return contentObject;
    }

    public List<ButtonObject> getButtons() {
        return buttons;
    }

    public static class Builder {
        private final ContentObject contentObject;
        private final List<ButtonObject> buttons = new ArrayList<>();

        Builder(ContentObject contentObject) {
            this.contentObject = contentObject;
        }

        public Builder addButton(ButtonObject button) {
            buttons.add(button);
            return this;
        }

        public FeedTemplate build() {
            return new FeedTemplate(contentObject, buttons);
        }
    }
}
