// Stand-in for the Getui push SDK's GTTransmitMessage (com.igexin.sdk.message, not on Maven Central): a pass-through
// message from the push server, its payload as bytes.
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
