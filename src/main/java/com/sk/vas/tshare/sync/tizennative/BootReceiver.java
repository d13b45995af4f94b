/*
 * On a boot-completed broadcast, checks a stored Tizen flag and, only when it is set, posts a boot
 * notification and resets several stored provider settings. The settings reset covers the running
 * flag, the boot time, the socket state and the popup date. providerServiceStart is then called,
 * but it only writes a log line and starts nothing. Every step sits inside a try block that logs
 * the exception, so a failure never escapes onReceive.
 */
package com.sk.vas.tshare.sync.tizennative;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtanor.android.skeleton.util.LogTag;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.sync.TSNotificationManager;
import com.sk.vas.tshare.util.LogUtil;

public class BootReceiver extends BroadcastReceiver {
	private LogTag TAG = new LogTag("BootReceiver", "BootReceiver", Thread.currentThread());
	private boolean isServiceStarted = false;

	public BootReceiver() {
	}

	/**
	 * Only logs, so the catch can only see a failure from the logging call itself.
	 */
	private void providerServiceStart(Context context) {

		try {
			LogUtil.d(TAG, "[DEV][BootReceiver] providerServiceStart() ... "
					+ "(TEST) ProviderConsumerService 실행 안함");
		} catch (Exception e) {
			LogUtil.d(TAG, "[DEV][BootReceiver] providerServiceStart() #1 : error =" + e.getMessage());
		}
	}

	private void tshareNotificationStart(Context context) {

		try {
			// 02) 타이젠 폰이면 노티 띄우기
			LogUtil.d(TAG, "[DEV][tshare][BootReceiver] tshareNotificationStart() : 알림 뛰우기");
			LogUtil.d(TAG, "[DEV][tshare][BootReceiver] getIsTizen = " + TshareSettings.getIsTizen(context));
			// The flag is read again here after being read for the log line above; when it is
			// false, nothing but the two log lines happens.
			if (TshareSettings.getIsTizen(context)) {

				// Posted before the settings reset. Because the inner try catches settings
				// failures, the reset cannot undo the notification or stop the call to
				// providerServiceStart.
				TSNotificationManager.bootNotifyService(context, 1);

				try {
					TshareSettings.setIsProviderServiceRun(context, false);
					// Stores the boot time as wall-clock milliseconds since the epoch.
					TshareSettings.setPhoneBootingTime(context, System.currentTimeMillis());
					// Resets the socket state to 0, with this receiver's name as the caller label.
					TshareSettings.setTshareSASocketState(context, 0L,
							"BootReceiver");
					TshareSettings.setTizenSyncPopupShowDate(context, " ");
				} catch (Exception ex) {
					LogUtil.d(TAG, "[DEV][tshare][BootReceiver] tshareNotificationStart() "
							+ ".... RI.setIsProviderServiceRun error = " + ex.getMessage());
				}

				LogUtil.d(TAG,"[DEV][tshare][BootReceiver] tshareNotificationStart() : startForegroundService -> ProviderService 시작 안하기 테스트");

				providerServiceStart(context);
			}
		} catch (Exception e) {
			LogUtil.d(TAG, "[DEV][tshare][BootReceiver] tshareNotificationStart() ... error : " + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// The literal is placed first so that a null action compares as false rather than
		// throwing.
		if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {

			LogUtil.d(TAG, "[DEV][tshare][BootReceiver] onReceive() ...... 서비스 시작 "
					+ "( ProviderService 뛰우기 시작 )");

			tshareNotificationStart(context);

			LogUtil.d(TAG, "[DEV][tshare][BootReceiver] onReceive() ...... 서비스 시작 "
					+ "( ProviderService 뛰우기 완료 )");
		}
	}
}
