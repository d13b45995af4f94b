// Stand-in for the Wearable API's MessageClient: a message to a connected node is kept in Wearable.getSentMessages()
// and the task succeeds with its request id; one to another node fails.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class MessageClient {
    MessageClient() {
    }

    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        Integer id = Wearable.record(nodeId, path, data);
        return id != null ? Tasks.forResult(id) : Tasks.<Integer>forException(new IllegalStateException("node " + nodeId + " is not connected"));
    }
}
