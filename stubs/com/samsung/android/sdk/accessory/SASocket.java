// Stand-in for the Samsung Accessory SDK's SASocket: keeps what the app sends; a run calls onReceive.
package com.samsung.android.sdk.accessory;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class SASocket {
    private final List<Sent> sent = new CopyOnWriteArrayList<>();
    private SAPeerAgent peerAgent;
    private boolean connected;

    protected SASocket(String name) {
    }

    public abstract void onError(int channelId, String errorMessage, int errorCode);

    public abstract void onReceive(int channelId, byte[] data);

    protected abstract void onServiceConnectionLost(int reason);

    void connect(SAPeerAgent peerAgent) {
        this.peerAgent = peerAgent;
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    public SAPeerAgent getConnectedPeerAgent() {
        return peerAgent;
    }

    public void send(int channelId, byte[] data) throws IOException {
        if (!connected) throw new IOException("socket not connected");
        if (data == null) throw new IllegalArgumentException("data is null");
        sent.add(new Sent(channelId, data.clone()));
    }

    public List<Sent> getSent() {
        return sent;
    }

    public static final class Sent {
        public final int channelId;
        public final byte[] data;

        Sent(int channelId, byte[] data) {
            this.channelId = channelId;
            this.data = data;
        }
    }
}
