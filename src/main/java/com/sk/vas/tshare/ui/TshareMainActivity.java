package com.sk.vas.tshare.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;
import com.galtanor.android.skeleton.os.GaltanorHandler;
import com.galtanor.android.skeleton.os.GaltanorHandlerConnection;
import com.sk.vas.tshare.TshareBaseActivity;
import com.sk.vas.tshare.common.TshareJoinStatus;
import com.sk.vas.tshare.common.sync.fcm.FCMProfile;
import com.sk.vas.tshare.common.sync.tizennative.TNProfile;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.sync.SyncManager;
import com.sk.vas.tshare.sync.SyncManagerCallback;
import com.sk.vas.tshare.util.LogUtil;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Main T-share screen. It keeps the handheld/watch sharing and cfork state in tshareStat and
 * isCfork, updated from SMS, FCM and local broadcasts. It also runs the logout and setting-wait
 * countdowns.
 */
public class TshareMainActivity extends TshareBaseActivity implements GaltanorHandlerConnection  {

    /* views */
    private TextView tv_timer;

    private boolean hlr_cf_ctrl_mode = false;
    private boolean hlr_cf_ctrl_mode_p = false;

    private String ssvcmgmtnum;
    private String dsvcmgmtnum;
    private String groupid;
    private String hlr_volte;
    private String hlr_volte_p;

    private String callfork;

    private boolean isTestScriptClosed;

    private long save_job_duration;

    private boolean isCforkSupport = true;
    boolean isCfork = false;

    private boolean isCallConfigReload = false;
    private boolean isCallConfigFirst = false;

    private boolean isEnableCallFwStateToast = false;




    TshareJoinStatus tshareStat = TshareJoinStatus.UNKNOWN;
    private TshareJoinStatus letteringStat = TshareJoinStatus.UNKNOWN;

    /**
     * These are static, so one logout timer and task are shared by every instance of this
     * activity.
     */
    private static Timer logoutTimer;
    private static LogoutTimerTask logoutTimerTask;
    private GaltanorHandler logoutTimerHandler;
    private AtomicInteger logoutTimerSecond;

    /**
     * Milliseconds left before the setting wait is cancelled. It starts at 0.
     */
    private AtomicLong settingWaitMilliSecond = new AtomicLong(0);

    private Timer settingWaitTimer;
    private SettingWaitTimerTask settingWaitTimerTask;


    boolean reqCallfork;


    boolean serviceCheck = false;
    boolean isServiceStarted = false;


    private boolean isWatchLinkedConnectionCheck = false;
    private int WatchLinkedConnectionCount = 0;
    /**
     * This caps the watch link connection checks counted in WatchLinkedConnectionCount at 2.
     */
    private final int WatchLinkedConnectionMaxCount = 2;

    /**
     * The value is in seconds, so 2 * 60 = 120 seconds.
     */
    private final int LOGIN_EXPIRE = 2 * 60;

    private String HH_mdn;
    String W_mdn;

    private class LogoutTimerTask extends TimerTask {

        @Override
        public void run() {
            // Each tick takes one from the counter. Starting from 2, ticks yield 1, 0, -1, and
            // only the -1 tick calls terminate(). That value is still sent to the handler
            // afterwards.
            int leftHour = logoutTimerSecond.decrementAndGet();

            if (leftHour < 0) {
                terminate();
            }

            // The handler receives the remaining count as the message "what", including the final
            // negative value.
            logoutTimerHandler.sendEmptyMessage(leftHour);
        }
    }


    private class SettingWaitTimerTask extends TimerTask {
        @Override
        public void run() {
            // count the remaining wait down by one second per tick
            long milliSecond = settingWaitMilliSecond.get();
            milliSecond -= 1000;
            settingWaitMilliSecond.set(milliSecond);

            // The wait ends on the first tick that reaches zero or below. For example, 3500 ms
            // gives 2500, 1500, 500 and then -500, which cancels on the fourth tick.
            if (settingWaitMilliSecond.get() <= 0) {
                cancelSettingEnableWait();
            }

        }
    }

