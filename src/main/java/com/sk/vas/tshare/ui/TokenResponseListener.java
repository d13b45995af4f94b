package com.sk.vas.tshare.ui;

import android.content.Context;

import com.galtanor.android.skeleton.net.ResultListner;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_C_TOKEN_RES;

/**
 * On success, re-initialises SyncManager with the sync type and forwards the token, keys and both
 * numbers to the peer.
 */
class TokenResponseListener extends ResultListner<IFS_TS_COMMON_C_TOKEN_RES> {

    final CForkSyncCallback callback;

    TokenResponseListener(CForkSyncCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(IFS_TS_COMMON_C_TOKEN_RES result) {
        String myMdn = Util.getPhoneNumber(callback.activity.getApplicationContext());

        Context context = callback.activity.getApplicationContext();
        // The phone number is read before this check, using the same context.
        if (context == null) {
            return;
        }

        callback.activity.syncManager.init(context, callback.activity.syncManagerCallback, TshareSettings.getSyncType(context, "5"), "ActivityCForkMain.onResponse_AuthState() #2 call");
        callback.activity.syncManager.broadcast_AuthProcessSucceed(result.regnum, result.token, result.symkey, myMdn, callback.activity.W_mdn, result.rkey);
    }

    @Override
    public void onFail(IFS_TS_COMMON_C_TOKEN_RES result) {
		// none
    }
}
