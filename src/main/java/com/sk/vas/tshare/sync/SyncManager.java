/*
 * Routes sync messages from the phone to whichever watch link init set up: Bluetooth, Android
 * Wear, Tizen or Tizen native. The class keeps one shared instance. init must run first to store
 * the context and create a link, because every broadcast method skips a link whose field is null.
 * Each broadcast picks a single link through a fixed chain of null checks, and its Tizen branch
 * also forwards to a second Tizen native link when that field is set. FCM token delivery may wait
 * on a local broadcast, and release tears everything down and drops the shared instance.
 */
package com.sk.vas.tshare.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.galtanor.android.skeleton.util.LogTag;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.common.TshareJoinStatus;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.sync.androidwear.AWManager;
import com.sk.vas.tshare.sync.blte.BTManager;
import com.sk.vas.tshare.sync.fcm.TSFCMListenerService;
import com.sk.vas.tshare.sync.tizen.TizenManager;
import com.sk.vas.tshare.sync.tizennative.TizenNativeManager;
import com.sk.vas.tshare.util.TSUtil;
import com.sk.vas.tshare.util.LogUtil;

public class SyncManager {
    private LogTag TAG = new LogTag(SyncManager.class.getSimpleName(), SyncManager.class.getSimpleName(), Thread.currentThread());

    /**
     * Shared instance, built lazily by getInstance and cleared by release. The first getInstance
     * after release builds a fresh object with no context or links until init runs again.
     */
    private static SyncManager syncManager;

    private Context context;
    private BTManager btManager;
    private AWManager awManager;
    private TizenManager tizenManager;



    private TizenNativeManager tnManager;
    /**
     * Second Tizen native link; when set, the Tizen branches of the state and update broadcasts
     * send it the same message right after tizenManager.
     */
    private TizenNativeManager tnManager2;
    private BroadcastReceiver connectivityReceiver;
    /**
     * Local receiver waiting for a delayed FCM token; it is non-null only while such a wait is
     * registered.
     */
    private BroadcastReceiver fcmTokenReceiver;
    private SyncManager() { }

    public static SyncManager getInstance() {
        if(syncManager == null) {
            syncManager = new SyncManager();
        }

        return syncManager;
    }

    /**
     * Any failure from the unregister is only logged, and the finally block clears the field
     * either way, so a later broadcast_FCMToken can register a new receiver.
     */
    private void stopFCMRegister(Context context) {
        try {
            if(fcmTokenReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(fcmTokenReceiver);
            }
        }
        catch(Exception ex) {
            LogUtil.printStackTrace(ex);
        }
        finally {
            fcmTokenReceiver = null;
        }
    }

    /**
     * Returns 0 for both values of isOn; the argument is not read.
     */
    public long getTogglePrepare(boolean isOn) {
        return 0L;
    }

    /**
     * Picks the link from the sync type string: "4" or "0" gives Bluetooth, "5" Android Wear and
     * "6" Tizen native. Any other value gives the Tizen manager, including null, since equals is
     * called on the literals. Links made by earlier init calls are not cleared, so after two calls
     * with different types both fields are set and the priority chains in the broadcasts decide
     * which one is used.
     */
    public void init(Context context, SyncManagerCallback syncManagerCallback, String device_sync_type, String caller) {
        this.context = context;
        LogUtil.d(TAG, "[HGD][SyncManager][init] deviceSyncType = " + device_sync_type +" ... call : "+caller);

        if("4".equals(device_sync_type) || "0".equals(device_sync_type)) {
            LogUtil.d(TAG, "[HGD][SyncManager][init][btManager] (btManager) deviceSyncType = "+device_sync_type);
            btManager = BTManager.getInstance();
            btManager.init(context, syncManagerCallback);
        }
        else if("5".equals(device_sync_type)) {
            LogUtil.d(TAG, "[HGD][SyncManager][init][awManager] (android wear) deviceSyncType = "+device_sync_type);
            awManager = AWManager.getInstance();
            awManager.init(context, syncManagerCallback);
        }
        else if("6".equals(device_sync_type)) {
            LogUtil.d(TAG, "[HGD][SyncManager][init][tnManager] (TizenNativeManager) deviceSyncType = "+device_sync_type);
            tnManager = TizenNativeManager.getInstance();
            tnManager.init(context, syncManagerCallback, true);
        }

        else {
            LogUtil.d(TAG, "[HGD][SyncManager][init][tizenManager] (TizenManager) deviceSyncType = "+device_sync_type);
            tizenManager = TizenManager.getInstance();
            tizenManager.init(context, syncManagerCallback);
        }
    }

