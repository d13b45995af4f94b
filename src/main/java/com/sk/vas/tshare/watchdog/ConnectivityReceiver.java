/*
 * Reacts to connectivity broadcasts by reporting the device's current network availability to the
 * SyncManager singleton. The singleton is looked up on each broadcast rather than in the
 * constructor.
 */
package com.sk.vas.tshare.watchdog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtanor.android.skeleton.util.LogTag;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.sync.SyncManager;
import com.sk.vas.tshare.util.LogUtil;

public class ConnectivityReceiver extends BroadcastReceiver {

	protected LogTag TAG;

	private SyncManager syncManager;

	public ConnectivityReceiver() {
		try {
			// If LogTag construction throws, TAG stays null and is still passed to LogUtil in
			// onReceive.
			this.TAG = new LogTag("com.sk.vas.tshare.watchdog.ConnectivityReceiver", "ConnectivityReceiver", Thread.currentThread());
		} catch(Throwable t) {
			//ignore...
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The field only keeps the last instance fetched, and the log line runs after the sync
		// call has returned.
		syncManager = SyncManager.getInstance();
		syncManager.broadcast_ConnectivityChanged(Util.isNetworkAvailable(context));
		LogUtil.d(TAG, "[LJY][ConnectivityReceiver] onReceive() ------------------ START ------------------");
	}
}
