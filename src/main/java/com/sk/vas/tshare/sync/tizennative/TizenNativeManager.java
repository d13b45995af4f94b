/*
 * Exchanges JSON messages with a peer over the byte channel that a SAPMessenger provides; each
 * message carries an ID, an op code, an issue type and an issue maker. Every outgoing message goes
 * through sendTNMessage, which sends on a new thread, retries once and tracks the message in the
 * static sendMessageMap until a reply arrives, a timeout fires or no reply is due.
 * onMessageReceived clears the matching pending entry and dispatches on op. It answers peer
 * requests directly or after a queued server call, and passes peer broadcasts to the callback,
 * settings or notifications. release clears the shared callback, map and context.
 */
package com.sk.vas.tshare.sync.tizennative;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.wearable.Node;
import com.galtanor.android.skeleton.net.ResultListner;
import com.galtanor.android.skeleton.util.LogTag;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.prefs.SecurePref;
import com.sk.vas.tshare.common.TshareJoinStatus;
import com.sk.vas.tshare.common.net.IFS_TS_BASIC_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_C_TOKEN_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_C_TOKEN_RES;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS2_C_ONENUMBER_ON_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS2_R_ONENUMBER_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS2_R_ONENUMBER_RES;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_C_CALLFW_RES;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_R_CALLFW_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_R_CALLFW_RES;
import com.sk.vas.tshare.common.net.ResultErrorDetailListner;
import com.sk.vas.tshare.common.sync.MessageSendingResult;
import com.sk.vas.tshare.common.sync.tizennative.TNProfile;
import com.sk.vas.tshare.db.TSDBM;
import com.sk.vas.tshare.net.Network;
import com.sk.vas.tshare.net.NetworkExcuter;
import com.sk.vas.tshare.sync.SyncManagerCallback;
import com.sk.vas.tshare.sync.TSNotificationManager;
import com.sk.vas.tshare.sync.fcm.TSFCMListenerService;
import com.sk.vas.tshare.ui.ActivityIntro;
import com.sk.vas.tshare.util.LogUtil;
import com.sk.vas.tshare.util.TSUtil;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton through getInstance, since the constructor is private. The
 * pending map and the callback are static, so the sender threads, the timeout threads and the
 * server listeners created here all see the same state.
 */
public class TizenNativeManager {
    private static TizenNativeManager tnManager;
    /**
     * Pending outgoing messages keyed by message ID. sendTNMessage adds entries. An entry is
     * removed by an incoming message with the same ID, by succeed when no reply is due, by the
     * timeout thread, by the final failure path, or by release.
     */
    private static ConcurrentHashMap<String, TNMessage> sendMessageMap;
    /**
     * Receiver for state changes and auth results. It is set only by init with a non-null argument
     * and cleared only by release. Several branches fall back to notifications, direct sends or
     * silence when it is null.
     */
    private static SyncManagerCallback tnManagerCallback;

    /**
     * init and every onMessageReceived call replace this field. Methods that read it use whichever
     * context was stored last. It is null after release.
     */
    private Context context;
    /**
     * Set by setSAPMessenger. While it is null, isConnected returns false and every send fails at
     * once with NOTCONNECTED.
     */
    private SAPMessenger sapMessenger;

    /**
     * Built with the thread that constructs the singleton and used only as the log tag.
     */
    private LogTag TAG = new LogTag("TizenNativeManager", "TizenNativeManager", Thread.currentThread());

    private TizenNativeManager() {
    }

