// Stand-in for the Wearable API's MessageEvent: a message from a node, built by a run.
package com.google.android.gms.wearable;

public class MessageEvent {
    private final String path;
    private final byte[] data;

    public MessageEvent(String sourceNodeId, String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }
}