    /**
     * For the five listed join states, Bluetooth handles the result itself and Android Wear
     * instead gets the current FCM token; either one returns early. Any other state, or those
     * states with neither of these two links, falls through to Tizen and then Tizen native.
     */
    public void onServieSearchCompletedOnScreen(String w_mdn, TshareJoinStatus tshareStat) {
        LogUtil.d(TAG, "[HGD][SyncManager] onServieSearchCompletedOnScreen  w_mdn : "+w_mdn+", tshareStat : "+tshareStat);

        if(tshareStat == TshareJoinStatus.UNKNOWN
                || tshareStat == TshareJoinStatus.NOT_JOIN
                || tshareStat == TshareJoinStatus.JOIN_TSHARE
                || tshareStat == TshareJoinStatus.JOIN_TSHARE_ON
                || tshareStat == TshareJoinStatus.JOIN_TSHARE_OFF) {

            if(btManager != null) {
                btManager.onTshareSearchCompletedOnScreen(w_mdn);
                return;
            }
            else if(awManager != null) {
                broadcast_FCMToken();
                return;
            }
        }

        // Example: a state outside the list with only btManager set reaches neither branch here,
        // so nothing is sent.
        if(tizenManager != null) {
            tizenManager.onTshareSearchCompletedOnScreen(w_mdn, tshareStat);
        }
        else if(tnManager != null) {
            tnManager.onTshareSearchCompletedOnScreen(w_mdn, tshareStat);
        }
    }

    public void broadcast_ConnectivityChanged(boolean connected) {
        if(tnManager != null) {
            tnManager.broadcast_ConnectivityChanged(connected);
        }
    }

    /**
     * Sends the FCM token now if FirebaseInstanceId already holds one. Otherwise it waits for the
     * token through a one-shot local receiver and starts TSFCMListenerService when Google Play
     * Services is available. If that check fails, the receiver stays registered until the next
     * call here or release.
     */
    public void broadcast_FCMToken() {
        String fcmTokenRetrieved = FirebaseInstanceId.getInstance().getToken();
        if(fcmTokenRetrieved != null) {
            broadcast_FCMToken(fcmTokenRetrieved);
        }
        else {
            // Dropping the old receiver first keeps at most one waiting receiver, since the field
            // is overwritten next.
            stopFCMRegister(context);

            fcmTokenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The token is read from what the listener service stored, not from the
                    // intent. A null token sends nothing, but the receiver is still unregistered.
                    String fcmTokenRetrieved = TSFCMListenerService.getFCMTokenRetrieved(context);
                    if(fcmTokenRetrieved != null) {
                        broadcast_FCMToken(fcmTokenRetrieved);
                    }

                    stopFCMRegister(context);
                }
            };
            // Registered before the service starts, so the token broadcast cannot arrive before a
            // receiver exists.
            LocalBroadcastManager.getInstance(context).registerReceiver(fcmTokenReceiver, new IntentFilter("tshare.FCM_TOKEN_RETRIEVED"));

