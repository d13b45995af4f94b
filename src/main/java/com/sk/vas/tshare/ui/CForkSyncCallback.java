/*
 * Passes sync-manager events to CForkMainActivity by reading and writing its cforkStat, W_mdn and
 * syncManager fields and calling back into refreshCforkView and startSettingWait. Peer state and
 * update messages change the status only when the sender matches the activity's W_mdn, and updates
 * also restart the settings wait. A false auth state shows a dialog leading to the intro screen. A
 * failed auth response requests a new token, which TokenResponseListener handles.
 */
package com.sk.vas.tshare.ui;

import android.text.TextUtils;

import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.common.TshareJoinStatus;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_C_TOKEN_REQ;
import com.sk.vas.tshare.net.Network;
import com.sk.vas.tshare.net.NetworkExcuter;
import com.sk.vas.tshare.sync.SyncManagerCallback;
import com.sk.vas.tshare.ui.dialog.TSDialogFragment;

class CForkSyncCallback extends SyncManagerCallback {

    /**
     * The helper listeners reach the screen through this reference.
     */
    final CForkMainActivity activity;

    CForkSyncCallback(CForkMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void notifyBTState(int btState) {
        boolean isForground = activity.isForground;
    }

    @Override
    public void onGMInstall(boolean isGmInstalled) {
        if (isGmInstalled) {
            TSDialogFragment.close(activity.getSupportFragmentManager(), "noti_msg_gm_removed");
        } else {
            TSDialogFragment.showDialog(activity, activity.getSupportFragmentManager(), "noti_msg_gm_removed",
                    activity.getString(R.string.noti_msg_gm_removed),
                    false, activity.getString(R.string.noti_ticker_gm_removed), activity.getString(R.string.dialog_btn_confirm),
                    new GmRemovedDismissListener(this), null, null, false);
        }
    }

    @Override
    public void onMutualConfirmed() {
        // Shares the current status with its stored check time, which onReceive_CForkState
        // compares to drop stale state.
        activity.syncManager.broadcast_CForkState(TshareSettings.getCheckTimeCFork(activity.getApplicationContext()), activity.cforkStat == TshareJoinStatus.JOIN_CFORK_ON);
        activity.syncManager.broadcast_FCMToken();
    }

    @Override
    public void onPeerNearby() {
        activity.syncManager.broadcast_CForkState(TshareSettings.getCheckTimeCFork(activity.getApplicationContext()), activity.cforkStat == TshareJoinStatus.JOIN_CFORK_ON);
    }

    @Override
    public void onReceive_AuthState(boolean isAuthOn) {
        if (isAuthOn) {

        } else {
            TSDialogFragment.showDialog(activity, activity.getSupportFragmentManager(), "alert_msg_need_auth",
                    activity.getString(R.string.alert_msg_need_auth),
                    false, null, activity.getString(R.string.dialog_btn_confirm),
                    new AuthNeededClickListener(this), null, null, false);
        }
    }

    @Override
    public void onReceive_CForkState(String senderW, long checkTime, boolean isCforkOn) {
        // Drops a check time older than the stored one but still applies an equal one: with 5000
        // stored, 4000 returns early and 5000 proceeds.
        if (TshareSettings.getCheckTimeCFork(activity.getApplicationContext()) > checkTime) {
            return;
        }

        if (!TextUtils.isEmpty(senderW) && senderW.equals(activity.W_mdn)) {
            if (isCforkOn) {
                activity.cforkStat = TshareJoinStatus.JOIN_CFORK_ON;
            } else {
                activity.cforkStat = TshareJoinStatus.JOIN_CFORK_OFF;
            }

            activity.refreshCforkView();
        }
    }

    @Override
    public void onReceive_CForkUpdate(String senderW, long checkTime, long toggleElapse, boolean isCforkOn) {
        // Unlike the state handler, this makes no check-time comparison; it requires only a
        // non-empty, matching sender.
        if (TextUtils.isEmpty(senderW) || !senderW.equals(activity.W_mdn)) {
            return;
        }

        if (isCforkOn) {
            activity.cforkStat = TshareJoinStatus.JOIN_CFORK_ON;
        } else {
            activity.cforkStat = TshareJoinStatus.JOIN_CFORK_OFF;
        }

        activity.startStopWatch();
        // A non-positive elapse becomes 30000, which startSettingWait treats as no wait. A
        // positive elapse such as 12000 blocks toggling for the remaining 18000 ms.
        activity.startSettingWait(toggleElapse <= 0 ? 30000L : toggleElapse);

        activity.refreshCforkView();
    }

    @Override
    public void onResponse_AuthState(boolean isResult) {
        // Only a failed response requests a new token.
        if (isResult) {
            return;
        }

        String randomKey = Util.createStringRandomKey();

        NetworkExcuter.put(new Network(activity.getApplicationContext(), new IFS_TS_COMMON_C_TOKEN_REQ(activity.getApplicationContext(),
                new TokenResponseListener(this), new TokenErrorListener(this), activity.W_mdn, randomKey), true));

    }
}