    /**
     * One outgoing message plus its retry and timeout bookkeeping. Its outcome methods are called
     * from the sender thread in sendTNMessage. Both methods read the outer sendMessageMap, and the
     * failure path also reads tnManagerCallback.
     */
    private class TNMessage {
        String messageID;
        String op;
        JSONObject jObject;
        /**
         * Upper bound compared against the incremented retry count in responseToCallerFailed.
         * Every construction in this class passes 0, so a failure there never causes a resend.
         */
        int RETRY_MAX;
        int retry;
        /**
         * Milliseconds that succeed waits for a reply before the message is failed as TIMEOUT.
         */
        long responseWait;
        /**
         * Defaults to true. Only the six-argument constructor can set it to false.
         */
        boolean saveLog = true;
        /**
         * The messageID field should equal the ID stored in jObject, because the map is keyed by
         * the field and the failure path removes by the JSON value.
         */
        TNMessage(String messageID, String op, JSONObject jObject, long responseWait, int retryMax){
            this.messageID = messageID;
            this.op = op;
            this.jObject = jObject;
            this.responseWait = responseWait;
            this.RETRY_MAX = retryMax;
        }
        TNMessage(String messageID, String op, JSONObject jObject, long responseWait, int retryMax, boolean saveLog){
            this.messageID = messageID;
            this.op = op;
            this.jObject = jObject;
            this.responseWait = responseWait;
            this.RETRY_MAX = retryMax;
            this.saveLog = saveLog;
        }
        /**
         * Handles a send that did not go through, or a reply that never came. The result argument
         * is not read; the outcome depends only on the retry count, the issue type and the op.
         */
        void responseToCallerFailed(MessageSendingResult result){
            try {
                // These local names shadow the fields and are read from the JSON. A missing key
                // throws here, before any resend or removal.
                String messageID = jObject.getString(TNProfile.JMSG_NODE_STRING_MESSAGE_ID);
                String op = jObject.getString(TNProfile.JMSG_NODE_STRING_OP);
                String issue_type = jObject.getString(TNProfile.JMSG_NODE_STRING_ISSUE_TYPE);

                // The increment happens before the test. With RETRY_MAX 3, the first two failures
                // resend (retry becomes 1, then 2) and the third stops. With 0, as every caller
                // here passes, retry becomes 1 and the message is dropped at once.
                if(++retry < RETRY_MAX){
                    // The resend reuses this same object, and its map entry is still present at
                    // this point, so putIfAbsent in sendTNMessage keeps it.
                    sendTNMessage(this);
                    return;
                }
                // Removal happens before the issue-type test, so both broadcasts and transactions
                // leave the map on final failure.
                sendMessageMap.remove(messageID);
                // Broadcasts expect no answer, so nobody is told when one fails.
                if(TNProfile.ISSUE_TYPE_BROADCAST.equals(issue_type)){
                    return;
                }
                // A failed or timed-out auth-state query is reported to the callback as true. This
                // is the same value the reply handler uses when the auth field is missing.
                if(TNProfile.SAP_REQ_AUTH_STATE.equals(op)){
                    if(tnManagerCallback != null){
                        tnManagerCallback.onResponse_AuthState(true);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Called after the messenger reports SUCCEED. It decides whether a reply is still due.
         * Handset-made broadcasts and peer-made transactions are finished at once; everything else
         * gets a timeout watchdog.
         */
        void succeed(){
            try {
                // A missing key is caught below, and control falls through to the watchdog thread.
                String issue_maker = jObject.getString(TNProfile.JMSG_NODE_STRING_ISSUE_MAKER);
                String issue_type = jObject.getString(TNProfile.JMSG_NODE_STRING_ISSUE_TYPE);
                // A handset broadcast needs no reply, so its entry is dropped right away.
                if (TNProfile.ISSUE_MAKER_HH.equals(issue_maker)){
                    if (TNProfile.ISSUE_TYPE_BROADCAST.equals(issue_type)) {
                        sendMessageMap.remove(messageID);
                        return;
                    }
                } else if (TNProfile.ISSUE_MAKER_W.equals(issue_maker)){
                    if (TNProfile.ISSUE_TYPE_TRANSACTION.equals(issue_type)) {
                        sendMessageMap.remove(messageID);
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Handset transactions such as request_AuthState fall through to here. The thread
            // sleeps responseWait milliseconds. If the entry is still in the map at that point, no
            // reply removed it, and the message is failed as TIMEOUT. If a reply arrived first,
            // onMessageReceived already removed the entry, so remove returns null and nothing
            // happens.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(responseWait);
                    if(sendMessageMap.remove(messageID) != null) {
                        responseToCallerFailed(MessageSendingResult.TIMEOUT);
                    }
                }
            }).start();
        }
    }

    /**
     * Creates the singleton and the pending map on first use and returns the same instance
     * afterwards. Both fields are static, so every caller shares them.
     */
    public static TizenNativeManager getInstance() {
        if(tnManager == null) {
            tnManager = new TizenNativeManager();
        }
        // Checked separately from the instance, so the map is recreated if it is ever null while
        // the instance exists.
        if(sendMessageMap == null){
            sendMessageMap = new ConcurrentHashMap<>();
        }

        return tnManager;
    }

    /**
     * Same as the three-argument form with no new callback and with the service start.
     */
    public void init(Context context) {
        init(context, null, true);
    }

    /**
     * Keeps any callback already registered. The flag only controls whether the service is
     * started.
     */
    public void init(Context context, boolean isServiceStart) {
        init(context, null, isServiceStart);
    }

    /**
     * Stores the context and, when asked, starts ProviderConsumerService with the action
     * "TizenNativeManager". A null callback leaves the previously stored one in place, so only
     * release clears it.
     */
    public void init(Context context, SyncManagerCallback tnMC, boolean isServiceStart) {
        LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] init() START");
        if(tnMC != null) {
            tnManagerCallback = tnMC;
        }

        LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] init() ProviderConsumerService 실행하기 여부 : " + isServiceStart);
        this.context = context;
        if(isServiceStart) {
            try {
                LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] init() ProviderConsumerService 서비스 실행하기");
                Intent intent = new Intent(context, ProviderConsumerService.class);
                intent.setAction("TizenNativeManager");
                // From API 26 (Build.VERSION_CODES.O), the platform restricts background service
                // starts, so startForegroundService is used there; older releases use
                // startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            } catch (Exception e) {
                LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] init() ProviderConsumerService 서비스 실행하기 error : " + e.getMessage());
            }
        } else {
            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] init() ProviderConsumerService 서비스 실행 안함");
        }
        LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] init() END");
    }

    /**
     * False until setSAPMessenger supplies a messenger. After that, the messenger's own
     * isConnected decides.
     */
    public boolean isConnected(){
        if(sapMessenger == null){
            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager][isConnected] sapMessenger = null");
            return false;
        }
        return sapMessenger.isConnected();
    }

    /**
     * Installs the transport used by every send and by isConnected. Passing null makes later sends
     * fail with NOTCONNECTED.
     */
    public void setSAPMessenger(SAPMessenger sapMessenger){
        this.sapMessenger = sapMessenger;
    }

    /**
     * Transport contract. sendTNMessage receives the serialized message bytes with a trailing NUL
     * and returns a MessageSendingResult. Only SUCCEED counts as sent; any other value, including
     * null, triggers the retry path.
     */
    public interface SAPMessenger {
        MessageSendingResult sendTNMessage(byte[] jObject);
        boolean isConnected();
    }

    /**
     * On peer connection, either hands the event to the registered callback or, with no callback,
     * pushes the handset's stored state itself. JOIN_TSHARE_ON or JOIN_TSHARE_OFF sends a
     * tshare-state broadcast, and JOIN_CFORK_ON or JOIN_CFORK_OFF sends a cfork-state broadcast.
     * Any other status, including plain JOIN_TSHARE or JOIN_CFORK, sends nothing.
     */
    public void onPeerConnected(Context context){
        LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager][onPeerConnected] START");

        if (tnManagerCallback != null) {
            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager][onPeerConnected] ### 1 ### tnManagerCallback.onPeerNearby() call");
            tnManagerCallback.onPeerNearby();
        } else {
            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager][onPeerConnected] ### 2 ###");
            // The stored join status picks which of the two broadcasts, if any, is sent.
            TshareJoinStatus status = TshareSettings.getTshareJoinStatus(context);

            if (status == TshareJoinStatus.JOIN_TSHARE_ON || status == TshareJoinStatus.JOIN_TSHARE_OFF) {
                try {
                    LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager][onPeerConnected] ### 2-1 ### SAP_BROADCAST_TSHARE_STATE send");
                    // The current time in milliseconds becomes the message ID that keys the
                    // pending map.
                    String messageID = String.valueOf(System.currentTimeMillis());
                    String op = TNProfile.SAP_BROADCAST_TSHARE_STATE;

                    // Defaults to false when the stored cfork flag cannot be read, so the
                    // broadcast still goes out.
                    boolean isCforkOn = false;
                    try {
                        isCforkOn = TshareSettings.getIsCfork(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    JSONObject jObject = new JSONObject();
                    jObject.put(TNProfile.JMSG_NODE_STRING_MESSAGE_ID, messageID);
                    jObject.put(TNProfile.JMSG_NODE_STRING_OP, op);
                    jObject.put(TNProfile.JMSG_NODE_STRING_HH_MDN, Util.getPhoneNumber(context));
                    // The check time comes from settings, not the clock, so the peer sees when the
                    // state was last checked.
                    jObject.put(TNProfile.JMSG_NODE_LONG_TSHARE_CHECK_TIME, TshareSettings.getCheckTimeTshare(context));
                    // True only for JOIN_TSHARE_ON; JOIN_TSHARE_OFF sends false.
                    jObject.put(TNProfile.JMSG_NODE_BOOLEAN_TSHARE_IS_HANDHELD_ON, status == TshareJoinStatus.JOIN_TSHARE_ON);
                    jObject.put(TNProfile.JMSG_NODE_STRING_ISSUE_TYPE, TNProfile.ISSUE_TYPE_BROADCAST);
                    jObject.put(TNProfile.JMSG_NODE_STRING_ISSUE_MAKER, TNProfile.ISSUE_MAKER_HH);

                    // Unlike the cfork branch, the tshare-state message also carries the stored
                    // cfork flag.
                    jObject.put(TNProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON, isCforkOn);

                    // As a handset broadcast, succeed drops it from the pending map right after a
                    // successful send, so the REQUEST_TIMEOUT wait is not used. A failed send is
                    // dropped without notice.
                    sendTNMessage(new TNMessage(messageID, op, jObject, TNProfile.REQUEST_TIMEOUT, 0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (status == TshareJoinStatus.JOIN_CFORK_ON || status == TshareJoinStatus.JOIN_CFORK_OFF) {
                try {
                    LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager][onPeerConnected] ### 2-2 ### SAP_BROADCAST_CFORK_STATE send");
                    String messageID = String.valueOf(System.currentTimeMillis());
                    String op = TNProfile.SAP_BROADCAST_CFORK_STATE;

                    JSONObject jObject = new JSONObject();
                    jObject.put(TNProfile.JMSG_NODE_STRING_MESSAGE_ID, messageID);
                    jObject.put(TNProfile.JMSG_NODE_STRING_OP, op);
                    jObject.put(TNProfile.JMSG_NODE_STRING_HH_MDN, Util.getPhoneNumber(context));
                    jObject.put(TNProfile.JMSG_NODE_LONG_CFORK_CHECK_TIME, TshareSettings.getCheckTimeCFork(context));
                    // True for JOIN_CFORK_ON and false for JOIN_CFORK_OFF.
                    jObject.put(TNProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON, status == TshareJoinStatus.JOIN_CFORK_ON);
                    jObject.put(TNProfile.JMSG_NODE_STRING_ISSUE_TYPE, TNProfile.ISSUE_TYPE_BROADCAST);
                    jObject.put(TNProfile.JMSG_NODE_STRING_ISSUE_MAKER, TNProfile.ISSUE_MAKER_HH);

                    sendTNMessage(new TNMessage(messageID, op, jObject, TNProfile.REQUEST_TIMEOUT, 0));
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs the one-time initial-auth follow-up after a search completes, but only when the stored
     * tizenInitialAuth flag is set. Afterwards it checks that a companion package is installed.
     * The flag is cleared either at the end of the handled block or by the 30-second early return,
     * so the follow-up runs once per set flag. The early return also skips the package check.
     */
    public void onTshareSearchCompletedOnScreen(String phoneNumber, TshareJoinStatus tshareJoinStatus){
        boolean tizenInitialAuth = TshareSettings.getTizenInitialAuth(context);
        LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onTshareSearchCompletedOnScreen() START");
        LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onTshareSearchCompletedOnScreen() tizenInitialAuth = " + tizenInitialAuth);

        if(tizenInitialAuth) {

            // Sends login state 1 to permission-holding receivers before any per-status work.
            broadcast_AuthState(true);

            // The branches below need a context for settings, toasts and phone-number lookup.
            if(context == null){
                return;
            }
            // Already on: reports the state to the callback and tells the peer, with handheld on
            // and cfork off.
            if (tshareJoinStatus == TshareJoinStatus.JOIN_TSHARE_ON) {
                if (tnManagerCallback != null) {
                    tnManagerCallback.onReceive_TshareState(phoneNumber, System.currentTimeMillis(), true, false);
                }
                // Sends the handset's own number in the HH_MDN field, with a check time of now and
                // a toggle duration of 0.
                broadcast_TshareUpdate(Util.getPhoneNumber(context), System.currentTimeMillis(), 0, true, false);
                try {
                    // A toast failure is only logged and does not stop the flag from being cleared
                    // below.
                    com.galtanor.android.skeleton.util.Util.toastShort(context, context.getString(R.string.toast_initial_auth));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (tshareJoinStatus == TshareJoinStatus.JOIN_TSHARE || tshareJoinStatus == TshareJoinStatus.JOIN_TSHARE_OFF) {
                try {
                    long lastTime = TshareSettings.getToggleTimeTshare(context);
                    // 30 * 1000 ms is 30 seconds. With the last toggle at t = 100000 and now
                    // 120000, the gap of 20000 is under 30000. The flag is cleared and the method
                    // returns without the server call or the package check.
                    if((System.currentTimeMillis() - lastTime ) < 30 * 1000) {
                        TshareSettings.setTizenInitialAuth(context, false);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // On success, records the toggle time, notifies the callback with the number from
                // the response, tells the peer that handheld is on, and shows a toast. Failure is
                // only logged, and network errors go to an empty listener, so no toast appears
                // then.
                IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ ifs = new IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ(
                        context,
                        new ResultListner<IFS_TS_CSMS_C_CALLFW_RES>() {

                            @Override
                            public void onFail(IFS_TS_CSMS_C_CALLFW_RES result) {
                                LogUtil.i(context, TAG, result.toString());
                            }

                            @Override
                            public void onSuccess(IFS_TS_CSMS_C_CALLFW_RES result) {
                                // The listener reads the context field when the response arrives,
                                // so a release in the meantime ends the work here.
                                if (context == null) {
                                    return;
                                }
                                try {
                                    // Recording the toggle time makes the 30-second window above
                                    // apply to a repeat within that time.
                                    TshareSettings.setToggleTimeTshare(context, System.currentTimeMillis());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The callback gets the peer-side number from the server response,
                                // while the peer message below carries the handset's own number.
                                if (tnManagerCallback != null) {
                                    tnManagerCallback.onReceive_TshareUpdate(result.w_mdn, System.currentTimeMillis(), 0, true, false);
                                }
                                broadcast_TshareUpdate(Util.getPhoneNumber(context), System.currentTimeMillis(), 0, true, false);
                                try {
                                    com.galtanor.android.skeleton.util.Util.toastShort(context, context.getString(R.string.toast_initial_auth));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError e) {
                            }
                        }, null, null, null, null, false);
                // Submits the request through NetworkExcuter. The listener above runs when the
                // response comes back.
                NetworkExcuter.put(new Network(context, ifs));
            } else if (tshareJoinStatus == TshareJoinStatus.JOIN_CFORK_ON || tshareJoinStatus == TshareJoinStatus.JOIN_CFORK_OFF) {
                if (tnManagerCallback != null) {
                    tnManagerCallback.onReceive_CForkState(phoneNumber, System.currentTimeMillis(), tshareJoinStatus == TshareJoinStatus.JOIN_CFORK_ON);
                }
                broadcast_TshareUpdate(Util.getPhoneNumber(context), System.currentTimeMillis(), 0, true, true);
            }
            // Reached for every status, including one that matched no branch, so such a status
            // still consumes the flag.
            TshareSettings.setTizenInitialAuth(context, false);
        }

        LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onTshareSearchCompletedOnScreen() 패키지 설치여부 확인 : com.samsung.android.app.watchmanager");
        // The package name is a fixed literal. When the package is absent, both a notification and
        // the callback are told with false; when present, nothing is done beyond logging.
        if(Util.isPackageInstalled(context, "com.samsung.android.app.watchmanager")){
            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] isPackageInstalled() call ---- 설치됨");
        } else {
            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] isPackageInstalled() call ---- 미설치");
            TSNotificationManager.onGMInstall(context, false);
            if (tnManagerCallback != null) {
                tnManagerCallback.onGMInstall(false);
            }
        }
    }

    /**
     * Asks the peer whether it is authenticated. As a handset transaction, it stays in the pending
     * map for REQUEST_TIMEOUT_LONG. The reply reaches the SAP_RES_AUTH_STATE branch of
     * onMessageReceived. A send failure or a timeout is reported to the callback as true.
     */
    public void request_AuthState(){
        try {
            String messageID = String.valueOf(System.currentTimeMillis());
            String op = TNProfile.SAP_REQ_AUTH_STATE;

            JSONObject jObject = new JSONObject();
            jObject.put(TNProfile.JMSG_NODE_STRING_MESSAGE_ID, messageID);
            jObject.put(TNProfile.JMSG_NODE_STRING_OP, op);

            // The transaction issue type is what makes succeed start the timeout watchdog for this
            // message.
            jObject.put(TNProfile.JMSG_NODE_STRING_ISSUE_TYPE, TNProfile.ISSUE_TYPE_TRANSACTION);
            jObject.put(TNProfile.JMSG_NODE_STRING_ISSUE_MAKER, TNProfile.ISSUE_MAKER_HH);

            sendTNMessage(new TNMessage(messageID, op, jObject, TNProfile.REQUEST_TIMEOUT_LONG, 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the peer the auth process failed, with a reason string. Callers in this class pass
     * localized alert texts.
     */
    public void broadcast_AuthProcessFailed(String failReason){
        try {
            String messageID = String.valueOf(System.currentTimeMillis());
            String op = TNProfile.SAP_BROADCAST_AUTH_PROCESS_FAILED;

            JSONObject jObject = new JSONObject();
            jObject.put(TNProfile.JMSG_NODE_STRING_MESSAGE_ID, messageID);
            jObject.put(TNProfile.JMSG_NODE_STRING_OP, op);
            jObject.put(TNProfile.JMSG_NODE_STRING_NETJOB_FAIL_REASON, failReason);

            jObject.put(TNProfile.JMSG_NODE_STRING_ISSUE_TYPE, TNProfile.ISSUE_TYPE_BROADCAST);
            jObject.put(TNProfile.JMSG_NODE_STRING_ISSUE_MAKER, TNProfile.ISSUE_MAKER_HH);

            sendTNMessage(new TNMessage(messageID, op, jObject, TNProfile.REQUEST_TIMEOUT, 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the peer the auth process was canceled. The message carries only the ID, op and issue
     * fields.
     */
    public void broadcast_AuthProcessCanceled(){
        try {
            String messageID = String.valueOf(System.currentTimeMillis());
            String op = TNProfile.SAP_BROADCAST_AUTH_PROCESS_CANCELED;

            JSONObject jObject = new JSONObject();
            jObject.put(TNProfile.JMSG_NODE_STRING_MESSAGE_ID, messageID);
            jObject.put(TNProfile.JMSG_NODE_STRING_OP, op);

            jObject.put(TNProfile.JMSG_NODE_STRING_ISSUE_TYPE, TNProfile.ISSUE_TYPE_BROADCAST);
            jObject.put(TNProfile.JMSG_NODE_STRING_ISSUE_MAKER, TNProfile.ISSUE_MAKER_HH);

            sendTNMessage(new TNMessage(messageID, op, jObject, TNProfile.REQUEST_TIMEOUT, 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills the join flags from the stored join status, read through the context field.
     */
    public void broadcast_AuthProcessSucceed(String regnum, String token, String symkey, String mdn, String w_mdn, String w_rkey){
        broadcast_AuthProcessSucceed(regnum, token, symkey, mdn, w_mdn, w_rkey, TshareSettings.getTshareJoinStatus(context));
    }

    /**
     * Writes the login state to the system setting tshare_login_state only when Util.hasM()
     * returns false, and returns putInt's result. Otherwise, or if the write throws, it returns
     * false and nothing is written.
     */
    private boolean settingLoginState(Context context, int loginState){
        try{
            if(!Util.hasM()) {
                return Settings.System.putInt(context.getContentResolver(), "tshare_login_state", loginState);
            }
        }catch(Exception e){
            LogUtil.printStackTrace(e);
        }
        return false;
    }

    /**
     * Marks the gear login state first, then sends the credentials from a successful token request
     * to the peer. It finally broadcasts login state 1, even when building the message failed.
     */
    public void broadcast_AuthProcessSucceed(String regnum, String token, String symkey, String mdn, String w_mdn, String w_rkey, TshareJoinStatus tshareJoinStatus){
        TshareSettings.setGearLoginState(context, true);
        try {
            String messageID = String.valueOf(System.currentTimeMillis());
            String op = TNProfile.SAP_BROADCAST_AUTH_PROCESS_SUCCEED;

            JSONObject jObject = new JSONObject();
            jObject.put(TNProfile.JMSG_NODE_STRING_MESSAGE_ID, messageID);
            jObject.put(TNProfile.JMSG_NODE_STRING_OP, op);

            jObject.put(TNProfile.JMSG_NODE_STRING_REGNUM, regnum);
            jObject.put(TNProfile.JMSG_NODE_STRING_W_TOKEN, token);
            jObject.put(TNProfile.JMSG_NODE_STRING_SYMKEY, symkey);
            jObject.put(TNProfile.JMSG_NODE_STRING_HH_MDN, mdn);
            jObject.put(TNProfile.JMSG_NODE_STRING_W_MDN, w_mdn);
            jObject.put(TNProfile.JMSG_NODE_STRING_W_RKEY, w_rkey);

            // At most one of the two join flags can be true. JOIN_TSHARE, JOIN_TSHARE_ON and
            // JOIN_TSHARE_OFF set is_tshare_join; the three cfork statuses set is_cfork_join; any
            // other status leaves both false.
            jObject.put(TNProfile.JMSG_NODE_BOOLEAN_IS_TSHARE_JOIN, tshareJoinStatus == TshareJoinStatus.JOIN_TSHARE || tshareJoinStatus == TshareJoinStatus.JOIN_TSHARE_ON || tshareJoinStatus == TshareJoinStatus.JOIN_TSHARE_OFF);
            jObject.put(TNProfile.JMSG_NODE_BOOLEAN_IS_CFORK_JOIN, tshareJoinStatus == TshareJoinStatus.JOIN_CFORK || tshareJoinStatus == TshareJoinStatus.JOIN_CFORK_ON || tshareJoinStatus == TshareJoinStatus.JOIN_CFORK_OFF);

            jObject.put(TNProfile.JMSG_NODE_STRING_ISSUE_TYPE, TNProfile.ISSUE_TYPE_BROADCAST);
            jObject.put(TNProfile.JMSG_NODE_STRING_ISSUE_MAKER, TNProfile.ISSUE_MAKER_HH);

            sendTNMessage(new TNMessage(messageID, op, jObject, TNProfile.REQUEST_TIMEOUT, 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the send has only been started on its thread, so the local login broadcast
        // does not wait for the peer.
        broadcast_AuthState(true);
    }

    /**
     * Stores the state in the system setting, then sends a system broadcast with extra login_state
     * set to 1 or 0. Only receivers holding the named host-manager permission get it. Every
     * exception is swallowed, including the one a null context causes after release.
     */
    public void broadcast_AuthState(boolean login_state){
        try {
            // settingLoginState's result is ignored. The broadcast is sent whether or not the
            // setting was written.
            settingLoginState(context, login_state?1:0);
            Intent intent = new Intent();
            intent.setAction("com.android.gear.tshare.forward.loginstate");
            intent.putExtra("login_state", login_state?1:0);
            context.sendBroadcast(intent, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");
        }catch(Exception e){}
    }

    /**
     * Sends the handset's tshare state. tshareILHH fills the handheld-on field and tshareICF fills
     * the cfork-on field.
     */
    public void broadcast_TshareState(String phoneNumber, long checkTime, boolean tshareILHH, boolean tshareICF){
        try {
            String messageID = String.valueOf(System.currentTimeMillis());
            String op = TNProfile.SAP_BROADCAST_TSHARE_STATE;

            JSONObject jObject = new JSONObject();
            jObject.put(TNProfile.JMSG_NODE_STRING_MESSAGE_ID, messageID);
            jObject.put(TNProfile.JMSG_NODE_STRING_OP, op);
            jObject.put(TNProfile.JMSG_NODE_STRING_HH_MDN, phoneNumber);
            jObject.put(TNProfile.JMSG_NODE_LONG_TSHARE_CHECK_TIME, checkTime);
            jObject.put(TNProfile.JMSG_NODE_BOOLEAN_TSHARE_IS_HANDHELD_ON, tshareILHH);
            jObject.put(TNProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON, tshareICF);

            jObject.put(TNProfile.JMSG_NODE_STRING_ISSUE_TYPE, TNProfile.ISSUE_TYPE_BROADCAST);
            jObject.put(TNProfile.JMSG_NODE_STRING_ISSUE_MAKER, TNProfile.ISSUE_MAKER_HH);

            // Logs the full message, including the phone number, at debug level.
            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] broadcast_TshareState() #2 hh_mdn : " + (phoneNumber==null?"null":phoneNumber) + ", isHandheldOn : " + tshareILHH + ", jObject : " + jObject.toString());

            sendTNMessage(new TNMessage(messageID, op, jObject, TNProfile.REQUEST_TIMEOUT, 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The w_mdn parameter is written to the HH_MDN field. Callers in this class pass the handset's
     * own number. The duration is 0 from the initial-auth path, or the measured server round trip
     * from the peer-requested toggles.
     */
    public void broadcast_TshareUpdate(String w_mdn, long check_time, long duration, boolean tshareILHH, boolean tshareICF){
        LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] broadcast_TshareUpdate() #1 hh_mdn : " + (w_mdn==null?"null":w_mdn) + ", isHandheldOn : " + tshareILHH);

        try {
            String messageID = String.valueOf(System.currentTimeMillis());
            String op = TNProfile.SAP_BROADCAST_TSHARE_UPDATE;

            JSONObject jObject = new JSONObject();
            jObject.put(TNProfile.JMSG_NODE_STRING_MESSAGE_ID, messageID);
            jObject.put(TNProfile.JMSG_NODE_STRING_OP, op);
            jObject.put(TNProfile.JMSG_NODE_STRING_HH_MDN, w_mdn);
            jObject.put(TNProfile.JMSG_NODE_LONG_TSHARE_CHECK_TIME, check_time);
            jObject.put(TNProfile.JMSG_NODE_LONG_TSHARE_TOGGLE_DURATION, duration);
            jObject.put(TNProfile.JMSG_NODE_BOOLEAN_TSHARE_IS_HANDHELD_ON, tshareILHH);

            jObject.put(TNProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON, tshareICF);

            jObject.put(TNProfile.JMSG_NODE_STRING_ISSUE_TYPE, TNProfile.ISSUE_TYPE_BROADCAST);
            jObject.put(TNProfile.JMSG_NODE_STRING_ISSUE_MAKER, TNProfile.ISSUE_MAKER_HH);

            sendTNMessage(new TNMessage(messageID, op, jObject, TNProfile.REQUEST_TIMEOUT, 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The handheld-on field is always true in this message, whatever the cfork state.
     */
    public void broadcast_CForkState(String phoneNumber, long checkTime, boolean tshareICF){
        try {
            String messageID = String.valueOf(System.currentTimeMillis());
            String op = TNProfile.SAP_BROADCAST_CFORK_STATE;

            JSONObject jObject = new JSONObject();
            jObject.put(TNProfile.JMSG_NODE_STRING_MESSAGE_ID, messageID);
            jObject.put(TNProfile.JMSG_NODE_STRING_OP, op);
            jObject.put(TNProfile.JMSG_NODE_STRING_HH_MDN, phoneNumber);
            jObject.put(TNProfile.JMSG_NODE_LONG_CFORK_CHECK_TIME, checkTime);
            jObject.put(TNProfile.JMSG_NODE_BOOLEAN_TSHARE_IS_HANDHELD_ON, true);
            jObject.put(TNProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON, tshareICF);

            jObject.put(TNProfile.JMSG_NODE_STRING_ISSUE_TYPE, TNProfile.ISSUE_TYPE_BROADCAST);
            jObject.put(TNProfile.JMSG_NODE_STRING_ISSUE_MAKER, TNProfile.ISSUE_MAKER_HH);

            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] broadcast_CForkState() #2 hh_mdn : " + (phoneNumber==null?"null":phoneNumber) + ", isCForkon : " + tshareICF + ", jObject : " + jObject.toString());

            sendTNMessage(new TNMessage(messageID, op, jObject, TNProfile.REQUEST_TIMEOUT, 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike broadcast_CForkState, this message has no handheld-on field, only the cfork check
     * time, toggle duration and state.
     */
    public void broadcast_CForkUpdate(String phoneNumber, long checkTime, long toggleDuration, boolean tshareICF){
        try {
            String messageID = String.valueOf(System.currentTimeMillis());
            String op = TNProfile.SAP_BROADCAST_CFORK_UPDATE;

            JSONObject jObject = new JSONObject();
            jObject.put(TNProfile.JMSG_NODE_STRING_MESSAGE_ID, messageID);
            jObject.put(TNProfile.JMSG_NODE_STRING_OP, op);
            jObject.put(TNProfile.JMSG_NODE_STRING_HH_MDN, phoneNumber);
            jObject.put(TNProfile.JMSG_NODE_LONG_CFORK_CHECK_TIME, checkTime);
            jObject.put(TNProfile.JMSG_NODE_LONG_CFORK_TOGGLE_DURATION, toggleDuration);

            jObject.put(TNProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON, tshareICF);

            jObject.put(TNProfile.JMSG_NODE_STRING_ISSUE_TYPE, TNProfile.ISSUE_TYPE_BROADCAST);
            jObject.put(TNProfile.JMSG_NODE_STRING_ISSUE_MAKER, TNProfile.ISSUE_MAKER_HH);

            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] broadcast_CForkUpdate() #2 hh_mdn : " + (phoneNumber==null?"null":phoneNumber) + ", isCForkon : " + tshareICF + ", jObject : " + jObject.toString());

            sendTNMessage(new TNMessage(messageID, op, jObject, TNProfile.REQUEST_TIMEOUT, 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the SAP_BROADCAST_REQ_FCM_TOKEN branch, only when a token has been retrieved.
     */
    public void broadcast_FCMToken(String hhMdn, String fcmToken){
        try {
            String messageID = String.valueOf(System.currentTimeMillis());
            String op = TNProfile.SAP_BROADCAST_FCM_TOKEN;

            JSONObject jObject = new JSONObject();
            jObject.put(TNProfile.JMSG_NODE_STRING_MESSAGE_ID, messageID);
            jObject.put(TNProfile.JMSG_NODE_STRING_OP, op);
            jObject.put(TNProfile.JMSG_NODE_STRING_HH_MDN, hhMdn);
            jObject.put(TNProfile.JMSG_NODE_STRING_FCM_TOKEN, fcmToken);

            jObject.put(TNProfile.JMSG_NODE_STRING_ISSUE_TYPE, TNProfile.ISSUE_TYPE_BROADCAST);
            jObject.put(TNProfile.JMSG_NODE_STRING_ISSUE_MAKER, TNProfile.ISSUE_MAKER_HH);

            sendTNMessage(new TNMessage(messageID, op, jObject, TNProfile.REQUEST_TIMEOUT, 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a change in network availability to the peer. As a handset broadcast, no reply is
     * awaited.
     */
    public void broadcast_ConnectivityChanged(boolean available){
        try {
            String messageID = String.valueOf(System.currentTimeMillis());
            String op = TNProfile.SAP_BROADCAST_CONNECTIVITY_CHANGED;

            JSONObject jObject = new JSONObject();
            jObject.put(TNProfile.JMSG_NODE_STRING_MESSAGE_ID, messageID);
            jObject.put(TNProfile.JMSG_NODE_STRING_OP, op);
            jObject.put(TNProfile.JMSG_NODE_BOOLEAN_NETWORK_AVAILABLE, available);

            jObject.put(TNProfile.JMSG_NODE_STRING_ISSUE_TYPE, TNProfile.ISSUE_TYPE_BROADCAST);
            jObject.put(TNProfile.JMSG_NODE_STRING_ISSUE_MAKER, TNProfile.ISSUE_MAKER_HH);

            sendTNMessage(new TNMessage(messageID, op, jObject, TNProfile.REQUEST_TIMEOUT, 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The only message built with saveLog set to false. It asks the peer to push its logs, which
     * arrive in the SAP_BROADCAST_PUSH_WEARABLE_LOGS branch.
     */
    public void broadcast_PullWearableLogs(){
        try {
            String messageID = String.valueOf(System.currentTimeMillis());
            String op = TNProfile.SAP_BROADCAST_PULL_WEARABLE_LOGS;

            JSONObject jObject = new JSONObject();
            jObject.put(TNProfile.JMSG_NODE_STRING_MESSAGE_ID, messageID);
            jObject.put(TNProfile.JMSG_NODE_STRING_OP, op);

            jObject.put(TNProfile.JMSG_NODE_STRING_ISSUE_TYPE, TNProfile.ISSUE_TYPE_BROADCAST);
            jObject.put(TNProfile.JMSG_NODE_STRING_ISSUE_MAKER, TNProfile.ISSUE_MAKER_HH);

            sendTNMessage(new TNMessage(messageID, op, jObject, TNProfile.REQUEST_TIMEOUT, 0, false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the peer's request object into a failure reply in place. The op becomes the response
     * op, and the message ID is kept so the reply carries the request's ID. Permission is set to
     * true, because every caller runs after the permission check. The net job is marked failed
     * with the given reason.
     */
    private void sendErrResponse(String op, JSONObject jObject, String failReason){
        try {
            // Writes into the shared request object, so any other listener still holding it sees
            // these fields.
            jObject.put(TNProfile.JMSG_NODE_STRING_OP, op);
            String messageID = jObject.getString(TNProfile.JMSG_NODE_STRING_MESSAGE_ID);
            jObject.put(TNProfile.JMSG_NODE_BOOLEAN_PERMISSION, true);
            jObject.put(TNProfile.JMSG_NODE_BOOLEAN_NETJOB_RESULT, false);
            jObject.put(TNProfile.JMSG_NODE_STRING_NETJOB_FAIL_REASON, failReason);

            sendTNMessage(new TNMessage(messageID, op, jObject, TNProfile.REQUEST_TIMEOUT, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as sendErrResponse, with a fixed SERVICE_UNAVAILABLE reason plus the detail string
     * built by AWErrorListner.
     */
    private void sendErrResponseServiceDisable(String op, JSONObject jObject, String detail){
        try {
            jObject.put(TNProfile.JMSG_NODE_STRING_OP, op);
            String messageID = jObject.getString(TNProfile.JMSG_NODE_STRING_MESSAGE_ID);
            jObject.put(TNProfile.JMSG_NODE_BOOLEAN_PERMISSION, true);
            jObject.put(TNProfile.JMSG_NODE_BOOLEAN_NETJOB_RESULT, false);
            jObject.put(TNProfile.JMSG_NODE_STRING_NETJOB_FAIL_REASON, TNProfile.NETJOB_FAIL_REASON_SERVICE_UNAVAILABLE);
            jObject.put(TNProfile.JMSG_NODE_STRING_NETJOB_FAIL_REASON_DETAIL, detail);

            sendTNMessage(new TNMessage(messageID, op, jObject, TNProfile.REQUEST_TIMEOUT, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each send runs on its own new thread, so callers never block. Two messages sent close
     * together may reach the messenger in either order.
     */
    private void sendTNMessage(final TNMessage tnMessage){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a messenger, the message fails immediately and is never put in the
                // pending map.
                if(sapMessenger == null){
                    tnMessage.responseToCallerFailed(MessageSendingResult.NOTCONNECTED);
                    return;
                }
                LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] sendTNMessage() #1 messageID : " + tnMessage.messageID + ", op : " + tnMessage.op);
                // The entry is stored before sending, so a reply can find it even if it arrives
                // before succeed runs. putIfAbsent keeps an existing entry with the same ID.
                sendMessageMap.putIfAbsent(tnMessage.messageID, tnMessage);
                // The payload is the JSON text plus a NUL terminator, encoded with the platform
                // default charset.
                if(sapMessenger.sendTNMessage((tnMessage.jObject.toString() + "\0").getBytes()) == MessageSendingResult.SUCCEED){
                    LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] sendTNMessage() #2 messageID : " + tnMessage.messageID + ", result : SUCCEED");
                    tnMessage.succeed();
                } else {
                    LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] sendTNMessage() #2 messageID : " + tnMessage.messageID + ", result : Failed ... 재시도");
                    // wait briefly, then try sending once more
                    int i = 0;
                    // Loops until one full 500 ms pause completes. An interrupted sleep is logged
                    // and started again, because i is only incremented after a sleep returns
                    // normally.
                    while(i < 1){
                        try {
                            Thread.sleep(500L);
                            i++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The second attempt is the last one made here. Its result, which may be null,
                    // goes to responseToCallerFailed, which only resends within RETRY_MAX.
                    MessageSendingResult result = sapMessenger.sendTNMessage((tnMessage.jObject.toString() + "\0").getBytes());
                    if(result == MessageSendingResult.SUCCEED){
                        LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] sendTNMessage() #2 messageID : " + tnMessage.messageID + ", result : 재시도 SUCCEED");
                        tnMessage.succeed();
                    } else {
                        LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] sendTNMessage() #2 messageID : " + tnMessage.messageID + ", result : 재시도 Failed (" + (result != null ? result.toString() : "") + ")");
                        // The failure path removes the pending entry, unless a resend is allowed.
                        tnMessage.responseToCallerFailed(result);
                    }
                }
            }
        }).start();
    }

    /**
     * Maps the server error callbacks for a peer-requested job to a failure reply on the peer's
     * request object. It uses the response op given at construction. Each overridden callback
     * sends one reply.
     */
    private class AWErrorListner extends ResultErrorDetailListner{
        private String op;
        private JSONObject jObject;

        AWErrorListner(String op, JSONObject jObject){
            this.op = op;
            this.jObject = jObject;
        }

        @Override
        public void onUpdateRequired() {
            sendErrResponse(op, jObject, TNProfile.NETJOB_FAIL_REASON_UPDATE_REQUIRED);
        }

        @Override
        public void onServerError() {
            sendErrResponse(op, jObject, TNProfile.NETJOB_FAIL_REASON_SERVICE_UNSTABLE);
        }

        @Override
        public void onServiceUnavailable(String date, String start, String end) {
            // Joins the three strings into one detail: date D, start S and end E become D, a
            // newline, then S~E.
            sendErrResponseServiceDisable(op, jObject, date+"\n"+start+"~"+end);
        }

        @Override
        public void onSSLException(Throwable e) {
            // A TLS failure is reported to the peer with the ILLEGAL_ACCESS reason.
            sendErrResponse(op, jObject, TNProfile.NETJOB_FAIL_REASON_ILLEGAL_ACCESS);
        }

        @Override
        public void onSimChanged() {
            sendErrResponse(op, jObject, TNProfile.NETJOB_FAIL_REASON_SIM_CHANGED);
        }

        @Override
        public void onAuthRequired() {
            sendErrResponse(op, jObject, TNProfile.NETJOB_FAIL_REASON_AUTH_REQUIRED);
        }

        @Override
        public void onNeedJoinOnenumber() {
            sendErrResponse(op, jObject, TNProfile.NETJOB_FAIL_REASON_NEED_JOIN_ONENUMBER);
        }

        @Override
        public void onNeedJoinTshareMobile() {
            sendErrResponse(op, jObject, TNProfile.NETJOB_FAIL_REASON_NEED_JOIN_TSHARE_MOBILE);
        }

        @Override
        public void onNeedJoinTshareWatch() {
            sendErrResponse(op, jObject, TNProfile.NETJOB_FAIL_REASON_NEED_JOIN_TSHARE_WATCH);
        }

        @Override
        public void onNeedJoinTshare(){
            sendErrResponse(op, jObject, TNProfile.NETJOB_FAIL_REASON_NEED_JOIN_TSHARE);
        }

        @Override
        public void onExceedChangableLimit(){
            sendErrResponse(op, jObject, TNProfile.NETJOB_FAIL_REASON_EXCEED_CHANGABLE_LIMIT);
        }

    }

    /**
     * Forwards a non-empty node list to the callback. Null, an empty list, or no callback means
     * nothing happens.
     */
    public void onConnectedNodes(List<Node> nodes){
        if(nodes == null) {
            return;
        }
        if(nodes.size() > 0) {
            if(tnManagerCallback != null) {
                tnManagerCallback.onConnectedNodes(nodes);
            }
        }
    }

    /**
     * Parses one incoming message and tests each op in a fixed order; the first match returns. The
     * op, message ID, issue type and issue maker keys are required. A missing one throws a
     * JSONException, which is caught at the end, and the message is dropped.
     */
    public void onMessageReceived(final Context context, byte[] jObjectBytes) {
        LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() START");
        // The stored context is replaced by the one delivering the message, so the broadcast_
        // methods called below use it.
        this.context = context;
        final JSONObject jObject;

        try {
            // Decoded with the platform default charset.
            jObject = new JSONObject(new String(jObjectBytes));

            String op = jObject.getString(TNProfile.JMSG_NODE_STRING_OP);
            if(op == null){
                return;
            }
            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #1 op : " + op);
            String messageID = jObject.getString(TNProfile.JMSG_NODE_STRING_MESSAGE_ID);
            if(messageID == null){
                return;
            }
            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #2 messageID : " + messageID);
            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #1 jObject : " + jObject);

            // The entry is removed before the remaining checks. Any incoming message whose ID
            // matches a pending outgoing one clears it, which stops its timeout thread from
            // firing.
            TNMessage tnMessage = sendMessageMap.remove(messageID);
            String issue_type = jObject.getString(TNProfile.JMSG_NODE_STRING_ISSUE_TYPE);
            if(issue_type == null){
                return;
            }
            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #3 issue_type : " + issue_type);
            String issue_maker = jObject.getString(TNProfile.JMSG_NODE_STRING_ISSUE_MAKER);
            if(issue_maker == null){
                return;
            }
            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #4 issue_maker : " + issue_maker);
            // A message marked as handset-made with no pending entry is ignored. For example, a
            // reply that arrives after the timeout thread removed its entry ends here.
            if (TNProfile.ISSUE_MAKER_HH.equals(issue_maker) && tnMessage == null){
                return;
            }
            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #5 issue_maker : " + tnMessage);

            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() -------------------------- 1 ----------------------------");

            // The four branches below answer the peer without touching the login state. Later
            // branches set the login state first.
            if (TNProfile.SAP_REQ_NETWORK_STATE.equals(op)){
                LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #6-1 TNProfile.SAP_REQ_NETWORK_STATE.equals(op) op : " + op);
                try {
                    // The reply reuses the request object, so the peer's ID and issue fields come
                    // back unchanged with the op switched to the response op.
                    jObject.put(TNProfile.JMSG_NODE_STRING_OP, TNProfile.SAP_RES_NETWORK_STATE);
                    jObject.put(TNProfile.JMSG_NODE_BOOLEAN_PERMISSION, TSUtil.checkPermissionState(context));
                    // The version code is a fixed literal, identical in every reply here that
                    // carries it.
                    jObject.put(TNProfile.JMSG_NODE_INTEGER_VERSIONCODE, 41200);
                    jObject.put(TNProfile.JMSG_NODE_BOOLEAN_NETWORK_AVAILABLE, Util.isNetworkAvailable(context));

                    String messageID2 = jObject.getString(TNProfile.JMSG_NODE_STRING_MESSAGE_ID);

                    // The reply keeps the peer's issue maker, so succeed handles it by the
                    // peer-made rules.
                    sendTNMessage(new TNMessage(messageID2, TNProfile.SAP_RES_NETWORK_STATE, jObject, TNProfile.REQUEST_TIMEOUT, 0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }

            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() -------------------------- 2 ----------------------------");

            if(TNProfile.SAP_REQ_AUTH_STATE.equals(op)){
                LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #7-1 TNProfile.SAP_REQ_AUTH_STATE.equals(op) op : " + op);

                try {
                    jObject.put(TNProfile.JMSG_NODE_STRING_OP, TNProfile.SAP_RES_AUTH_STATE);
                    jObject.put(TNProfile.JMSG_NODE_BOOLEAN_PERMISSION, TSUtil.checkPermissionState(context));
                    jObject.put(TNProfile.JMSG_NODE_INTEGER_VERSIONCODE, 41200);
                    // Authenticated means all four stored secure values are non-null; any one
                    // missing gives false.
                    boolean auth = !(SecurePref.getSymKey(context) == null || SecurePref.getRegnum(context) == null || SecurePref.getToken(context) == null || SecurePref.getPhoneNumber(context) == null);
                    jObject.put(TNProfile.JMSG_NODE_BOOLEAN_AUTH, auth);

                    String messageID2 = jObject.getString(TNProfile.JMSG_NODE_STRING_MESSAGE_ID);

                    sendTNMessage(new TNMessage(messageID2, TNProfile.SAP_RES_AUTH_STATE, jObject, TNProfile.REQUEST_TIMEOUT, 0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }

            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() -------------------------- 3 ----------------------------");

            if(TNProfile.SAP_REQ_AUTH_PROCESS_FORGROUND.equals(op)){
                LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #8-1 TNProfile.SAP_REQ_AUTH_PROCESS_FORGROUND.equals(op) op : " + op);

                try {
                    // Opens ActivityIntro in a fresh task, clearing any existing one, with the
                    // caller tag and the peer number as extras. The acknowledgement is sent only
                    // after startActivity returns. A missing W_MDN key throws before either
                    // happens.
                    Intent intent = new Intent(context, ActivityIntro.class);
                    intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER", "caller_tizen_native");
                    intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN", jObject.getString(TNProfile.JMSG_NODE_STRING_W_MDN));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);

                    jObject.put(TNProfile.JMSG_NODE_STRING_OP, TNProfile.SAP_RES_AUTH_PROCESS_FORGROUND);

                    String messageID2 = jObject.getString(TNProfile.JMSG_NODE_STRING_MESSAGE_ID);

                    sendTNMessage(new TNMessage(messageID2, TNProfile.SAP_RES_AUTH_PROCESS_FORGROUND, jObject, TNProfile.REQUEST_TIMEOUT, 0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }

            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() -------------------------- 4 ----------------------------");

            if(TNProfile.SAP_REQ_AUTH_PROCESS_BACKGROUND.equals(op)){
                LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #8-1 TNProfile.SAP_REQ_AUTH_PROCESS_BACKGROUND.equals(op) op : " + op);

                try {
                    // The acknowledgement goes out before the work starts. The peer learns the
                    // outcome later through the succeed or failed broadcasts.
                    jObject.put(TNProfile.JMSG_NODE_STRING_OP, TNProfile.SAP_RES_AUTH_PROCESS_BACKGROUND);

                    String messageID2 = jObject.getString(TNProfile.JMSG_NODE_STRING_MESSAGE_ID);

                    sendTNMessage(new TNMessage(messageID2, TNProfile.SAP_RES_AUTH_PROCESS_BACKGROUND, jObject, TNProfile.REQUEST_TIMEOUT, 0));

                    // Without the permission, a failure is broadcast and no server request is
                    // made.
                    if(!TSUtil.checkPermissionState(context)) {
                        broadcast_AuthProcessFailed(context.getString(R.string.alert_permission_required));
                        return;
                    }
                    // A fresh random key is sent with the token request. On success, the message
                    // to the peer carries the symkey returned by the server, not this local one.
                    final String symkey = Util.createStringRandomKey();
                    final String w_mdn = jObject.getString(TNProfile.JMSG_NODE_STRING_W_MDN);
                    // Each server error is turned into a localized failure broadcast. Callbacks
                    // not overridden here keep whatever ResultErrorDetailListner does.
                    final ResultErrorDetailListner errorListner = new ResultErrorDetailListner() {
                        @Override
                        public void onUpdateRequired() {
                            broadcast_AuthProcessFailed(context.getString(R.string.alert_update_required));
                        }

                        @Override
                        public void onServerError() {
                            broadcast_AuthProcessFailed(context.getString(R.string.alert_default));
                        }

                        @Override
                        public void onServiceUnavailable(String date, String start, String end) {
                            broadcast_AuthProcessFailed(context.getString(R.string.alert_service_not_availabale));
                        }

                        @Override
                        public void onSSLException(Throwable e) {
                            broadcast_AuthProcessFailed(context.getString(R.string.alert_illegal_access));
                        }

                        @Override
                        public void onSimChanged() {
                            broadcast_AuthProcessFailed(context.getString(R.string.alert_msg_sim_changed));
                        }

                        @Override
                        public void onAuthRequired() {
                            broadcast_AuthProcessFailed(context.getString(R.string.alert_re_auth_required));
                        }

                        @Override
                        public void onNeedJoinOnenumber() {
                            broadcast_AuthProcessFailed(context.getString(R.string.alert_need_subscribe));
                        }

                        @Override
                        public void onNeedJoinTshareMobile() {
                            broadcast_AuthProcessFailed(context.getString(R.string.alert_need_subscribe_mobile));
                        }

                        @Override
                        public void onNeedJoinTshareWatch() {
                            broadcast_AuthProcessFailed(context.getString(R.string.alert_need_subscribe_watch));
                        }

                    };

                    IFS_TS_COMMON_C_TOKEN_REQ ifs = new IFS_TS_COMMON_C_TOKEN_REQ(
                            context,
                            new ResultListner<IFS_TS_COMMON_C_TOKEN_RES>() {
                                @Override
                                public void onSuccess(IFS_TS_COMMON_C_TOKEN_RES result) {
                                    final String phoneNumber = Util.getPhoneNumber(context);
                                    // The handset's own number fills HH_MDN, and the peer number
                                    // from the request fills W_MDN. broadcast_AuthProcessSucceed
                                    // then also sends login state 1.
                                    broadcast_AuthProcessSucceed(result.regnum, result.token, result.symkey, phoneNumber, w_mdn, result.rkey);
                                }

                                @Override
                                public void onFail(IFS_TS_COMMON_C_TOKEN_RES result) {
                                    // A plain server failure reports the default alert text.
                                    broadcast_AuthProcessFailed(context.getString(R.string.alert_default));
                                }
                            }, errorListner, w_mdn, symkey);

                    NetworkExcuter.put(new Network(context, ifs, true));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }

            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() -------------------------- 5 ----------------------------");

            // Every op reaching this point sets the login state first, including ops that no
            // branch below matches. It uses setGearLoginState when Util.hasM() is true and the
            // system setting otherwise. Failures are ignored.
            try {
                if(Util.hasM()){
                    TshareSettings.setGearLoginState(context, true);
                }else{
                    Settings.System.putInt(context.getContentResolver(), "tshare_login_state", 1);
                }
            }catch(Exception e){}

            if(TNProfile.SAP_REQ_IFS_TS_CSMS_R_CALLFW.equals(op)){
                LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #SAP_REQ_IFS_TS_CSMS_R_CALLFW : " + op);

                try {
                    // Each server-backed branch below first checks the permission. If it is
                    // missing, the branch answers with permission false and does not call the
                    // server.
                    if(!TSUtil.checkPermissionState(context)) {
                        jObject.put(TNProfile.JMSG_NODE_STRING_OP, TNProfile.SAP_RES_IFS_TS_CSMS_R_CALLFW);
                        String messageID2 = jObject.getString(TNProfile.JMSG_NODE_STRING_MESSAGE_ID);
                        jObject.put(TNProfile.JMSG_NODE_BOOLEAN_PERMISSION, false);

                        sendTNMessage(new TNMessage(messageID2, TNProfile.SAP_RES_IFS_TS_CSMS_R_CALLFW, jObject, TNProfile.REQUEST_TIMEOUT, 0));
                        return;
                    }
                    // Offline: answers with permission true and NETWORK_UNAVAILABLE instead of
                    // calling the server. Among the server-backed branches, only this one checks
                    // the network first.
                    if(!Util.isNetworkAvailable(context)){
                        jObject.put(TNProfile.JMSG_NODE_STRING_OP, TNProfile.SAP_RES_IFS_TS_CSMS_R_CALLFW);
                        String messageID2 = jObject.getString(TNProfile.JMSG_NODE_STRING_MESSAGE_ID);
                        jObject.put(TNProfile.JMSG_NODE_BOOLEAN_PERMISSION, true);
                        jObject.put(TNProfile.JMSG_NODE_BOOLEAN_NETJOB_RESULT, false);
                        jObject.put(TNProfile.JMSG_NODE_STRING_NETJOB_FAIL_REASON, TNProfile.NETJOB_FAIL_REASON_NETWORK_UNAVAILABLE);

                        sendTNMessage(new TNMessage(messageID2, op, jObject, TNProfile.REQUEST_TIMEOUT, 0));
                        return;
                    }
                    String hh_mdn = null;
                    String w_mdn = null;
                    // Both keys are read in one try. If HH_MDN is missing, W_MDN is not read, and
                    // any value left null goes to the server request as null.
                    try {
                        hh_mdn = jObject.getString(TNProfile.JMSG_NODE_STRING_HH_MDN);
                        w_mdn = jObject.getString(TNProfile.JMSG_NODE_STRING_W_MDN);
                    } catch(Exception e){ }

                    IFS_TS_CSMS_R_CALLFW_REQ ifs = new IFS_TS_CSMS_R_CALLFW_REQ(
                            context,
                            new ResultListner<IFS_TS_CSMS_R_CALLFW_RES>() {

                                @Override
                                public void onFail(IFS_TS_CSMS_R_CALLFW_RES result) {
                                    // A server-level failure becomes a SERVICE_UNSTABLE reply on
                                    // the same request object.
                                    sendErrResponse(TNProfile.SAP_RES_IFS_TS_CSMS_R_CALLFW, jObject, TNProfile.NETJOB_FAIL_REASON_SERVICE_UNSTABLE);
                                }

                                @Override
                                public void onSuccess(IFS_TS_CSMS_R_CALLFW_RES result) {
                                    try {
                                        jObject.put(TNProfile.JMSG_NODE_STRING_OP, TNProfile.SAP_RES_IFS_TS_CSMS_R_CALLFW);
                                        String messageID2 = jObject.getString(TNProfile.JMSG_NODE_STRING_MESSAGE_ID);
                                        jObject.put(TNProfile.JMSG_NODE_BOOLEAN_PERMISSION, true);
                                        jObject.put(TNProfile.JMSG_NODE_BOOLEAN_NETJOB_RESULT, true);

                                        // Copies the server's forwarding record into the reply,
                                        // leaving every other field of the peer's request in
                                        // place.
                                        jObject.put(TNProfile.JMSG_NODE_STRING_TSHARE_HH_MDN, result.smdn);
                                        jObject.put(TNProfile.JMSG_NODE_STRING_TSHARE_W_MDN, result.smdn_p);
                                        // Handheld is on unless dmdn_p is exactly "0". "0" gives
                                        // false; any other value, including null, gives true.
                                        jObject.put(TNProfile.JMSG_NODE_BOOLEAN_TSHARE_IS_HANDHELD_ON, !("0".equals(result.dmdn_p)));
                                        jObject.put(TNProfile.JMSG_NODE_STRING_TSHARE_HLR_VOLTE, result.hlr_volte);
                                        jObject.put(TNProfile.JMSG_NODE_STRING_TSHARE_HLR_VOLTE_P, result.hlr_volte_p);
                                        jObject.put(TNProfile.JMSG_NODE_BOOLEAN_TSHARE_CF_CTRL_MODE, result.hlr_cf_ctrl_mode);
                                        jObject.put(TNProfile.JMSG_NODE_BOOLEAN_TSHARE_CF_CTRL_MODE_P, result.hlr_cf_ctrl_mode_p);
                                        LogUtil.i(context, TAG, jObject.toString());

                                        sendTNMessage(new TNMessage(messageID2, TNProfile.SAP_RES_IFS_TS_CSMS_R_CALLFW, jObject, TNProfile.REQUEST_TIMEOUT, 0));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new AWErrorListner(TNProfile.SAP_RES_IFS_TS_CSMS_R_CALLFW, jObject), hh_mdn, w_mdn
                    );
                    NetworkExcuter.put(new Network(context, ifs));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }

            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() -------------------------- 6 ----------------------------");

            // Exchanges stored state with the peer without a permission check or a server call. It
            // first passes the peer's state to the callback, then answers with the handset's own
            // state.
            if(TNProfile.SAP_REQ_IFS_TS_CSMS_R_STOREDCALLFW.equals(op)){
                LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #SAP_REQ_IFS_TS_CSMS_R_STOREDCALLFW : " + op);

                try {
                    final String w_mdn = jObject.getString(TNProfile.JMSG_NODE_STRING_W_MDN);
                    final long check_time = jObject.getLong(TNProfile.JMSG_NODE_LONG_TSHARE_CHECK_TIME);
                    final boolean isHandheldOn = jObject.getBoolean(TNProfile.JMSG_NODE_BOOLEAN_TSHARE_IS_HANDHELD_ON);
                    boolean isCForkOn = false;

                    // The cfork field is optional. When present, it records that the peer supports
                    // cfork; when absent, isCForkOn stays false.
                    try {
                        isCForkOn = jObject.getBoolean(TNProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON);
                        TshareSettings.setIsWatchCforkSupportVersion(context, true);
                    } catch (Exception e) {
                        LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager][onMessageReceived] SAP_REQ_IFS_TS_CSMS_R_STOREDCALLFW : error .... isCallFwModeDual 정보없음");
                    }
                    if(tnManagerCallback != null){
                        tnManagerCallback.onReceive_TshareState(w_mdn, check_time, isHandheldOn, isCForkOn);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    jObject.put(TNProfile.JMSG_NODE_STRING_OP, TNProfile.SAP_RES_IFS_TS_CSMS_R_STOREDCALLFW);
                    jObject.put(TNProfile.JMSG_NODE_INTEGER_VERSIONCODE, 41200);
                    String phoneNumber = Util.getPhoneNumber(context);
                    jObject.put(TNProfile.JMSG_NODE_STRING_HH_MDN, phoneNumber);
                    jObject.put(TNProfile.JMSG_NODE_LONG_TSHARE_CHECK_TIME, TshareSettings.getCheckTimeTshare(context));
                    // Handheld-on is true only when the stored status is JOIN_TSHARE_ON.
                    jObject.put(TNProfile.JMSG_NODE_BOOLEAN_TSHARE_IS_HANDHELD_ON, TshareSettings.getTshareJoinStatus(context) == TshareJoinStatus.JOIN_TSHARE_ON);

                    String messageID2 = jObject.getString(TNProfile.JMSG_NODE_STRING_MESSAGE_ID);

                    sendTNMessage(new TNMessage(messageID2, TNProfile.SAP_RES_IFS_TS_CSMS_R_STOREDCALLFW, jObject, TNProfile.REQUEST_TIMEOUT, 0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
               return;
            }

            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() -------------------------- 7 ----------------------------");

            if(TNProfile.SAP_REQ_IFS_TS_CSMS2_R_ONENUMBER.equals(op)){
                LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #SAP_REQ_IFS_TS_CSMS2_R_ONENUMBER : " + op);

                try {
                    if(!TSUtil.checkPermissionState(context)) {
                        jObject.put(TNProfile.JMSG_NODE_STRING_OP, TNProfile.SAP_RES_IFS_TS_CSMS2_R_ONENUMBER);
                        String messageID2 = jObject.getString(TNProfile.JMSG_NODE_STRING_MESSAGE_ID);
                        jObject.put(TNProfile.JMSG_NODE_BOOLEAN_PERMISSION, false);

                        sendTNMessage(new TNMessage(messageID2, TNProfile.SAP_RES_IFS_TS_CSMS2_R_ONENUMBER, jObject, TNProfile.REQUEST_TIMEOUT, 0));
                        return;
                    }
                    String hh_mdn = null;
                    try {
                        // The number sent with the one-number query comes from the W_MDN field of
                        // the request. A missing key leaves it null.
                        hh_mdn = jObject.getString(TNProfile.JMSG_NODE_STRING_W_MDN);
                    } catch(Exception e){ }

                    IFS_TS_CSMS2_R_ONENUMBER_REQ ifs = new IFS_TS_CSMS2_R_ONENUMBER_REQ(
                            context,
                            new ResultListner<IFS_TS_CSMS2_R_ONENUMBER_RES>() {

                                @Override
                                public void onFail(IFS_TS_CSMS2_R_ONENUMBER_RES result) {
                                    sendErrResponse(TNProfile.SAP_RES_IFS_TS_CSMS2_R_ONENUMBER, jObject, TNProfile.NETJOB_FAIL_REASON_SERVICE_UNSTABLE);
                                }

                                @Override
                                public void onSuccess(IFS_TS_CSMS2_R_ONENUMBER_RES result) {
                                    try {
                                        jObject.put(TNProfile.JMSG_NODE_STRING_OP, TNProfile.SAP_RES_IFS_TS_CSMS2_R_ONENUMBER);
                                        String messageID2 = jObject.getString(TNProfile.JMSG_NODE_STRING_MESSAGE_ID);
                                        jObject.put(TNProfile.JMSG_NODE_BOOLEAN_PERMISSION, true);
                                        jObject.put(TNProfile.JMSG_NODE_BOOLEAN_NETJOB_RESULT, true);
                                        // The server's cid_change value is reported as the
                                        // one-number-on flag.
                                        jObject.put(TNProfile.JMSG_NODE_BOOLEAN_TSHARE_IS_ONENUMBER_ON, result.cid_change);

                                        sendTNMessage(new TNMessage(messageID2, TNProfile.SAP_RES_IFS_TS_CSMS2_R_ONENUMBER, jObject, TNProfile.REQUEST_TIMEOUT, 0));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new AWErrorListner(TNProfile.SAP_RES_IFS_TS_CSMS2_R_ONENUMBER, jObject), hh_mdn
                    );
                    NetworkExcuter.put(new Network(context, ifs));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }

            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() -------------------------- 8 ----------------------------");

            if(TNProfile.SAP_REQ_IFS_TS_CSMS_C_CALLFW_WEARABLE.equals(op)){
                LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #SAP_REQ_IFS_TS_CSMS_C_CALLFW_WEARABLE : " + op);

                try {
                    if(!TSUtil.checkPermissionState(context)) {
                        jObject.put(TNProfile.JMSG_NODE_STRING_OP, TNProfile.SAP_RES_IFS_TS_CSMS_C_CALLFW_WEARABLE);
                        String messageID2 = jObject.getString(TNProfile.JMSG_NODE_STRING_MESSAGE_ID);
                        jObject.put(TNProfile.JMSG_NODE_BOOLEAN_PERMISSION, false);

                        sendTNMessage(new TNMessage(messageID2, TNProfile.SAP_RES_IFS_TS_CSMS_C_CALLFW_WEARABLE, jObject, TNProfile.REQUEST_TIMEOUT, 0));
                        return;
                    }
                    String hh_mdn = null;
                    String w_mdn = null;
                    String hlr_volte = null;
                    String hlr_volte_p = null;
                    boolean hlr_cf_ctrl_mode = false;
                    // Read in one try. The first missing key leaves that value and all later ones
                    // at null or false. This branch takes the control mode from the _P key, while
                    // the handheld branch uses the plain key.
                    try {
                        hh_mdn = jObject.getString(TNProfile.JMSG_NODE_STRING_HH_MDN);
                        w_mdn = jObject.getString(TNProfile.JMSG_NODE_STRING_W_MDN);
                        hlr_volte = jObject.getString(TNProfile.JMSG_NODE_STRING_TSHARE_HLR_VOLTE);
                        hlr_volte_p = jObject.getString(TNProfile.JMSG_NODE_STRING_TSHARE_HLR_VOLTE_P);
                        hlr_cf_ctrl_mode = jObject.getBoolean(TNProfile.JMSG_NODE_BOOLEAN_TSHARE_CF_CTRL_MODE_P);
                    } catch(Exception e){ }

                    IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ ifs = new IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ(
                            context,
                            new ResultListner<IFS_TS_CSMS_C_CALLFW_RES>() {

                                @Override
                                public void onFail(IFS_TS_CSMS_C_CALLFW_RES result) {
                                    sendErrResponse(TNProfile.SAP_RES_IFS_TS_CSMS_C_CALLFW_WEARABLE, jObject, TNProfile.NETJOB_FAIL_REASON_SERVICE_UNSTABLE);
                                }

                                @Override
                                public void onSuccess(IFS_TS_CSMS_C_CALLFW_RES result) {
                                    try {
                                        jObject.put(TNProfile.JMSG_NODE_STRING_OP, TNProfile.SAP_RES_IFS_TS_CSMS_C_CALLFW_WEARABLE);
                                        String messageID2 = jObject.getString(TNProfile.JMSG_NODE_STRING_MESSAGE_ID);
                                        jObject.put(TNProfile.JMSG_NODE_BOOLEAN_PERMISSION, true);
                                        jObject.put(TNProfile.JMSG_NODE_BOOLEAN_NETJOB_RESULT, true);

                                        sendTNMessage(new TNMessage(messageID2, TNProfile.SAP_RES_IFS_TS_CSMS_C_CALLFW_WEARABLE, jObject, TNProfile.REQUEST_TIMEOUT, 0));
                                        // The toggle time is recorded after the reply's send
                                        // thread is started. The 30-second check in
                                        // onTshareSearchCompletedOnScreen reads this value.
                                        TshareSettings.setToggleTimeTshare(context, System.currentTimeMillis());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new AWErrorListner(TNProfile.SAP_RES_IFS_TS_CSMS_C_CALLFW_WEARABLE, jObject), hh_mdn, w_mdn, hlr_volte, hlr_volte_p, hlr_cf_ctrl_mode
                    );
                    NetworkExcuter.put(new Network(context, ifs));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }

            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() -------------------------- 9 ----------------------------");

            if(TNProfile.SAP_REQ_IFS_TS_CSMS_C_CALLFW_HANDHELD.equals(op)){
                LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #SAP_REQ_IFS_TS_CSMS_C_CALLFW_HANDHELD : " + op);

                try {
                    if(!TSUtil.checkPermissionState(context)) {
                        jObject.put(TNProfile.JMSG_NODE_STRING_OP, TNProfile.SAP_RES_IFS_TS_CSMS_C_CALLFW_HANDHELD);
                        String messageID2 = jObject.getString(TNProfile.JMSG_NODE_STRING_MESSAGE_ID);
                        jObject.put(TNProfile.JMSG_NODE_BOOLEAN_PERMISSION, false);

                        sendTNMessage(new TNMessage(messageID2, TNProfile.SAP_RES_IFS_TS_CSMS_C_CALLFW_HANDHELD, jObject, TNProfile.REQUEST_TIMEOUT, 0));
                        return;
                    }
                    String hh_mdn = null;
                    String w_mdn = null;
                    String hlr_volte = null;
                    String hlr_volte_p = null;
                    boolean hlr_cf_ctrl_mode = false;
                    // Same partial-read rule as the wearable branch, except that the control mode
                    // comes from the key without the _P suffix.
                    try {
                        hh_mdn = jObject.getString(TNProfile.JMSG_NODE_STRING_HH_MDN);
                        w_mdn = jObject.getString(TNProfile.JMSG_NODE_STRING_W_MDN);
                        hlr_volte = jObject.getString(TNProfile.JMSG_NODE_STRING_TSHARE_HLR_VOLTE);
                        hlr_volte_p = jObject.getString(TNProfile.JMSG_NODE_STRING_TSHARE_HLR_VOLTE_P);
                        hlr_cf_ctrl_mode = jObject.getBoolean(TNProfile.JMSG_NODE_BOOLEAN_TSHARE_CF_CTRL_MODE);
                    } catch(Exception e){ }

                    IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ ifs = new IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ(
                            context,
                            new ResultListner<IFS_TS_CSMS_C_CALLFW_RES>() {

                                @Override
                                public void onFail(IFS_TS_CSMS_C_CALLFW_RES result) {
                                    sendErrResponse(TNProfile.SAP_RES_IFS_TS_CSMS_C_CALLFW_HANDHELD, jObject, TNProfile.NETJOB_FAIL_REASON_SERVICE_UNSTABLE);
                                }

                                @Override
                                public void onSuccess(IFS_TS_CSMS_C_CALLFW_RES result) {
                                    try {
                                        jObject.put(TNProfile.JMSG_NODE_STRING_OP, TNProfile.SAP_RES_IFS_TS_CSMS_C_CALLFW_HANDHELD);
                                        String messageID2 = jObject.getString(TNProfile.JMSG_NODE_STRING_MESSAGE_ID);
                                        jObject.put(TNProfile.JMSG_NODE_BOOLEAN_PERMISSION, true);
                                        jObject.put(TNProfile.JMSG_NODE_BOOLEAN_NETJOB_RESULT, true);

                                        sendTNMessage(new TNMessage(messageID2, TNProfile.SAP_RES_IFS_TS_CSMS_C_CALLFW_HANDHELD, jObject, TNProfile.REQUEST_TIMEOUT, 0));
                                        // As in the wearable branch, a successful toggle updates
                                        // the time used by the 30-second window.
                                        TshareSettings.setToggleTimeTshare(context, System.currentTimeMillis());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new AWErrorListner(TNProfile.SAP_RES_IFS_TS_CSMS_C_CALLFW_HANDHELD, jObject), hh_mdn, w_mdn, hlr_volte, hlr_volte_p, hlr_cf_ctrl_mode
                    );
                    NetworkExcuter.put(new Network(context, ifs));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }

            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() -------------------------- 10 ----------------------------");

            if(TNProfile.SAP_REQ_IFS_TS_CSMS2_C_ONENUMBER_ON.equals(op)){
                LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #SAP_REQ_IFS_TS_CSMS2_C_ONENUMBER_ON : " + op);

                try {
                    if(!TSUtil.checkPermissionState(context)) {
                        jObject.put(TNProfile.JMSG_NODE_STRING_OP, TNProfile.SAP_RES_IFS_TS_CSMS2_C_ONENUMBER_ON);
                        String messageID2 = jObject.getString(TNProfile.JMSG_NODE_STRING_MESSAGE_ID);
                        jObject.put(TNProfile.JMSG_NODE_BOOLEAN_PERMISSION, false);

                        sendTNMessage(new TNMessage(messageID2, TNProfile.SAP_RES_IFS_TS_CSMS2_C_ONENUMBER_ON, jObject, TNProfile.REQUEST_TIMEOUT, 0));
                        return;
                    }
                    String hh_mdn = null;
                    try {
                        // As in the one-number query, the number comes from the W_MDN field.
                        hh_mdn = jObject.getString(TNProfile.JMSG_NODE_STRING_W_MDN);
                    } catch(Exception e){ }

                    IFS_TS_CSMS2_C_ONENUMBER_ON_REQ ifs = new IFS_TS_CSMS2_C_ONENUMBER_ON_REQ(
                            context,
                            new ResultListner<IFS_TS_BASIC_RES>() {

                                @Override
                                public void onFail(IFS_TS_BASIC_RES result) {
                                    sendErrResponse(TNProfile.SAP_RES_IFS_TS_CSMS2_C_ONENUMBER_ON, jObject, TNProfile.NETJOB_FAIL_REASON_SERVICE_UNSTABLE);
                                }

                                @Override
                                public void onSuccess(IFS_TS_BASIC_RES result) {
                                    try {
                                        jObject.put(TNProfile.JMSG_NODE_STRING_OP, TNProfile.SAP_RES_IFS_TS_CSMS2_C_ONENUMBER_ON);
                                        String messageID2 = jObject.getString(TNProfile.JMSG_NODE_STRING_MESSAGE_ID);
                                        jObject.put(TNProfile.JMSG_NODE_BOOLEAN_PERMISSION, true);
                                        jObject.put(TNProfile.JMSG_NODE_BOOLEAN_NETJOB_RESULT, true);

                                        sendTNMessage(new TNMessage(messageID2, TNProfile.SAP_RES_IFS_TS_CSMS2_C_ONENUMBER_ON, jObject, TNProfile.REQUEST_TIMEOUT, 0));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new AWErrorListner(TNProfile.SAP_RES_IFS_TS_CSMS2_C_ONENUMBER_ON, jObject), hh_mdn
                    );
                    NetworkExcuter.put(new Network(context, ifs));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }

            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() -------------------------- 11 ----------------------------");

            if(TNProfile.SAP_REQ_IFS_TS_CSMS2_C_ONENUMBER_OFF.equals(op)){
                LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #SAP_REQ_IFS_TS_CSMS2_C_ONENUMBER_OFF : " + op);

                try {
                    if(!TSUtil.checkPermissionState(context)) {
                        jObject.put(TNProfile.JMSG_NODE_STRING_OP, TNProfile.SAP_RES_IFS_TS_CSMS2_C_ONENUMBER_OFF);
                        String messageID2 = jObject.getString(TNProfile.JMSG_NODE_STRING_MESSAGE_ID);
                        jObject.put(TNProfile.JMSG_NODE_BOOLEAN_PERMISSION, false);

                        sendTNMessage(new TNMessage(messageID2, TNProfile.SAP_RES_IFS_TS_CSMS2_C_ONENUMBER_OFF, jObject, TNProfile.REQUEST_TIMEOUT, 0));
                        return;
                    }
                    String hh_mdn = null;
                    try {
                        // Same number source as the ON branch; only the request class and the
                        // response op differ.
                        hh_mdn = jObject.getString(TNProfile.JMSG_NODE_STRING_W_MDN);
                    } catch(Exception e){ }

                    IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ ifs = new IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ(
                            context,
                            new ResultListner<IFS_TS_BASIC_RES>() {

                                @Override
                                public void onFail(IFS_TS_BASIC_RES result) {
                                    sendErrResponse(TNProfile.SAP_RES_IFS_TS_CSMS2_C_ONENUMBER_OFF, jObject, TNProfile.NETJOB_FAIL_REASON_SERVICE_UNSTABLE);
                                }

                                @Override
                                public void onSuccess(IFS_TS_BASIC_RES result) {
                                    try {
                                        jObject.put(TNProfile.JMSG_NODE_STRING_OP, TNProfile.SAP_RES_IFS_TS_CSMS2_C_ONENUMBER_OFF);
                                        String messageID2 = jObject.getString(TNProfile.JMSG_NODE_STRING_MESSAGE_ID);
                                        jObject.put(TNProfile.JMSG_NODE_BOOLEAN_PERMISSION, true);
                                        jObject.put(TNProfile.JMSG_NODE_BOOLEAN_NETJOB_RESULT, true);

                                        sendTNMessage(new TNMessage(messageID2, TNProfile.SAP_RES_IFS_TS_CSMS2_C_ONENUMBER_OFF, jObject, TNProfile.REQUEST_TIMEOUT, 0));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new AWErrorListner(TNProfile.SAP_RES_IFS_TS_CSMS2_C_ONENUMBER_OFF, jObject), hh_mdn
                    );
                    NetworkExcuter.put(new Network(context, ifs));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }

            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() -------------------------- 12 ----------------------------");

            // The peer reports its tshare state. It goes to the callback only; there is no reply,
            // and nothing happens when no callback is set.
            if(TNProfile.SAP_BROADCAST_TSHARE_STATE.equals(op)){
                LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #SAP_BROADCAST_TSHARE_STATE : " + op);

                String w_mdn;
                boolean isCforkOn = false;
                // Reads is_cfork_on first. When present, it also marks the peer as cfork-capable
                // and sets the socket state to 1. When absent, only a log line is written and
                // false is used.
                try {
                    isCforkOn = jObject.getBoolean(TNProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON);
                    TshareSettings.setIsWatchCforkSupportVersion(context, true);
                    TshareSettings.setTshareSASocketState(context, 1, "TizenNativeManager.onMessageReceived(SAP_BROADCAST_TSHARE_STATE)");
                } catch (Exception e) {
                    LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager][onMessageReceived] SAP_BROADCAST_TSHARE_STATE : error(추후 타이젠에서 is_cfork_on 상태정보 보내야함_ .... is_cfork_on 정보없음 : " + e.getMessage());

                }
                // A missing number, check time or handheld flag skips the callback.
                try {
                    w_mdn = jObject.getString(TNProfile.JMSG_NODE_STRING_W_MDN);
                    long check_time = jObject.getLong(TNProfile.JMSG_NODE_LONG_TSHARE_CHECK_TIME);
                    boolean isHandheldOn = jObject.getBoolean(TNProfile.JMSG_NODE_BOOLEAN_TSHARE_IS_HANDHELD_ON);

                    LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #SAP_BROADCAST_TSHARE_STATE w_mdn : " + w_mdn);
                    LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #SAP_BROADCAST_TSHARE_STATE check_time : " + check_time);
                    LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #SAP_BROADCAST_TSHARE_STATE isHandheldOn : " + isHandheldOn);
                    LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #SAP_BROADCAST_TSHARE_STATE isCforkOn : " + isCforkOn);

                    if(tnManagerCallback != null){
                        tnManagerCallback.onReceive_TshareState(w_mdn, check_time, isHandheldOn, isCforkOn);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }

            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() -------------------------- 13 ----------------------------");

            // The peer reports a toggle. The cfork fields are stored in settings first. The update
            // then goes to the callback or, without one, to a notification and a local broadcast.
            if(TNProfile.SAP_BROADCAST_TSHARE_UPDATE.equals(op)){
                LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #SAP_BROADCAST_TSHARE_UPDATE : " + op);

                boolean isCforkOn = false;
                try {
                    isCforkOn = jObject.getBoolean(TNProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON);

                    TshareSettings.getIsCfork(context);

                    TshareSettings.setIsWatchCforkSupportVersion(context, true);
                    // Stores the peer's cfork flag and the time it was applied. A missing flag
                    // skips all four settings writes.
                    TshareSettings.setIsCfork(context, isCforkOn);
                    TshareSettings.setCallfwExeTime(context, System.currentTimeMillis());

                    TshareSettings.setTshareSASocketState(context, 1, "TizenNativeManager.onMessageReceived(SAP_BROADCAST_TSHARE_UPDATE)");
                } catch (JSONException e) {
                    LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager][onMessageReceived] SAP_BROADCAST_TSHARE_UPDATE : error .... is_cfork_on 정보없음 : " + e.getMessage());
                    e.printStackTrace();
                }

                try {
                    String w_mdn = jObject.getString(TNProfile.JMSG_NODE_STRING_W_MDN);
                    long check_time = jObject.getLong(TNProfile.JMSG_NODE_LONG_TSHARE_CHECK_TIME);
                    long toggle_duration = jObject.getLong(TNProfile.JMSG_NODE_LONG_TSHARE_TOGGLE_DURATION);
                    // Writes back the value just read, leaving the object unchanged.
                    jObject.put(TNProfile.JMSG_NODE_LONG_TSHARE_TOGGLE_DURATION, toggle_duration);
                    final boolean isHandheldOn = jObject.getBoolean(TNProfile.JMSG_NODE_BOOLEAN_TSHARE_IS_HANDHELD_ON);
                    try {
                        // Records the toggle time used by the 30-second window in
                        // onTshareSearchCompletedOnScreen.
                        TshareSettings.setToggleTimeTshare(context, System.currentTimeMillis());
                    } catch(Exception e){
                        LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager][onMessageReceived] SAP_BROADCAST_TSHARE_UPDATE : setToggleTimeTshare .....  error ....  : " + e.getMessage());
                    }
                    if(tnManagerCallback != null){
                        LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager][onMessageReceived] SAP_BROADCAST_TSHARE_UPDATE : tnManagerCallback call ... isHandheldOn=" + isHandheldOn + ", isCforkOn=" + isCforkOn);
                        tnManagerCallback.onReceive_TshareUpdate(w_mdn, check_time, toggle_duration, isHandheldOn, isCforkOn);
                    } else {
                        LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager][onMessageReceived] SAP_BROADCAST_TSHARE_UPDATE : tnManagerCallback 없음 ... isHandheldOn=" + isHandheldOn + ", isCforkOn=" + isCforkOn);
                        LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager][onMessageReceived] SAP_BROADCAST_TSHARE_UPDATE : LocalBroadcastManager send ... isHandheldOn=" + isHandheldOn + ", isCforkOn=" + isCforkOn);
                        try {
                            // With cfork on, the notification shows handheld off and cfork on,
                            // whatever isHandheldOn says. Otherwise it shows isHandheldOn with
                            // cfork off.
                            if (isCforkOn) {
                                TSNotificationManager.notifyToggle(context, false, true);
                            } else {
                                TSNotificationManager.notifyToggle(context, isHandheldOn, isCforkOn);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager][onMessageReceived] ##1111## SAP_BROADCAST_TSHARE_UPDATE : tnManagerCallback 없음 ... isHandheldOn=" + isHandheldOn + ", isCforkOn="
                                            + isCforkOn);
                        }
                        try {

                            // An in-process broadcast carrying the same four values plus the
                            // source op name, for receivers registered through
                            // LocalBroadcastManager.
                            Intent intent = new Intent("tshare.GALTANOR_LOCAL_CF_RECEIVED");
                            intent.putExtra(TNProfile.JMSG_NODE_BOOLEAN_TSHARE_IS_HANDHELD_ON, isHandheldOn);
                            intent.putExtra(TNProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON, isCforkOn);
                            intent.putExtra(TNProfile.JMSG_NODE_LONG_TSHARE_CHECK_TIME, check_time);
                            intent.putExtra(TNProfile.JMSG_NODE_LONG_TSHARE_TOGGLE_DURATION, toggle_duration);
                            intent.putExtra(TNProfile.RECEIVED_SEND_POSITION, "SAP_BROADCAST_TSHARE_UPDATE");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        } catch (Exception e) {
                            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager][onMessageReceived] SAP_BROADCAST_TSHARE_UPDATE : tnManagerCallback 없음 ... isHandheldOn=" + isHandheldOn + ", isCforkOn=" + isCforkOn);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }

            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() -------------------------- 14 ----------------------------");

            // The peer asks to show the open-source license. A notification is posted that links a
            // fixed address.
            if(TNProfile.SAP_BROADCAST_OPEN_SOURCE_LICENSE.equals(op)){
                LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #SAP_BROADCAST_OPEN_SOURCE_LICENSE : " + op);

                try {
                    String link = "https://license.vendor.example/app/notice/license.html";
                    TSNotificationManager.notifyLicenseLinked(context, link);
                } catch (Exception e) {
                    LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] SAP_BROADCAST_OPEN_SOURCE_LICENSE : error : " + e.getMessage());
                    e.printStackTrace();
                }
                return;
            }

            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() -------------------------- 15 ----------------------------");

            // The peer reports its cfork state. It is passed to the callback if one is set, with
            // false when the flag is missing.
            if(TNProfile.SAP_BROADCAST_CFORK_STATE.equals(op)){
                LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #SAP_BROADCAST_CFORK_STATE : " + op);

                boolean isCForkOn = false;
                try {
                    isCForkOn = jObject.getBoolean(TNProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON);
                    TshareSettings.setIsWatchCforkSupportVersion(context, true);
                } catch (JSONException e) {
                    LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #SAP_BROADCAST_CFORK_STATE : is_cfork_on 정보 없음 : " + e.getMessage());

                    e.printStackTrace();
                }

                try {
                    String w_mdn = jObject.getString(TNProfile.JMSG_NODE_STRING_W_MDN);
                    long check_time = jObject.getLong(TNProfile.JMSG_NODE_LONG_CFORK_CHECK_TIME);

                    LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #SAP_BROADCAST_CFORK_STATE : w_mdn = " + w_mdn);
                    LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #SAP_BROADCAST_CFORK_STATE : check_time = " + check_time);
                    LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #SAP_BROADCAST_CFORK_STATE : isCForkOn = " + isCForkOn);

                    if(tnManagerCallback != null){
                        tnManagerCallback.onReceive_CForkState(w_mdn, check_time, isCForkOn);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }

            // The peer reports a cfork toggle. The handset records the cfork toggle time and
            // passes the check time, duration and state to the callback.
            if(TNProfile.SAP_BROADCAST_CFORK_UPDATE.equals(op)){
                LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #SAP_BROADCAST_CFORK_UPDATE : " + op);

                boolean isCForkOn = false;
                try {
                    isCForkOn = jObject.getBoolean(TNProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON);
                    TshareSettings.setIsWatchCforkSupportVersion(context, true);
                } catch (JSONException e) {
                    LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #SAP_BROADCAST_CFORK_UPDATE : is_cfork_on 정보 없음 : " + e.getMessage());

                    e.printStackTrace();
                }

                try {
                    String w_mdn = jObject.getString(TNProfile.JMSG_NODE_STRING_W_MDN);
                    long check_time = jObject.getLong(TNProfile.JMSG_NODE_LONG_CFORK_CHECK_TIME);
                    long toggle_duration = jObject.getLong(TNProfile.JMSG_NODE_LONG_CFORK_TOGGLE_DURATION);
                    jObject.put(TNProfile.JMSG_NODE_LONG_CFORK_TOGGLE_DURATION, toggle_duration);
                    try {
                        TshareSettings.setToggleTimeCfork(context, System.currentTimeMillis());
                    } catch(Exception e){ }
                    if(tnManagerCallback != null){
                        tnManagerCallback.onReceive_CForkUpdate(w_mdn, check_time, toggle_duration, isCForkOn);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }

            // The peer asks the handset to turn handheld forwarding on. The check-time and
            // handheld-on reads below only confirm the keys exist; a missing one throws and drops
            // the request.
            if(TNProfile.SAP_BROADCAST_REQ_CFW_HANDHELD.equals(op)){
                LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #SAP_BROADCAST_REQ_CFW_HANDHELD : " + op);

                try {
                    String w_mdn = jObject.getString(TNProfile.JMSG_NODE_STRING_W_MDN);
                    jObject.getLong(TNProfile.JMSG_NODE_LONG_TSHARE_CHECK_TIME);
                    jObject.getBoolean(TNProfile.JMSG_NODE_BOOLEAN_TSHARE_IS_HANDHELD_ON);

                    if(!TSUtil.checkPermissionState(context)) {
                        return;
                    }

                    // Uses the singleton and makes sure the service is started. init(context)
                    // keeps the existing callback. Nothing happens while the peer link is down.
                    TizenNativeManager tnManager = TizenNativeManager.getInstance();
                    tnManager.init(context);
                    if(!tnManager.isConnected()){
                        return;
                    }

                    // Only two error callbacks are overridden, and both do nothing, so server
                    // errors produce no reply or notice.
                    final ResultErrorDetailListner errorListner = new ResultErrorDetailListner() {
                        @Override
                        public void onSSLException(Throwable e) {

                        }

                        @Override
                        public void onServerError() {

                        }

                    };

                    // Reads the current forwarding record for the handset and the peer number, and
                    // toggles only if that record qualifies.
                    IFS_TS_CSMS_R_CALLFW_REQ ifs = new IFS_TS_CSMS_R_CALLFW_REQ(
                            context,
                            new ResultListner<IFS_TS_CSMS_R_CALLFW_RES>() {

                                @Override
                                public void onFail(IFS_TS_CSMS_R_CALLFW_RES result) {
                                }

                                @Override
                                public void onSuccess(IFS_TS_CSMS_R_CALLFW_RES result) {
                                    try {
                                        // Proceeds only when the record's partner number equals
                                        // the requested peer number and dmdn_p is "0", the value
                                        // read elsewhere as handheld off. Otherwise nothing is
                                        // sent.
                                        if(!w_mdn.equals(result.smdn_p)){
                                            return;
                                        }
                                        if(!"0".equals(result.dmdn_p)){
                                            return;
                                        }

                                        // The check time is taken just before the toggle request,
                                        // so the duration measures the server round trip.
                                        final long check_time = System.currentTimeMillis();

                                        IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ ifs = new IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ(
                                                context,
                                                new ResultListner<IFS_TS_CSMS_C_CALLFW_RES>() {

                                                    @Override
                                                    public void onFail(IFS_TS_CSMS_C_CALLFW_RES result) {
                                                        LogUtil.d(context, TAG, result.toString());
                                                    }

                                                    @Override
                                                    public void onSuccess(IFS_TS_CSMS_C_CALLFW_RES result) {
                                                        LogUtil.d(context, TAG, result.toString());
                                                        // Elapsed time of the toggle. Requested at 1000 and
                                                        // confirmed at 1750 gives 750 ms, which is sent with
                                                        // handheld on and cfork off.
                                                        final long toggle_duration = (System.currentTimeMillis() - check_time);
                                                        tnManager.broadcast_TshareUpdate(Util.getPhoneNumber(context), check_time, toggle_duration, true, false);
                                                    }

                                                }, errorListner, Util.getPhoneNumber(context), w_mdn, result.hlr_volte, result.hlr_volte_p, result.hlr_cf_ctrl_mode, true
                                        );
                                        NetworkExcuter.put(new Network(context, ifs));

                                    } catch (Exception e) {

                                    }
                                }
                            }, errorListner, Util.getPhoneNumber(context), w_mdn
                    );
                    NetworkExcuter.put(new Network(context, ifs));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }

            // Mirror of the handheld branch. It proceeds only when dmdn_p is not "0", sends the
            // wearable request with hlr_cf_ctrl_mode_p, and broadcasts handheld off.
            if(TNProfile.SAP_BROADCAST_REQ_CFW_WEARABLE.equals(op)){
                LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #SAP_BROADCAST_REQ_CFW_WEARABLE : " + op);

                try {
                    String w_mdn = jObject.getString(TNProfile.JMSG_NODE_STRING_W_MDN);
                    jObject.getLong(TNProfile.JMSG_NODE_LONG_TSHARE_CHECK_TIME);
                    jObject.getBoolean(TNProfile.JMSG_NODE_BOOLEAN_TSHARE_IS_HANDHELD_ON);

                    if(!TSUtil.checkPermissionState(context)) {
                        return;
                    }

                    TizenNativeManager tnManager = TizenNativeManager.getInstance();
                    tnManager.init(context);
                    if(!tnManager.isConnected()){
                        return;
                    }

                    final ResultErrorDetailListner errorListner = new ResultErrorDetailListner() {
                        @Override
                        public void onSSLException(Throwable e) {

                        }

                        @Override
                        public void onServerError() {

                        }

                    };

                    IFS_TS_CSMS_R_CALLFW_REQ ifs = new IFS_TS_CSMS_R_CALLFW_REQ(
                            context,
                            new ResultListner<IFS_TS_CSMS_R_CALLFW_RES>() {

                                @Override
                                public void onFail(IFS_TS_CSMS_R_CALLFW_RES result) {
                                }

                                @Override
                                public void onSuccess(IFS_TS_CSMS_R_CALLFW_RES result) {
                                    try {
                                        if(!w_mdn.equals(result.smdn_p)){
                                            return;
                                        }
                                        if("0".equals(result.dmdn_p)){
                                            return;
                                        }

                                        final long check_time = System.currentTimeMillis();

                                        IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ ifs = new IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ(
                                                context,
                                                new ResultListner<IFS_TS_CSMS_C_CALLFW_RES>() {

                                                    @Override
                                                    public void onFail(IFS_TS_CSMS_C_CALLFW_RES result) {
                                                    }

                                                    @Override
                                                    public void onSuccess(IFS_TS_CSMS_C_CALLFW_RES result) {
                                                        final long toggle_duration = (System.currentTimeMillis() - check_time);
                                                        // Same duration rule as the handheld branch, with
                                                        // the handheld flag false.
                                                        tnManager.broadcast_TshareUpdate(Util.getPhoneNumber(context), check_time, toggle_duration, false, false);
                                                    }

                                                }, errorListner, Util.getPhoneNumber(context), w_mdn, result.hlr_volte, result.hlr_volte_p, result.hlr_cf_ctrl_mode_p, true
                                        );
                                        NetworkExcuter.put(new Network(context, ifs));

                                    } catch (Exception e) {

                                    }
                                }
                            }, errorListner, Util.getPhoneNumber(context), w_mdn
                    );
                    NetworkExcuter.put(new Network(context, ifs));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }

            if(TNProfile.SAP_BROADCAST_REQ_FCM_TOKEN.equals(op)){
                LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #SAP_BROADCAST_REQ_FCM_TOKEN : " + op);
                // When no token has been retrieved yet, no reply is sent.
                String fcmToken = TSFCMListenerService.getFCMTokenRetrieved(context);
                if(fcmToken != null){
                    broadcast_FCMToken(Util.getPhoneNumber(context), fcmToken);
                }
                return;
            }

            // Stores a batch of peer log entries in the local database. No reply is sent.
            if(TNProfile.SAP_BROADCAST_PUSH_WEARABLE_LOGS.equals(op)){
                LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #SAP_BROADCAST_PUSH_WEARABLE_LOGS : " + op);

                try {
                    JSONArray logsj = jObject.getJSONArray(TNProfile.JMSG_NODE_STRING_LOGS);

                    // Each entry is stored on its own, so a malformed entry is skipped without
                    // losing the rest. With three entries, indexes 0 and 1 use insertLog and index
                    // 2 uses insertLogAndNotify, so there is one notification per batch. If the
                    // last entry fails, there is no notification at all.
                    for(int i=0 ; i<logsj.length() ; i++){
                        try {
                            JSONObject logj = logsj.getJSONObject(i);

                            int log_level = logj.getInt(TNProfile.JMSG_NODE_INTEGER_LOG_LEVEL);
                            long log_time = logj.getLong(TNProfile.JMSG_NODE_LONG_LOG_TIME);
                            String log_tag = logj.getString(TNProfile.JMSG_NODE_STRING_LOG_TAG);
                            String log_text = logj.getString(TNProfile.JMSG_NODE_STRING_LOG_TEXT);

                            if(i==logsj.length()-1){
                                TSDBM.insertLogAndNotify(context, 1, log_level, log_time, log_tag, log_text);
                            } else {
                                TSDBM.insertLog(context, 1, log_level, log_time, log_tag, log_text);
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }

            // Auth-state replies are accepted only when this handset asked, shown by a pending
            // entry removed above, and a callback exists. Any other unmatched op ends here
            // silently.
            if(tnMessage != null && tnManagerCallback != null){
                if(TNProfile.SAP_RES_AUTH_STATE.equals(op)) {
                    LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #SAP_RES_AUTH_STATE : " + op);

                    try {
                        boolean auth = jObject.getBoolean(TNProfile.JMSG_NODE_BOOLEAN_AUTH);
                        tnManagerCallback.onResponse_AuthState(auth);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply without the auth field is treated as authenticated, matching the
                        // timeout path.
                        tnManagerCallback.onResponse_AuthState(true);
                    }
                    return;
                }
            }
        } catch (JSONException e) {
            LogUtil.d(TAG, "[DEV][tshare][TizenNativeManager] onMessageReceived() #1 error : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Drops the callback, all pending messages and the context, and closes the database. Timeout
     * threads that are still sleeping find their entries gone and do nothing. The singleton and
     * the messenger stay set, so a later init can reuse them.
     */
    public void release(){
        tnManagerCallback = null;
        if(sendMessageMap != null) {
            sendMessageMap.clear();
        }
        TSDBM.close();
        context = null;
    }
}
