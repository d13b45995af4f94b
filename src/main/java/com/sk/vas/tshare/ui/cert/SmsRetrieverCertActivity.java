/*
 * Runs the SMS verification step: it starts the Play services SMS Retriever, asks the server to
 * send a code, waits for that code, and sends it back together with a Diffie-Hellman public key so
 * that an encrypted symmetric key in the reply can be decrypted. Calls pass through a small state
 * machine: startSMSRetriever moves IDLE to STARTING, markSMSRequested moves it to STARTED, and
 * requestSMS2 polls once a second until STARTED, then sends the code request and resets the state
 * to IDLE. A wait countdown shows the waiting view, then a certificate countdown shows the input
 * view with a mm:ss timer, and the code is verified through verifySmsCode. The static certIndex
 * and the static timer fields are shared by all instances of the activity, so a recreated activity
 * can resume the countdown it finds. On success the caller and device-number extras, the token and
 * the decrypted key go to AuthActivity. If the activity is destroyed before success, a cancel
 * broadcast is sent for the wearable callers.
 */
package com.sk.vas.tshare.ui.cert;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.galtanor.android.skeleton.net.ResultListner;
import com.galtanor.android.skeleton.os.GaltanorHandler;
import com.galtanor.android.skeleton.os.GaltanorHandlerConnection;
import com.galtanor.android.skeleton.text.SimpleTextWatcher;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.ServiceActivity;
import com.sk.vas.tshare.prefs.SecurePref;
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

/**
 * Implements the handler connection so that messages sent through timerHandler arrive in
 * handleMessage, where msg.what carries the remaining seconds.
 */
public class SmsRetrieverCertActivity extends ServiceActivity implements GaltanorHandlerConnection {

    /**
     * Diffie-Hellman group modulus; with generator it forms the group in which verifySmsCode makes
     * each client key pair, so the server's public key must belong to the same group for the key
     * agreement to succeed.
     */
    private final BigInteger prime = new BigInteger(
        "138693775541639653060703102855697414038413226480916895060038946552843530642633100044525382065200700824891480356254859519943550589983668290180876284869599934873120101226579637357684404053504523352903199660560142875850999983079312779252290603853378242965880619771849651759188427354379536013871440511586447256607");

    /**
     * Diffie-Hellman group base, used with prime in the DHParameterSpec built in verifySmsCode.
     */
    private final BigInteger generator = new BigInteger(
        "1653799513981381089471537654660202267139232549615304760238881267110929794549385373865133800206041017073022607905004734469056920770948231624758284332258605062995048575684543846348261306037455985891510359287462482877103995711417785531781118764196018586200201693874863268631409737281377950556779254095156815430");

    /**
     * Holds the key pair from the latest verifySmsCode call; the verify response handler reads its
     * private half, so a second submit before the reply replaces the key that the reply must
     * match.
     */
    private KeyPair clientKpair;

    private final int unusedFlag = 0;

    private static final String EXTRA_STRING_W_MDN = "tshare.intent.extra.ACTIVITY_STRING_W_MDN";
    private static final String EXTRA_STRING_CALLER = "tshare.intent.extra.ACTIVITY_STRING_CALLER";
    private static final String EXTRA_STRING_RKEY = "tshare.intent.extra.ACTIVITY_STRING_RKEY";

    /**
     * Index of the issued code returned by the code request. It is static, so it outlives one
     * activity instance: null means no code is pending. requestSMS2 clears it before each new
     * request and onDestroy clears it too.
     */
    private static String certIndex;
    /**
     * Set only in onSMSCertCompleted; onDestroy reads it to skip the cancel broadcast after a
     * successful verification.
     */
    private boolean certified;
    private TextView tv_timer;

    /**
     * The timer and both tasks are static so that onPostCheckEnvironment on a new instance can
     * tell from them whether the wait phase, the code-entry phase or neither is still running.
     */
    private static SMSWaitTimerTask smsWaitTimerTask;
    private static SMSCertTimerTask smsCertTimerTask;
    private static Timer timer;

    private GaltanorHandler timerHandler;
    /**
     * Remaining seconds of the active countdown. It is atomic because the Timer thread decrements
     * it while the main thread replaces it in startWaitTimer and startCertTimer.
     */
    private AtomicInteger timerSecond;

    /**
     * Position in the retriever state machine; see SMSRetrieverStatus.
     */
    private SMSRetrieverStatus smsRetrieverStatus = SMSRetrieverStatus.IDLE;

    @Override
    protected void onPostCheckEnvironment() {
        LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onPostCheckEnvironment] - START");