    /**
     * Handles call-forward SMS results by matching the charger and requester numbers against
     * HH_mdn and W_mdn.
     */
    private BroadcastReceiver cfwSMSReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String mSendCmd_sync_type = TshareSettings.getSyncType(TshareMainActivity.this.getApplicationContext(), "0");

            // Sync types "2", "3" and "6" skip the call-forward SMS entirely, so the state is not
            // changed for those modes. The default "0" is processed.
            if(!"2".equals(mSendCmd_sync_type)&&!"3".equals(mSendCmd_sync_type)&&!"6".equals(mSendCmd_sync_type)) {

                String mCharger = intent.getStringExtra("cfw_charger");
                String mRequester = intent.getStringExtra("cfw_requester");
                long mTime = intent.getLongExtra("cfw_time", 0);

                if (!TextUtils.isEmpty(mRequester) && !TextUtils.isEmpty(mCharger)) {

                    // The direction of the forward decides the state. The handheld as charger with
                    // the watch as requester means T-share on, and the reverse means off. Any
                    // other pair leaves tshareStat at its previous value.
                    if (mCharger.equals(HH_mdn) && mRequester.equals(W_mdn)) {
                        tshareStat = TshareJoinStatus.JOIN_TSHARE_ON;
                    } else if (mCharger.equals(W_mdn) && mRequester.equals(HH_mdn)) {
                        tshareStat = TshareJoinStatus.JOIN_TSHARE_OFF;
                    }

                    // This path only ever assigns the two TSHARE states, so isCfork is true here
                    // only when tshareStat was already JOIN_CFORK_ON and neither number pair
                    // matched.
                    isCfork = tshareStat==TshareJoinStatus.JOIN_CFORK_ON;
                    TshareSettings.setIsCfork(getApplicationContext(),  isCfork);

                    LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwSMSReceiver] tshareStat = " + String.valueOf(tshareStat) + "(" + tshareStat.ordinal() + ")");
                // Applied only when both numbers are present, after the state and the stored cfork
                // flag are updated.
                applyCallFwState();
                }

            }

        }
    };

    /**
     * Dispatches FCM state and update messages for T-share and cfork to syncManagerCallback.
     */
    private BroadcastReceiver cfwFCMReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String op = intent.getStringExtra(FCMProfile.JMSG_NODE_STRING_OP);
            String w_mdn = intent.getStringExtra(FCMProfile.JMSG_NODE_STRING_W_MDN);
            long check_time = intent.getLongExtra(FCMProfile.JMSG_NODE_LONG_TSHARE_CHECK_TIME, 0);
            boolean isHandheldOn = intent.getBooleanExtra(FCMProfile.JMSG_NODE_BOOLEAN_IS_TSHARE_HANDHELD_ON, false);



            LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwFCMReceiver] ######## BroadcastReceiver ####### op = " + op);
            LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwFCMReceiver] ######## BroadcastReceiver ####### w_mdn = " + w_mdn);
            LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwFCMReceiver] ######## BroadcastReceiver ####### check_time = " + check_time);
            LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwFCMReceiver] ######## BroadcastReceiver ####### isHandheldOn = " + isHandheldOn);


            boolean isCforkOn = false;

            // op picks one of four FCM messages. Any other op value is logged and otherwise
            // ignored.
            if (op.equals(FCMProfile.FCM_BROADCAST_TSHARE_STATE)) {

                try {
                    isCforkOn = intent.getBooleanExtra(FCMProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON, false);



                    // The state message persists the cfork flag but does not touch the isCfork
                    // field. The callback gets the value straight from the intent.
                    TshareSettings.setIsCfork(getApplicationContext(),  isCforkOn);
                    LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwFCMReceiver] ######## BroadcastReceiver ####### isCforkOn = " + isCforkOn);
                } catch (Exception e) {
                    LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwFCMReceiver] GAC_BROADCAST_TSHARE_STATE : error .... isCallfork 정보없음");
                    e.printStackTrace();
                }


                LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwFCMReceiver] ######## BroadcastReceiver ####### FCM_BROADCAST_TSHARE_STATE ::::: w_mdn=" + w_mdn + ", check_time=" + check_time + ", isHandheldOn="+isHandheldOn);
                syncManagerCallback.onReceive_TshareState(w_mdn, check_time, isHandheldOn, isCforkOn);

            } else if (op.equals(FCMProfile.FCM_BROADCAST_TSHARE_UPDATE)) {

                long toggleDuration = intent.getLongExtra(FCMProfile.JMSG_NODE_LONG_TSHARE_TOGGLE_DURATION, 0);

                try {
                    isCforkOn = intent.getBooleanExtra(FCMProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON, false);

                    // The update message changes only the isCfork field and does not persist it.
                    // The field, not the local value, is passed to the callback, so both end up
                    // equal after this block.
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

                // toggleDuration defaults to 0 when the extra is absent.
                syncManagerCallback.onReceive_TshareUpdate(w_mdn, check_time, toggleDuration, isHandheldOn, isCfork);
            } else if (op.equals(FCMProfile.FCM_BROADCAST_CFORK_STATE)) {
                isCforkOn = intent.getBooleanExtra(FCMProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON, false);

                LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwFCMReceiver] ######## BroadcastReceiver ####### FCM_BROADCAST_CFORK_STATE ::::: w_mdn="
                        + w_mdn + ", check_time=" + check_time + ", isCForkOn="+isCforkOn);

                syncManagerCallback.onReceive_CForkState(w_mdn, check_time, isCforkOn);
            } else if (op.equals(FCMProfile.FCM_BROADCAST_CFORK_UPDATE)) {

                long toggleDuration = intent.getLongExtra(FCMProfile.JMSG_NODE_LONG_CFORK_TOGGLE_DURATION, 0);
                isCforkOn = intent.getBooleanExtra(FCMProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON, false);
                LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwFCMReceiver] ######## BroadcastReceiver ####### FCM_BROADCAST_CFORK_UPDATE ::::: w_mdn="
                        + w_mdn + ", check_time=" + check_time + ", isCForkOn="+isCforkOn);

                syncManagerCallback.onReceive_CForkUpdate(w_mdn, check_time, toggleDuration, isCforkOn);
            }

        }
    };


    /**
     * Handles the local message carrying the handheld flag, the cfork flag, the toggle duration
     * and the send position.
     */
    private BroadcastReceiver cfwLocalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwLocalReceiver] onReceive() START");


            boolean recevieIsHandheldOn = intent.getBooleanExtra(TNProfile.JMSG_NODE_BOOLEAN_TSHARE_IS_HANDHELD_ON, false);
            boolean recevieisCfork = intent.getBooleanExtra(TNProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON, false);
            long job_duration = intent.getLongExtra(TNProfile.JMSG_NODE_LONG_TSHARE_TOGGLE_DURATION,0);
            String sendPosition = intent.getStringExtra(TNProfile.RECEIVED_SEND_POSITION);



            LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwLocalReceiver] onReceive() recevieIsHandheldOn : " + recevieIsHandheldOn);
            LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwLocalReceiver] onReceive() recevieisCfork : " + recevieisCfork);
            LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwLocalReceiver] onReceive() job_duration : " + job_duration);
            LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwLocalReceiver] onReceive() sendPosition : " + sendPosition);


            // The local message is authoritative. It overwrites the cfork field and the stored
            // setting on every receipt.
            isCfork = recevieisCfork;

            // Cfork takes precedence. When it is on, the handheld flag is ignored and the state is
            // JOIN_CFORK_ON regardless.
            if(isCfork){
                tshareStat = TshareJoinStatus.JOIN_CFORK_ON;
            }
            else {
                tshareStat = recevieIsHandheldOn ? TshareJoinStatus.JOIN_TSHARE_ON : TshareJoinStatus.JOIN_TSHARE_OFF;
            }




            TshareSettings.setIsCfork(getApplicationContext(),  isCfork);



            LogUtil.d(TAG, "[DEV][ActivityTshareMain][cfwLocalReceiver] tshareStat = " + String.valueOf(tshareStat) + "(" + tshareStat.ordinal() + ")");
            applyCallFwState();

        }
    };







    /**
     * The callback is built with this activity, so FCM messages handled above are forwarded to it.
     */
    SyncManagerCallback syncManagerCallback = new TshareMainSyncCallback(this);

    SyncManager syncManager;


}
