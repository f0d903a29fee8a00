// Stand-in for the push SDK (com.igexin.sdk), which no registry serves:
// a notification that the push server showed.
package com.igexin.sdk.message;

public class GTNotificationMessage {

    private final String title;
    private final String content;

    public GTNotificationMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
