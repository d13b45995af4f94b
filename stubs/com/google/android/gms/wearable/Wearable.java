// Stand-in for the Wearable API's entry point: the connected nodes come from a list a run sets, and every message
// the app sends to one of them is kept, in order, for a run to read.
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.common.api.Api;

import java.util.ArrayList;
import java.util.List;

public class Wearable {
    public static final Api API = new Api("Wearable.API");
    public static final NodeApi NodeApi = new NodeApi();
    public static final MessageApi MessageApi = new MessageApi();

    private static final List<Node> nodes = new ArrayList<>();
    private static final List<SentMessage> sent = new ArrayList<>();

    private Wearable() {
    }

    public static NodeClient getNodeClient(Context context) {
        return new NodeClient();
    }

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient();
    }

    public static synchronized void setConnectedNodes(List<Node> connectedNodes) {
        nodes.clear();
        nodes.addAll(connectedNodes);
    }

    public static synchronized List<SentMessage> getSentMessages() {
        return new ArrayList<>(sent);
    }

    public static synchronized void clearSentMessages() {
        sent.clear();
    }

    static synchronized List<Node> connectedNodes() {
        return new ArrayList<>(nodes);
    }

    /** Keeps a message to a connected node and returns its request id; a message to another node gets null. */
    static synchronized Integer record(String nodeId, String path, byte[] data) {
        boolean connected = false;
        for (Node node : nodes) connected |= node.getId().equals(nodeId);
        if (!connected) return null;
        sent.add(new SentMessage(nodeId, path, data.clone()));
        return sent.size();
    }

    public static final class SentMessage {
        public final String nodeId;
        public final String path;
        public final byte[] data;

        SentMessage(String nodeId, String path, byte[] data) {
            this.nodeId = nodeId;
            this.path = path;
            this.data = data;
        }
    }
}
