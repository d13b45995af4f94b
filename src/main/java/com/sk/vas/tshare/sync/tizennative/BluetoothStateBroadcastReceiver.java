/*
 * Logs Bluetooth ACL connect and disconnect broadcasts between two separator log lines and does
 * nothing else with them. getFilter builds a filter for the screen-off and screen-on actions.
 * Which actions reach onReceive therefore depends on how this receiver is registered. Actions
 * other than the two ACL ones fall through the switch without a log line of their own. The context
 * from each onReceive call is kept in an instance field.
 */
package com.sk.vas.tshare.sync.tizennative;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galtanor.android.skeleton.util.LogTag;
import com.sk.vas.tshare.db.provider.DBHelper;
import com.sk.vas.tshare.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class BluetoothStateBroadcastReceiver extends BroadcastReceiver {

	/**
	 * 1000 * 60 * 60 = 3,600,000 ms, which is one hour.
	 */
	protected static final int LAST_JOIN_CHECK_MSEC = 1000 * 60 * 60;
	/**
	 * 1000 * 60 * 30 = 1,800,000 ms, which is thirty minutes.
	 */
	protected static final int LAST_SAVE_CHECK_MSEC = 1000 * 60 * 30;

	protected static final boolean IS_JOIN_CHECK = true;

	/**
	 * Static, so one value is shared by every instance of this receiver and its subclasses in the
	 * process, starting from IS_JOIN_CHECK.
	 */
	protected static boolean isJoin = IS_JOIN_CHECK;
	protected static boolean isJoinNetSuccess = false;

	protected LogTag TAG = new LogTag("BluetoothStateBroadcastReceiver", "BluetoothStateBroadcastReceiver",
			Thread.currentThread());

	private Context context;
	DBHelper dBHelper;

	/**
	 * Returns a new filter on each call, holding only the screen-off and screen-on actions.
	 */
	public static IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		return filter;
	}

	/**
	 * URL-decodes as UTF-8, which turns "+" into a space and %XX escapes into characters, then
	 * replaces every "§" with a space; for example "a%20b§c" becomes "a b c". A malformed escape
	 * makes URLDecoder throw IllegalArgumentException.
	 */
	protected String decode(String source) throws UnsupportedEncodingException {
		source = URLDecoder.decode(source, "utf-8");
		source = source.replaceAll("§", " ");
		return source;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Stored before the null check, so even a call with a null intent replaces the context
		// kept from the previous call.
		this.context = context;
		if (intent == null) {
			return;
		}

		LogUtil.d(TAG,
				"[DEV][tshare][BluetoothStateBroadcastReceiver] \u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1");

		String action  = intent.getAction();
		// Matches the action against the two ACL string constants.
		switch (action){
			case (BluetoothDevice.ACTION_ACL_CONNECTED) :
				LogUtil.d(TAG, "[DEV][tshare][BluetoothStateBroadcastReceiver] ■□■□■□■□■□■□■□ BT EVENT (ACTION_ACL_CONNECTED)");
				break;
			case (BluetoothDevice.ACTION_ACL_DISCONNECTED):
				LogUtil.d(TAG, "[DEV][tshare][BluetoothStateBroadcastReceiver] ■□■□■□■□■□■□■□ BT EVENT (ACTION_ACL_DISCONNECTED)");
				break;
		}
		LogUtil.d(TAG,
				"[DEV][tshare][BluetoothStateBroadcastReceiver] \u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1\u25a0\u25a1");
		return;
	}
}
