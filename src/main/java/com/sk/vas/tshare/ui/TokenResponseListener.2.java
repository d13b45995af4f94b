package com.sk.vas.tshare.ui;

import android.content.Context;

import com.galtanor.android.skeleton.net.ResultListner;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_C_TOKEN_RES;
import com.sk.vas.tshare.util.LogUtil;

/**
 * @class class TokenResponseListener
 * @brief 인증 토큰 수신 콜백
 */
class TokenResponseListener extends ResultListner<IFS_TS_COMMON_C_TOKEN_RES> {

	final TshareMainSyncCallback callback;

	TokenResponseListener(TshareMainSyncCallback activity) {
		this.callback = activity ;
	}

	/**
	 * A failed token request is only logged; no retry or dialog follows.
	 */
	@Override
	public void onFail(IFS_TS_COMMON_C_TOKEN_RES result) {
		// 인증이 실패한 경우
		LogUtil.d(callback.activity.TAG, "[DEV][ActivityTshareMain][SyncManagerCallback][onResponse_AuthState][onFail] onFail");
		
	}

	@Override
	public void onSuccess(IFS_TS_COMMON_C_TOKEN_RES result) {
		// 인증이 성공한 경우	
		String hh_mdn = Util.getPhoneNumber(callback.activity.getApplicationContext()) ;

		LogUtil.d(callback.activity.TAG, "[DEV][ActivityTshareMain][SyncManagerCallback][onResponse_AuthState][onSuccess] ######## syncManagerCallback ####### hh_mdn = " + hh_mdn);

		Context context = callback.activity.getApplicationContext() ;

		// Without an application context the sync manager cannot be set up, so nothing is
		// broadcast.
		if (context == null) return;

		// Sync Type 설정
		callback.activity.syncManager.init(context, callback.activity.syncManagerCallback, TshareSettings.getSyncType(context, "5"), "ActivityMain.onSuccess() #3 call") ;

		// Sends the token fields from the response together with this device's number and the
		// paired number.
		callback.activity.syncManager.broadcast_AuthProcessSucceed(result.regnum, result.token, result.symkey, hh_mdn, callback.activity.W_mdn, result.rkey);
														
		LogUtil.d(callback.activity.TAG, "[DEV][ActivityTshareMain][SyncManagerCallback][onResponse_AuthState][onSuccess] ######## syncManagerCallback ####### broadcast_AuthProcessSucceed Call");
	}
	
}
