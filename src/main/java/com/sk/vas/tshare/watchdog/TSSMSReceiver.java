/*
 * Handles incoming SMS whose body begins with the fixed call-forwarding prefix. It splits out the
 * requester and forwarding digits and broadcasts them in-process, with the receive timestamp, via
 * LocalBroadcastManager. It then records the current time as the toggle time in TshareSettings.
 */
package com.sk.vas.tshare.watchdog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtanor.android.skeleton.watchdog.SMSReceiver;
import com.sk.vas.tshare.prefs.TshareSettings;

public class TSSMSReceiver extends SMSReceiver {

	public static final String ACTION_GALTANOR_SMS_CFW_RECEIVED = "tshare.SMS_CFW_RECEIVED";

	public static final String EXTRA_CFW_REQUESTER = "cfw_requester";
	public static final String EXTRA_CFW_REQUESTER_VAL_NOT_JOIN = "TSHARE_NOT_JOIN_RECEIVED";

	public static final String EXTRA_CFW_CHARGER = "cfw_charger";
	public static final String EXTRA_CFW_TIME = "cfw_time";

	// "SKT>[착신전환]" 으로 시작하는 문자: 앞쪽 숫자는 신청자, 나머지 숫자는 착신 번호로 전달함.
	@Override
	protected boolean doReceiveWork(Context context, String sender, String body, long timestamp) {
		if(!TextUtils.isEmpty(body) && body.indexOf("SKT>[착신전환]") == 0) {
			// 먼저 numberic 문자열 가져오기
			String number = "";
			// The digits right after the prefix, up to the first non-digit, form the requester;
			// for example, a remainder of "123 to 45-6" gives "123".
			char[] invNumberString = body.replace("SKT>[착신전환]", "").toCharArray();
			for(char ch : invNumberString) {
				if(Character.isDigit(ch)) {
					number += ch;
				} else {
					break;
				}
			}

			// Every occurrence of the requester digits is removed from the whole body, and all
			// remaining digits become the charger value, so the example yields "456". An empty
			// requester leaves the body unchanged.
			String invOrig = body.replace(number, "");
			String digitsOnly = invOrig.replaceAll("[^0-9]", "");

			Intent intent = new Intent(ACTION_GALTANOR_SMS_CFW_RECEIVED);
			intent.putExtra(EXTRA_CFW_REQUESTER, number);
			intent.putExtra(EXTRA_CFW_CHARGER, digitsOnly);
			intent.putExtra(EXTRA_CFW_TIME, timestamp);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

			// 착신전환을 받으면 Toggle 시간 갱신 하기
			try {
				TshareSettings.setToggleTimeTshare(context, System.currentTimeMillis());
			} catch(Exception e) {
				return false;
			}
		}
		// Every path, including a failed settings write, returns false.
		return false;
	}

	@Override
	protected boolean doReceiveWork(Context ctxt, Intent intent) {
		return false;
	}
}
