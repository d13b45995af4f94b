/*
 * Gives every sync event a do-nothing handler. A caller of SyncManager.init can subclass it and
 * override only the events it cares about; events that are not overridden are ignored.
 */
package com.sk.vas.tshare.sync;

import com.google.android.gms.wearable.Node;

import java.util.List;

public class SyncManagerCallback {
    public void onConnectedNodes(List<Node> connectedNodes) {}
    public void onPeerNearby() {}
    public void onMutualConfirmed() {}
    public void onResponse_AuthState(boolean success) {}
    public void onReceive_AuthState(boolean success) {}
    /**
     * The two flags take the same handheld-on and dual-mode order that broadcast_TshareState
     * sends.
     */
    public void onReceive_TshareState(String mdn, long check_time, boolean isHandheldOn, boolean isCallFwModeDual) {}
    public void onReceive_TshareUpdate(String mdn, long check_time, long job_duration, boolean isHandheldOn, boolean isCallFwModeDual) {}
    public void notifyBTState(int state) {}
    public void onReceive_CForkState(String mdn, long check_time, boolean isCForkon) {}
    public void onReceive_CForkUpdate(String mdn, long check_time, long job_duration, boolean isCForkon) {}
    public void onGMInstall(boolean install) {}
    public void onGACConnectResult(boolean connected) {}
}
