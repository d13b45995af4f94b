/*
 * Shows and switches where incoming calls ring between a handheld number (HH_mdn) and a paired
 * wearable (W_mdn), in normal forwarding or simultaneous call-fork mode, together with the
 * lettering subscription. invalidate is the hub: while the status or numbers are unknown, or
 * isCallConfigReload is set, it queries the server through callCForkV2 or requestCallFwState, then
 * fetches lettering, and it draws once both are known. Server callbacks and three local broadcast
 * receivers update tshareStat and isCfork, store them in TshareSettings and call invalidate again.
 * Toggles pass a 30-second cool-down, and setCallFwStatus persists the change, broadcasts it
 * through SyncManager and restarts a two-minute logout countdown.
 */
package com.sk.vas.tshare.ui;

import static com.sk.vas.tshare.util.LogUtil.d;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.galtanor.android.skeleton.net.ResultListner;
import com.galtanor.android.skeleton.os.GaltanorHandler;
import com.galtanor.android.skeleton.os.GaltanorHandlerConnection;
import com.galtanor.android.skeleton.util.StringUtil;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.ServiceActivity;
import com.sk.vas.tshare.common.TshareJoinStatus;
import com.sk.vas.tshare.common.net.IFS_TS_CF_R_CFORK_V2_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CF_R_CFORK_V2_RES;
import com.sk.vas.tshare.common.net.IFS_TS_CF_U_CFORK_V2_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CF_U_CFORK_V2_RES;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_C_CALLFW_RES;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_R_CALLFW_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_R_CALLFW_RES;
import com.sk.vas.tshare.common.net.IFS_TS_STAT_C_REQ;
import com.sk.vas.tshare.common.net.TShareRequest;
import com.sk.vas.tshare.common.net.lettering.IFS_TS_CNAP_OP_R_LETTERING_REQ;
import com.sk.vas.tshare.common.net.lettering.IFS_TS_CNAP_OP_R_LETTERING_RES;
import com.sk.vas.tshare.common.sync.fcm.FCMProfile;
import com.sk.vas.tshare.common.sync.tizennative.TNProfile;
import com.sk.vas.tshare.net.Network;
import com.sk.vas.tshare.net.NetworkExcuter;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.sync.SyncManager;
import com.sk.vas.tshare.sync.SyncManagerCallback;
import com.sk.vas.tshare.sync.TSNotificationManager;
import com.sk.vas.tshare.sync.tizennative.ProviderConsumerService;
import com.sk.vas.tshare.ui.dialog.TSDialogFragment;
import com.sk.vas.tshare.ui.lettering.LetteringActivity;
import com.sk.vas.tshare.ui.settings.ActivitySettings;
import com.sk.vas.tshare.util.LogUtil;
import com.sk.vas.tshare.util.TSUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class TshareMainActivity extends ServiceActivity implements GaltanorHandlerConnection  {

    /**
     * Intent extra keys for a registration number and a symmetric key. When both are present in
     * the current intent, the server success callbacks call syncManager.request_AuthState.
     * callCForkV2 and the static intent builders use the same keys as string literals, so a rename
     * here must be repeated there.
     */
    private static final String KEY_ACTIVITY_STRING_REGNUM = "tshare.intent.extra.ACTIVITY_STRING_REGNUM";
    private static final String KEY_ACTIVITY_STRING_SYMKEY = "tshare.intent.extra.ACTIVITY_STRING_SYMKEY";

    /**
     * Fragment tag for the server bulletin dialogs; the same tag is passed to show and to close,
     * so a dialog opened under it can be dismissed from its own button handler.
     */
    private static final String DIALOG_BULLETIN_NOTICE = "dialog_bulletin_notice";

    /**
     * Cool-down of 30 * 1000 = 30000 ms after a forwarding or mode change. getJobDuration(long)
     * subtracts the time already spent from it, and isSettingWaitOver compares elapsed time
     * against it.
     */
    private static final long SETTING_WAIT_TIME = 30 * 1000;

    /* views */
    private TextView tv_timer;

    /**
     * Control-mode flag for the handheld, taken from the call-forward state response; it goes out
     * with the handheld change request, while the _p value below goes with the wearable change
     * request.
     */
    private boolean hlr_cf_ctrl_mode = false;
    private boolean hlr_cf_ctrl_mode_p = false;

    /**
     * Service management numbers and group id sent with the call-fork change request. onCreate
     * fills them from intent extras or TshareSettings, and callCForkV2 replaces them with the
     * values of its response.
     */
    private String ssvcmgmtnum;
    private String dsvcmgmtnum;
    private String groupid;
    /**
     * Values copied from the call-forward state response and handed unchanged to both change
     * requests in sendCallForwardRequest; they stay null until that response arrives.
     */
    private String hlr_volte;
    private String hlr_volte_p;

    /**
     * Holds "1" or "0": onCreate derives it from the intent extra or from the stored call-fork
     * flag, and callCForkV2 overwrites it with the response value.
     */
    private String callfork;

    /**
     * Set by onTestScriptClosed; once true, refreshConnectionState returns at once and the
     * Bluetooth state views stay hidden.
     */
    private boolean isTestScriptClosed;

    // broadcast_TshareUpdate 로 전달되는 t-share 기간
    private long save_job_duration;

    /**
     * Reloaded from TshareSettings on every invalidate call; it decides whether the mode radio
     * layout is shown and whether a reload queries with callCForkV2.
     */
    private boolean isCforkSupport = true;
    /**
     * In-memory call-fork flag written by the receivers, the server callbacks and setCallFwStatus.
     * invalidate does not read this field; it reads the stored flag into a local of the same name,
     * so a change here has to be stored with TshareSettings.setIsCfork to affect the next redraw.
     */
    boolean isCfork = false;

    // isCfork status reload flag
    private boolean isCallConfigReload = false;
    /**
     * When true, the next reloading invalidate clears it and queries with callCForkV2 regardless
     * of the support and call-fork flags, so that override applies once.
     */
    private boolean isCallConfigFirst = false;

    // 조회상태를 toast로 출력하는지 여부
    private boolean isEnableCallFwStateToast = false;




    // 서비스 가입상태
    TshareJoinStatus tshareStat = TshareJoinStatus.UNKNOWN;
    /**
     * Lettering subscription status. onPostCheckEnvironment replaces it with the enum extra of the
     * intent, requestLettering sets JOIN_TSHARE or NOT_JOIN, and invalidate calls requestLettering
     * while it is UNKNOWN.
     */
    private TshareJoinStatus letteringStat = TshareJoinStatus.UNKNOWN;

    /**
     * Static, so the logout timer and its task belong to the class rather than to one activity
     * instance; resetLogoutTimer cancels them and refreshCallFwState creates new ones.
     */
    private static Timer logoutTimer;
    private static LogoutTimerTask logoutTimerTask;
    /**
     * Created anew by refreshCallFwState with this activity as its connection. handleMessage reads
     * the remaining seconds from msg.what and does nothing while this field is null.
     */
    private GaltanorHandler logoutTimerHandler;
    /**
     * Remaining logout seconds, counted down from LOGIN_EXPIRE by LogoutTimerTask on the Timer
     * thread, hence atomic.
     */
    private AtomicInteger logoutTimerSecond;

    /**
     * Remaining cool-down in milliseconds. The Timer thread writes it and isSettingEnabled reads
     * it from the UI side; zero means changes are allowed.
     */
    private AtomicLong settingWaitMilliSecond = new AtomicLong(0);

    /**
     * Timer and task of the cool-down countdown; cancelSettingEnableWait cancels and clears both
     * before getJobDuration(long) creates a new pair, so this code keeps at most one countdown
     * running.
     */
    private Timer settingWaitTimer;
    private SettingWaitTimerTask settingWaitTimerTask;


    boolean reqCallfork;


    /**
     * Guard so checkService runs its body once per activity instance; isServiceStarted separately
     * keeps the service from being started twice.
     */
    boolean serviceCheck = false;
    boolean isServiceStarted = false;


    // 워치 연결 재확인 여부
    private boolean isWatchLinkedConnectionCheck = false;
    /**
     * Counts WatchLinkedConnection attempts. recheckWatchLinkedConnection re-arms the watch popup
     * only while this is below 2, so after two attempts isWatchLinkedConnectionCheck stays true
     * and this instance does not show the popup again.
     */
    private int WatchLinkedConnectionCount = 0;
    private final int WatchLinkedConnectionMaxCount = 2;

    /**
     * Logout countdown length in seconds: 2 * 60 = 120, shown as "02:00" by handleMessage before
     * the first tick.
     */
    private final int LOGIN_EXPIRE = 2 * 60;

    /**
     * Handheld and wearable numbers taken from server responses. invalidate treats either being
     * null as not loaded and queries again, and cfwSMSReceiver compares incoming numbers against
     * them.
     */
    private String HH_mdn;
    String W_mdn;

    /**
     * Runs once per second on the logout Timer thread. With 120 remaining, the 120th tick sends 0
     * and the 121st gets -1: terminate is called here and the -1 is still sent, so handleMessage
     * calls terminate as well.
     */
    private class LogoutTimerTask extends TimerTask {

        @Override
        public void run() {
            // The value is the number of seconds left after this tick.
            int leftHour = logoutTimerSecond.decrementAndGet();

            if (leftHour < 0) {
                terminate();
            }

            logoutTimerHandler.sendEmptyMessage(leftHour);
        }
    }


    /**
     * Cool-down tick on the settings Timer thread. Starting from 18000 ms, 18 ticks bring the
     * value to 0, and the task then cancels its own timer through cancelSettingEnableWait, which
     * also pins the counter to 0.
     */
    private class SettingWaitTimerTask extends TimerTask {
        @Override
        public void run() {
            // count the remaining wait down by one second per tick
            long milliSecond = settingWaitMilliSecond.get();
            milliSecond -= 1000;
            settingWaitMilliSecond.set(milliSecond);

            // Checked with a fresh read; at or below zero the countdown stops.
            if (settingWaitMilliSecond.get() <= 0) {
                cancelSettingEnableWait();
            }

        }
    }

    /**
     * Listens, from onCreate on, for the local broadcast tshare.SMS_CFW_RECEIVED. Outside sync
     * types "2", "3" and "6" it reads the cfw_charger and cfw_requester numbers and matches them
     * against the handheld and wearable numbers to set the forwarding direction.
     */
    private BroadcastReceiver cfwSMSReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Sync type with default "0"; the three excluded values skip the whole update, leaving
            // status and screen untouched.
            String mSendCmd_sync_type = TshareSettings.getSyncType(TshareMainActivity.this.getApplicationContext(), "0");

            if(!"2".equals(mSendCmd_sync_type)&&!"3".equals(mSendCmd_sync_type)&&!"6".equals(mSendCmd_sync_type)) {

                String mCharger = intent.getStringExtra("cfw_charger");
                String mRequester = intent.getStringExtra("cfw_requester");
                long mTime = intent.getLongExtra("cfw_time", 0);

                // Both numbers must be non-empty; otherwise nothing changes and no redraw happens.
                if (!TextUtils.isEmpty(mRequester) && !TextUtils.isEmpty(mCharger)) {

                    // Charger equal to HH_mdn with requester W_mdn gives JOIN_TSHARE_ON; the
                    // reverse pair gives JOIN_TSHARE_OFF; any other pair, including a null HH_mdn
                    // or W_mdn before the first query, keeps the current status but still redraws.
                    if (mCharger.equals(HH_mdn) && mRequester.equals(W_mdn)) {
                        tshareStat = TshareJoinStatus.JOIN_TSHARE_ON;
                    } else if (mCharger.equals(W_mdn) && mRequester.equals(HH_mdn)) {
                        tshareStat = TshareJoinStatus.JOIN_TSHARE_OFF;
                    }

                    // The flag follows the resulting status and is stored, since invalidate reads
                    // the stored value rather than this field.
                    isCfork = tshareStat==TshareJoinStatus.JOIN_CFORK_ON;
                    TshareSettings.setIsCfork(getApplicationContext(),  isCfork);

                    LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwSMSReceiver] tshareStat = " + String.valueOf(tshareStat) + "(" + tshareStat.ordinal() + ")");
                invalidate();
                }

            }

        }
    };

    /**
     * Listens for tshare.FCM_CF_RECEIVED and dispatches on the op extra to one of four
     * syncManagerCallback methods. The check time prefers the tshare check-time extra, falls back
     * to the call-fork one and then to 0.
     */
    private BroadcastReceiver cfwFCMReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String op = intent.getStringExtra(FCMProfile.JMSG_NODE_STRING_OP);
            String w_mdn = intent.getStringExtra(FCMProfile.JMSG_NODE_STRING_W_MDN);
            long check_time = intent.getLongExtra(FCMProfile.JMSG_NODE_LONG_TSHARE_CHECK_TIME, intent.getLongExtra(FCMProfile.JMSG_NODE_LONG_CFORK_CHECK_TIME, 0));
            boolean isHandheldOn = intent.getBooleanExtra(FCMProfile.JMSG_NODE_BOOLEAN_IS_TSHARE_HANDHELD_ON, false);



            LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwFCMReceiver] ######## BroadcastReceiver ####### op = " + op);
            LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwFCMReceiver] ######## BroadcastReceiver ####### w_mdn = " + w_mdn);
            LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwFCMReceiver] ######## BroadcastReceiver ####### check_time = " + check_time);
            LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwFCMReceiver] ######## BroadcastReceiver ####### isHandheldOn = " + isHandheldOn);


            // Stays false for an op that matches none of the four branches, and is also the
            // default when the flag extra is absent.
            boolean isCforkOn = false;

            // State message: the flag is stored in TshareSettings before the callback runs, so
            // anything the callback reads from settings sees the new value.
            if (op.equals(FCMProfile.FCM_BROADCAST_TSHARE_STATE)) {

                try {
                    isCforkOn = intent.getBooleanExtra(FCMProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON, false);



                    TshareSettings.setIsCfork(getApplicationContext(),  isCforkOn);
                    LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwFCMReceiver] ######## BroadcastReceiver ####### isCforkOn = " + isCforkOn);
                } catch (Exception e) {
                    LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwFCMReceiver] GAC_BROADCAST_TSHARE_STATE : error .... isCallfork 정보없음");
                    e.printStackTrace();
                }


                LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwFCMReceiver] ######## BroadcastReceiver ####### FCM_BROADCAST_TSHARE_STATE ::::: w_mdn=" + w_mdn + ", check_time=" + check_time + ", isHandheldOn="+isHandheldOn);
                syncManagerCallback.onReceive_TshareState(w_mdn, check_time, isHandheldOn, isCforkOn);

            } else if (op.equals(FCMProfile.FCM_BROADCAST_TSHARE_UPDATE)) {

                // Update message: the toggle duration defaults to 0 when the extra is absent.
                long toggleDuration = intent.getLongExtra(FCMProfile.JMSG_NODE_LONG_TSHARE_TOGGLE_DURATION, 0);

                try {
                    // The received flag ends up in the isCfork field, and that field is what
                    // onReceive_TshareUpdate is given below; unlike the state branch, nothing is
                    // stored in TshareSettings here.
                    isCforkOn = intent.getBooleanExtra(FCMProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON, false);

                    if(isCforkOn == isCfork);
                    else
                        isCfork = isCforkOn;

                    LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwFCMReceiver] ######## BroadcastReceiver ####### isCforkOn = " + isCforkOn);
                } catch (Exception e) {
                    LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwFCMReceiver] GAC_BROADCAST_TSHARE_STATE : error .... isCforkOn 정보없음");
                    e.printStackTrace();
                }


                LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwFCMReceiver] ######## BroadcastReceiver ####### FCM_BROADCAST_TSHARE_UPDATE ::::: w_mdn="
                        + w_mdn + ", check_time=" + check_time + ", isHandheldOn="+isHandheldOn + ", isCforkOn="+ isCforkOn);

                syncManagerCallback.onReceive_TshareUpdate(w_mdn, check_time, toggleDuration, isHandheldOn, isCfork);
            } else if (op.equals(FCMProfile.FCM_BROADCAST_CFORK_STATE)) {
                // Call-fork state message: forwarded as received, without touching fields or
                // settings.
                isCforkOn = intent.getBooleanExtra(FCMProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON, false);

                LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwFCMReceiver] ######## BroadcastReceiver ####### FCM_BROADCAST_CFORK_STATE ::::: w_mdn="
                        + w_mdn + ", check_time=" + check_time + ", isCForkOn="+isCforkOn);

                syncManagerCallback.onReceive_CForkState(w_mdn, check_time, isCforkOn);
            } else if (op.equals(FCMProfile.FCM_BROADCAST_CFORK_UPDATE)) {

                // The call-fork update reads its own duration key, separate from the tshare toggle
                // duration used above.
                long toggleDuration = intent.getLongExtra(FCMProfile.JMSG_NODE_LONG_CFORK_TOGGLE_DURATION, 0);
                isCforkOn = intent.getBooleanExtra(FCMProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON, false);
                LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwFCMReceiver] ######## BroadcastReceiver ####### FCM_BROADCAST_CFORK_UPDATE ::::: w_mdn="
                        + w_mdn + ", check_time=" + check_time + ", isCForkOn="+isCforkOn);

                syncManagerCallback.onReceive_CForkUpdate(w_mdn, check_time, toggleDuration, isCforkOn);
            }

        }
    };


    /**
     * Listens for tshare.GALTANOR_LOCAL_CF_RECEIVED. Call fork takes priority: a true call-fork
     * extra gives JOIN_CFORK_ON whatever the handheld flag says; otherwise the handheld flag picks
     * JOIN_TSHARE_ON or JOIN_TSHARE_OFF. Absent extras read as false, so an intent without them
     * yields JOIN_TSHARE_OFF.
     */
    private BroadcastReceiver cfwLocalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwLocalReceiver] onReceive() START");


            boolean recevieIsHandheldOn = intent.getBooleanExtra(TNProfile.JMSG_NODE_BOOLEAN_TSHARE_IS_HANDHELD_ON, false);
            boolean recevieisCfork = intent.getBooleanExtra(TNProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON, false);
            // The duration and the send position are only logged.
            long job_duration = intent.getLongExtra(TNProfile.JMSG_NODE_LONG_TSHARE_TOGGLE_DURATION,0);
            String sendPosition = intent.getStringExtra(TNProfile.RECEIVED_SEND_POSITION);



            LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwLocalReceiver] onReceive() recevieIsHandheldOn : " + recevieIsHandheldOn);
            LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwLocalReceiver] onReceive() recevieisCfork : " + recevieisCfork);
            LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwLocalReceiver] onReceive() job_duration : " + job_duration);
            LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwLocalReceiver] onReceive() sendPosition : " + sendPosition);


            isCfork = recevieisCfork;

            if(isCfork){
                tshareStat = TshareJoinStatus.JOIN_CFORK_ON;
            }
            else {
                tshareStat = recevieIsHandheldOn ? TshareJoinStatus.JOIN_TSHARE_ON : TshareJoinStatus.JOIN_TSHARE_OFF;
            }




            // Stored before invalidate, which reads the stored flag.
            TshareSettings.setIsCfork(getApplicationContext(),  isCfork);



            LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwLocalReceiver] tshareStat = " + String.valueOf(tshareStat) + "(" + tshareStat.ordinal() + ")");
            invalidate();

        }
    };







    /**
     * Receives the forwarded FCM messages. refreshConnectionState casts this field back to
     * TshareMainSyncCallback, so it has to keep that type.
     */
    SyncManagerCallback syncManagerCallback = new TshareMainSyncCallback(this);

    /**
     * Null until onPostCheckEnvironment assigns SyncManager.getInstance(); the success callbacks
     * call syncManager.init on it, so queries must start after that assignment.
     */
    SyncManager syncManager;

    /**
     * Asks the server for the normal forwarding state. The request is queued on NetworkExcuter,
     * the progress view is switched on whatever showProgress says, and showProgress itself is
     * handed to Network. On success the response fixes the numbers and direction, persists them,
     * broadcasts the state and redraws; result 701 switches to call-fork handling; other failures
     * end in the termination dialog.
     */
    private void requestCallFwState(final boolean showProgress) {
        setProgressVisible(true);
        NetworkExcuter.put(new Network(getApplicationContext(), new IFS_TS_CSMS_R_CALLFW_REQ(getApplicationContext(), new ResultListner<IFS_TS_CSMS_R_CALLFW_RES>() {
            @Override
            public void onSuccess(IFS_TS_CSMS_R_CALLFW_RES res) {

                LogUtil.d(TAG, "[DEV][ActivityTshareMain][IFS_TS_CSMS_R_CALLFW_REQ][IFS_TS_CSMS_R_CALLFW_RES] " + (res.jObject != null ? res.jObject.toString() : res));

                // 액티비티가 종료중이거나 포그라운드가 아닐 때는 처리하지 않음
                if( !TshareMainActivity.this.isFinishing() && !TshareMainActivity.this.isDestroyed() && !TshareMainActivity.this.isChangingConfigurations() && isForground ) {

                    // 서비스코드 로깅 수집
                    if (TShareRequest.hh_servicecode != null) {
                        // TShareRequest.hh_servicecode is a static field; while it is set, a
                        // separate statistics request is sent with it for each accepted state
                        // response.
                        IFS_TS_STAT_C_REQ rStatReq = new IFS_TS_STAT_C_REQ(getApplicationContext(), TShareRequest.hh_servicecode);
                        rStatReq.send();
                    }

                    // These numbers become the pair compared by cfwSMSReceiver and sent with later
                    // change requests; once both are non-null, invalidate stops re-querying on
                    // their account.
                    HH_mdn = res.smdn;
                    W_mdn = res.smdn_p;

                    hlr_volte = res.hlr_volte;
                    hlr_volte_p = res.hlr_volte_p;

                    // Control-mode flags for both sides; sendCallForwardRequest passes the
                    // handheld one with the handheld request and the _p one with the wearable
                    // request.
                    hlr_cf_ctrl_mode = res.hlr_cf_ctrl_mode;
                    hlr_cf_ctrl_mode_p = res.hlr_cf_ctrl_mode_p;

                    // Only the exact string "0" in dmdn_p means forwarding is off: "0" gives
                    // JOIN_TSHARE_OFF, while any other value, null or empty included, gives
                    // JOIN_TSHARE_ON.
                    boolean isActivate_cf = "0".equals(res.dmdn_p) ? false : true;
                    tshareStat = isActivate_cf ? TshareJoinStatus.JOIN_TSHARE_ON : TshareJoinStatus.JOIN_TSHARE_OFF;

                    if (tshareStat == TshareJoinStatus.JOIN_CFORK_ON || tshareStat == TshareJoinStatus.JOIN_CFORK_OFF) {
                        isCfork = true;
                    } else {
                        isCfork = false;
                    }

                    // 영구 isCfork 저장
                    TshareSettings.setIsCfork(getApplicationContext(), isCfork);

                    LogUtil.d(TAG, "[DEV][ActivityTshareMain][call_IFS_TS_CSMS_R_CALLFW_REQ onSuccess()] tshareStat = " + String.valueOf(tshareStat) + "(" + tshareStat.ordinal() + ")");

                    // Status and check time are stored now; the check time is read back right away
                    // for the broadcast below.
                    TshareSettings.setTshareJoinStatus(getApplicationContext(), tshareStat);
                    TshareSettings.setCheckTimeTshare(getApplicationContext(), System.currentTimeMillis());

                    // SyncManager is initialised with the stored sync type (default "5") before
                    // the auth request and the broadcasts that follow use it.
                    syncManager.init(getApplicationContext(), syncManagerCallback, TshareSettings.getSyncType(getApplicationContext(), "5"), "ActivityMain.onSuccess() #1 call");

                    // 인증 정보가 전달된 경우 인증 상태 요청
                    String key_regnum = getIntent().getStringExtra(KEY_ACTIVITY_STRING_REGNUM);
                    String key_symkey = getIntent().getStringExtra(KEY_ACTIVITY_STRING_SYMKEY);

                    // Auth state is requested only when the current intent still carries both
                    // registration extras; once requestLettering has replaced the intent through
                    // setIntent they are gone.
                    if (key_regnum != null && key_symkey != null) {
                        syncManager.request_AuthState();
                    }

                    // Tells the peer the handheld-on flag derived from tshareStat together with
                    // the current call-fork flag.
                    syncManager.broadcast_TshareState(TshareSettings.getCheckTimeTshare(getApplicationContext()), tshareStat == TshareJoinStatus.JOIN_TSHARE_ON ? true : false, isCfork);

                    // Reports the finished search with the wearable number and the new status.
                    syncManager.onServieSearchCompletedOnScreen(W_mdn, tshareStat);

                    // 조회 상태 toast 출력
                    if (isEnableCallFwStateToast) {
                        // The toast request is consumed once. setCallFwStatus raises it when
                        // leaving call-fork mode, so this response also sends the update broadcast
                        // that setCallFwStatus skipped, using the save_job_duration it kept.
                        isEnableCallFwStateToast = false;
                        if (!isCfork && (tshareStat == TshareJoinStatus.JOIN_TSHARE_ON || tshareStat == TshareJoinStatus.JOIN_TSHARE_OFF)) {
                            syncManager.broadcast_TshareUpdate(TshareSettings.getCheckTimeTshare(getApplicationContext()), save_job_duration, tshareStat == TshareJoinStatus.JOIN_TSHARE_ON ? true : false, isCfork);
                        }

                        // The toast is posted to the UI thread; in call-fork mode no toast is
                        // shown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (!isCfork) {
                                        Util.toastShort(getApplicationContext(), tshareStat == TshareJoinStatus.JOIN_TSHARE_ON ? getString(R.string.toast_msg_callfw_hh) : getString(R.string.toast_msg_callfw_w));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    // Numbers and status are set now, so unless isCallConfigReload was raised this
                    // invalidate goes on to lettering and drawing.
                    invalidate();
                }
            }

            @Override
            public void onFail(IFS_TS_CSMS_R_CALLFW_RES res) {

                // 결과 코드 701 이면 동시착신 상태로 설정
                if (res != null && "701".equals(res.result)) {
                    // Result 701 is handled as call-fork mode. Trace: the flag is stored as true
                    // and isCallConfigReload is set, so invalidate enters its reload branch; with
                    // call fork supported it picks callCForkV2, otherwise it sends this state
                    // query again.
                    LogUtil.d(TAG, "[DEV][ActivityTshareMain][call_IFS_TS_CSMS_R_CALLFW_REQ onSuccess()] 동시착신 상태에서 일반 착신 상태조회시 error : 동시착신상태로 셋팅 ");
                    isCallConfigReload = true;
                    isCfork = true;
                    tshareStat = TshareJoinStatus.JOIN_CFORK_ON;
                    TshareSettings.setIsCfork(getApplicationContext(), isCfork);
                    invalidate();
                } else {
                    // Any other failure, a null response included, ends in the termination dialog.
                    showDialogTermination(getString(R.string.alert_net_problem));
                }
            }
        }, new ServiceActivity.ErrorListner() {


            // Bulletin info: the body is the title, a blank line and "dtTime ~ content"; its
            // single confirm button closes the dialog and repeats the query with progress.
            @Override
            public void onServiceInfo(String title, String dtTime, String content) {
                TSDialogFragment.showDialog(TshareMainActivity.this, getSupportFragmentManager(), DIALOG_BULLETIN_NOTICE, getString(R.string.dialog_title_info), false, title + "\n\n" +
                        dtTime + " ~ " + content, getString(R.string.dialog_btn_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TSDialogFragment.close(getSupportFragmentManager(), DIALOG_BULLETIN_NOTICE);
                        requestCallFwState(true);
                    }
                }, null, null, true);
            }

            // Bulletin notice: continue repeats the query, close ends the activity through
            // terminate.
            @Override
            public void onServiceNotice(String title, String dtTime, String content) {
                TSDialogFragment.showDialog(TshareMainActivity.this, getSupportFragmentManager(), DIALOG_BULLETIN_NOTICE, getString(R.string.dialog_title_info), false, title + "\n\n" +
                        dtTime + " ~ " + content, getString(R.string.dialog_btn_continue), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TSDialogFragment.close(getSupportFragmentManager(), DIALOG_BULLETIN_NOTICE);
                        requestCallFwState(true);
                    }
                }, getString(R.string.dialog_btn_close), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        terminate();
                    }
                }, false);
            }
        }, HH_mdn, W_mdn), showProgress));
    }

    /**
     * Re-arms the watch popup while fewer than two attempts were made. Example: after the first
     * manual attempt the count is 1, the flag goes back to false and the next invalidate may show
     * the popup again; after the second the count is 2 and the flag stays as it is.
     */
    private void recheckWatchLinkedConnection() {
        if (WatchLinkedConnectionCount < 2) {
            isWatchLinkedConnectionCheck = false;
        }
        LogUtil.d(TAG, "[DEV][ActivityTshareMain] reCheckWatchLinkedConnection() ... 와치 동기화 다시 체크 여부 : " + isWatchLinkedConnectionCheck);
    }

    /** Requests switching between simultaneous (call fork) and normal incoming-call mode. */
    private void requestCforkV2(final boolean reqCallfork) {
        // Refused while the cool-down is running; isSettingEnabled then shows the remaining
        // seconds.
        if(!isSettingEnabled()){
            return;
        }
        d(TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ " + (reqCallfork ? "동시" : "일반") + " 착신모드 전환요청");

        // The stopwatch started here is read by setCallFwStatus to measure how long the change
        // took.
        setProgressVisible(true);
        startSettingWait();
        // Service numbers and group id are filled from TshareSettings only when still empty or
        // null, so values already held by the activity win over stored ones.
        if (StringUtil.isEmptyOrNullString(ssvcmgmtnum)){
            ssvcmgmtnum = TshareSettings.getSvcMgmtNumHH(getApplicationContext());
        }
        if (StringUtil.isEmptyOrNullString(dsvcmgmtnum)){
            dsvcmgmtnum = TshareSettings.getSvcMgmtNumW(getApplicationContext());
        }
        if (StringUtil.isEmptyOrNullString(groupid)){
            groupid = TshareSettings.getGroupId(getApplicationContext());
        }
        // The request carries both numbers, the mode as "1" for call fork or "0" for normal, and
        // the service numbers and group id just resolved.
        IFS_TS_CF_U_CFORK_V2_REQ ifs = new IFS_TS_CF_U_CFORK_V2_REQ(getApplicationContext(), new ResultListner<IFS_TS_CF_U_CFORK_V2_RES>() {
            @Override
            public void onSuccess(final IFS_TS_CF_U_CFORK_V2_RES result) {
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ " + (reqCallfork ? "동시" : "일반") + " 착신모드 전환 성공");
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> onSuccess() #1 -> result: " + (result.result != null ? result.result : "null"));
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> onSuccess() #2 -> resulttext: " + (result.resulttext != null ? result.resulttext : "null"));
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> onSuccess() #3 -> mdn: " + (result.mdn != null ? result.mdn : "null"));
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> onSuccess() #4 -> w_mdn: " + (result.w_mdn != null ? result.w_mdn : "null"));
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> onSuccess() #5 -> confirm: " + (result.confirm != null ? result.confirm : "null"));
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> onSuccess() #6 -> header: " + (result.header != null ? result.header : "null"));
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> onSuccess() #7 -> jObject: " + (result.jObject != null ? (Object) result.jObject : "null"));

                // The reload flag is raised before setCallFwStatus so the redraw it schedules
                // queries the server again. Trace for a switch to normal:
                // setCallFwStatus(JOIN_TSHARE_ON, true, false) stores the flag as false and leaves
                // tshareStat alone, so the reload reaches requestCallFwState, which sets the real
                // direction.
                isCallConfigReload = true;
                if (reqCallfork) {
                    setCallFwStatus(TshareJoinStatus.JOIN_CFORK_ON, true, reqCallfork);
                } else {
                    setCallFwStatus(TshareJoinStatus.JOIN_TSHARE_ON, true, reqCallfork);
                }

            }

            @Override
            public void onFail(IFS_TS_CF_U_CFORK_V2_RES result) {
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ " + (reqCallfork ? "동시" : "일반") + " 착신모드 전환 실패");
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> onFail() #1 -> result: " + (result.result != null ? result.result : "null"));
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> onFail() #2 -> resulttext: " + (result.resulttext != null ? result.resulttext : "null"));
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> onFail() #3 -> mdn: " + (result.mdn != null ? result.mdn : "null"));
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> onFail() #4 -> w_mdn: " + (result.w_mdn != null ? result.w_mdn : "null"));
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> onFail() #5 -> confirm: " + (result.confirm != null ? result.confirm : "null"));
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> onFail() #6 -> header: " + (result.header != null ? result.header : "null"));
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> onFail() #7 -> jObject: " + (result.jObject != null ? (Object) result.jObject : "null"));

                // Message shown on failure: the server's resulttext when non-empty, else the
                // generic network-problem text.
                String message = getString(R.string.alert_net_problem);
                if (result != null) {
                    if (!StringUtil.isEmptyOrNullString(result.resulttext)) {
                        message = result.resulttext;
                    }
                }
                setProgressVisible(false);
                showDialogTermination(message);
            }
        }, new ServiceActivity.ErrorListner() {
            // Server-side call-fork termination: progress off, then the termination dialog with
            // the given message, or the generic text when the message is empty.
            @Override
            public void onCforkTerminationProcessing(String message) {
                d(TAG, "[XYZ][ActivityTshareMain] IFS_TS_CF_U_CFORK_V2_REQ -> onCforkTerminationProcessing() message : " + message);
                setProgressVisible(false);

                if (!StringUtil.isEmptyOrNullString(message)) {
                    showDialogTermination(message);
                } else {
                    showDialogTermination(getString(R.string.alert_net_problem));
                }
            }

            // Too soon after the previous toggle: the server message is shown as a toast and the
            // activity stays; the status is left unchanged.
            @Override
            public void onWithinToggleInterval(String message) {
                d(TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> ErrorListner -> message: " + message);
                setProgressVisible(false);
                Util.toastLong(getApplicationContext(), message);
            }
        }, this.HH_mdn, this.W_mdn, reqCallfork ? "1" : "0", this.ssvcmgmtnum, this.dsvcmgmtnum, this.groupid, false);
        // Queued on NetworkExcuter; the result arrives through the listener above.
        NetworkExcuter.put(new Network(getApplicationContext(), ifs));
    }
	/**
	 * Queries the lettering subscription for the given number, stores the result in the activity
	 * intent and then reapplies the call-forward state on every outcome.
	 */
	private void requestLettering(String mdn) {
        // Sent directly with send() rather than through NetworkExcuter. createLetteringIntent
        // holds only the three lettering extras, so each setIntent below drops the registration
        // and call-fork extras the activity was started with.
        new IFS_TS_CNAP_OP_R_LETTERING_REQ(getApplicationContext(), new ResultListner<IFS_TS_CNAP_OP_R_LETTERING_RES>() {

            @Override
            public void onSuccess(final IFS_TS_CNAP_OP_R_LETTERING_RES result) {
                // JOIN_TSHARE here marks a subscription; invalidate then shows the lettering text.
                letteringStat = TshareJoinStatus.JOIN_TSHARE;
                setIntent(createLetteringIntent(getApplicationContext(), letteringStat, result.defaultcontentname, result.defaultcontentcode));
                invalidate();
            }

            @Override
            public void onFail(final IFS_TS_CNAP_OP_R_LETTERING_RES result) {
                // "1000" means no lettering subscription; anything else invalidates the cached result
                if (result.is("1000")) {
                    // With "1000" the status becomes NOT_JOIN; in the other branch letteringStat
                    // keeps its earlier value.
                    letteringStat = TshareJoinStatus.NOT_JOIN;
                } else {
                    IFS_TS_CNAP_OP_R_LETTERING_REQ.notifyDirty();
                }

                // Empty description and code -1: the lettering extra is now non-null, and -1
                // matches the default used when onPostCheckEnvironment reads the code back.
                setIntent(createLetteringIntent(getApplicationContext(), letteringStat, "", Integer.valueOf(-1)));
                invalidate();
            }
        }, new ServiceActivity.ErrorListner() {
            @Override
            public void onServerError() {
                // As for a failure, the intent gets no default content, so invalidate draws the
                // screen instead of asking again.
                setIntent(createLetteringIntent(getApplicationContext(), letteringStat, "", Integer.valueOf(-1)));
                invalidate();
            }
        }, mdn).send();
    }

    /**
     * Asks the server for the call-fork state. callInvAuth is handed to Network in the position
     * where requestCallFwState passes showProgress. On success the response numbers, service
     * numbers and mode replace the fields; call-fork mode is stored and broadcast, while normal
     * mode raises isCallConfigReload so the next invalidate queries again.
     */
    private void callCForkV2(final boolean callInvAuth) {//재시도 기능을 위한 callCForkV2 함수 처리
        setProgressVisible(true);

        LogUtil.d(TAG, "[LJY][ActivityTshareMain][call_IFS_TS_COMMON_R_CFORK_V2_REQ] START ... IFS_TS_CF_R_CFORK_V2_REQ");
        NetworkExcuter.put(new Network(getApplicationContext(), new IFS_TS_CF_R_CFORK_V2_REQ(getApplicationContext(), new ResultListner<IFS_TS_CF_R_CFORK_V2_RES>() {
            @Override
            public void onFail(IFS_TS_CF_R_CFORK_V2_RES res) {
                // A failure of this query ends in the termination dialog.
                showDialogTermination(getString(R.string.alert_net_problem));
            }

            @Override
            public void onSuccess(IFS_TS_CF_R_CFORK_V2_RES res) {
                LogUtil.d(TAG, "[LJY][ActivityTshareMain][call_IFS_TS_COMMON_R_CFORK_V2_REQ] onSuccess " + ((res.jObject != null) ? res.jObject.toString() : res));

                // A response that arrives while the activity is finishing, destroyed, changing
                // configuration or in the background is dropped, and no field changes.
                if (isFinishing() || isDestroyed() || isChangingConfigurations())
                    return;
                if (!isForground)
                    return;

                if (TShareRequest.hh_servicecode != null)
                    new IFS_TS_STAT_C_REQ(getApplicationContext(), TShareRequest.hh_servicecode).send();

                // HH 번호 관리
                HH_mdn = res.HH_mdn;
                W_mdn = res.W_mdn;

                final String _callfork = res.callfork;
                final String _ssvcmgmtnum = res.ssvcmgmtnum;
                final String _dsvcmgmtnum = res.dsvcmgmtnum;
                final String _groupid = res.groupid;

                // Only the exact string "1" counts as call fork; "0", null or anything else gives
                // false.
                boolean _isCfork = "1".equals(_callfork);
                isCfork = _isCfork;

                LogUtil.d(TAG, "[LJY][RI] ----------------------------------------------------------------------");
                // The log prints the callfork, service-number and group fields before they are
                // replaced just below.
                LogUtil.d(TAG, "[LJY][call_IFS_TS_COMMON_R_CFORK_V2_REQ] onSuccess() hh_mdn=" + HH_mdn + ", w_mdn=" + W_mdn
                        + ", isCfork=" + isCfork + ", callfork=" + ((callfork != null) ? callfork : "null")
                        + ", ssvcmgmtnum=" + ((ssvcmgmtnum != null) ? ssvcmgmtnum : "null")
                        + ", dsvcmgmtnum=" + ((dsvcmgmtnum != null) ? dsvcmgmtnum : "null")
                        + ", groupid=" + ((groupid != null) ? groupid : "null"));
                LogUtil.d(TAG, "[LJY][RI] ----------------------------------------------------------------------");

                // Response values replace the fields even when null or empty; requestCforkV2
                // refills empty ones from TshareSettings, which this method updates only in
                // call-fork mode.
                ssvcmgmtnum = _ssvcmgmtnum;
                dsvcmgmtnum = _dsvcmgmtnum;
                groupid = _groupid;
                callfork = _callfork;

                //CForkV2 요청 응답결과에 따라 상태 업데이트 실행
                if (_isCfork) {
                    // Call-fork mode: status, flag, service numbers and group id are stored, then
                    // SyncManager is initialised and told the state.
                    tshareStat = TshareJoinStatus.JOIN_CFORK_ON;

                    // 동시 착신반응 상태 일 때만 세팅 설정값을 sp 에 저장해 둔다.
                    TshareSettings.setIsCfork(getApplicationContext(), _isCfork);
                    TshareSettings.setSvcMgmtNumHH(getApplicationContext(), _ssvcmgmtnum);
                    TshareSettings.setSvcMgmtNumW(getApplicationContext(), _dsvcmgmtnum);
                    TshareSettings.setGroupId(getApplicationContext(), _groupid);

                    TshareSettings.setTshareJoinStatus(getApplicationContext(), tshareStat);

                    syncManager.init(getApplicationContext(), syncManagerCallback, TshareSettings.getSyncType(getApplicationContext(), "5"), "ActivityMain.onSuccess() #2 call");
                    // The broadcast uses the previously stored call-fork check time, because the
                    // new time is stored only after this branch.
                    syncManager.broadcast_CForkState(TshareSettings.getCheckTimeCFork(getApplicationContext()), tshareStat == TshareJoinStatus.JOIN_CFORK_ON);
                } else {
                    // 일반착신 상태면 설정값을 다시 로드하도록 표시
                    isCallConfigReload = true;
                    // tshareStat keeps its earlier value here; the reload picks its query from the
                    // stored flag, which this branch does not change.
                    LogUtil.d(TAG, "[LJY][call_IFS_TS_COMMON_R_CFORK_V2_REQ] onSuccess() 동시착신 상태정보 호출했는데, 현재 일반착신 상태면 다시로드 : " + isCallConfigReload);
                }

                // CFork 조회 시각 저장
                TshareSettings.setCheckTimeCFork(getApplicationContext(), System.currentTimeMillis());

                Intent myIntent = getIntent();
                // Same keys as KEY_ACTIVITY_STRING_REGNUM and KEY_ACTIVITY_STRING_SYMKEY, written
                // as literals.
                String regnum = myIntent.getStringExtra("tshare.intent.extra.ACTIVITY_STRING_REGNUM");
                String symkey = myIntent.getStringExtra("tshare.intent.extra.ACTIVITY_STRING_SYMKEY");

                if (regnum != null && symkey != null) {
                    syncManager.request_AuthState();
                }

                syncManager.onServieSearchCompletedOnScreen(W_mdn, tshareStat);

                // 착신 상태 토스트 1회 표시
                if (isEnableCallFwStateToast) {
                    // Consumed once; the toast names dual or normal mode from the isCfork field
                    // just set.
                    isEnableCallFwStateToast = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Util.toastShort(getApplicationContext(), isCfork ? getString(R.string.toast_msg_callfw_dual) : getString(R.string.toast_msg_callfw_normal));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                invalidate(); // UI 표기
            }
        }, new ServiceActivity.ErrorListner() {
            @Override
            public void onServiceInfo(String notice, String from, String to) {
                // Same tag text as DIALOG_BULLETIN_NOTICE; confirm closes the dialog and repeats
                // this query with true.
                TSDialogFragment.showDialog(TshareMainActivity.this, getSupportFragmentManager(), "dialog_bulletin_notice", getString(R.string.dialog_title_info), false, (notice + "\n\n" + from + " ~ " + to)
                        , getString(R.string.dialog_btn_confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TSDialogFragment.close(getSupportFragmentManager(), "dialog_bulletin_notice");
                                TshareMainActivity.this.callCForkV2(true);
                            }
                        }, null, null, true);
            }

            @Override
            public void onServiceNotice(String notice, String from, String to) {
                // Continue repeats the query; close ends the activity.
                TSDialogFragment.showDialog(TshareMainActivity.this, getSupportFragmentManager(), "dialog_bulletin_notice", getString(R.string.dialog_title_info), false, (notice + "\n\n" + from + " ~ " + to)
                        , getString(R.string.dialog_btn_continue), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TSDialogFragment.close(getSupportFragmentManager(), "dialog_bulletin_notice");
                                TshareMainActivity.this.callCForkV2(true);
                            }
                        }, getString(R.string.dialog_btn_close), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                terminate();
                            }
                        }, false);
            }

        }, HH_mdn), callInvAuth));
    }

    /**
     * True once at least 30000 ms have passed since setCallFwStatus stored CallfwExeTime. Example:
     * 12000 ms elapsed gives false and logs 18000 ms still to wait; 30000 ms or more gives true.
     */
    private boolean isSettingWaitOver() {
        boolean isIt = false;
        long jobDurationTime = System.currentTimeMillis() - TshareSettings.getCallfwExeTime(getApplicationContext());

        if (jobDurationTime < SETTING_WAIT_TIME) {
            LogUtil.d(TAG, "[LJY][ActivityTshareMain][settingEnableLocalSaveTime] jobDurationTime = " + jobDurationTime + "초 지난 (대기시간 설정 : " + (SETTING_WAIT_TIME - jobDurationTime) + ")");
        } else {
            isIt = true;
        }

        return isIt;
    }

    /**
     * Restarts the cool-down from a measured duration and returns that duration unchanged.
     * Example: 12000 ms puts 18000 ms into settingWaitMilliSecond and schedules ticks from 1000 ms
     * on, so the wait ends after 18 ticks; 30000 ms or more leaves the counter at 0 and starts no
     * timer. A negative input, as with a clock set back, makes the wait longer than 30000 ms.
     */
    final long getJobDuration(long jobDuration) {
        // SETTING_WAIT_TIME 동안 처리안된 jobDuration 설정위한 로직
        cancelSettingEnableWait();

        long jobDurationTime = jobDuration;
        if (jobDurationTime < SETTING_WAIT_TIME) {
            settingWaitMilliSecond.set(SETTING_WAIT_TIME - jobDurationTime);

            settingWaitTimer = new Timer();
            settingWaitTimerTask = new SettingWaitTimerTask();
            settingWaitTimer.scheduleAtFixedRate(settingWaitTimerTask, 1000, 1000);
        }
        return jobDuration;
    }

    /**
     * Reads the elapsed time from Util.stopWatchStop, the stopwatch that startSettingWait started
     * with Util.stopWatchStart, and feeds it to getJobDuration(long).
     */
    private long getJobDuration() {
        LogUtil.d(TAG, "[LJY][ActivityTshareMain][settingEnableWaitUpdate] ");
        return getJobDuration(Util.stopWatchStop());
    }

    /**
     * Runs its body once per instance. With the getIsWos setting it stops ProviderConsumerService
     * and clears its notification; otherwise it starts the service once, with
     * startForegroundService from Android O on and startService before.
     */
    private void checkService(final Context context) {
        if (serviceCheck) return;
        serviceCheck = true;

        LogUtil.d(TAG, "[LJY][ActivityTshareMain][invalidate] ▲▲▲ serviceCheck() ... getIsWos = " + TshareSettings.getIsWos(context));
        if (TshareSettings.getIsWos(context)) {
            LogUtil.d(TAG, "[LJY][ActivityTshareMain][invalidate] ▲▲▲ serviceCheck() ... WOS ProviderConsumerService 중지 시작");
            try {
                // A failure to stop is only logged, and the notification is cleared regardless.
                context.stopService(new Intent(context, ProviderConsumerService.class));
            } catch (Exception e) {
                LogUtil.d(TAG, "[LJY][ActivityTshareMain][invalidate] ▲▲▲ serviceCheck() ... stopService error = " + e.getMessage());
            }
            TSNotificationManager.clearBootNotifications(getApplicationContext(), TSNotificationManager.NOTI_ID_SERVICE);
        } else {
            LogUtil.d(TAG, "[LJY][ActivityTshareMain][invalidate] ▲▲▲ serviceCheck() ... WOS 아닌경우 ProviderConsumerService 미 실행시 실행하자");

            try {
                LogUtil.d(TAG, "[LJY][ActivityTshareMain] serviceCheck() : ▲▲▲ ProviderConsumerService 서비스 구동");
                if (!isServiceStarted) { // 서비스 중복 구동 방지
                    isServiceStarted = true;
                    Intent intent = new Intent(context, ProviderConsumerService.class);
                    // The action "MAIN" is set on the intent the service receives.
                    intent.setAction("MAIN");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                }
            } catch (Exception e) {
                LogUtil.d(TAG, "[LJY][ActivityTshareMain] serviceCheck() #1 : startService error =" + e.getMessage());
            }
        }
    }

    /**
     * Switches forwarding between handheld and wearable. Guarded by the cool-down and by equality
     * with the current status, it starts the stopwatch, asks syncManager how long to wait, sleeps
     * that long on a new thread so the UI thread is not blocked, and then queues the handheld or
     * wearable change request. Success passes the requested status to setCallFwStatus.
     */
    private void sendCallForwardRequest(final TshareJoinStatus req_stat) {
    	
    	if(!isSettingEnabled()) return;
    	
    	// 이전 요청과 같다면 리퀘스트 날리지 말자..
    	if(req_stat==tshareStat) return;
    	
    	setProgressVisible(true);
    	startSettingWait();
    	
    	// The delay is computed on the calling thread before the worker starts; the argument says
    	// whether the handheld side is being switched on.
    	final long requestDelay = syncManager.getTogglePrepare(req_stat == TshareJoinStatus.JOIN_TSHARE_ON);
    	
    	new Thread(new Runnable() {
			@Override
			public void run() {
				
				LogUtil.d(TAG, "[DEV][ActivityTshareMain] SystemClock.sleep("+requestDelay+") call");
				SystemClock.sleep(requestDelay);
				
				// JOIN_TSHARE_ON sends the handheld request with the handheld control mode; any
				// other target sends the wearable request with the _p control mode.
				if(req_stat == TshareJoinStatus.JOIN_TSHARE_ON) {
					
					NetworkExcuter.put(new Network(getApplicationContext(), new IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ(getApplicationContext(), 
							new ResultListner<IFS_TS_CSMS_C_CALLFW_RES>() {
						@Override
						public void onFail(IFS_TS_CSMS_C_CALLFW_RES res) {
							
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ -> onFail() #1 -> result: "+(res.result!=null?res.result:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ -> onFail() #2 -> resulttext: "+(res.resulttext!=null?res.resulttext:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ -> onFail() #3 -> mdn: "+(res.mdn!=null?res.mdn:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ -> onFail() #4 -> w_mdn: "+(res.w_mdn!=null?res.w_mdn:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ -> onFail() #5 -> confirm: "+(res.confirm!=null?res.confirm:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ -> onFail() #6 -> header: "+(res.header!=null?res.header:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ -> onFail() #7 -> jObject: "+(res.jObject!=null?(Object)res.jObject:"null"));
							
							if(res!=null) {
								String result = res.result;
								String resulttext = res.resulttext;
							}
							
							// A failure ends in the termination dialog; the status is not changed.
							showDialogTermination(getString(R.string.alert_net_problem));
						}
						
						@Override
						public void onSuccess(IFS_TS_CSMS_C_CALLFW_RES res) {
							
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ -> onSuccess() #1 -> result: "+(res.result!=null?res.result:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ -> onSuccess() #2 -> resulttext: "+(res.resulttext!=null?res.resulttext:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ -> onSuccess() #3 -> mdn: "+(res.mdn!=null?res.mdn:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ -> onSuccess() #4 -> w_mdn: "+(res.w_mdn!=null?res.w_mdn:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ -> onSuccess() #5 -> confirm: "+(res.confirm!=null?res.confirm:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ -> onSuccess() #6 -> header: "+(res.header!=null?res.header:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ -> onSuccess() #7 -> jObject: "+(res.jObject!=null?(Object)res.jObject:"null"));
							
							// updateCfork false: tshareStat takes req_stat directly and the
							// call-fork flag becomes false.
							setCallFwStatus(req_stat, false, false);
						}
					}, new ServiceActivity.ErrorListner() {
								
								// Too soon after the previous toggle: progress off and the server
								// message as a toast; tshareStat keeps its value.
								@Override
								public void onWithinToggleInterval(String message) {

									LogUtil.d(TAG,"[DEV][ActivityTshareMain] call_IFS_TS_CSMS_C_CALLFW_REQ -> ErrorListner -> message: "+message);
									setProgressVisible(false);
									Util.toastLong(getApplicationContext(), message);
								}
							}, HH_mdn, W_mdn, hlr_volte, hlr_volte_p,
							hlr_cf_ctrl_mode  ))
							
					);
					
				} else {
					
					NetworkExcuter.put(new Network(getApplicationContext(), new IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ(getApplicationContext(), 
							new ResultListner<IFS_TS_CSMS_C_CALLFW_RES>() {
						@Override
						public void onFail(IFS_TS_CSMS_C_CALLFW_RES res) {
							
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> onFail() #1 -> result: "+(res.result!=null?res.result:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> onFail() #2 -> resulttext: "+(res.resulttext!=null?res.resulttext:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> onFail() #3 -> mdn: "+(res.mdn!=null?res.mdn:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> onFail() #4 -> w_mdn: "+(res.w_mdn!=null?res.w_mdn:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> onFail() #5 -> confirm: "+(res.confirm!=null?res.confirm:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> onFail() #6 -> header: "+(res.header!=null?res.header:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> onFail() #7 -> jObject: "+(res.jObject!=null?(Object)res.jObject:"null"));
							
							if(res!=null) {
								String result = res.result;
								String resulttext = res.resulttext;
							}
							
							showDialogTermination(getString(R.string.alert_net_problem));
						}
						
						@Override
						public void onSuccess(IFS_TS_CSMS_C_CALLFW_RES res) {
							
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> onSuccess() #1 -> result: "+(res.result!=null?res.result:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> onSuccess() #2 -> resulttext: "+(res.resulttext!=null?res.resulttext:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> onSuccess() #3 -> mdn: "+(res.mdn!=null?res.mdn:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> onSuccess() #4 -> w_mdn: "+(res.w_mdn!=null?res.w_mdn:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> onSuccess() #5 -> confirm: "+(res.confirm!=null?res.confirm:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> onSuccess() #6 -> header: "+(res.header!=null?res.header:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> onSuccess() #7 -> jObject: "+(res.jObject!=null?(Object)res.jObject:"null"));
							
							// Same handling as the handheld branch: the requested status is
							// applied without a call-fork update.
							setCallFwStatus(req_stat, false, false);
						}
					}, new ServiceActivity.ErrorListner() {

						// Same toggle-interval handling as the handheld branch.
						@Override
						public void onWithinToggleInterval(String message) {

							LogUtil.d(TAG,"[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> ErrorListner -> message: "+message);
							setProgressVisible(false);
							Util.toastLong(getApplicationContext(), message);
						}
						
					}, HH_mdn, W_mdn, hlr_volte, hlr_volte_p,
					hlr_cf_ctrl_mode_p  ))
					
					);
				}
			}
		}).start();
    }

    // Checks whether the ProviderConsumerService is declared in this package's manifest
    private boolean isProviderConsumerServiceRun2() {
    	
    	// Looks up this package's declared services with flag 4 and compares class names with the
    	// ProviderConsumerService name string; the first match sets the result and ends the loop.
    	// The check reads the manifest declaration, so a match does not show that the service is
    	// running. A lookup error is logged and the result stays false.
    	LogUtil.d(TAG, "[DEV][ActivityTshareMain] isProviderConsumerServiceRun() START");
    	
    	boolean isServiceRunning = false;
    	
    	try {
    		LogUtil.d(TAG, "[DEV][ActivityTshareMain] isProviderConsumerServiceRun() #1");
    		// 4 == PackageManager.GET_SERVICES
    		ServiceInfo[] services = getPackageManager().getPackageInfo(getPackageName(), 4).services;
    		// services can be null; the result then stays false.
    		if(services != null) {
    			for(ServiceInfo info : services) {
    				if(info.name.equals("com.sk.vas.tshare.sync.tizennative.ProviderConsumerService")) {
    					isServiceRunning = true;
    					LogUtil.d(TAG, "[DEV][ActivityTshareMain] isProviderConsumerServiceRun() serviceInfo.name : " + info.name);
    					LogUtil.d(TAG, "[DEV][ActivityTshareMain] isProviderConsumerServiceRun() serviceInfo.enabled : " + info.enabled);
    					LogUtil.d(TAG, "[DEV][ActivityTshareMain] isProviderConsumerServiceRun() serviceInfo.isEnabled : " + info.isEnabled());
    					break;
    				}
    			}
    		}
    	} catch(Exception exception) {
    		LogUtil.d(TAG, "[DEV][ActivityTshareMain] isProviderConsumerServiceRun() error : " + exception.getMessage());
    		exception.printStackTrace();
    	}
    	
    	LogUtil.d(TAG, "[DEV][ActivityTshareMain] isProviderConsumerServiceRun() isServiceRunning = " + isServiceRunning);
    	
    	return isServiceRunning;
    }

    /**
     * Applies a confirmed change and its side effects. stat is the new status, updateCfork marks a
     * mode switch from requestCforkV2, and cforkOnOff is the requested mode. It stores status,
     * flag and times, restarts the cool-down from the stopwatch, schedules a redraw and toast 4000
     * ms later, broadcasts the change through SyncManager and restarts the logout countdown.
     */
    private void setCallFwStatus(final TshareJoinStatus stat, final boolean updateCfork, final boolean cforkOnOff)
    {
        LogUtil.d(TAG, "[DEV][ActivityTshareMain][setCallFW] tshareStat = " + tshareStat + "(" + tshareStat.ordinal() + ")");

        // The flag is overwritten for every caller; sendCallForwardRequest passes false.
        isCfork = cforkOnOff;

        if (updateCfork)
        {
            // Switching into call fork sets the status at once. Switching to normal leaves
            // tshareStat as it was and instead asks for a reload and a toast, so the real
            // direction comes from the next requestCallFwState response.
            if (isCfork)
            {
                tshareStat = stat;
            }
            else
            {
                isCallConfigReload = true;
                isEnableCallFwStateToast = true;
            }
        }
        else
        {
            tshareStat = stat;
        }

        // These values are stored right away, about four seconds before invalidate runs.
        TshareSettings.setIsCfork(getApplicationContext(), isCfork);
        TshareSettings.setTshareJoinStatus(getApplicationContext(), tshareStat);
        TshareSettings.setCheckTimeTshare(getApplicationContext(), System.currentTimeMillis());
        TshareSettings.setToggleTimeTshare(getApplicationContext(), System.currentTimeMillis());

        // Elapsed time since startSettingWait; getJobDuration also restarts the cool-down from it.
        // Example: a change that took 2500 ms leaves 27500 ms, which isSettingEnabled reports as
        // 27 seconds.
        final long savejobduration = getJobDuration();
        // Execution time read back by isSettingWaitOver.
        TshareSettings.setCallfwExeTime(getApplicationContext(), System.currentTimeMillis());
        // invalidate and its toast run 4000 ms later on the main looper. The toast fields
        // are read at that time, not now.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            public void run()
            {
                // Runs on the main looper, so runOnUiThread executes the toast right after the
                // redraw.
                invalidate();
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Toast choice at that later time: a switch into call fork shows the
                            // dual text, a switch to normal shows none here because
                            // requestCallFwState shows it, and a handheld or wearable toggle names
                            // the side from tshareStat.
                            if (updateCfork)
                            {
                                if (isCfork)
                                {
                                    Util.toastShort(getApplicationContext(), getString(R.string.toast_msg_callfw_dual));
                                }
                            }
                            else
                            {
                                Util.toastShort(getApplicationContext(), (tshareStat == TshareJoinStatus.JOIN_TSHARE_ON) ? getString(R.string.toast_msg_callfw_hh) : getString(R.string.toast_msg_callfw_w));
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, 4000L);

        // Repeats the reload and toast flags and keeps the measured duration in save_job_duration,
        // which requestCallFwState uses for the update broadcast that this method does not send in
        // this case.
        if (updateCfork && !isCfork)
        {
            isCallConfigReload = true;
            isEnableCallFwStateToast = true;
            save_job_duration = savejobduration;
        }

        // Broadcasts: a switch into call fork sends a call-fork update with the stored call-fork
        // check time; a handheld or wearable toggle sends a tshare update with the check time
        // stored above; a switch to normal sends nothing here.
        if (updateCfork)
        {
            if (isCfork)
                syncManager.broadcast_CForkUpdate(TshareSettings.getCheckTimeCFork(getApplicationContext()), savejobduration, (tshareStat == TshareJoinStatus.JOIN_TSHARE_ON), isCfork);
        }
        else
        {
            if (!isCfork && (tshareStat == TshareJoinStatus.JOIN_TSHARE_ON || tshareStat == TshareJoinStatus.JOIN_TSHARE_OFF))
                syncManager.broadcast_TshareUpdate(TshareSettings.getCheckTimeTshare(getApplicationContext()), savejobduration, (tshareStat == TshareJoinStatus.JOIN_TSHARE_ON), isCfork);
        }

        // A confirmed change restarts the two-minute logout countdown.
        refreshCallFwState();
    }

    /**
     * Stops the cool-down and sets the counter to 0, so isSettingEnabled allows changes again at
     * once. SettingWaitTimerTask also calls it on the Timer thread; cancelling a Timer from inside
     * its own task lets the current run finish and schedules no more runs.
     */
    private void cancelSettingEnableWait()
    {
        LogUtil.d(TAG, "[DEV][ActivityTshareMain][cancelSettingEnableWait] ");
        if (settingWaitTimer != null)
        {
            settingWaitTimer.cancel();
            settingWaitTimer = null;
        }

        if (settingWaitTimerTask != null)
        {
            settingWaitTimerTask.cancel();
            settingWaitTimerTask = null;
        }

        settingWaitMilliSecond.set(0);
    }

    /**
     * Resets Bluetooth to reconnect the watch. isAuto suppresses the failure toasts and the dialog
     * closing, while success toasts show in both cases. With bonded devices and the adapter on, it
     * disables the adapter, waits 2000 ms, then 3000 ms more if still on or 100 ms if off, enables
     * it and checks after 1000 ms; a failed check enables again and rechecks after 2000 ms.
     * Example: a prompt disable reaches the first check after 2000 + 100 + 1000 = 3100 ms.
     */
    private void WatchLinkedConnection(final Context context, final boolean isAuto){
        // Counted before any check, so an attempt that stops early for a missing adapter or
        // permission still counts toward the limit of two.
        WatchLinkedConnectionCount++;
        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 워치 연결 시작 isAuto: " + isAuto + ", 연결 체크 "+WatchLinkedConnectionCount+"번째");
        try {
            BluetoothManager bm = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            // Without an adapter the attempt ends with a log line and no message.
            final BluetoothAdapter bluetoothAdapter = bm.getAdapter();
            if (bluetoothAdapter == null) {
                LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 블루투스를 사용할 수 없습니다 ");
                return;
            }
            // Without BLUETOOTH_CONNECT the missing permissions from
            // TSUtil.checkRequiredPermission are requested and the attempt stops; with an empty or
            // null list it carries on.
            int intPermission = ActivityCompat.checkSelfPermission(TshareMainActivity.this, Manifest.permission.BLUETOOTH_CONNECT);
            if (intPermission != PackageManager.PERMISSION_GRANTED) {
                LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 블루투스 권한 없음 ");
                List<String> list = TSUtil.checkRequiredPermission(context);
                if (list != null) {
                    LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 요청권한 " + list.size() + "개");
                    if (list.size() > 0) {
                        requestPermissions(list);
                        return;
                    }
                }
            }
            // conCnt counts non-null bonded devices, whether or not they are connected right now;
            // names and addresses are only logged.
            int conCnt = 0;
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            if (pairedDevices != null) {
                for (BluetoothDevice device : pairedDevices) {
                    if(device != null){
                        String deviceName = device.getName();
                        String deviceHardwareAddress = device.getAddress(); // MAC address
                        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() Device name: " + deviceName + " Device address: " + deviceHardwareAddress);
                        int deviceBondState= device.getBondState();
                        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() Device BondState: " + deviceBondState);
                        int deviceType= device.getType();
                        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() Device Type: " + deviceType);
                        conCnt++;
                    }
                }
            }

            LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 블루투스 연결기기 : " + conCnt + "개");
            // No bonded device: a manual attempt closes the watch dialog, shows the failure toast
            // and may re-arm the popup; an automatic one just returns.
            if(conCnt < 1){
                LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 블루투스 연결기기 없음");
                //연결기기가 없는 경우 종료
                if (!isAuto) {
                    TSDialogFragment.close(getSupportFragmentManager(), "dialog_watch_auth_info");
                    Util.newToastShort(context, context.getString(R.string.toast_BT_RECONNET_FAIL));
                    recheckWatchLinkedConnection();
                }
                return;
            }else{
                //연결기기가 하나이상 있는 경우 연결하기위해 블루투스 끄고 확인
                if (bluetoothAdapter.isEnabled()) {
                    // Permission is checked again before the adapter is disabled.
                    int intPermission2 = ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
                    if (intPermission2 != PackageManager.PERMISSION_GRANTED) {
                        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 퍼미션 없음 #1 ");
                        List<String> list = TSUtil.checkRequiredPermission(context);
                        if (list != null) {
                            if (list.size() > 0) {
                                requestPermissions(list);
                                return;
                            }
                        }
                    }

                    LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() @@@@@@@@@@@@@@@@@@@@@@@@");
                    LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 불루투스 OFF 시작");
                    bluetoothAdapter.disable();
                    LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 불루투스 연결 하기 대기 2초");
                    LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() @@@@@@@@@@@@@@@@@@@@@@@@");

                    if (!isAuto) {
                        Util.newToastShort(context, context.getString(R.string.toast_BT_RECONNET));
                    }

                    // Handlers post to the main looper; the nested delays form the off-then-on
                    // sequence without blocking the UI thread.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            long delay;
                            // Still on after 2000 ms: wait 3000 ms more before enabling; already
                            // off: 100 ms.
                            if (bluetoothAdapter.isEnabled()) {
                                LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 이전에 블루투스 OFF 했는데 지금도 ON 상태이면 3초 더 대기");
                                TSUtil.checkRequiredPermission(context);
                                delay = 3000;
                            } else {
                                LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 블루투스 OFF 상태");
                                delay = 100;
                            }

                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    int intPermission2 = ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
                                    if (intPermission2 != PackageManager.PERMISSION_GRANTED) {
                                        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 퍼미션 없음 #2");
                                        List<String> list = TSUtil.checkRequiredPermission(context);
                                        if (list != null) {
                                            if (list.size() > 0) {
                                                requestPermissions(list);
                                                return;
                                            }
                                        }
                                    }

                                    try {
                                        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() @@@@@@@@@@@@@@@@@@@@@@@@");
                                        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 불루투스 ON 시작");
                                        // Enabling starts here; the result is checked 1000 ms
                                        // later.
                                        bluetoothAdapter.enable();
                                        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 불루투스 ON 대기 2초");
                                        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() @@@@@@@@@@@@@@@@@@@@@@@@");

                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (bluetoothAdapter.isEnabled()) {
                                                    LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 불루투스 ON 완료");

                                                    long onPeerConnectedTime = TshareSettings.getOnPeerConnectedTime(context);
                                                    // True when the peer connected within the last 10
                                                    // seconds; for example a connection 4000 ms ago
                                                    // gives true. The value is only logged.
                                                    boolean peerCheck = (onPeerConnectedTime > System.currentTimeMillis() - (10 * 1000)) ?  true : false;
                                                    LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() " + "창닫기 : " + isAuto);
                                                    LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() " + "연동확인 : " + peerCheck);
                                                    Util.newToastShort(context, context.getString(R.string.toast_BT_RECONNET_SUCCESS));
                                                    LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... " + context.getString(R.string.toast_BT_RECONNET_SUCCESS));
                                                    if (!isAuto) {
                                                        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() " + "창닫기 호출 ");
                                                        TSDialogFragment.close(getSupportFragmentManager(), "dialog_watch_auth_info");
                                                    }
                                                } else {
                                                    LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... BT ON 했는데 ... BT OFF 상태");
                                                    // Still off after enabling: enable again if the
                                                    // permission allows, then check once more after 2000
                                                    // ms.
                                                    int intPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT);

                                                    if (intPermission != PackageManager.PERMISSION_GRANTED) {
                                                        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... BT ON 권한 없음 ");
                                                    } else {
                                                        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 다시 BT ON 실행");
                                                        bluetoothAdapter.enable();
                                                    }

                                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (bluetoothAdapter.isEnabled()) {
                                                                LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 불루투스 ON 완료");
                                                                Util.newToastShort(context, context.getString(R.string.toast_BT_RECONNET_SUCCESS));
                                                                LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... " + context.getString(R.string.toast_BT_RECONNET_SUCCESS));
                                                                if (!isAuto) {
                                                                    TSDialogFragment.close(getSupportFragmentManager(), "dialog_watch_auth_info");
                                                                }
                                                            } else {
                                                                // A manual attempt shows the failure, may re-arm the
                                                                // popup and tries one more enable when the
                                                                // permission allows; an automatic one only logs.
                                                                if (!isAuto) {
                                                                    Util.newToastShort(context, context.getString(R.string.toast_BT_RECONNET_FAIL));
                                                                    recheckWatchLinkedConnection();

                                                                    int intPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT);

                                                                    if (intPermission != PackageManager.PERMISSION_GRANTED) {
                                                                        return;
                                                                    }

                                                                    bluetoothAdapter.enable();
                                                                }
                                                                LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... " + context.getString(R.string.toast_BT_RECONNET_FAIL));
                                                            }
                                                        }
                                                    }, 2000);

                                                }
                                            }
                                        }, 1000);

                                    } catch (Exception e) {
                                        // An error during the sequence fails the attempt; a manual
                                        // attempt also closes the dialog and may re-arm the popup.
                                        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... BT 재연결 중 오류 e3 : " + e.getMessage());
                                        if (!isAuto) {
                                            Util.newToastShort(context, context.getString(R.string.toast_BT_RECONNET_FAIL));
                                        }
                                        if (!isAuto) {
                                            //자동 버튼이 아닌 경우만 창닫기
                                            TSDialogFragment.close(getSupportFragmentManager(), "dialog_watch_auth_info");
                                            recheckWatchLinkedConnection();
                                        }
                                    }
                                }
                            }, delay);
                        }
                    },  2000);
                }else{
                    //블루투스 OFF 상태의 경우 3초 후 ON 여부 확인
                    LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 불루투스 OFF 상태 -> 불루투스 ON");
                    // Adapter already off: this branch waits 3000 ms and reports success or
                    // failure from the adapter state at that time.
                    try{
                        bluetoothAdapter.isEnabled();

                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (bluetoothAdapter.isEnabled()) {
                                    LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 불루투스 ON 완료");
                                    Util.newToastShort(context, context.getString(R.string.toast_BT_RECONNET_SUCCESS));
                                    LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... " + context.getString(R.string.toast_BT_RECONNET_SUCCESS));
                                    if (!isAuto) {
                                        TSDialogFragment.close(getSupportFragmentManager(), "dialog_watch_auth_info");
                                    }
                                } else {
                                    if (!isAuto) { //자동 버튼이 아닌 경우만 토스트 메시지를 띄움
                                        Util.newToastShort(context, context.getString(R.string.toast_BT_RECONNET_FAIL));
                                        recheckWatchLinkedConnection();
                                    }
                                    LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... " + context.getString(R.string.toast_BT_RECONNET_FAIL));
                                }
                            }
                        },3000);
                    } catch (Exception e){
                        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... BT 재연결 중 오류 e3 : " + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            // Other errors are logged; a manual attempt also shows the failure toast and may
            // re-arm the popup.
            LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... BT 재연결 중 오류 : " + e.getMessage());
            if (!isAuto) {
                Util.toastShort(context, context.getString(R.string.toast_BT_RECONNET_FAIL));
                recheckWatchLinkedConnection();
            }

        }
    }

    /**
     * Restarts the logout countdown at 120 seconds. resetLogoutTimer and the start step both go
     * through runOnUiThread: on the UI thread both run inline in order, and from another thread
     * both are queued in order, so the old timer is cancelled before the new one starts.
     */
    private void refreshCallFwState() {
        resetLogoutTimer();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logoutTimerSecond = new AtomicInteger(LOGIN_EXPIRE);
                logoutTimer = new Timer();
                logoutTimerTask = new LogoutTimerTask();
                logoutTimer.scheduleAtFixedRate(logoutTimerTask, 1000, 1000);
                // A new handler each time; its first message, 120, shows "02:00" at once, before
                // the first tick one second later.
                logoutTimerHandler = new GaltanorHandler(TshareMainActivity.this);
                logoutTimerHandler.sendEmptyMessage(LOGIN_EXPIRE);
                if (tv_timer == null) {
                    tv_timer = (TextView) findViewById(R.id.tv_timer);
                }
                tv_timer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 콜포킹 및 연동, 레터링 UI 생성
     */
    final void invalidate() {
        // This local shadows the isCfork field: the redraw goes by the flag stored in
        // TshareSettings, so a change to the field has no effect here until it is stored.
        boolean isCfork = TshareSettings.getIsCfork(getApplicationContext());
        isCforkSupport = TshareSettings.getCforkAvailability(getApplicationContext());
        // Read only for logging.
        boolean isWatchCforkSupportVersion = TshareSettings.getIsWatchCforkSupportVersion(getApplicationContext());

        LogUtil.d(TAG, "[QXZ][ActivityTshareMain] invalidate() #1 CALLFW check ::: tshareStat=" + tshareStat + ", HH_mdn=" + HH_mdn + ", W_mdn=" + W_mdn + ", isCfork = " + isCfork);
        LogUtil.d(TAG, "[QXZ][ActivityTshareMain][invalidate] 저장된 동시착신가능여부 : " + isCforkSupport);
        LogUtil.d(TAG, "[QXZ][ActivityTshareMain][invalidate] 자단말 동시착신 지원버전 여부 : " + isWatchCforkSupportVersion);

        // Reload when the status or either number is unknown, or a reload was requested. Trace on
        // first start: HH_mdn is null, so a query is sent and this call returns; the query's
        // success callback calls invalidate again with both numbers set.
        if (tshareStat == TshareJoinStatus.UNKNOWN
                || HH_mdn == null
                || W_mdn == null
                || isCallConfigReload == true
                ) {
            // Cleared before the query so the callback's invalidate can proceed, unless that
            // callback raises it again.
            isCallConfigReload = false;

            // Priority: the one-time isCallConfigFirst query, then callCForkV2 when call fork is
            // supported and stored as on, otherwise the normal state query.
            if (isCallConfigFirst) {
                isCallConfigFirst = false;
                callCForkV2(true);
            } else if(isCforkSupport && isCfork) {
                LogUtil.d(TAG, "[QXZ][ActivityTshareMain] invalidate() #1 call_IFS_TS_COMMON_R_CFORK_V2_REQ Call");
                callCForkV2(true);
            } else {
                LogUtil.d(TAG, "[QXZ][ActivityTshareMain] invalidate() #1 call_IFS_TS_CSMS_R_CALLFW_REQ Call");
                requestCallFwState(false);
            }

            return;
        }
        // Read from the current intent, which requestLettering replaces through setIntent.
        final String lettering = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_LETTERING");
        // The lettering status and the lettering extra must both be present before anything is
        // drawn; requestLettering is called with the wearable MDN and this call returns early.
        if (letteringStat == TshareJoinStatus.UNKNOWN || lettering == null) {
            requestLettering(W_mdn);
            return;
        }

        // The queries above are issued even in the background; only the drawing is skipped when
        // the activity is finishing, destroyed, changing configuration or not in the foreground.
        if (isFinishing() || isDestroyed() || isChangingConfigurations() || isForground == false) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "[QXZ][ActivityTshareMain] p_type =" + TshareSettings.getSyncType(getApplicationContext(), "0"));
                // Turning progress off here ends the spinner started by a query or a change
                // request.
                setProgressVisible(false);


                // Call-fork statuses: both side icons are shown enabled and neither side button is
                // clickable.
                if (tshareStat == TshareJoinStatus.JOIN_CFORK || tshareStat == TshareJoinStatus.JOIN_CFORK_ON || tshareStat == TshareJoinStatus.JOIN_CFORK_OFF) {
                    LogUtil.d(TAG, "[QXZ][ActivityTshareMain][setOnClickListener] UI 동시착신 상태 설정");
                    ((TextView) findViewById(R.id.tv_service_state)).setText(getString(R.string.label_callfw_dual));
                    ((TextView) findViewById(R.id.tv_service_state_info)).setText(" ");
                    ((TextView) findViewById(R.id.tv_callfw_stat_info)).setText(getString(R.string.label_callfw_state_dual));
                    ((ImageView) findViewById(R.id.btn_toggle_handheld)).setImageResource(R.drawable.btn_tshare_hh_enable);
                    ((ImageView) findViewById(R.id.btn_toggle_wearable)).setImageResource(R.drawable.btn_tshare_w_enable);

                    findViewById(R.id.btn_toggle_wearable).setClickable(false);
                    findViewById(R.id.btn_toggle_handheld).setClickable(false);
                } else {
                    ((TextView) findViewById(R.id.tv_service_state)).setText(getString(R.string.label_callfw_normal));
                    ((TextView) findViewById(R.id.tv_service_state_info)).setText(getString(R.string.label_tshare_1));

                    // Handheld receiving: only the wearable button is clickable. The listener
                    // checks tshareStat again at click time, because the status can change after
                    // this drawing.
                    if (tshareStat == TshareJoinStatus.JOIN_TSHARE_ON) {
                        LogUtil.d(TAG, "[QXZ][ActivityTshareMain][setOnClickListener] UI 핸드폰 착신상태 설정");
                        ((TextView) findViewById(R.id.tv_callfw_stat_info)).setText(getString(R.string.label_callfw_state_h));
                        ((ImageView) findViewById(R.id.btn_toggle_handheld)).setImageResource(R.drawable.btn_tshare_hh_enable);
                        ((ImageView) findViewById(R.id.btn_toggle_wearable)).setImageResource(R.drawable.btn_tshare_w_disable);

                        findViewById(R.id.btn_toggle_wearable).setClickable(true);
                        findViewById(R.id.btn_toggle_handheld).setClickable(false);

                        findViewById(R.id.btn_toggle_wearable).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (tshareStat == TshareJoinStatus.JOIN_TSHARE_ON) {
                                    LogUtil.d(TAG, "[QXZ][ActivityTshareMain][setOnClickListener] 핸드폰 착신상태에서 워치로 착신전환");
                                    // For sync types "2", "3" and "6" the watch must be logged in
                                    // first. When Util.hasM() is true the stored gear login state
                                    // is used; otherwise a non-zero Settings.System value
                                    // tshare_login_state counts as logged in, with 0 as default
                                    // and a read error leaving it false.
                                    String p_type = TshareSettings.getSyncType(getApplicationContext(), "0");

                                    if ("2".equals(p_type) || "3".equals(p_type) || "6".equals(p_type)) {
                                        boolean gearLoggedIn = false;

                                        if (Util.hasM()) {
                                            gearLoggedIn = TshareSettings.getGearLoginState(getApplicationContext());
                                        } else {
                                            try {
                                                int logState = Settings.System.getInt(getContentResolver(), "tshare_login_state", 0);
                                                if (logState != 0) {
                                                    gearLoggedIn = true;
                                                }
                                            } catch (Exception Ex) {
                                                LogUtil.d(TAG, "[QXZ][ActivityTshareMain][setOnClickListener] error : " + Ex.getMessage());
                                                Ex.printStackTrace();
                                            }
                                        }

                                        LogUtil.d(TAG, "[QXZ][ActivityTshareMain][setOnClickListener] p_type =" + p_type);
                                        LogUtil.d(TAG, "[QXZ][ActivityTshareMain][setOnClickListener] gearLoggedIn =" + gearLoggedIn);

                                        // Not logged in: show the notice and send nothing.
                                        if (gearLoggedIn == false) {
                                            TSDialogFragment.showDialog(TshareMainActivity.this, getSupportFragmentManager(),
                                                    "dialog_wear_logoff_notice",
                                                    getString(R.string.dialog_title_info),
                                                    false,
                                                    "워치 Tshare의 인증이 필요합니다.\n기어 Tshare를 열어서 인증을 진행하세요.",
                                                    getString(R.string.dialog_btn_confirm),
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            TSDialogFragment.close(getSupportFragmentManager(), "dialog_wear_logoff_notice");
                                                        }
                                                    }, null, null, true);
                                            return;
                                        }
                                    }

                                    // Moves forwarding to the wearable.
                                    if (tshareStat == TshareJoinStatus.JOIN_TSHARE_ON) {
                                        sendCallForwardRequest(TshareJoinStatus.JOIN_TSHARE_OFF);
                                    }
                                } else {
                                    LogUtil.d(TAG, "[QXZ][ActivityTshareMain][setOnClickListener] 이미 워치 착신상태 또는 동시착신 상태로 Skip 함");
                                }
                            }
                        });
                    } else {
                        // A status that is neither a call-fork status nor JOIN_TSHARE_ON is drawn
                        // as wearable receiving, with only the handheld button clickable.
                        LogUtil.d(TAG, "[QXZ][ActivityTshareMain][setOnClickListener] UI 워치 착신상태 설정");
                        ((TextView) findViewById(R.id.tv_callfw_stat_info)).setText(getString(R.string.label_callfw_state_w));
                        ((ImageView) findViewById(R.id.btn_toggle_handheld)).setImageResource(R.drawable.btn_tshare_hh_disable);
                        ((ImageView) findViewById(R.id.btn_toggle_wearable)).setImageResource(R.drawable.btn_tshare_w_enable);

                        findViewById(R.id.btn_toggle_wearable).setClickable(false);
                        findViewById(R.id.btn_toggle_handheld).setClickable(true);

                        findViewById(R.id.btn_toggle_handheld).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A move to the handheld is sent only from JOIN_TSHARE_OFF.
                                if (tshareStat == TshareJoinStatus.JOIN_TSHARE_OFF) {
                                    LogUtil.d(TAG, "[QXZ][ActivityTshareMain][setOnClickListener] 워치 착신상태에서 핸드폰으로 착신전환");
                                    sendCallForwardRequest(TshareJoinStatus.JOIN_TSHARE_ON);
                                } else {
                                    LogUtil.d(TAG, "[QXZ][ActivityTshareMain][setOnClickListener] 이미 핸드폰 착신상태 또는 동시착신 상태로 Skip 함");
                                }
                            }
                        });
                    }
                }

                // Both side buttons are made visible after every branch above.
                findViewById(R.id.btn_toggle_wearable).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_toggle_handheld).setVisibility(View.VISIBLE);

                // Mode radios: only the button for the other mode gets a listener. A listener set
                // by an earlier drawing can stay on the other button, and the status check inside
                // each listener makes such a click do nothing. The plain JOIN_CFORK status matches
                // neither branch and leaves the radio icons as they were.
                if (isCforkSupport) {
                    findViewById(R.id.callfw_mode_layout).setVisibility(View.VISIBLE);

                    if (tshareStat == TshareJoinStatus.JOIN_CFORK_ON || tshareStat == TshareJoinStatus.JOIN_CFORK_OFF) {
                        ((ImageButton) findViewById(R.id.btn_toggle_dual_callfw)).setImageResource(R.drawable.btn_mo_radial_on);
                        ((ImageButton) findViewById(R.id.btn_toggle_normal_callfw)).setImageResource(R.drawable.btn_mo_radial_off);

                        findViewById(R.id.btn_toggle_normal_callfw).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (tshareStat == TshareJoinStatus.JOIN_CFORK_ON || tshareStat == TshareJoinStatus.JOIN_CFORK_OFF) {
                                    LogUtil.d(TAG, "[QXZ][ActivityTshareMain][setOnClickListener] 동시착신 모드에서 착신전환 모드 전환");
                                    confirmCallfork(false);
                                } else {
                                    LogUtil.d(TAG, "[QXZ][ActivityTshareMain][setOnClickListener] 이미 착신전환 모드 상태로 Skip 함");
                                }
                            }
                        });
                    } else if (tshareStat == TshareJoinStatus.JOIN_TSHARE_ON || tshareStat == TshareJoinStatus.JOIN_TSHARE_OFF) {
                        ((ImageButton) findViewById(R.id.btn_toggle_dual_callfw)).setImageResource(R.drawable.btn_mo_radial_off);
                        ((ImageButton) findViewById(R.id.btn_toggle_normal_callfw)).setImageResource(R.drawable.btn_mo_radial_on);

                        findViewById(R.id.btn_toggle_dual_callfw).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (tshareStat == TshareJoinStatus.JOIN_TSHARE_ON || tshareStat == TshareJoinStatus.JOIN_TSHARE_OFF) {
                                    LogUtil.d(TAG, "[QXZ][ActivityTshareMain][setOnClickListener] 착신전환 모드에서 동시착신 모드 전환");
                                    confirmCallfork(true);
                                } else {
                                    LogUtil.d(TAG, "[QXZ][ActivityTshareMain][setOnClickListener] 이미 동시착신 모드 상태로 Skip 함");
                                }
                            }
                        });
                    }
                } else {
                    findViewById(R.id.callfw_mode_layout).setVisibility(View.GONE);
                }

                // [start] 워치노티 업데이트
                if (tshareStat == TshareJoinStatus.JOIN_TSHARE_ON) {
                    // Watch notification: JOIN_TSHARE_ON sends (true, false), JOIN_TSHARE_OFF
                    // (false, false) and JOIN_CFORK_ON (false, true); other statuses leave it as
                    // it was.
                    TSNotificationManager.notifyToggle(getApplicationContext(), true, false);
                } else if (tshareStat == TshareJoinStatus.JOIN_TSHARE_OFF) {
                    TSNotificationManager.notifyToggle(getApplicationContext(), false, false);
                } else if (tshareStat == TshareJoinStatus.JOIN_CFORK_ON) {
                    TSNotificationManager.notifyToggle(getApplicationContext(), false, true);
                }
                // [end] 워치노티 업데이트

                // [start] 레터링 구독 시 레터링 표시, 구독 전 '레터링 신청' 표시
                if (letteringStat == TshareJoinStatus.JOIN_TSHARE) {
                    // An empty lettering extra falls back to the no-selection title.
                    String tmplettering = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_LETTERING");
                    if (TextUtils.isEmpty(tmplettering)) {
                        tmplettering = getString(R.string.title_lettering_noselect);
                    }
                    ((TextView) findViewById(R.id.tv_lettering)).setText(tmplettering);
                    findViewById(R.id.tv_lettering).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_lettering_btn).setClickable(true);
                } else if (letteringStat == TshareJoinStatus.NOT_JOIN) {
                    ((TextView) findViewById(R.id.tv_lettering)).setText(R.string.alert_need_subscribe);
                }
                // [end] 레터링 구독 시 레터링 표시, 구독 전 '레터링 신청' 표시
                findViewById(R.id.layount_lettering_content).setVisibility(View.VISIBLE);
                // Makes the lettering text visible and its button clickable whatever letteringStat
                // is, NOT_JOIN included, where the text asks to subscribe.
                updateLetteringState(false);

                LogUtil.d(TAG, "[QXZ][ActivityTshareMain] invalidate() ... IsTizen = "                  + TshareSettings.getIsTizen(getApplicationContext()));
                LogUtil.d(TAG, "[QXZ][ActivityTshareMain] invalidate() ... TizenInitialAuth = "         + TshareSettings.getTizenInitialAuth(getApplicationContext()));
                LogUtil.d(TAG, "[QXZ][ActivityTshareMain] invalidate() ... GearLoginState = "           + TshareSettings.getGearLoginState(getApplicationContext()));
                LogUtil.d(TAG, "[QXZ][ActivityTshareMain] invalidate() ... IsWatchCforkSupportVersion = "           + TshareSettings.getIsWatchCforkSupportVersion(getApplicationContext()));

                // The watch link check and the Bluetooth state refresh run last, on the UI thread,
                // since both may show dialogs or touch views.
                checkWatchLinkedConnection2();
                refreshConnectionState(getApplicationContext());
            }
        });
    }

    /**
     * Shows or hides the progress overlay; invalidate hides it once drawing begins.
     */
    private void setProgressVisible(boolean b) {
        findViewById(R.id.v_progress).setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * isLoading true hides the lettering text while keeping its space and blocks the lettering
     * button.
     */
    private void updateLetteringState(boolean isLoading) {
        findViewById(R.id.tv_lettering).setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.layout_lettering_btn).setClickable(!isLoading);
    }

    /**
     * Maps the adapter state to a number for BtStateUpdater: no adapter gives 0, adapter off 2,
     * getTshareSASocketState above 0 gives 6, otherwise 4. BtStateUpdater.run is called directly,
     * so it executes on the current thread.
     */
    private void refreshConnectionState(Context context) {
        if (isTestScriptClosed) return;
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        int state;
        if (adapter == null) state = 0;
        else if (!adapter.isEnabled()) state = 2;
        else if (TshareSettings.getTshareSASocketState(context) > 0) state = 6;
        else state = 4;
        new BtStateUpdater((TshareMainSyncCallback) syncManagerCallback, state).run();
    }

    /**
     * Starts the stopwatch that getJobDuration() stops in setCallFwStatus; the cool-down countdown
     * itself starts only when a change is confirmed.
     */
    final void startSettingWait() {
        LogUtil.d(TAG, "[DEV][ActivityTshareMain][settingEnableWaitStart] ");
        Util.stopWatchStart();
    }

    /**
     * Confirms a mode switch before requestCforkV2. Turning call fork off, or a watch flagged as
     * supporting call fork, goes straight to the request. Otherwise sync types 0, 4, 5 and 9 get a
     * notice and no request; other types request directly when the update popup is skipped, or
     * after Yes in a confirmation dialog.
     */
    private void confirmCallfork(boolean reqCallfork) {
        
        if(!isSettingEnabled()) {
            return;
        }

        if(!TshareSettings.getIsWatchCforkSupportVersion(getApplicationContext()) && reqCallfork ) {
            // The stored sync type, default "0", is parsed as an integer here, while other code
            // compares it as a string.
            int syncType = Integer.valueOf(TshareSettings.getSyncType(getApplicationContext(), "0"));
            boolean i5LiteUser = syncType == 0 || syncType == 4 || syncType == 5 || syncType == 9;

            if(i5LiteUser) {
                TSDialogFragment.showDialog(this, getSupportFragmentManager(), "dialog_cfork_confirm", getString(R.string.dialog_title_info), false, getString(R.string.alert_app_update_watch_aos), getString(R.string.dialog_btn_confirm), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TSDialogFragment.close(getSupportFragmentManager(), "dialog_cfork_confirm");
                    }
                }, null, null, false);
            } else {
                if(TshareSettings.getUpdatePopupSkip(getApplicationContext())) {
                    requestCforkV2(reqCallfork);
                } else {
                    final String call_setting = reqCallfork ? getString(R.string.alert_confirm_mode_cfork) : getString(R.string.alert_confirm_mode_callfw);
                    // Html.fromHtml with a mode flag exists from Android N on; older versions use
                    // the one-argument form.
                    TSDialogFragment.showDialog(this, getSupportFragmentManager(), "dialog_cfork_confirm_tizen", getString(R.string.dialog_title_info), false, Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Html.fromHtml(call_setting) : Html.fromHtml(call_setting, Html.FROM_HTML_MODE_LEGACY), getString(R.string.dialog_btn_yes), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TSDialogFragment.close(getSupportFragmentManager(), "dialog_cfork_confirm_tizen");
                            requestCforkV2(reqCallfork);
                        }
                    }, getString(R.string.dialog_btn_no), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TSDialogFragment.close(getSupportFragmentManager(), "dialog_cfork_confirm_tizen");
                        }
                    }, false);
                }
            }
        } else {            
            requestCforkV2(reqCallfork);
        }
    }
    
    /**
     * Cancels the logout timer and task on the UI thread and hides the countdown text; the view is
     * looked up lazily because this can run before refreshCallFwState has found it.
     */
    private void resetLogoutTimer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(logoutTimer != null) {
                    logoutTimer.cancel();
                    logoutTimer = null;
                }
                
                if(logoutTimerTask != null) {
                    logoutTimerTask.cancel();
                    logoutTimerTask = null;
                }
                
                if(tv_timer == null) {
                    tv_timer = (TextView)findViewById(R.id.tv_timer);
                }
                
                tv_timer.setVisibility(View.INVISIBLE);
            }
        });
    }
    
    /**
     * Whole seconds left, truncated: 27500 ms gives 27 and a toast naming 27 seconds, while 999 ms
     * gives 0 and allows the change without a toast.
     */
    private boolean isSettingEnabled() {
        int _settingWaitSecond = (int) (settingWaitMilliSecond.get()/1000);
        LogUtil.d(TAG,"[DEV][ActivityTshareMain][settingEnable] _settingWaitSecond = " + _settingWaitSecond + ")");
        if(_settingWaitSecond > 0) {
            Util.toastLong(getApplicationContext(), getString(R.string.toast_setting_enable_wait,_settingWaitSecond));
        }
        
        return _settingWaitSecond <= 0;
    }

    /**
     * Shows the watch reconnect popup once per arming. It returns early when already checked,
     * below Android S, when getIsTizen is false, when getIsWos is true, or when the socket state
     * is above 0; otherwise it marks the check done. Above S it shows an info popup at most once
     * per local calendar day; on S itself the popup offers the Bluetooth reset through
     * WatchLinkedConnection.
     */
    private void checkWatchLinkedConnection2() {
        // 워치 동기화 연결체크 이미 했으면 no-action.
        if (isWatchLinkedConnectionCheck) {
            LogUtil.d(TAG,"[DEV][ActivityTshareMain] checkWatchLinkedConnection() -------------------------------------------");
            LogUtil.d(TAG, "[DEV][ActivityTshareMain] checkWatchLinkedConnection() ... 워치 동기화 연결체크 이미했음 ");
            LogUtil.d(TAG,"[DEV][ActivityTshareMain] checkWatchLinkedConnection() -------------------------------------------");
            return;
        }

        LogUtil.d(TAG, "[DEV][ActivityTshareMain] checkWatchLinkedConnection() ... 워치 동기화 연결체크 ");
        LogUtil.d(TAG, "[DEV][ActivityTshareMain] checkWatchLinkedConnection() ... (Build.VERSION) : " + Build.VERSION.SDK_INT);


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            LogUtil.d(TAG,"[DEV][ActivityTshareMain] checkWatchLinkedConnection() -------------------------------------------");
            LogUtil.d(TAG, "[DEV][ActivityTshareMain] checkWatchLinkedConnection() ... SDK ~30 이하인 경우 동기화 워치 재연결 실행 안함");
            LogUtil.d(TAG,"[DEV][ActivityTshareMain] checkWatchLinkedConnection() -------------------------------------------");
            return;
        }

        if (!TshareSettings.getIsTizen(getApplicationContext())) {
            LogUtil.d(TAG,"[DEV][ActivityTshareMain] checkWatchLinkedConnection() -------------------------------------------");
            LogUtil.d(TAG, "[DEV][ActivityTshareMain] checkWatchLinkedConnection() ... 워치 동기화 연결 안함 (타이젠 워치 아님)");
            LogUtil.d(TAG,"[DEV][ActivityTshareMain] checkWatchLinkedConnection() -------------------------------------------");
            return;
        }

        if (TshareSettings.getIsWos(getApplicationContext())) {
            LogUtil.d(TAG,"[DEV][ActivityTshareMain] checkWatchLinkedConnection() -------------------------------------------");
            LogUtil.d(TAG, "[DEV][ActivityTshareMain] checkWatchLinkedConnection() ... 워치 연결 안함 (WOS 워치)");
            LogUtil.d(TAG,"[DEV][ActivityTshareMain] checkWatchLinkedConnection() -------------------------------------------");
            return;
        }


        // These three times are read only for logging.
        long bootingTime = TshareSettings.getPhoneBootingTime(getApplicationContext());
        long onPeerConnectedTime = TshareSettings.getOnPeerConnectedTime(getApplicationContext());
        long rqsPeerConnectedTime = TshareSettings.getRqsPeerConnectedTime(getApplicationContext());
        long saSocketState = TshareSettings.getTshareSASocketState(getApplicationContext());
        LogUtil.d(TAG,"[DEV][ActivityTshareMain] checkWatchLinkedConnection() ---------------------------------------------");
        LogUtil.d(TAG,"[DEV][ActivityTshareMain] checkWatchLinkedConnection() ... bootingTime = " + bootingTime);
        LogUtil.d(TAG,"[DEV][ActivityTshareMain] checkWatchLinkedConnection() ... onPeerConnectedTime = " + onPeerConnectedTime);
        LogUtil.d(TAG,"[DEV][ActivityTshareMain] checkWatchLinkedConnection() ... rqsPeerConnectedTime = " + rqsPeerConnectedTime);

        if (saSocketState > 0) {
            LogUtil.d(TAG,"[DEV][ActivityTshareMain] checkWatchLinkedConnection() -------------------------------------------");
            LogUtil.d(TAG, "[DEV][ActivityTshareMain] checkWatchLinkedConnection() ... 삼성 액세서리 소켓 연결되어 있음");
            LogUtil.d(TAG,"[DEV][ActivityTshareMain] checkWatchLinkedConnection() -------------------------------------------");
            return;
        }


        LogUtil.d(TAG,"[DEV][ActivityTshareMain] checkWatchLinkedConnection() -------------------------------------------");
        LogUtil.d(TAG, "[DEV][ActivityTshareMain] checkWatchLinkedConnection() ... 삼성 액세서리 소켓 미연결");
        LogUtil.d(TAG,"[DEV][ActivityTshareMain] checkWatchLinkedConnection() -------------------------------------------");
        isWatchLinkedConnectionCheck = true;

        // Versions below S returned earlier, so the else branch below runs on S itself only.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
            // The popup is shown at most once per day
            String showDate = TshareSettings.getTizenSyncPopupShowDate(getApplicationContext());
            // The day key is formatted as yyyy.MM.dd in the default time zone, and the date is
            // stored before the dialog is shown.
            String currentTime = new SimpleDateFormat("yyyy.MM.dd").format(new Date(System.currentTimeMillis()));
            if (showDate != null && showDate.equals(currentTime)) {
                return;
            }
            TshareSettings.setTizenSyncPopupShowDate(getApplicationContext(), currentTime);

            TSDialogFragment.showDialog(this, getSupportFragmentManager(),
                    "dialog_watch_auth_info", getString(R.string.dialog_title_info), false,
                    getString(R.string.alert_watch_auth_info2), getString(R.string.dialog_btn_confirm),
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.d(TAG, "[DEV][ActivityTshareMain] checkWatchLinkedConnection() ... ACTION_BLUETOOTH_SETTINGS call");
                    TSDialogFragment.close(getSupportFragmentManager(), "dialog_watch_auth_info");

                }
            },null, null, false);



        } else {

            LogUtil.d(TAG,"[DEV][ActivityTshareMain] checkWatchLinkedConnection() ---------------------------------------------");


            TSDialogFragment.showDialog(this, getSupportFragmentManager(), "dialog_watch_auth_info", getString(R.string.dialog_title_info), false, getString(R.string.alert_watch_auth_info), getString(R.string.dialog_btn_bt_setting), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.d(TAG, "[DEV][ActivityTshareMain] invalidate() ... dialog_watch_auth_info call");
                    TSDialogFragment.close(getSupportFragmentManager(), "dialog_watch_auth_info");
                    // Manual attempt: reset Bluetooth, then re-arm the popup while fewer than two
                    // attempts were made.
                    WatchLinkedConnection(getApplicationContext(), false);
                    recheckWatchLinkedConnection();
                }
            },getString(R.string.cancel), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TSDialogFragment.close(getSupportFragmentManager(), "dialog_watch_auth_info");
                }
            }, false);
        }
    }

    /**
     * Builds the intent that requestLettering passes to setIntent: the join status as a
     * serializable enum, the description text and its code. The result replaces the current intent
     * entirely.
     */
    public static Intent createLetteringIntent(Context context, TshareJoinStatus joinType, String description, Integer descriptionCode) {

        Intent intent = new Intent(context, TshareMainActivity.class);
        intent.putExtra("tshare.intent.extra.ACTIVITY_ENUM_JOIN_LETTERING", joinType);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_LETTERING", description);
        intent.putExtra("tshare.intent.extra.ACTIVITY_INTEGER_LETTERING_CODE", descriptionCode);

        return intent;
    }

    /**
     * Launch intent carrying registration data and call-fork details; onCreate reads the call-fork
     * and service extras, and the success callbacks read the registration number and key.
     */
    public static Intent createRegistrationIntent(Context context, String regNum, String symKey, String called, String ssvcMgmtNum, String dsvcMgmtNum, String groupId) {
        Intent intent = new Intent(context, TshareMainActivity.class);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_REGNUM", regNum);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_SYMKEY", symKey);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_CALLFORK", called);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_SSVCMGMTNUM", ssvcMgmtNum);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_DSVCMGMTNUM", dsvcMgmtNum);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_GROUPID", groupId);

        return intent;
    }

    /**
     * Launch intent with only the registration number and key; onCreate then takes callfork, the
     * service numbers and the group id from TshareSettings.
     */
    public static Intent getIntent(Context context, String regNum, String symKey) {
        Intent intent = new Intent(context, TshareMainActivity.class);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_REGNUM", regNum);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_SYMKEY", symKey);
        return intent;
    }


    /**
     * Receives the remaining seconds in msg.what. A negative value ends the activity; otherwise it
     * formats minutes and seconds, for example 75 as "01:15" and 120 as "02:00".
     */
    @Override
    public void handleMessage(Message msg) {
        if (isFinishing()) {
            return;
        }

        if (this.logoutTimerHandler != null) {
            int seconds = msg.what;
            if (seconds < 0) {
                terminate();
            }
            else {
                int min = seconds / 60;
                seconds = seconds % 60;

                String _time = String.format("%02d:%02d", min, seconds);
                if (tv_timer != null) {
                    tv_timer.setText(_time);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back ends the activity through terminate.
     */
    @Override
    public void onBackPressed() {
        terminate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tshare_main);
        // Extras win over stored values: a missing callfork extra becomes "1" or "0" from the
        // stored call-fork flag, and missing service numbers or group id come from TshareSettings.
        String extra_callfork = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLFORK");
        String extra_ssvcmgmtnum = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_SSVCMGMTNUM");
        String extra_dsvcmgmtnum = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_DSVCMGMTNUM");
        String extra_groupid = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_GROUPID");
        if (StringUtil.isEmptyOrNullString(extra_callfork)) {
            if (TshareSettings.getIsCfork(getApplicationContext())) {
                extra_callfork = "1";
            } else {
                extra_callfork = "0";
            }
        }
        callfork = extra_callfork;
        ssvcmgmtnum = StringUtil.isEmptyOrNullString(extra_ssvcmgmtnum) ? TshareSettings.getSvcMgmtNumHH(getApplicationContext()) : extra_ssvcmgmtnum;
        dsvcmgmtnum = StringUtil.isEmptyOrNullString(extra_dsvcmgmtnum) ? TshareSettings.getSvcMgmtNumW(getApplicationContext()) : extra_dsvcmgmtnum;
        groupid = StringUtil.isEmptyOrNullString(extra_groupid) ? TshareSettings.getGroupId(getApplicationContext()) : extra_groupid;

        LogUtil.d(TAG, "[DEV][ActivityTshareMain] onCreate() : callfork="+callfork+", ssvcmgmtnum="+ssvcmgmtnum+", dsvcmgmtnum="+dsvcmgmtnum+", groupid="+groupid);

        // The three receivers are registered on the application's LocalBroadcastManager here and
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(cfwSMSReceiver, new IntentFilter("tshare.SMS_CFW_RECEIVED"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(cfwFCMReceiver, new IntentFilter("tshare.FCM_CF_RECEIVED"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(cfwLocalReceiver, new IntentFilter("tshare.GALTANOR_LOCAL_CF_RECEIVED"));

        TSNotificationManager.cancelAuthReleased(getApplicationContext());
        try{
            LogUtil.d(TAG, "[DEV][ActivityTshareMain] onCreate() #2 : width=" + Util.getScreenWidth(TshareMainActivity.this)+", height="+Util.getScreenHeight(TshareMainActivity.this));
            LogUtil.d(TAG, "[DEV][ActivityTshareMain] onCreate() #2 : width=" + Util.getScreenWidth(this)+", height="+Util.getScreenHeight(this));

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Each receiver is unregistered in its own try, so a failure for one does not skip the
        // others.
        try {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(cfwSMSReceiver);
        } catch (Exception e) {

        }

        try {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(cfwFCMReceiver);
        } catch (Exception e) {

        }

        try {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(cfwLocalReceiver);
        } catch (Exception e) {

        }

        // syncManager is assigned in onPostCheckEnvironment, hence the null check.
        if (syncManager != null)
            syncManager.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Buttons are made unclickable while paused; invalidate and onPostCheckEnvironment set
        // them clickable again when they run.
        findViewById(R.id.btn_toggle_wearable).setClickable(false);
        findViewById(R.id.btn_toggle_handheld).setClickable(false);
        findViewById(R.id.layout_lettering_btn).setClickable(false);
        findViewById(R.id.btn_menu).setClickable(false);
        // Logout and cool-down timers stop on pause; onPostCheckEnvironment restores the cool-down
        // from the stored toggle time.
        resetLogoutTimer();
        cancelSettingEnableWait();
        super.onPause();
    }

    @Override
    protected void onPostCheckEnvironment() {
        View ibTemp;
        ibTemp = findViewById(R.id.layout_lettering_btn);
        ibTemp.setClickable(true);
        // Opens lettering with the current lettering text, its code (default -1) and the wearable
        // number, and finishes this activity.
        ibTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityAndFinish(LetteringActivity.getIntent(getApplicationContext()
                        , getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_LETTERING")
                        , Integer.valueOf(getIntent().getIntExtra("tshare.intent.extra.ACTIVITY_INTEGER_LETTERING_CODE", -1))
                        , W_mdn));
            }
        });
        ibTemp = findViewById(R.id.btn_menu);
        ibTemp.setClickable(true);
        // Opens settings with the lettering status, text and code, finishing this activity.
        ibTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityAndFinish(ActivitySettings.getIntent(getApplicationContext()
                            , letteringStat
                            , getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_LETTERING")
                            , Integer.valueOf(getIntent().getIntExtra("tshare.intent.extra.ACTIVITY_INTEGER_LETTERING_CODE", -1)) ));
            }
        });

        // syncManager must be set before invalidate, whose queries call syncManager.init in their
        // callbacks.
        syncManager = SyncManager.getInstance();
        // getSerializableExtra gives null when the extra is missing; null is not UNKNOWN, so
        // invalidate then relies on the lettering string extra to decide whether to ask the
        // server.
        letteringStat = (TshareJoinStatus)getIntent().getSerializableExtra("tshare.intent.extra.ACTIVITY_ENUM_JOIN_LETTERING");
        invalidate();
        // The cool-down resumes from the last stored toggle time. Example: a toggle 10000 ms ago
        // leaves 20000 ms of wait.
        long switchTimestamp = TshareSettings.getToggleTimeTshare(getApplicationContext());
        getJobDuration(System.currentTimeMillis() - switchTimestamp);

        // invalidate runs before refreshCallFwState, so the stored state is shown before any
        // refresh.
        refreshCallFwState();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Hides the Bluetooth state views and stops refreshConnectionState from updating them.
     */
    @Override
    protected void onTestScriptClosed() {
        isTestScriptClosed = true;
        findViewById(R.id.tv_bt_state).setVisibility(View.GONE);  // HH State
        findViewById(R.id.btn_bt_on).setVisibility(View.GONE);     // HH OnOff Button
    }
}
