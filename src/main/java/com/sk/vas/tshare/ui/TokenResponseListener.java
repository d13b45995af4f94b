/*
 * Handles the token response for either of two callback owners. On success it re-initialises the
 * owner's sync manager and broadcasts the returned regnum, token, symkey and rkey together with
 * this phone's number and the owner's W_mdn. Each constructor sets one owner field and nulls the
 * other, so onSuccess checks mainCallback first and otherwise takes the CFork path. Failures are
 * only logged, and only for the main owner.
 */
package com.sk.vas.tshare.ui;

import android.content.Context;

import com.galtanor.android.skeleton.net.ResultListner;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_C_TOKEN_RES;
import com.sk.vas.tshare.util.LogUtil;

class TokenResponseListener extends ResultListner<IFS_TS_COMMON_C_TOKEN_RES> {

    final CForkSyncCallback callback;
    final TshareMainSyncCallback mainCallback;

    TokenResponseListener(CForkSyncCallback callback) {
        this.callback = callback;
        this.mainCallback = null;
    }

	TokenResponseListener(TshareMainSyncCallback activity) {
		this.callback = null;
		this.mainCallback = activity ;
	}

    @Override
    public void onSuccess(IFS_TS_COMMON_C_TOKEN_RES result) {
        if (mainCallback != null) {
            onMainSuccess(result);
            return;
        }
        String myMdn = Util.getPhoneNumber(callback.activity.getApplicationContext());

        Context context = callback.activity.getApplicationContext();
        if (context == null) {
            return;
        }

        // Passes the activity's own syncManagerCallback again, so later sync events keep reaching
        // CForkSyncCallback.
        callback.activity.syncManager.init(context, callback.activity.syncManagerCallback, TshareSettings.getSyncType(context, "5"), "ActivityCForkMain.onResponse_AuthState() #2 call");
        callback.activity.syncManager.broadcast_AuthProcessSucceed(result.regnum, result.token, result.symkey, myMdn, callback.activity.W_mdn, result.rkey);
    }

    @Override
    public void onFail(IFS_TS_COMMON_C_TOKEN_RES result) {
		// Failures on the CFork path are ignored and nothing is retried.
		if (mainCallback != null) {
			// 인증이 실패한 경우
			LogUtil.d(mainCallback.activity.TAG, "[DEV][ActivityTshareMain][SyncManagerCallback][onResponse_AuthState][onFail] onFail");
		}
    }

	/**
	 * Follows the same steps as the CFork path, but reaches its activity, callback and W_mdn
	 * through TshareMainSyncCallback.
	 */
	private void onMainSuccess(IFS_TS_COMMON_C_TOKEN_RES result) {
		// 인증이 성공한 경우	
		String hh_mdn = Util.getPhoneNumber(mainCallback.activity.getApplicationContext()) ;

		LogUtil.d(mainCallback.activity.TAG, "[DEV][ActivityTshareMain][SyncManagerCallback][onResponse_AuthState][onSuccess] ######## syncManagerCallback ####### hh_mdn = " + hh_mdn);

		Context context = mainCallback.activity.getApplicationContext() ;

		if (context == null) return;

		// Sync Type 설정
		mainCallback.activity.syncManager.init(context, mainCallback.activity.syncManagerCallback, TshareSettings.getSyncType(context, "5"), "ActivityMain.onSuccess() #3 call") ;

		mainCallback.activity.syncManager.broadcast_AuthProcessSucceed(result.regnum, result.token, result.symkey, hh_mdn, mainCallback.activity.W_mdn, result.rkey);
														
		LogUtil.d(mainCallback.activity.TAG, "[DEV][ActivityTshareMain][SyncManagerCallback][onResponse_AuthState][onSuccess] ######## syncManagerCallback ####### broadcast_AuthProcessSucceed Call");
	}
}
