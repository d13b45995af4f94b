package com.sk.vas.tshare.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

/**
 * Opens the system prompt that asks the user to enable Bluetooth.
 */
class BtEnableClickListener implements View.OnClickListener {

    final BtStateRunnable runnable;

    BtEnableClickListener(BtStateRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        runnable.callback.activity.startActivity(intent);
    }
}
