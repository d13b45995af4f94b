// Stand-in for the Wearable API's Node: a connected device, built by a run.
package com.google.android.gms.wearable;

public class Node {
    private final String id;
    private final String displayName;
    private final boolean nearby;

    public Node(String id, String displayName, boolean nearby) {
        this.id = id;
        this.displayName = displayName;
        this.nearby = nearby;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isNearby() {
        return nearby;
    }
}
