/*
 * Runnable that shows a Bluetooth state text on the main activity, reached through the callback's
 * activity field. The enable button is hidden first and shown again only for states 2 and 3, with
 * a click listener that receives this updater.
 */
package com.sk.vas.tshare.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sk.vas.tshare.R;

class BtStateUpdater implements Runnable {

	final TshareMainSyncCallback callback ;
	final int state ;

	BtStateUpdater(TshareMainSyncCallback callback, int state) {
		this.callback = callback ;
		this.state = state ;
	}

	@Override
    public void run() {

        TextView tv = (TextView)callback.activity.findViewById(R.id.tv_bt_state);
        tv.setVisibility(View.VISIBLE);

        Button bt = (Button)callback.activity.findViewById(R.id.btn_bt_on);
        // Hidden by default, so every case except 2 and 3 ends with the button gone.
        bt.setVisibility(View.INVISIBLE);

        // state codes as reported through notifyBTState
        switch(state) {

            // A state not listed in this switch leaves the text view visible with the text it
            // already had.
            case 6: {
                tv.setText(R.string.text_bt_state_connected) ;
                break;
            }

            case 4:
            case 5: {
                tv.setText(R.string.text_bt_state_on) ;
                break;
            }

            case 2:
            case 3: {
                tv.setText(R.string.text_bt_state_off) ;

                bt.setVisibility(View.VISIBLE);

				bt.setOnClickListener(new BtEnableClickListener(this));

                break;
            }

            case 0:{
                tv.setText(R.string.text_bt_le_not_supported) ;
                break;
            }
        }

    }

}
