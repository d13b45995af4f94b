/*
 * Drives an SMS verification screen. It asks the server to send a code, then waits until the code
 * arrives by local broadcast or a short wait ends, and then shows an input field with a countdown
 * until the code expires. A six-digit code is sent along with a freshly generated Diffie-Hellman
 * public key. The server's reply carries its own public key and an encrypted value; these are
 * combined to recover a key string, which is passed with the reply's token to the next screen. The
 * timers and the request index live in static fields that outlast one instance, and
 * onPostCheckEnvironment reads them to choose between a new request, resuming input or reporting
 * expiry.
 */
package com.sk.vas.tshare.ui.cert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.textfield.TextInputLayout;
import com.galtanor.android.skeleton.net.ResultListner;
import com.galtanor.android.skeleton.os.GaltanorHandler;
import com.galtanor.android.skeleton.os.GaltanorHandlerConnection;
import com.galtanor.android.skeleton.text.SimpleTextWatcher;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.ServiceActivity;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_C_CERT_SMS_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_C_CERT_SMS_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_C_CERT_SMS_VERIFY_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_C_SMS_CERT_VERIFY_RES;
import com.sk.vas.tshare.sync.SyncManager;
import com.sk.vas.tshare.ui.ActivityIntro;
import com.sk.vas.tshare.ui.dialog.TSDialogFragment;
import com.sk.vas.tshare.util.LogUtil;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.spec.DHParameterSpec;

public class SmsCertActivity extends ServiceActivity implements GaltanorHandlerConnection {
    /**
     * Wait phase, running once a second on the timer thread; when it ends without a broadcast, it
     * moves the screen to the expiry countdown with an empty input field.
     */
    private class SMSWaitTimerTask extends TimerTask {

