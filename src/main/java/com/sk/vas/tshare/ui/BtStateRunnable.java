/*
 * Updates the Bluetooth status label and enable button from an integer state, and must run on the
 * UI thread because it changes views. Each run first shows the label and hides the button, so only
 * states 2 and 3 leave the button visible, wired to request enabling.
 */
package com.sk.vas.tshare.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sk.vas.tshare.R;

class BtStateRunnable implements Runnable {

    final CForkSyncCallback callback;
    final int state;

    BtStateRunnable(CForkSyncCallback callback, int state) {
        this.callback = callback;
        this.state = state;
    }

    @Override
    public void run() {
        TextView tvBtState = (TextView) callback.activity.findViewById(R.id.tv_bt_state);
        tvBtState.setVisibility(View.VISIBLE);

        Button btConn = (Button) callback.activity.findViewById(R.id.btn_bt_on);
        btConn.setVisibility(View.INVISIBLE);

        // State 1 and values outside 0 to 6 fall to default, which leaves the label visible with
        // its previous text.
        switch (state) {
            case 0:
                tvBtState.setText(R.string.text_bt_le_not_supported);
                break;
            case 2:
            case 3:
                tvBtState.setText(R.string.text_bt_state_off);
                btConn.setVisibility(View.VISIBLE);
                btConn.setOnClickListener(new BtEnableClickListener(this));
                break;
            case 4:
            case 5:
                tvBtState.setText(R.string.text_bt_state_on);
                break;
            case 6:
                tvBtState.setText(R.string.text_bt_state_connected);
                break;
            default:
                break;
        }
    }

}
