// Stand-in for the Wearable API's NodeClient: the connected nodes are the ones a run set with Wearable.setConnectedNodes.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class NodeClient {
    NodeClient() {
    }

    public Task<List<Node>> getConnectedNodes() {
        return Tasks.forResult(Wearable.connectedNodes());
    }
}
