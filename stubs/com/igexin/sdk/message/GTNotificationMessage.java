// Stand-in for Getui push's GTNotificationMessage (com.igexin.sdk, not served by the registry): a
// notification the push service showed.
package com.igexin.sdk.message;

/**
 * Holds a notification's ids, title and content, all fixed at construction; toString leaves out
 * the content.
 */
public class GTNotificationMessage {
    private final String messageId;
    private final String taskId;
    private final String title;
    private final String content;

    public GTNotificationMessage(String messageId, String taskId, String title, String content) {
        this.messageId = messageId;
        this.taskId = taskId;
        this.title = title;
        this.content = content;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "GTNotificationMessage{messageId=" + messageId + ", taskId=" + taskId + ", title=" + title + "}";
    }
}
