// Stand-in for a Getui pass-through message.
package com.igexin.sdk.message;

public class GTTransmitMessage {
    protected byte[] payload;

    public byte[] getPayload() {
        return payload;
    }
}
