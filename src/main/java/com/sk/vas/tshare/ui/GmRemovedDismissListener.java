/*
 * Confirm-button handler that only closes the "noti_msg_gm_removed" dialog, under the same tag
 * CForkSyncCallback used to show it.
 */
package com.sk.vas.tshare.ui;

import android.view.View;

import com.sk.vas.tshare.ui.dialog.TSDialogFragment;

class GmRemovedDismissListener implements View.OnClickListener {

    final CForkSyncCallback callback;

    GmRemovedDismissListener(CForkSyncCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        TSDialogFragment.close(callback.activity.getSupportFragmentManager(), "noti_msg_gm_removed");
    }
}
