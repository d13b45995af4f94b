/*
 * Handles the confirm button of the "alert_msg_need_auth" dialog by closing that dialog and
 * replacing this screen with the intro activity.
 */
package com.sk.vas.tshare.ui;

import android.content.Intent;
import android.view.View;

import com.sk.vas.tshare.ui.dialog.TSDialogFragment;

class AuthNeededClickListener implements View.OnClickListener {

    final CForkSyncCallback callback;

    AuthNeededClickListener(CForkSyncCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // The tag must match the one CForkSyncCallback uses when it shows this dialog.
        TSDialogFragment.close(callback.activity.getSupportFragmentManager(), "alert_msg_need_auth");
        callback.activity.startActivityAndFinish(new Intent(callback.activity.getApplicationContext(), ActivityIntro.class));
    }
}