        @Override
        public void run() {
            // Starting from 12, the counter reaches 0 on the twelfth tick, about twelve seconds
            // after the request succeeded.
            if (timerSecond.decrementAndGet() <= 0) {
                stopTimers();

                // Views and the new handler that startCertTimer creates must be touched on the UI
                // thread, not the timer thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startCertTimer();
                        showInputView(null);
                    }
                });
            }
        }

    }

    /**
     * Expiry phase: posts the remaining seconds to the handler each tick, and handleMessage
     * formats them.
     */
    private class SMSCertTimerTask extends TimerTask {

        @Override
        public void run() {
            // From 108 it posts 107 down to 0, then -1 on the 109th tick; timers are stopped but
            // -1 is still posted, so handleMessage treats it as expiry.
            int second = timerSecond.decrementAndGet();
            if (second < 0)
                stopTimers();

            timerHandler.sendEmptyMessage(second);
        }

    }

	/**
	 * Set only in finishCertification; onDestroy reads it to decide whether to announce a
	 * cancelled process.
	 */
	private boolean certified = false;

	/**
	 * Static, so every instance shares them: stopTimers cancels whatever is running, and
	 * onPostCheckEnvironment uses the two task fields to tell which phase is active.
	 */
	private static Timer timer;
	private static SMSWaitTimerTask smsWaitTimerTask;
	private static SMSCertTimerTask smsCertTimerTask;
	private GaltanorHandler timerHandler;
	/**
	 * Read and decremented on the timer thread while the UI thread replaces it, hence an atomic
	 * counter.
	 */
	private AtomicInteger timerSecond;
	private TextView tv_timer;

	private BroadcastReceiver certSMSReceiverL;

    /**
     * Index returned by the send request and echoed back with the code; null means no code was
     * requested yet, and it is cleared on each new request and on destroy.
     */
    private static String certIndex = null;

    /**
     * Group parameters for the key exchange; the server's public key must belong to the same group
     * or doPhase fails and the catch ends the screen.
     */
    private final BigInteger dhPrime = new BigInteger("138693775541639653060703102855697414038413226480916895060038946552843530642633100044525382065200700824891480356254859519943550589983668290180876284869599934873120101226579637357684404053504523352903199660560142875850999983079312779252290603853378242965880619771849651759188427354379536013871440511586447256607");
    private final BigInteger dhGenerator = new BigInteger("1653799513981381089471537654660202267139232549615304760238881267110929794549385373865133800206041017073022607905004734469056920770948231624758284332258605062995048575684543846348261306037455985891510359287462482877103995711417785531781118764196018586200201693874863268631409737281377950556779254095156815430");

	// DH private value length; 0 leaves it unspecified
	private final int l = 0;
	/**
	 * The expiry countdown runs for what remains after the wait: 120 - 12 = 108 seconds, shown
	 * first as 01:48.
	 */
	private final int TIME_SMS_CERT_EXPIRE = 120; // seconds
	private final int TIME_SMS_WAIT = 12; // seconds

	/**
	 * Key pair of the latest verification attempt, kept so onSuccess can compute the shared
	 * secret; each attempt overwrites it.
	 */
	private KeyPair clientKpair;

    /**
     * Calls stopTimers first so only one timer ever runs; the first tick comes after one second.
     */
    private void startWaitTimer() {
        stopTimers();

        timerSecond = new AtomicInteger();
        timerSecond.set(TIME_SMS_WAIT);
        timer = new Timer();
        smsWaitTimerTask = new SMSWaitTimerTask();
        timer.scheduleAtFixedRate(smsWaitTimerTask, 1000, 1000);
    }

    /**
     * Besides scheduling the task, it creates a fresh handler and posts the full 108 at once, so
     * the display shows 01:48 without waiting for the first tick.
     */
    private void startCertTimer() {
        stopTimers();

        timerSecond = new AtomicInteger();
        timerSecond.set(TIME_SMS_CERT_EXPIRE - TIME_SMS_WAIT);
        timer = new Timer();
        smsCertTimerTask = new SMSCertTimerTask();
        timer.scheduleAtFixedRate(smsCertTimerTask, 1000, 1000);

        timerHandler = new GaltanorHandler(this);
        timerHandler.sendEmptyMessage(TIME_SMS_CERT_EXPIRE - TIME_SMS_WAIT);
    }

	/**
	 * Timer.cancel drops pending runs, and the task fields are nulled as well so
	 * onPostCheckEnvironment sees no active phase.
	 */
	private void stopTimers() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

        if (smsWaitTimerTask != null) {
            smsWaitTimerTask.cancel();
            smsWaitTimerTask = null;
        }

		if (smsCertTimerTask != null) {
			smsCertTimerTask.cancel();
			smsCertTimerTask = null;
		}
	}

    /**
     * Shows the spinner only when the wait view is hidden, generates a new key pair for this
     * attempt, and sends the code with certIndex and the encoded public key.
     */
    private void verifyCertNumber(String number) {
        if (findViewById(R.id.v_wait).getVisibility() == View.VISIBLE)
            findViewById(R.id.v_progress).setVisibility(View.GONE);
        else
            findViewById(R.id.v_progress).setVisibility(View.VISIBLE);
        try {
            // A failure to create or initialise the generator falls to the outer catch, which ends
            // the screen with the default alert.
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH");
            DHParameterSpec dhSpec = new DHParameterSpec(dhPrime, dhGenerator, l);
            kpg.initialize(dhSpec);
            KeyPair kpair = kpg.generateKeyPair();
            clientKpair = kpair;
            // For DH public keys getEncoded yields the X.509 SubjectPublicKeyInfo form, the same
            // form onSuccess decodes from the server.
            byte[] cdhpubkey = kpair.getPublic().getEncoded();

            IFS_TS_COMMON_C_CERT_SMS_VERIFY_REQ req = new IFS_TS_COMMON_C_CERT_SMS_VERIFY_REQ(getApplicationContext(), new ResultListner<IFS_TS_COMMON_C_SMS_CERT_VERIFY_RES>() {

                // Any failure hides the spinner, stops the countdown and hides the keyboard. Code
                // 401 offers a dialog whose confirm requests a new SMS, which also resets
                // certIndex and returns to the wait view; every other code ends the screen.
                @Override
                public void onFail(IFS_TS_COMMON_C_SMS_CERT_VERIFY_RES res) {
                    findViewById(R.id.v_progress).setVisibility(View.GONE);
                    stopTimers();

                    // Hiding the keyboard is cosmetic, so any failure here is ignored.
                    try {
                        AppCompatEditText et = ((AppCompatEditText)findViewById(R.id.et_input));
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                    } catch (Exception e) {
                        ;
                    }

                    if (res.is("401")) {
                        LogUtil.d(TAG, "[DEV][ActivitySMSCert][onSMSCertCompleted] ###(1)### 401 : " + getString(R.string.alert_msg_input_sms_invalid));
                        TSDialogFragment.showDialog(SmsCertActivity.this, getSupportFragmentManager(), "alert_msg_input_sms_invalid", getString(R.string.alert_msg_input_sms_invalid), false, null, getString(R.string.dialog_btn_confirm), new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                       TSDialogFragment.close(getSupportFragmentManager(), "alert_msg_input_sms_invalid");
                                       requestSmsCert();
                                   }
                               }, null, null, false);
                    } else {
                        showDialogTermination(getString(R.string.alert_default));
                    }
                }

                // Agrees a secret from this attempt's private key and the server's public key, and
                // uses it to decrypt symkey; the plaintext goes to finishCertification as the
                // symkey argument, together with the rkey extra and the reply token.
                @Override
                public void onSuccess(IFS_TS_COMMON_C_SMS_CERT_VERIFY_RES res) {
                    byte[] sdhpubkey = res.sdhpubkey;
                    byte[] symkey = res.symkey;
                    try {
                        KeyAgreement ka = KeyAgreement.getInstance("DH");
                        ka.init(clientKpair.getPrivate());
                        KeyFactory kf = KeyFactory.getInstance("DH");
                        PublicKey remotePublicKey = kf.generatePublic(new X509EncodedKeySpec(sdhpubkey));
                        ka.doPhase(remotePublicKey, true);
                        ka.doPhase(remotePublicKey, true);
                        // A DES key taken from the shared secret; if the server's key differs,
                        // doFinal throws on padding and the catch ends the screen.
                        SecretKey clientKey = ka.generateSecret("DES");
                        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                        cipher.init(Cipher.DECRYPT_MODE, clientKey);
                        byte[] decrypt = cipher.doFinal(symkey);
                        // Decoded with the platform default charset.
                        String resultRkey = new String(decrypt);
                        finishCertification(SmsCertActivity.this.getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_RKEY"), resultRkey, res.token);
                    } catch (Exception e) {
                        showDialogTermination(getString(R.string.alert_default));
                    }
                }
            }, errListener, certIndex, number, cdhpubkey);

            req.send();
        } catch (Exception e) {
            showDialogTermination(getString(R.string.alert_default));
            return;
        }

	}

    /**
     * If the input view is already showing, for example when the SMS arrives after the wait ended,
     * it only replaces the text and returns, so the animation and listeners are not set up twice.
     */
    private void showInputView(String preCertNumber) {
	    final AppCompatEditText et_input = (AppCompatEditText) findViewById(R.id.et_input);

        if (findViewById(R.id.v_input).getVisibility() == View.VISIBLE) {
            et_input.setText(preCertNumber);
            et_input.setSelection(et_input.length());
            return;
        }

        final Animation animIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
        final Animation animOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_left);

        findViewById(R.id.v_wait).startAnimation(animOut);
        findViewById(R.id.v_input).startAnimation(animIn);
        findViewById(R.id.v_wait).setVisibility(View.GONE);
        findViewById(R.id.v_input).setVisibility(View.VISIBLE);
        findViewById(R.id.v_progress).setVisibility(View.GONE);

        animIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // The keyboard is shown only after the slide-in ends, when the field is on screen and
            // can take focus.
            @Override
            public void onAnimationEnd(Animation animation) {
                et_input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_input, InputMethodManager.SHOW_FORCED);
            }

        });

        try {
            et_input.removeTextChangedListener(inputTextWatcher);
        } catch (Exception e) {}

        // Null means the user types the code; a code from the SMS is filled in with the cursor
        // placed after it.
        if (preCertNumber == null) {
            et_input.setText("");
        } else {
            et_input.setText(preCertNumber);
            et_input.setSelection(et_input.length());
        }

        et_input.setEnabled(true);
        ((TextInputLayout) findViewById(R.id.til_input)).setHint(getText(R.string.hint_input_cert_sms));
        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard send action submits only exactly six characters; other lengths are
                // consumed with no feedback, unlike the button.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String number = et_input.getText().toString();
                    if (number.length() == 6)
                        verifyCertNumber(number);

                    return true;
                }

                return false;
            }
        });
        // For example "12345" shows the hint as a toast, and "123456" is sent for verification.
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String number = et_input.getText().toString();
                if (number.length() != 6)
                    Util.toastShort(getApplicationContext(), getString(R.string.hint_input_cert_sms));
                else
                    verifyCertNumber(number);
            }
        });
    }

    private SimpleTextWatcher inputTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                return;
            }

            String number = s.toString();
            if (number.length() == 6)
                verifyCertNumber(number);
        }
    };

    /**
     * The rkey argument is only logged, masked, and is not forwarded. The auth screen receives the
     * two number extras, the token and the decrypted value, and this screen then finishes.
     */
    private void finishCertification(String rkey, String symkey, String token) {
        if (isForground)
            Util.toastShort(getApplicationContext(), getString(R.string.toast_msg_cert_sms_done));

        LogUtil.d(TAG, "[DEV][ActivitySMSCert][onSMSCertCompleted] newRkey : " + (TextUtils.isEmpty(rkey) ? "empty" : "****"));
        LogUtil.d(TAG, "[DEV][ActivitySMSCert][onSMSCertCompleted] symkey : " + (TextUtils.isEmpty(symkey) ? "empty" : "****"));
        LogUtil.d(TAG, "[DEV][ActivitySMSCert][onSMSCertCompleted] token : " + (TextUtils.isEmpty(token) ? "empty" : "****"));

        // Must be set before finish so onDestroy does not announce a cancelled process.
        certified = true;

        startActivity(AuthActivity.getIntent(getApplicationContext(), getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER"), getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN"), null, token, symkey));
        finish();
    }

    /**
     * Clears certIndex first, so until the reply arrives onPostCheckEnvironment would request
     * again. On success it stores the index and starts the 12-second wait; on failure, code 98
     * shows the interval message and other codes the default alert, and both end the screen.
     */
    private void requestSmsCert() {
        certIndex = null;

        findViewById(R.id.v_wait).setVisibility(View.VISIBLE);
        findViewById(R.id.v_input).setVisibility(View.GONE);
        findViewById(R.id.v_progress).setVisibility(View.GONE);

        IFS_TS_COMMON_C_CERT_SMS_REQ req = new IFS_TS_COMMON_C_CERT_SMS_REQ(getApplicationContext(), new ResultListner<IFS_TS_COMMON_C_CERT_SMS_RES>() {
            @Override
            public void onSuccess(IFS_TS_COMMON_C_CERT_SMS_RES res) {
                certIndex = res.idx;
                startWaitTimer();
            }

            @Override
            public void onFail(IFS_TS_COMMON_C_CERT_SMS_RES res) {
                if (res.is("98"))
                    showDialogTermination(getString(R.string.alert_sms_interval));
                else
                    showDialogTermination(getString(R.string.alert_default));
            }
        }, errListener, false);
        req.send();
    }

    /**
     * onResume expects the first two values to be either both set or both empty.
     */
    public static Intent getIntent(Context context, String preMsisdn, String postMsisdn, String rkey) {
        Intent intent = new Intent(context, SmsCertActivity.class);

        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER", preMsisdn);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN", postMsisdn);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_RKEY", rkey);
        return intent;
    }

    /**
     * Receives the remaining seconds from the expiry countdown; it ignores messages until this
     * instance has created its handler in startCertTimer.
     */
    @Override
    public void handleMessage(Message msg) {
        if (timerHandler == null)
            return;

        // On expiry in the foreground, a dialog offers a new SMS. In the background it finishes
        // only when both number extras are set; otherwise the activity stays, and
        // onPostCheckEnvironment later sees certIndex set with no task and shows the expiry
        // dialog.
        if (msg.what < 0) {
            stopTimers();

            try {
                AppCompatEditText et = ((AppCompatEditText)findViewById(R.id.et_input));
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
            } catch (Exception e) {
                ;
            }

            if (isForground) {
                TSDialogFragment.showDialog(SmsCertActivity.this, getSupportFragmentManager(), "alert_msg_sms_cert_expired", getString(R.string.alert_msg_sms_cert_expired), false, null, getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TSDialogFragment.close(getSupportFragmentManager(), "alert_msg_sms_cert_expired");
                        requestSmsCert();
                    }
                }, null, null, false);
            } else {
                final String preMsisdn = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER");
                final String postMsisdn = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN");

                if (!TextUtils.isEmpty(preMsisdn)
                        && !TextUtils.isEmpty(postMsisdn)) {
                    finish();
                }
            }
        } else {
            // 108 becomes 1 and 48, shown as "01:48"; 59 becomes "00:59".
            int minute = msg.what / 60;
            int second = msg.what % 60;

            String time = String.format("%02d:%02d", minute, second);
            // Looked up once and cached for the following ticks.
            if (tv_timer == null)
                tv_timer = (TextView) findViewById(R.id.tv_timer);
            tv_timer.setText(time);
        }

    }

    /**
     * Back leads to the inherited terminate instead of simply closing the screen.
     */
    @Override
    public void onBackPressed() {
	terminate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_cert);

        LogUtil.d(TAG, "[DEV][ActivitySMSCert][onResume] START");
    }

    /**
     * Clears the shared index and timers so the next instance starts with a fresh request. If
     * verification did not finish and the caller extra names one of two known callers, the sync
     * manager is set up with type 5 or 6 and broadcasts the cancellation; other callers get no
     * broadcast.
     */
    @Override
    protected void onDestroy() {
	certIndex = null;
	stopTimers();

	// This Activity 가 삭제되면서 AUTH 과정 중지 상태로 되었음을 broadcast 하자.
	final String callerPkg = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER");
	if (callerPkg != null) {
	    SyncManager syncManager = SyncManager.getInstance();
	    try {
		if (!certified) {
		    if ("caller_android_wear".equals(callerPkg)) {
			LogUtil.d(TAG, "[DEV][ActivitySMSCert][onDestroy] syncManager.init Call .... SyncType = 5");
			syncManager.init(getApplicationContext(), null, "5", "ActivitySMSCert.onDestroy() #1 call");
			syncManager.broadcast_AuthProcessCanceled();
		    } else if ("caller_tizen_native".equals(callerPkg)) {
			LogUtil.d(TAG, "[DEV][ActivitySMSCert][onDestroy] syncManager.init Call .... SyncType = 6");
			syncManager.init(getApplicationContext(), null, "6", "ActivitySMSCert.onDestroy() #2 call");
			syncManager.broadcast_AuthProcessCanceled();
		    }
		}
	    } finally {
		syncManager.release();
	    }
	}
	super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_RKEY");
            setIntent(intent);
        }
    }

    @Override
    protected void onPause() {
	// Unregistering fails if the receiver was never registered, for example when
	// onPostCheckEnvironment did not run; that failure is ignored.
	try {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(certSMSReceiverL);
	} catch (Exception e) {
        }

        AppCompatEditText et = ((AppCompatEditText)findViewById(R.id.et_input));
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        } catch (Exception e) {
            ;
        }

	super.onPause();

        findViewById(R.id.v_input).getVisibility();
    }

    /**
     * Registers for the code broadcast, then restores state. With no index it requests a code.
     * With the wait running it does nothing. With neither task active the code has expired and a
     * dialog offers a new one. With the countdown running it shows the input again.
     */
    @Override
    protected void onPostCheckEnvironment() {
        LogUtil.d(TAG, "[DEV][ActivitySMSCert][onPostCheckEnvironment] START");


        certSMSReceiverL = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast during the wait ends the wait early; the 108-second countdown
                // restarts and the code is filled in, and a missing extra leaves the field empty.
                String cert = intent.getStringExtra("galtanor_sms_cert");
                startCertTimer();
                showInputView(cert);
            }

        };
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(certSMSReceiverL, new IntentFilter("tshare.SMS_CERT_RECEIVED"));


        if (certIndex == null) {
            requestSmsCert();
        } else if (smsWaitTimerTask == null) {
            if (smsCertTimerTask == null) {
                TSDialogFragment.showDialog(SmsCertActivity.this, getSupportFragmentManager(), "alert_msg_sms_cert_expired", getString(R.string.alert_msg_sms_cert_expired), false, null, getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TSDialogFragment.close(getSupportFragmentManager(), "alert_msg_sms_cert_expired");
                        requestSmsCert();
                    }
                }, null, null, false);
            } else {
                showInputView(null);
            }
        }
    }

    /**
     * Exactly one number extra present counts as illegal access and ends the screen.
     */
    @Override
    protected void onResume() {
	super.onResume();

        LogUtil.d(TAG, "[DEV][ActivitySMSCert][onResume] START");

        final String preMsisdn = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER");
        final String postMsisdn = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN");

        if ((!TextUtils.isEmpty(preMsisdn) && TextUtils.isEmpty(postMsisdn))
                || (TextUtils.isEmpty(preMsisdn) && !TextUtils.isEmpty(postMsisdn))) {
            showDialogTermination(getString(R.string.alert_illegal_access));
            return;
        }

        final String newRkey = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_RKEY");
        // Without the key extra, both numbers present is illegal access; with both absent, the
        // user is sent to the intro screen and this screen finishes. With the key present, nothing
        // more is checked here.
        if (TextUtils.isEmpty(newRkey)) {
            if (!TextUtils.isEmpty(preMsisdn) && !TextUtils.isEmpty(postMsisdn)) {
                showDialogTermination(getString(R.string.alert_illegal_access));
                return;
            }

            Intent intent = null;
            intent = ActivityIntro.getIntent(getApplicationContext(), getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER"),  getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN"));
            startActivity(intent);
            finish();
            return;
        }
    }
}