            if(TSUtil.checkGooglePlayServicesEnable(context)) {
                Intent intent = new Intent(context, TSFCMListenerService.class);
                context.startService(intent);
            }
        }
    }

    /**
     * Priority here is Android Wear, then Bluetooth, then Tizen native; the plain Tizen manager
     * gets no token. The phone number is read through the stored context, so init must have run.
     */
    public void broadcast_FCMToken(String fcmTokenRetrieved) {
        if(awManager != null) {
            awManager.broadcast_FCMToken(Util.getPhoneNumber(context), fcmTokenRetrieved);
        }
        else if(btManager != null) {
            btManager.broadcast_FCMToken(Util.getPhoneNumber(context), fcmTokenRetrieved);
        }
        else if(tnManager != null) {
            tnManager.broadcast_FCMToken(Util.getPhoneNumber(context), fcmTokenRetrieved);
        }
    }

    public void broadcast_AuthProcessSucceed(String accountName, String accountType, String refreshToken, String sacUserId, String msisdn, String authCode) {
        // The login state is saved before forwarding, so it is set even when neither Android Wear
        // nor Tizen native exists.
        TshareSettings.setGearLoginState(context, true);
        if(awManager != null) {
            LogUtil.d(TAG, "[HGD][SyncManager] broadcast_AuthProcessSucceed  awManager() awManager.broadcast_AuthProcessSucceed");
            awManager.broadcast_AuthProcessSucceed(accountName, accountType, refreshToken, sacUserId, msisdn, authCode);
        }
        else if(tnManager != null) {
            LogUtil.d(TAG, "[HGD][SyncManager] broadcast_AuthProcessSucceed  awManager() tnManager.broadcast_AuthProcessSucceed");
            tnManager.broadcast_AuthProcessSucceed(accountName, accountType, refreshToken, sacUserId, msisdn, authCode);
        }
    }

    /**
     * Only Android Wear or, failing that, Tizen native is told; Bluetooth and Tizen links get
     * nothing.
     */
    public void broadcast_AuthProcessFailed(String errorMessage) {
        if(awManager != null) {
            awManager.broadcast_AuthProcessFailed(errorMessage);
        }
        else if(tnManager != null) {
            tnManager.broadcast_AuthProcessFailed(errorMessage);
        }
    }

    /**
     * Same routing as the failure case: Android Wear first, then Tizen native.
     */
    public void broadcast_AuthProcessCanceled() {
        if(awManager != null) {
            awManager.broadcast_AuthProcessCanceled();
        }
        else if(tnManager != null) {
            tnManager.broadcast_AuthProcessCanceled();
        }
    }

    /**
     * Only the Android Wear link is asked; with any other link this does nothing.
     */
    public void request_AuthState() {
        if(awManager != null) {
            awManager.request_AuthState();
        }
    }

    public void broadcast_PullWearableLogs() {
        if(awManager != null) {
            awManager.broadcast_PullWearableLogs();
        }
        else if(tnManager != null) {
            tnManager.broadcast_PullWearableLogs();
        }
    }

    /**
     * Priority is Bluetooth, Android Wear, Tizen, then Tizen native; with none set it only logs.
     * isCForkon is passed in the handheld-on position. Example: with both tizenManager and
     * tnManager set, only tizenManager (plus tnManager2 if set) receives the state, because the
     * else-if chain stops at the first match.
     */
    public void broadcast_TshareState(long check_time, boolean isCForkon, boolean callforwardDualmode) {
        LogUtil.d(TAG, "[HGD][SyncManager][broadcast_TshareState] START ....... isHandheldOn = " + isCForkon +", isCallFwModeDual="+callforwardDualmode);

        if(btManager != null) {
            LogUtil.d(TAG, "[HGD][SyncManager][broadcast_TshareState][btManager] isHandheldOn = " + isCForkon +", isCallFwModeDual="+callforwardDualmode);
            btManager.broadcast_TshareState(Util.getPhoneNumber(context), check_time, isCForkon, callforwardDualmode);
        }
        else if(awManager != null) {
            LogUtil.d(TAG, "[HGD][SyncManager][broadcast_TshareState][awManager] isHandheldOn = " + isCForkon +", isCallFwModeDual="+callforwardDualmode);
            awManager.broadcast_TshareState(Util.getPhoneNumber(context), check_time, isCForkon, callforwardDualmode);
        }
        else if(tizenManager != null) {
            LogUtil.d(TAG, "[HGD][SyncManager][broadcast_TshareState][tizenManager] isHandheldOn = " + isCForkon +", isCallFwModeDual="+callforwardDualmode);
            tizenManager.broadcast_TshareState(Util.getPhoneNumber(context), check_time, isCForkon, callforwardDualmode);


            // The second Tizen native link gets identical arguments, and only in the Tizen branch.
            if(tnManager2 != null) {
                LogUtil.d(TAG, "[HGD][SyncManager][broadcast_TshareState][tnManager2] 상태정보 추가발송 (tnManager2) ... isHandheldOn = " + isCForkon +", isCallFwModeDual="+callforwardDualmode);
                tnManager2.broadcast_TshareState(Util.getPhoneNumber(context), check_time, isCForkon, callforwardDualmode);
            }
        }
        else if(tnManager != null) {
            LogUtil.d(TAG, "[HGD][SyncManager][broadcast_TshareState][tnManager] isHandheldOn = " + isCForkon +", isCallFwModeDual="+callforwardDualmode);
            tnManager.broadcast_TshareState(Util.getPhoneNumber(context), check_time, isCForkon, callforwardDualmode);
        }
        else {
            LogUtil.d(TAG, "[HGD][SyncManager][broadcast_TshareState] 객체가 없어 전송안함 ");
        }

    }

    /**
     * Same priority as broadcast_TshareState. The Bluetooth call takes no dual-mode flag, so
     * callforwardDualmode is dropped for that link.
     */
    public void broadcast_TshareUpdate(long check_time, long job_duration, boolean isCForkon, boolean callforwardDualmode) {
        if(btManager != null) {
            LogUtil.d(TAG, "[HGD][SyncManager][broadcast_TshareUpdate][btManager] isHandheldOn = " + isCForkon+", job_duration="+job_duration+", isCallFwModeDual="+callforwardDualmode);
            btManager.broadcast_TshareUpdate(Util.getPhoneNumber(context), check_time, job_duration, isCForkon);
        }
        else if(awManager != null) {
            LogUtil.d(TAG, "[HGD][SyncManager][broadcast_TshareUpdate][awManager] isHandheldOn = " + isCForkon+", job_duration="+job_duration+", isCallFwModeDual="+callforwardDualmode);
            awManager.broadcast_TshareUpdate(Util.getPhoneNumber(context), check_time, job_duration, isCForkon, callforwardDualmode);
        }
        else if(tizenManager != null) {
            LogUtil.d(TAG, "[HGD][SyncManager][broadcast_TshareUpdate][tizenManager] isHandheldOn = " + isCForkon+", job_duration="+job_duration+", isCallFwModeDual="+callforwardDualmode);
            tizenManager.broadcast_TshareUpdate(Util.getPhoneNumber(context), check_time, job_duration, isCForkon, callforwardDualmode);


            if(tnManager2 != null) {
                LogUtil.d(TAG, "[HGD][SyncManager][broadcast_CForkState] 상태정보 추가 발송 (tnManager2) ... tnManager2 -> broadcast_CForkState 호출");
                tnManager2.broadcast_TshareUpdate(Util.getPhoneNumber(context), check_time, job_duration, isCForkon, callforwardDualmode);
            }
        }
        else if(tnManager != null) {
            LogUtil.d(TAG, "[HGD][SyncManager][broadcast_TshareUpdate][tnManager] isHandheldOn = " + isCForkon+", job_duration="+job_duration+", isCallFwModeDual="+callforwardDualmode);
            tnManager.broadcast_TshareUpdate(Util.getPhoneNumber(context), check_time, job_duration, isCForkon, callforwardDualmode);
        }
        else {
            LogUtil.d(TAG, "[HGD][SyncManager][broadcast_CForkState] 객체가 없어 전송안함 ");
        }
    }

    /**
     * Priority is Bluetooth, Android Wear, Tizen, then Tizen native; with none set it only logs.
     */
    public void broadcast_CForkState(long check_time, boolean isCForkon) {
        LogUtil.d(TAG, "[HGD][SyncManager][broadcast_CForkState] START ....... isCForkon = " + isCForkon+", check_time="+check_time);

        if(btManager != null) {
            LogUtil.d(TAG, "[HGD][SyncManager][broadcast_CForkState] btManager -> broadcast_CForkState 호출");
            btManager.broadcast_CForkState(Util.getPhoneNumber(context), check_time, isCForkon);
        }
        else if(awManager != null) {
            // Android Wear gets a Tshare state here instead: the handheld flag is forced to false
            // and isCForkon goes in the dual-mode position. Example: isCForkon true sends handheld
            // false, dual true.
            LogUtil.d(TAG, "[HGD][SyncManager][broadcast_CForkState] aos watch 경우 broadcast_CForkState -> broadcast_TshareState 호출");
            awManager.broadcast_TshareState(Util.getPhoneNumber(context), check_time, false, isCForkon);
        }
        else if(tizenManager != null) {
            tizenManager.broadcast_CForkState(Util.getPhoneNumber(context), check_time, isCForkon);
            LogUtil.d(TAG, "[HGD][SyncManager][broadcast_CForkState] tizenManager -> 호출 없음");


            if(tnManager2 != null) {
                LogUtil.d(TAG, "[HGD][SyncManager][broadcast_CForkState] 상태정보 추가 발송 (tnManager2) ... tnManager2 -> broadcast_CForkState 호출");
                tnManager2.broadcast_CForkState(Util.getPhoneNumber(context), check_time, isCForkon);
            }
        }
        else if(tnManager != null) {
            LogUtil.d(TAG, "[HGD][SyncManager][broadcast_CForkState] tnManager -> broadcast_CForkState 호출");
            tnManager.broadcast_CForkState(Util.getPhoneNumber(context), check_time, isCForkon);
        }
        else {
            LogUtil.d(TAG, "[HGD][SyncManager][broadcast_CForkState] 객체가 없어 전송안함 ");
        }

    }

    /**
     * Unlike the other broadcasts, Tizen native is checked before Tizen here. With both fields
     * set, only tnManager gets the update and tnManager2 is skipped.
     */
    public void broadcast_CForkUpdate(long check_time, long job_duration, boolean isHandheldOn, boolean isCForkon) {
        LogUtil.d(TAG, "[HGD][SyncManager][broadcast_CForkUpdate] START ....... isHandheldOn = " + isHandheldOn+", isCForkon="+isCForkon);

        if(btManager != null) {
            LogUtil.d(TAG, "[HGD][SyncManager][broadcast_CForkUpdate] btManager -> broadcast_CForkUpdate 호출");
            btManager.broadcast_CForkUpdate(Util.getPhoneNumber(context), check_time, job_duration, isCForkon);
        }
        else if(awManager != null) {
            // Android Wear again gets a Tshare update, with isHandheldOn as given and isCForkon in
            // the dual-mode slot.
            LogUtil.d(TAG, "[HGD][SyncManager][broadcast_CForkUpdate] aos watch 경우 broadcast_CForkState -> broadcast_TshareState 호출");
            awManager.broadcast_TshareUpdate(Util.getPhoneNumber(context), check_time, job_duration, isHandheldOn,  isCForkon);
        }
        else if(tnManager != null) {
            LogUtil.d(TAG, "[HGD][SyncManager][broadcast_CForkUpdate] tnManager -> broadcast_CForkUpdate 호출");
            tnManager.broadcast_CForkUpdate(Util.getPhoneNumber(context), check_time, job_duration, isCForkon);
        }
        else if(tizenManager != null) {
            tizenManager.broadcast_CForkUpdate(Util.getPhoneNumber(context), check_time, job_duration, isCForkon);
            LogUtil.d(TAG, "[HGD][SyncManager][broadcast_CForkUpdate] tizenManager -> 호출 없음");


            if(tnManager2 != null) {
                LogUtil.d(TAG, "[HGD][SyncManager][broadcast_CForkState] 상태정보 추가 발송 (tnManager2) ... tnManager2 -> broadcast_CForkState 호출");
                tnManager2.broadcast_CForkUpdate(Util.getPhoneNumber(context), check_time, job_duration, isCForkon);
            }
        }
        else {
            LogUtil.d(TAG, "[HGD][SyncManager][broadcast_CForkUpdate] 객체가 없어 전송안함 ");
        }

    }

    /**
     * Releases and clears every link that exists, whichever one init chose, then drops the shared
     * instance and any pending token receiver. The context field is kept, so stopFCMRegister can
     * still use it after syncManager is cleared.
     */
    public void release() {
        if(btManager != null) {
            btManager.release();
            btManager = null;
        }

        if(awManager != null) {
            awManager.release();
            awManager = null;
        }

        if(tizenManager != null) {
            tizenManager.release();
            tizenManager = null;
        }

        if(tnManager != null) {
            tnManager.release();
            tnManager = null;
        }

        if(tnManager2 != null) {
            tnManager2.release();
            tnManager2 = null;
        }

        syncManager = null;
        stopFCMRegister(context);
    }
}
