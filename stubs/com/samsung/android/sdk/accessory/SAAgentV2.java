// Stand-in for the Samsung Accessory SDK's SAAgentV2: an agent made on request (one per class, built with its
// (Context) constructor). The app's peer searches and connection requests reach no watch; a run plays the watch
// through the deliver methods, and a connection it asks for gets the agent's SASocket subclass.
package com.samsung.android.sdk.accessory;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class SAAgentV2 {
    public static final int PEER_AGENT_FOUND = 0;
    public static final int CONNECTION_SUCCESS = 0;
    public static final int CONNECTION_ALREADY_EXIST = 1;
    public static final int CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE = 2;
    private static final int ERROR_AGENT_NOT_CREATED = 3;

    private static final Map<String, SAAgentV2> agents = new ConcurrentHashMap<>();

    private final Context context;
    private final Class<? extends SASocket> socketClass;
    private final List<SASocket> sockets = new CopyOnWriteArrayList<>();

    protected SAAgentV2(String name, Context context, Class<? extends SASocket> socketClass) {
        this.context = context;
        this.socketClass = socketClass;
    }

    public static void requestAgent(final Context context, final String className, final RequestAgentCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SAAgentV2 agent = agents.get(className);
                if (agent == null) {
                    try {
                        Class<?> c = Class.forName(className, true, SAAgentV2.class.getClassLoader());
                        agent = (SAAgentV2) c.getConstructor(Context.class).newInstance(context.getApplicationContext());
                    } catch (Exception e) {
                        callback.onError(ERROR_AGENT_NOT_CREATED, String.valueOf(e));
                        return;
                    }
                    agents.put(className, agent);
                }
                callback.onAgentAvailable(agent);
            }
        });
    }

    public static SAAgentV2 getAgent(String className) {
        return agents.get(className);
    }

    public Context getApplicationContext() {
        return context.getApplicationContext();
    }

    /**
     * Empty here, unlike the SDK, where this searches for peer agents and answers through
     * onFindPeerAgentsResponse.
     */
    public void findPeerAgents() {
    }

    /**
     * Empty here, unlike the SDK, where this asks the peer to connect and answers through
     * onServiceConnectionResponse.
     */
    public void requestServiceConnection(SAPeerAgent peerAgent) {
    }

    protected void acceptServiceConnectionRequest(final SAPeerAgent peerAgent) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connect(peerAgent);
            }
        });
    }

    private void connect(SAPeerAgent peerAgent) {
        if (Connections.isConnected(sockets, peerAgent)) {
            onServiceConnectionResponse(peerAgent, null, CONNECTION_ALREADY_EXIST);
            return;
        }
        SASocket socket = Connections.open(this, socketClass, peerAgent);
        sockets.add(socket);
        onServiceConnectionResponse(peerAgent, socket, CONNECTION_SUCCESS);
    }

    protected void onError(SAPeerAgent peerAgent, String errorMessage, int errorCode) {
    }

    protected void onAuthenticationResponse(SAPeerAgent peerAgent, SAAuthenticationToken token, int result) {
    }

    protected abstract void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result);

    protected abstract void onPeerAgentsUpdated(SAPeerAgent[] peerAgents, int status);

    protected abstract void onServiceConnectionRequested(SAPeerAgent peerAgent);

    protected abstract void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result);

    /**
     * Like the other deliver methods, absent from the SDK, where the accessory framework calls
     * these callbacks itself.
     */
    public void deliverFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
        onFindPeerAgentsResponse(peerAgents, result);
    }

    public void deliverPeerAgentsUpdated(SAPeerAgent[] peerAgents, int status) {
        onPeerAgentsUpdated(peerAgents, status);
    }

    public void deliverServiceConnectionRequest(SAPeerAgent peerAgent) {
        onServiceConnectionRequested(peerAgent);
    }

    public List<SASocket> getSockets() {
        return sockets;
    }

    public interface RequestAgentCallback {
        void onAgentAvailable(SAAgentV2 agent);

        void onError(int errorCode, String errorMessage);
    }
}
