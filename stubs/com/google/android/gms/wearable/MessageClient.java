// Stand-in for the Wearable API's MessageClient: a sent message is kept in Wearable.getSentMessages(); the task
// succeeds with the message's request id.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class MessageClient {
    MessageClient() {
    }

    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        return Tasks.forResult(Wearable.record(nodeId, path, data));
    }
}
