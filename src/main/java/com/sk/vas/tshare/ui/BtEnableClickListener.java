/*
 * Click handler that asks the system to turn Bluetooth on by starting the standard enable-request
 * activity, reaching the screen through whichever owner it was built with.
 */
package com.sk.vas.tshare.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

class BtEnableClickListener implements View.OnClickListener {

    final BtStateRunnable runnable;
	final BtStateUpdater updater ;

    BtEnableClickListener(BtStateRunnable runnable) {
        this.runnable = runnable;
        this.updater = null;
    }

	BtEnableClickListener(BtStateUpdater updater) {
		this.runnable = null;
		this.updater = updater ;
	}

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Each constructor nulls the other field, so the updater is checked first and the runnable
        // is used otherwise.
        if (updater != null) {
            updater.callback.activity.startActivity(intent);
            return;
        }
        runnable.callback.activity.startActivity(intent);
    }
}
