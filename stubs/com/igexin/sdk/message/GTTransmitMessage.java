// Stand-in for Getui push's GTTransmitMessage (com.igexin.sdk, not served by the registry): a
// pass-through message and its payload.
package com.igexin.sdk.message;

/**
 * Holds a pass-through message's ids and payload, set once; getPayload returns the stored array
 * itself.
 */
public class GTTransmitMessage {
    private final String messageId;
    private final String taskId;
    private final String appid;
    private final String payloadId;
    private final byte[] payload;

    public GTTransmitMessage(String messageId, String taskId, String appid, String payloadId, byte[] payload) {
        this.messageId = messageId;
        this.taskId = taskId;
        this.appid = appid;
        this.payloadId = payloadId;
        this.payload = payload;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getAppid() {
        return appid;
    }

    public String getPayloadId() {
        return payloadId;
    }

    public byte[] getPayload() {
        return payload;
    }
}
