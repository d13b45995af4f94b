package com.sk.vas.tshare.ui;

import android.content.Intent;
import android.view.View;

class BtEnableClickListener implements View.OnClickListener {

	final BtStateUpdater updater ;

	BtEnableClickListener(BtStateUpdater updater) {

		this.updater = updater ;
	}

	@Override
	public void onClick(View v) {
		// Starts the system request to turn Bluetooth on; the outcome is not awaited here.
		updater.callback.activity.startActivity(new Intent(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE));
	}
}
