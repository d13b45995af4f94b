/*
 * Handles the SMS Retriever broadcast from Google Play services. On a SUCCESS status it takes the
 * second line of the retrieved message as a certification code and rebroadcasts it inside the app,
 * through LocalBroadcastManager, as ACTION_GALTANOR_SMS_CERT_RECEIVED with the code in
 * EXTRA_GALTANOR_SMS_CERT. Intents with other actions are ignored, and a timeout is only logged.
 */
package com.galtanor.android.skeleton.watchdog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.galtanor.android.skeleton.util.Log;
import com.galtanor.android.skeleton.util.LogTag;

public abstract class SMSCertReceiver extends BroadcastReceiver {
    protected LogTag TAG = new LogTag("com.galtanor.android.skeleton.watchdog.SMSCertReceiver", "SMSCertReceiver",
            Thread.currentThread());

    public static final String ACTION_GALTANOR_SMS_RECEIVED 	 = "tshare.SMS_RECEIVED";
    public static final String ACTION_GALTANOR_SMS_CERT_RECEIVED 	 = "tshare.SMS_CERT_RECEIVED";
    public static final String EXTRA_GALTANOR_SMS_CERT 	 = "galtanor_sms_cert";

    protected boolean doReceiveWork(Context context, String sender, String contents, long time){
        return false;
    }

    protected boolean doReceiveWork(Context context, Intent intent){
        return false;
    }

    @Override
    public void onReceive(Context context, Intent rIntent) {
        Log.d(TAG, "[LJY][SMSCertReceiver][onReceive] - onReceive");
        // Null intents are dropped before any extras are read.
        if (rIntent == null) return;

        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(rIntent.getAction())) {
            final Bundle extras = rIntent.getExtras();
            final Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            // Status codes other than SUCCESS and TIMEOUT match no case and are ignored.
            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    // Get SMS message contents
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    Log.d(TAG, "[LJY][SMSCertReceiver][onReceive] - SUCCESS");

                    // The consent intent is only logged; it is not used to start anything.
                    Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                    Log.d(TAG, "[LJY][SMSCertReceiver][onReceive] - consentIntent = " + consentIntent);

                    try {
                        Log.d(TAG, "[LJY][SMSCertReceiver][onReceive] - message received = " + (message != null));
                        // The certification code is on the second line of the message
                        String cert = "";
                        if (message != null) {
                            // Example: "Code\n123456" gives "123456". A one-line message throws
                            // here, the catch logs it, and no local broadcast is sent. A null
                            // message sends an empty code.
                            cert = message.split("\n")[1];
                        }
                        Intent intent = new Intent(ACTION_GALTANOR_SMS_CERT_RECEIVED);
                        intent.putExtra(EXTRA_GALTANOR_SMS_CERT, cert);
                        intent.setPackage(context.getPackageName());
                        Log.d(TAG, "[LJY][SMSCertReceiver][onReceive] - galtanor_sms_cert length = " + cert.length());
                        // The local broadcast reaches only receivers registered with
                        // LocalBroadcastManager in this process.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        // Result codes only carry meaning for ordered broadcasts, so one is set
                        // only then.
                        if (isOrderedBroadcast()) {
                            setResultCode(Activity.RESULT_OK);
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "[LJY][SMSCertReceiver][onReceive] error = " + e.getMessage());
                        e.printStackTrace();
                    }
                    break;
                case CommonStatusCodes.TIMEOUT:
                    // Waiting for SMS timed out
                    Log.d(TAG, "[LJY][SMSCertReceiver][onReceive] - TIMEOUT");
                    break;
            }
        }
    }
}