        // Receives a code sent on the local broadcast action with the code in the extra; it starts
        // the code-entry countdown and fills the input view. It is registered here and
        // unregistered in onPause.
        certSMSReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onPostCheckEnvironment] certSMSReceiver.onReceive()");
                String sms = intent.getStringExtra("galtanor_sms_cert");
                startCertTimer();
                showInputView(sms);
            }
        };
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(certSMSReceiver, new IntentFilter("tshare.SMS_CERT_RECEIVED"));

        LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onPostCheckEnvironment] - ## 1 ##");
        // No pending code index means a fresh start, so a new code is requested. Otherwise the
        // running timer decides: when both tasks are null the code has expired, when only the cert
        // task runs the input view is restored, and while the wait task runs nothing is done here
        // because that task switches to the input view by itself.
        if (certIndex == null) {
            LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onPostCheckEnvironment] - #### 1-1 ###");
            LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onPostCheckEnvironment] - #### 1-1 ### reqSMS() call");
            requestSMS2();
        } else {
            LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onPostCheckEnvironment] - #### 1-2 ###");
            // Both countdowns are gone while an index is still set, so the issued code has timed
            // out; confirming the dialog resets the flags and starts a new request cycle.
            if (smsWaitTimerTask == null) {
                LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onPostCheckEnvironment] - #### 1-2-1 ###");
                if (smsCertTimerTask == null) {
                    LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onPostCheckEnvironment] - #### 1-2-2 ###");
                    // 인증번호 시간초과
                    TSDialogFragment.showDialog(SmsRetrieverCertActivity.this, getSupportFragmentManager(),
                            "alert_msg_sms_cert_expired",
                            getString(R.string.alert_msg_sms_cert_expired),
                            false, null,
                            getString(R.string.confirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TSDialogFragment.close(SmsRetrieverCertActivity.this.getSupportFragmentManager(), "alert_msg_sms_cert_expired");

                                    // Resetting these flags makes the next startSMSRetriever show
                                    // the waiting view again and rearm its two-second fallback.
                                    isFirstSMSRetriever = true;
                                    isTimerRequestSms = false;
                                    isCompleteListener = false;
                                    isReqSmsApiCall = false;
                                    requestSMS2();
                                }
                            }, null, null, false);
                } else {
                    LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onPostCheckEnvironment] - #### 1-2-3 ###");
                    showInputView(null);
                }
            }
        }

        LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onPostCheckEnvironment] - END");
    }

    private void startWaitTimer() {
        // Cancelling first keeps only one countdown task on the shared timer; a fresh counter is
        // created so that a task still finishing a tick cannot change the new countdown.
        cancelTimers();
        timerSecond = new AtomicInteger();
        timerSecond.set(TIME_SMS_WAIT);

        timer = new Timer();
        smsWaitTimerTask = new SMSWaitTimerTask();
        // The first tick comes one second after scheduling and later ticks come every second, so a
        // start of 12 reaches 0 after about 12 seconds.
        timer.scheduleAtFixedRate(smsWaitTimerTask, 1000, 1000);
    }

    private void startCertTimer() {
        cancelTimers();
        timerSecond = new AtomicInteger();
        // The code-entry countdown gets whatever is left of the total code lifetime after the
        // wait; for example 120 - 12 = 108 seconds, or 120 - 2 = 118 when the shortened wait was
        // used.
        timerSecond.set(TIME_SMS_CERT_EXPIRE - TIME_SMS_WAIT);
        timer = new Timer();
        smsCertTimerTask = new SMSCertTimerTask();
        timer.scheduleAtFixedRate(smsCertTimerTask, 1000, 1000);

        // A new handler is bound to this activity, and an immediate message shows the starting
        // value at once, for example 108 shown as 01:48, before the first tick one second later.
        timerHandler = new GaltanorHandler(this);
        timerHandler.sendEmptyMessage(TIME_SMS_CERT_EXPIRE - TIME_SMS_WAIT);
    }

    private void cancelTimers() {
        // The timer is cancelled and both task references are nulled; onPostCheckEnvironment
        // treats null tasks as "not running", so the nulling matters as much as the cancel.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (smsWaitTimerTask != null){
            smsWaitTimerTask.cancel();
            smsWaitTimerTask = null;
        }
        if (smsCertTimerTask != null) {
            smsCertTimerTask.cancel();
            smsCertTimerTask = null;
        }
    }

    /**
     * Acts only in IDLE, so repeated calls from onResume or requestSMS2 while a start is pending
     * have no effect. The first call of a cycle, controlled by isFirstSMSRetriever, also shows the
     * waiting view and schedules a two-second fallback.
     */
    private void startSMSRetriever() {

        LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][startSMSRetriever] -------------------------------");
        LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][startSMSRetriever] - START : " + smsRetrieverStatus);
        if (smsRetrieverStatus == SMSRetrieverStatus.IDLE) {
            if (isFirstSMSRetriever) {
                isFirstSMSRetriever = false;
                try {
                    findViewById(R.id.v_wait).setVisibility(View.VISIBLE);
                    findViewById(R.id.v_input).setVisibility(View.GONE);
                    findViewById(R.id.v_progress).setVisibility(View.GONE);
                } catch (Exception e) {
                    LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][startSMSRetriever] - ERROR #1 : " + e.getMessage());
                }

                try {
                    // Fallback: if the retriever task has not completed within two seconds and the
                    // state is still STARTING, it is forced to STARTED. isTimerRequestSms is set
                    // so that the later request shortens the wait countdown to 2 seconds.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][startSMSRetriever] ############################### 대기 ###############################");
                            if (smsRetrieverStatus == SMSRetrieverStatus.STARTING) {
                                if (!isCompleteListener) {
                                    LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][startSMSRetriever] 2초 후에도 STARTING 상태면 강제로 requestSMS() 호출");
                                    isTimerRequestSms = true;
                                    markSMSRequested();
                                }
                            } else {
                                LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][startSMSRetriever] 2초 후에도 이미 CompleteListener 성공으로 Skip");
                            }
                        }
                    }, 2000);
                } catch (Exception e) {
                    LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][startSMSRetriever] - ERROR #2 : " + e.getMessage());
                }

            }

            // The state changes before the retriever calls, so a requestSMS2 poll that runs in
            // between sees STARTING and keeps waiting instead of starting again.
            smsRetrieverStatus = SMSRetrieverStatus.STARTING;
            LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][startSMSRetriever] #### 1-1 ### .... ■□■□■□ 4 ■□■□■□ IDLE -> STARTING");
            SmsRetrieverClient smsRetrieverClient = SmsRetriever.getClient(this);
            LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][startSMSRetriever] #### 1-2 ###");
            smsRetrieverClient.startSmsUserConsent("114");
            Task<Void> smsRetrieverTask = smsRetrieverClient.startSmsRetriever();
            LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][startSMSRetriever] #### 1-3 ###");

            LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][startSMSRetriever] - #### 2-1 ###");
            // The complete listener fires whether the task succeeded or failed, so the state
            // machine still advances to STARTED when the retriever could not start.
            smsRetrieverTask.addOnCompleteListener(task -> {
                LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][startSMSRetriever] - addOnCompleteListener -> requestSMS() 호출");
                isCompleteListener = true;
                markSMSRequested();
            });
            LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][startSMSRetriever] - #### 2-2 ###");
        }
        LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][startSMSRetriever] -------------------------------");
    }

    /**
     * Shows the progress view only when the waiting view is not showing, so a code delivered
     * during the wait phase does not stack a spinner over it. A new DH key pair is made on every
     * call, and its X.509-encoded public key is sent with certIndex and the typed code.
     */
    private void verifySmsCode(String smsCode) {

        LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][reqSMSCert] - START");
        if (findViewById(R.id.v_wait).getVisibility() == View.VISIBLE) {
            findViewById(R.id.v_progress).setVisibility(View.GONE);
        } else {
            findViewById(R.id.v_progress).setVisibility(View.VISIBLE);
        }

        try {
            LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][reqSMSCert] ### 1 ###");

            // creates a DH key
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("DH");
            // The last argument is the private value length in bits; 0 leaves that choice to the
            // provider.
            DHParameterSpec param = new DHParameterSpec(prime, generator, 0);

            keyPairGenerator.initialize(param);
            clientKpair = keyPairGenerator.generateKeyPair();

            byte[] dhPubKey;
            dhPubKey = clientKpair.getPublic().getEncoded();
            LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][reqSMSCert] ### 2 ###");

            // Send key information to server

            LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][reqSMSCert] IFS_TS_COMMON_C_CERT_SMS_VERIFY_REQ call");

            // On success the reply carries the server's DH public key, the symmetric key encrypted
            // under the agreed secret, and a token that is passed on unchanged.
            new IFS_TS_COMMON_C_CERT_SMS_VERIFY_REQ(getApplicationContext(), new ResultListner<IFS_TS_COMMON_C_SMS_CERT_VERIFY_RES>() {
                @Override
                public void onSuccess(IFS_TS_COMMON_C_SMS_CERT_VERIFY_RES response) {

                    byte[] serverPubKey = response.sdhpubkey;
                    byte[] symKey = response.symkey;

                    byte[] sessionKey = null;
                    String symkey = null;
                    String token = response.token;

                    LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][IFS_TS_COMMON_C_CERT_SMS_VERIFY_REQ] onSuccess : response.sdhpubkey : " + response.sdhpubkey);
                    LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][IFS_TS_COMMON_C_CERT_SMS_VERIFY_REQ] onSuccess : response.symkey : " + response.symkey);
                    LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][IFS_TS_COMMON_C_CERT_SMS_VERIFY_REQ] onSuccess : getRegnum : " + SecurePref.getRegnum(getApplicationContext()));
                    LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][IFS_TS_COMMON_C_CERT_SMS_VERIFY_REQ] onSuccess : getPhoneNumber : " + SecurePref.getPhoneNumber(getApplicationContext()));
                    LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][IFS_TS_COMMON_C_CERT_SMS_VERIFY_REQ] onSuccess : getSymKey : ****");
                    LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][IFS_TS_COMMON_C_CERT_SMS_VERIFY_REQ] onSuccess : getToken : ****");

                    try {
                        // initiate DH Key
                        KeyAgreement ka = KeyAgreement.getInstance("DH");
                        // Agreement uses the private key from the matching request, so clientKpair
                        // must not be replaced between sending and this reply.
                        ka.init(clientKpair.getPrivate());
                        KeyFactory kf = KeyFactory.getInstance("DH");
                        X509EncodedKeySpec x509PubKeySpec = new X509EncodedKeySpec(serverPubKey);

                        PublicKey serverDHPubKey = kf.generatePublic(x509PubKeySpec);

                        ka.doPhase(serverDHPubKey, true);

                        // creates session key (Shared Key)
                        ka.doPhase(serverDHPubKey, true);
                        // The shared secret is turned into a DES key that decrypts symKey with ECB
                        // and PKCS5 padding; a wrong server key or wrong ciphertext fails here and
                        // ends in the termination dialog below.
                        SecretKey secretKey = ka.generateSecret("DES");
                        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
                        c.init(Cipher.DECRYPT_MODE, secretKey);
                        sessionKey = c.doFinal(symKey);

                        // The decrypted bytes are turned into a string with the platform default
                        // charset before they are handed on.
                        symkey = new String(sessionKey);
                        LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][IFS_TS_COMMON_C_CERT_SMS_VERIFY_REQ] onSuccess : symkey : ****");

                        // Completion forwards the rkey extra of the current intent, which
                        // onNewIntent may have replaced.
                        onSMSCertCompleted(getIntent().getStringExtra(EXTRA_STRING_RKEY), symkey, token);

                    } catch (Exception e) {
                        LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][reqSMSCert] - onSuccess() error : 서비스가원 할하지 안습니다" + e.getMessage());
                        showDialogTermination(getString(R.string.alert_default));
                    }
                }

                @Override
                public void onFail(IFS_TS_COMMON_C_SMS_CERT_VERIFY_RES response) {

                    // A failed verification removes the spinner and hides the keyboard so the
                    // dialog that follows is not covered.
                    findViewById(R.id.v_progress).setVisibility(View.GONE);

                    // hide keypad
                    try {
                        AppCompatEditText et_input = findViewById(R.id.et_input);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
                    } catch (Exception e) {
                        LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][reqSMSCert] - onFail() error : " + e.getMessage());
                    }

                    LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][reqSMSCert] - onFail() result : " + response.result);
                    LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][reqSMSCert] - onFail() resulttext : " + response.resulttext);

                    // Code 401 means the code was rejected. The counter rises only when the dialog
                    // is confirmed: the first three confirmations only close it, and the fourth
                    // sets the count to 4, which is over 3, so the count resets and a new code is
                    // requested.
                    if (response.is("401")) { // 인증번호 유효성
                        LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][reqSMSCert] - onFail() error : 401");

                        TSDialogFragment.showDialog(SmsRetrieverCertActivity.this, getSupportFragmentManager(),
                                "alert_msg_input_sms_invalid",
                                getString(R.string.alert_msg_input_sms_invalid),
                                false, null,
                                getString(R.string.dialog_btn_confirm), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        TSDialogFragment.close(getSupportFragmentManager(), "alert_msg_input_sms_invalid");

                                        // 오류가 3회를 넘으면 인증번호 다시 발송
                                        reTryCount++;
                                        if (reTryCount > 3) {
                                            reTryCount = 0;
                                            requestSMS2();
                                        }
                                    }
                                }, null, null, false);
                    } else if (response.is("402")) {
                        LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][reqSMSCert] - onFail() error : 402 ");

                        showDialogTermination(response.resulttext == null ? getString(R.string.alert_default) : response.resulttext);
                        reTryCount = 0;
                        cancelTimers();
                    } else {
                        cancelTimers();
                        reTryCount = 0;
                        LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][reqSMSCert] ## 22 ##- onFail() error : 서비스가원 할하지 안습니다");
                        showDialogTermination(getString(R.string.alert_default));
                    }
                }
            }, errListener, certIndex, smsCode, dhPubKey).send();
        } catch (Exception e) {
            LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][reqSMSCert] ## 33 ##- onFail() error : 서비스가원 할하지 안습니다");
            showDialogTermination(getString(R.string.alert_default));
        }
    }

    private final SimpleTextWatcher inputTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                return;
            }
            String str = s.toString();
            if (str.length() == 6) {
                verifySmsCode(str);
            }
        }
    };

    /**
     * When the input view is already visible, only the text is replaced and the cursor moves to
     * the end; this is the path taken when a broadcast code arrives during entry. Otherwise the
     * waiting view slides out, the input view slides in and the handlers are attached.
     */
    private void showInputView(String sms) {
        final AppCompatEditText et_input = findViewById(R.id.et_input);
        if (findViewById(R.id.v_input).getVisibility() == View.VISIBLE) {

            et_input.setText(sms);
            et_input.setSelection(et_input.length());

            return;
        }

        // The views switch visibility at once and the slide animations only play over the change;
        // focus and the keyboard wait for the slide-in to end, because the field is still moving
        // before that.
        Animation animationSlideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
        Animation animationSlideOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_left);

        findViewById(R.id.v_wait).startAnimation(animationSlideOut);
        findViewById(R.id.v_input).startAnimation(animationSlideIn);

        findViewById(R.id.v_wait).setVisibility(View.GONE);
        findViewById(R.id.v_input).setVisibility(View.VISIBLE);
        findViewById(R.id.v_progress).setVisibility(View.GONE);

        animationSlideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                et_input.requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_input, InputMethodManager.RESULT_SHOWN);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        try {
            et_input.removeTextChangedListener(inputTextWatcher);
        } catch (Exception e) {
            LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][input] error :" + e.getMessage());
        }

        // A null code clears the field, for example when the wait countdown ends without an SMS; a
        // delivered code is placed with the cursor after it.
        if (sms == null) {
            et_input.setText("");
        } else {
            et_input.setText(sms);
            et_input.setSelection(et_input.length());
        }

        et_input.setEnabled(true);
        ((TextInputLayout) findViewById(R.id.til_input)).setHint(getText(R.string.hint_input_cert_sms));
        // The keyboard's send action submits only a 6-character entry, and it consumes the action
        // even when the length is wrong so the keyboard does not act on it.
        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String authNum = et_input.getText().toString();
                    if (authNum.length() == 6) {
                        verifySmsCode(authNum);
                    }
                    return true;
                }
                return false;
            }
        });
        // The confirm button submits a 6-character entry; any other length shows the input hint as
        // a short toast.
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String authNum = et_input.getText().toString();
                if (authNum.length() == 6) {
                    verifySmsCode(authNum);
                } else {
                    Util.toastShort(getApplicationContext(), getString(R.string.hint_input_cert_sms));
                }
            }
        });
    }

    /**
     * Marks the verification done so onDestroy skips the cancel broadcast. It then opens
     * AuthActivity with the original caller and device-number extras plus the token and decrypted
     * key, and finishes; the toast is shown only while in the foreground.
     */
    private void onSMSCertCompleted(String rkey, String symkey, String token) {
        if (isForground) {
            Util.toastShort(getApplicationContext(), getString(R.string.toast_msg_cert_sms_done));
        }

        LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onSMSCertCompleted] newRkey : " + rkey);
        LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onSMSCertCompleted] symkey : ****");
        LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onSMSCertCompleted] token : ****");
        LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onSMSCertCompleted] EXTRA_STRING_CALLER : " + getIntent().getStringExtra(EXTRA_STRING_CALLER));
        LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onSMSCertCompleted] EXTRA_STRING_W_MDN : " + getIntent().getStringExtra(EXTRA_STRING_W_MDN));

        certified = true;

        startActivity(AuthActivity.getIntent(getApplicationContext(),
            getIntent().getStringExtra(EXTRA_STRING_CALLER),
            getIntent().getStringExtra(EXTRA_STRING_W_MDN),
            null,
            token,
            symkey));

        finish();
    }

    /**
     * True at the start of a retriever cycle; startSMSRetriever clears it after showing the
     * waiting view and arming the fallback, and the expiry dialogs set it again.
     */
    boolean isFirstSMSRetriever = true;
    /**
     * Set when the two-second fallback, not the task listener, moved the state to STARTED; a later
     * successful code request then shortens the wait to 2 seconds.
     */
    boolean isTimerRequestSms = false;

    /**
     * Set by the retriever task listener so the fallback can tell that the task already completed.
     */
    boolean isCompleteListener = false;

    boolean isReqSmsApiCall = false;

    /**
     * Number of confirmed invalid-code dialogs since the last code request; reset on a new
     * request, on a 402 and on other failures.
     */
    int reTryCount = 0;

    /**
     * Drives the request cycle by polling. In IDLE it starts the retriever and checks again in one
     * second; in STARTING it checks again in one second; in STARTED it clears the old index, shows
     * the waiting view and asks the server to send a code. For example, when onResume has already
     * started the retriever, this only polls until the listener or the fallback marks it STARTED.
     */
    private void requestSMS2() {
        LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][reqSMS] - START : smsRetrieverStatus = " + smsRetrieverStatus);
        if (smsRetrieverStatus == SMSRetrieverStatus.IDLE) {
            LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][reqSMS] - IDLE");

            startSMSRetriever();

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    requestSMS2();
                }
            }, 1000);
        } else if (smsRetrieverStatus == SMSRetrieverStatus.STARTING) {
            LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][reqSMS] - STARTING");

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    requestSMS2();
                }
            }, 1000);
        } else if (smsRetrieverStatus == SMSRetrieverStatus.STARTED) {
            LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][reqSMS] - STARTED");

            certIndex = null;

            findViewById(R.id.v_wait).setVisibility(View.VISIBLE);
            findViewById(R.id.v_input).setVisibility(View.GONE);
            findViewById(R.id.v_progress).setVisibility(View.GONE);

            LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][reqSMS] - STARTED : 인증번호 발송 요청중...(IFS_TS_COMMON_C_CERT_SMS_REQ)");

            new IFS_TS_COMMON_C_CERT_SMS_REQ(getApplicationContext(), new ResultListner<IFS_TS_COMMON_C_CERT_SMS_RES>() {
                @Override
                public void onSuccess(IFS_TS_COMMON_C_CERT_SMS_RES response) {

                    // When the fallback forced the state forward, the wait phase is cut from 12 to
                    // 2 seconds. The field is not set back in the shown code, so later waits in
                    // this instance also use 2.
                    if (isTimerRequestSms) {
                        TIME_SMS_WAIT = 2;
                        LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][reqSMS] IFS_TS_COMMON_C_CERT_SMS_REQ - 타이머로 인증번호 요청시 대기시간 2초 ");
                    }

                    // Stores the index before the countdown starts; verifySmsCode sends it, and
                    // onPostCheckEnvironment uses it to tell that a code is pending.
                    certIndex = response.idx;

                    startWaitTimer();

                    // Going back to IDLE lets the next request cycle start the retriever again.
                    smsRetrieverStatus = SMSRetrieverStatus.IDLE;
                    reTryCount = 0;

                    LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][reqSMS] IFS_TS_COMMON_C_CERT_SMS_REQ - onSuccess ");
                }

                @Override
                public void onFail(IFS_TS_COMMON_C_CERT_SMS_RES response) {
                    LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][reqSMS] IFS_TS_COMMON_C_CERT_SMS_REQ - onFail : " + response.resulttext);
                    // Result 98 gets a message about the request interval; any other failure gets
                    // the default message. Both end the flow with a termination dialog.
                    if (response.is("98")) {
                        showDialogTermination(getString(R.string.alert_sms_interval));
                    } else {
                        showDialogTermination(getString(R.string.alert_default));
                    }
                }

            }, errListener, true).send();
        }
    }

    /**
     * IDLE: no retriever start pending; STARTING: start called but not yet confirmed; STARTED:
     * ready for requestSMS2 to send the code request.
     */
    private enum SMSRetrieverStatus {
        IDLE,
        STARTING,
        STARTED
    }

    /**
     * Called from the retriever task listener or from the two-second fallback; it only changes the
     * state, and the request itself is sent by the next requestSMS2 poll.
     */
    private void markSMSRequested() {
        LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][requestSMS] addOnCompleteListener()->requestSMS() ■□■□■□ 3-1 ■□■□■□ STARTING -> STARTED");
        smsRetrieverStatus = SMSRetrieverStatus.STARTED;
    }

    /**
     * Total lifetime of a code in seconds, shared between the wait countdown and the entry
     * countdown.
     */
    private final int TIME_SMS_CERT_EXPIRE = 120;
    /**
     * Seconds to wait for an SMS before showing manual entry: 12 by default, 2 after a fallback
     * start.
     */
    private int TIME_SMS_WAIT = 12;

    /**
     * Runs on the Timer thread. When the count reaches 0 it stops all timers and moves to the main
     * thread to start the entry countdown and show an empty input view.
     */
    private class SMSWaitTimerTask extends TimerTask {
        @Override
        public void run() {
            int sec = timerSecond.decrementAndGet();
            if (sec <= 0) {
                cancelTimers();

                SmsRetrieverCertActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        startCertTimer();
                        showInputView(null);
                    }
                });
            }
        }
    }

    /**
     * Runs on the Timer thread and passes each value to the handler, negatives included. For
     * example, from 108 the 108th tick sends 0, which shows 00:00, and the 109th sends -1, which
     * cancels the timers and starts the expiry handling in handleMessage.
     */
    private class SMSCertTimerTask extends TimerTask {
        @Override
        public void run() {
            int sec = timerSecond.decrementAndGet();
            if (sec < 0) {
                cancelTimers();
            }
            timerHandler.sendEmptyMessage(sec);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages are ignored until startCertTimer has created the handler.
        if (timerHandler != null) {
            int val = msg.what;
            // A negative value means the code expired: timers stop and the keyboard is hidden. In
            // the foreground a dialog offers a new code; in the background the activity finishes
            // only when both the caller and the device-number extras are present.
            if (val < 0) {
                cancelTimers();

                // hide keypad
                try {
                    AppCompatEditText et_input = findViewById(R.id.et_input);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
                } catch (Exception e) {
                    LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][handleMessage] error :" + e.getMessage());
                }

                if (isForground) {
                    // 인증번호 시간초과
                    TSDialogFragment.showDialog(SmsRetrieverCertActivity.this, getSupportFragmentManager(),
                            "alert_msg_sms_cert_expired",
                            getString(R.string.alert_msg_sms_cert_expired),
                            false, null,
                            getString(R.string.confirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TSDialogFragment.close(getSupportFragmentManager(), "alert_msg_sms_cert_expired");

                                    // Resets the cycle flags so the new request shows the waiting
                                    // view again and rearms the fallback.
                                    isFirstSMSRetriever = true;

                                    isTimerRequestSms = false;
                                    isCompleteListener = false;
                                    requestSMS2();
                                }
                            }, null, null, false);
                } else {
                    String caller = getIntent().getStringExtra(EXTRA_STRING_CALLER);
                    String w_mdn = getIntent().getStringExtra(EXTRA_STRING_W_MDN);
                    if (!TextUtils.isEmpty(caller) && !TextUtils.isEmpty(w_mdn)) {
                        finish();
                    }
                }
            } else {
                // Seconds are split into minutes and seconds, for example 75 becomes 01:15 and 9
                // becomes 00:09.
                int min = val / 60;
                int sec = val % 60;
                @SuppressLint("DefaultLocale") String str = String.format("%02d:%02d", min, sec);
                // The timer view is looked up once and then cached in the field.
                if (tv_timer == null) {
                    tv_timer = findViewById(R.id.tv_timer);
                }
                tv_timer.setText(str);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back press goes through terminate instead of the default back handling.
        terminate();
    }

    private BroadcastReceiver certSMSReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onCreate] - START");

        setContentView(R.layout.activity_sms_cert);

        LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onCreate] - END");
    }

    /**
     * Replaces the stored intent so that later getIntent calls in onResume, completion and
     * onDestroy read the new extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String rkey = getIntent().getStringExtra(EXTRA_STRING_RKEY);
            setIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        // Each resume tries to start the retriever; this does nothing unless the state is IDLE.
        super.onResume();


        LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onResume] --------------------------------------- ");
        LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onResume] - START");
        startSMSRetriever();

        LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onResume] - ## 1 ##");
        String caller = getIntent().getStringExtra(EXTRA_STRING_CALLER);
        String w_mdn = getIntent().getStringExtra(EXTRA_STRING_W_MDN);

        // The caller and device-number extras must be both present or both absent; exactly one
        // present is treated as illegal access.
        if ((!TextUtils.isEmpty(caller) && TextUtils.isEmpty(w_mdn)) || (TextUtils.isEmpty(caller) && !TextUtils.isEmpty(w_mdn))) {
            LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onResume] ## 1-1 ## 잘못된 접근");
            LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onResume] ## 1-1 ## caller : " + caller);
            LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onResume] ## 1-1 ## w_mdn : " + w_mdn);

            showDialogTermination(getString(R.string.alert_illegal_access));

            return;
        }

        LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onResume] - ## 2 ##");
        String rkey = getIntent().getStringExtra(EXTRA_STRING_RKEY);

        // Without an rkey the flow cannot continue here. With both caller extras present this is
        // illegal access; with both absent the intro screen opens with the same extras and this
        // activity finishes.
        if (TextUtils.isEmpty(rkey)) {
            LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onResume] ## 2-1 ## rkey = " + rkey);

            if ((!TextUtils.isEmpty(caller) && !TextUtils.isEmpty(w_mdn))) {
                LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onResume] ## 2-2 ## 잘못된 접근");
                LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onResume] ## 2-3 ## caller : " + caller);
                LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onResume] ## 2-4 ## w_mdn : " + w_mdn);

                showDialogTermination(getString(R.string.alert_illegal_access));
                return;
            }

            LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onResume] ## 2-5 ## w_mdn : " + w_mdn);
            startActivity(ActivityIntro.getIntent(getApplicationContext(),
                getIntent().getStringExtra(EXTRA_STRING_CALLER),
                getIntent().getStringExtra(EXTRA_STRING_W_MDN)));

            finish();
        }


        LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onResume] - END");
        LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onResume] --------------------------------------- ");
    }

    @Override
    protected void onPause() {
        try {
            // Kept in a try block because unregistering can run when no receiver was created or
            // registered; the receiver itself is registered in onPostCheckEnvironment.
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(certSMSReceiver);
        } catch (Exception e) {
            LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onPause] - #### 1 ### error : " + e.getMessage());
        }

        // hide keypad
        AppCompatEditText et_input = findViewById(R.id.et_input);
        // Hides the keyboard before the activity leaves the foreground; a missing view or a null
        // service ends up in the catch.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
        } catch (Exception e) {
            LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onPause] - #### 2 ### error : " + e.getMessage());
        }
        super.onPause();

        findViewById(R.id.v_input).getVisibility();
    }

    @Override
    protected void onDestroy() {
        // Clearing the static index makes the next instance request a new code instead of resuming
        // this one.
        certIndex = null;

        cancelTimers();

        String caller = getIntent().getStringExtra(EXTRA_STRING_CALLER);
        // When a caller is set and verification did not finish, the two known wearable callers are
        // told that authentication was canceled; each gets its own init value. The sync manager is
        // released in every case where a caller is set, even if init or the broadcast throws.
        if (caller != null) {
            SyncManager sync = SyncManager.getInstance();
            try {
                if (!certified) {
                    if ("caller_android_wear".equals(caller)) { // <- 웨어
                        sync.init(getApplicationContext(), null, "5", "ActivitySMSRetrieverCert.onDestroy() #1 call");
                        sync.broadcast_AuthProcessCanceled();
                    } else if ("caller_tizen_native".equals(caller)) {
                        sync.init(getApplicationContext(), null, "6", "ActivitySMSRetrieverCert.onDestroy() #2 call");
                        sync.broadcast_AuthProcessCanceled();
                    }
                }
            } finally {
                LogUtil.d(TAG, "[DEV][ActivitySMSRetrieverCert][onDestroy] finally ");
                sync.release();
            }
        }
        super.onDestroy();
    }

    /**
     * Builds an intent that carries only the consent marker extra; having no caller, device-number
     * or rkey extra, it makes onResume send the user to the intro screen.
     */
    public static Intent getSmsConsentIntent(Context context, String sender) {
        Intent result = new Intent(context, SmsRetrieverCertActivity.class);
        result.putExtra("SMS_CONSENT_REQUEST", 2);

        return result;
    }

    /**
     * Builds the normal entry intent. onResume accepts it only when caller and w_mdn are both set
     * or both empty, and stays on this screen only when rkey is not empty.
     */
    public static Intent getIntent(Context context, String caller, String w_mdn, String rkey) {
        Intent intent = new Intent(context, SmsRetrieverCertActivity.class);
        intent.putExtra(EXTRA_STRING_CALLER, caller);
        intent.putExtra(EXTRA_STRING_W_MDN, w_mdn);
        intent.putExtra(EXTRA_STRING_RKEY, rkey);

        return intent;
    }
}
