// Stand-in for the push SDK (com.igexin.sdk), which no registry serves:
// a message (payload) that the push server passes through to the app.
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private final String appid;
    private final String messageId;
    private final String payloadId;
    private final String clientId;
    private final byte[] payload;

    public GTTransmitMessage(String appid, String messageId, String payloadId, String clientId, byte[] payload) {
        this.appid = appid;
        this.messageId = messageId;
        this.payloadId = payloadId;
        this.clientId = clientId;
        this.payload = payload;
    }

    public String getAppid() {
        return appid;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getPayloadId() {
        return payloadId;
    }

    public String getClientId() {
        return clientId;
    }

    public byte[] getPayload() {
        return payload;
    }
}
