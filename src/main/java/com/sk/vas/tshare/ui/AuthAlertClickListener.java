/*
 * Handles the confirm button of the need-auth alert: closes the dialog tagged
 * "alert_msg_need_auth", the tag TshareMainSyncCallback opens it under, then starts ActivityIntro
 * and finishes the main activity.
 */
package com.sk.vas.tshare.ui;

import android.content.Intent;
import android.view.View;

import com.sk.vas.tshare.ui.dialog.TSDialogFragment;

/**
 * @class class AuthAlertClickListener
 * @brief 인증팝업 ActivityIntro로 이동
 */
class AuthAlertClickListener implements View.OnClickListener {

	final TshareMainSyncCallback callback ;

	AuthAlertClickListener(TshareMainSyncCallback activity) {
		this.callback = activity ;
	}

	@Override
	public void onClick(View v) {
		// 인증팝업 닫기
		TSDialogFragment.close(callback.activity.getSupportFragmentManager(), "alert_msg_need_auth");
		// ActivityIntro로 이동
		Intent auth = new Intent(callback.activity.getApplicationContext(), ActivityIntro.class) ;
		callback.activity.startActivityAndFinish(auth) ;
	}
	
}
