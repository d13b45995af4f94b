// Stand-in for the Samsung Accessory SDK's SAAgent: the Service an accessory provider extends. A run plays the watch
// through the deliver methods; an accepted connection gets the agent's SASocket subclass, handed over on the main Looper.
package com.samsung.android.sdk.accessory;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class SAAgent extends Service {
    public static final int CONNECTION_SUCCESS = 0;
    public static final int CONNECTION_ALREADY_EXIST = 1;

    private final Class<? extends SASocket> socketClass;
    private final List<SASocket> sockets = new CopyOnWriteArrayList<>();

    protected SAAgent(String name, Class<? extends SASocket> socketClass) {
        this.socketClass = socketClass;
    }

    protected void acceptServiceConnectionRequest(final SAPeerAgent peerAgent) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Connections.isConnected(sockets, peerAgent)) {
                    onServiceConnectionResponse(peerAgent, null, CONNECTION_ALREADY_EXIST);
                    return;
                }
                SASocket socket = Connections.open(SAAgent.this, socketClass, peerAgent);
                sockets.add(socket);
                onServiceConnectionResponse(peerAgent, socket, CONNECTION_SUCCESS);
            }
        });
    }

    protected void onError(SAPeerAgent peerAgent, String errorMessage, int errorCode) {
    }

    protected void onAuthenticationResponse(SAPeerAgent peerAgent, SAAuthenticationToken token, int result) {
    }

    protected abstract void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result);

    protected abstract void onServiceConnectionRequested(SAPeerAgent peerAgent);

    protected abstract void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result);

    /**
     * The SDK's SAAgent has no deliver methods; there the accessory framework calls these
     * callbacks itself.
     */
    public void deliverFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
        onFindPeerAgentsResponse(peerAgents, result);
    }

    public void deliverServiceConnectionRequest(SAPeerAgent peerAgent) {
        onServiceConnectionRequested(peerAgent);
    }

    /**
     * getSockets is also absent from the SDK; here it is the live list to which the stub adds each
     * accepted socket.
     */
    public List<SASocket> getSockets() {
        return sockets;
    }
}
