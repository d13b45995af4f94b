/*
 * Abstract receiver for incoming SMS broadcasts. It first offers the raw intent to a subclass,
 * then announces the arrival app-wide with ACTION_GALTANOR_SMS_RECEIVED, and then decodes each PDU
 * into a sender, body and timestamp. A message from the normalised sender "114" whose second line
 * has six characters is sent through LocalBroadcastManager as a certification code, and that ends
 * processing. Any other message goes to the subclass's per-message doReceiveWork. Whenever a
 * handler returns true, abortBroadcast is called.
 */
package com.galtanor.android.skeleton.watchdog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtanor.android.skeleton.util.Log;
import com.galtanor.android.skeleton.util.LogTag;

public abstract class SMSReceiver extends BroadcastReceiver {
    protected LogTag TAG = new LogTag("com.galtanor.android.skeleton.watchdog.SMSReceiver", "SMSReceiver",
            Thread.currentThread());

    public static final String ACTION_GALTANOR_SMS_RECEIVED 	 = "tshare.SMS_RECEIVED";
    public static final String ACTION_GALTANOR_SMS_CERT_RECEIVED 	 = "tshare.SMS_CERT_RECEIVED";
    public static final String EXTRA_GALTANOR_SMS_CERT 	 = "galtanor_sms_cert";

    /**
     * Return true to claim a decoded message; the broadcast is then aborted, but the loop still
     * goes on to the next PDU.
     */
    abstract protected boolean doReceiveWork(Context context, String sender, String contents, long time);

    /**
     * Called first with the raw intent, whatever its action. Returning true aborts the broadcast
     * and skips both the arrival notice and the PDU decoding.
     */
    abstract protected boolean doReceiveWork(Context context, Intent intent);

    @Override
    public void onReceive(Context context, Intent rIntent) {

	    Log.d(TAG, "[LJY][SMSReceiver][onReceive]  #### 0 ####");

        if (doReceiveWork(context, rIntent)){
            abortBroadcast();
            return;
        }

        try {
            Intent intent = new Intent(ACTION_GALTANOR_SMS_RECEIVED);
            intent.setPackage(context.getPackageName());
            // Sent with context.sendBroadcast, not the local manager, and limited by package to
            // this app. It goes out before the action is checked, so any intent that reaches this
            // point triggers it.
            context.sendBroadcast(intent);
        }catch (Exception e){
            Log.printStackTrace(e);
        }

        try {

            String action = rIntent.getAction();
			if (!"android.provider.Telephony.SMS_RECEIVED".equals(action))
				return;

            Bundle bundle = rIntent.getExtras();
            if (bundle == null) return;

		    Log.d(TAG, "[LJY][SMSReceiver][onReceive]  #### 1 ####");
            // Each PDU is one SMS segment as a byte array; a multi-part message arrives as
            // several, and each is handled separately below.
            Object[] pdu_objects = (Object[])bundle.get("pdus");
            if (pdu_objects == null) return;

            SmsMessage[] messages = new SmsMessage[pdu_objects.length];
            for(int i = 0; i < pdu_objects.length; i++)  {
                messages[i] = SmsMessage.createFromPdu((byte[])pdu_objects[i]);
                String sender = messages[i].getDisplayOriginatingAddress();

                try {
                    // Normalises the sender so "+8210" becomes "010" and dashes are removed; a
                    // null sender leaves it unchanged.
                    sender = sender.replaceAll("-", "");
                    sender = sender.replaceAll("[+]82","0");
                }catch (Exception e){}

                String msg = messages[i].getDisplayMessageBody();
                long smsReceivedTime = messages[i].getTimestampMillis();

                Log.d(TAG, "[LJY][SMSReceiver][onReceive]  #### 1-1 #### : " + sender);
                if("114".equals(sender)){
                    try{
                        // Example: the body "Code\n123456" yields "123456", which has length 6, so
                        // it is broadcast and onReceive returns. A shorter second line, or a body
                        // with no second line (which throws and is silently caught), falls through
                        // to doReceiveWork.
                        String cert = msg.split("\n")[1];
                        Log.d(TAG, "cert length : " + cert.length());
                        if (cert.length() == 6){
                            Intent intent = new Intent(ACTION_GALTANOR_SMS_CERT_RECEIVED);
                            intent.putExtra(EXTRA_GALTANOR_SMS_CERT, cert);
				            intent.setPackage(context.getPackageName());
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            abortBroadcast();
			                Log.d(TAG, "[LJY][SMSReceiver][onReceive]  #### 2 ####");
                           return;
                        }
                    }catch (Exception e){
                    }
                }

                if (doReceiveWork(context, sender, msg, smsReceivedTime)){
		            Log.d(TAG, "[LJY][SMSReceiver][onReceive]  #### 3 ####");
                    abortBroadcast();
                }
            }

        }catch (Exception e){
            // An exception anywhere in decoding stops processing of the remaining PDUs and is only
            // logged.
            Log.printStackTrace(e);
        }
    }
}
