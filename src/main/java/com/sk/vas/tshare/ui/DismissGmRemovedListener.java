/*
 * Click handler that closes the dialog tagged "noti_msg_gm_removed", the tag under which
 * TshareMainSyncCallback.onGMInstall shows it and attaches this listener.
 */
package com.sk.vas.tshare.ui;

import android.view.View;

import com.sk.vas.tshare.ui.dialog.TSDialogFragment;

/**
 * @class class DismissGmRemovedListener
 * @brief GM설치 유도 아래내림바 닫기
 */
class DismissGmRemovedListener implements View.OnClickListener {

	final TshareMainSyncCallback callback ;

	DismissGmRemovedListener(TshareMainSyncCallback activity) {
		this.callback = activity ;
	}

	@Override
	public void onClick(View v) {
		TSDialogFragment.close(callback.activity.getSupportFragmentManager(), "noti_msg_gm_removed");
	}
	
}
