/*
 * Routes each received broadcast by the stored sync type. For types "4", "5" and "6" it answers
 * forward.* requests in place. For any other type it hands the intent to
 * GearReceiverWorkerService, but first drops quick repeats. The in-place path reads login and join
 * state from SecurePref and TshareSettings and answers with broadcasts limited to holders of the
 * host-manager permission. It may also write a login flag to system settings or to TshareSettings.
 * The static buffer fields hold the last legacy action and its time across receiver instances in
 * the process, so the repeat check spans separate broadcasts.
 */
package com.sk.vas.tshare.sync.tizen;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.galtanor.android.skeleton.util.LogTag;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.prefs.SecurePref;
import com.sk.vas.tshare.common.TshareJoinStatus;
import com.sk.vas.tshare.sync.TSNotificationManager;
import com.sk.vas.tshare.util.LogUtil;

public class GearReceiver extends BroadcastReceiver {

    /**
     * Window in milliseconds within which a repeat of the buffered legacy action is not enqueued.
     */
    private static final int ACTION_DIFFER_DELAY = 500;

    private LogTag TAG;
    /**
     * Static, so the last action and its time survive between broadcasts, each of which may get a
     * new receiver. They start as null and 0, so the first legacy action always fails the equals
     * check and is enqueued.
     */
    private static String receive_buffer_action;
    private static long receive_buffer_time;

    public GearReceiver() {
        try {
            TAG = new LogTag(GearReceiver.class.getSimpleName(),"GearReceiver", Thread.currentThread());

        } catch (Throwable e) {
        }
    }

    /**
     * Writes the login flag to the system setting only when Util.hasM() is false. Returns true
     * only if that write succeeded, and false when it was skipped or threw.
     */
    private boolean settingLoginState(Context context, int login_state) {
        LogUtil.d(TAG,"[LJY][tshare][GearReceiver] settingLoginState() Start .... login_state = "+login_state);

        boolean check = false;
        try {
            if(!Util.hasM()) {
                check = Settings.System.putInt(context.getContentResolver(), "tshare_login_state", login_state);
            }
        } catch (Exception e) {
        }

        LogUtil.d(TAG,"[LJY][tshare][GearReceiver] settingLoginState() END .... login_state = "+login_state);
        return check;
    }

    private void tizenLegacyResponse(Context context, Intent intent) {
        LogUtil.d(TAG,"[LJY][tshare][GearReceiver] tizenLegacyResponse() #### 1 ### ");

        if (intent.getAction() == null) {
            return;
        }

        LogUtil.d(TAG,"[LJY][tshare][GearReceiver] tizenLegacyResponse() #### 2 ### ");

        LogUtil.d(TAG, "[LJY][tshare][GearReceiver] tizenLegacyResponse() Action " + intent.getAction());
        // Only logged; the decision below reads the clock again.
        long timeval = System.currentTimeMillis() - receive_buffer_time;
        LogUtil.d(TAG,"[LJY][tshare][GearReceiver] tizenLegacyResponse() time "  + timeval);

        long curTime = System.currentTimeMillis();
        // Enqueues when the action differs from the buffered one or more than 500 ms have passed.
        // Example: A at 0 ms is enqueued, A at 300 ms is skipped, and A at 900 ms is enqueued (600
        // > 500); a different action B is enqueued at once.
        if(!intent.getAction().equals(receive_buffer_action) || (curTime - receive_buffer_time) > ACTION_DIFFER_DELAY) {
            LogUtil.d(TAG,"[LJY][tshare][GearReceiver] tizenLegacyResponse() #### 2-1 ### ");
            // Points the intent at the worker service before it is handed to the job queue.
            intent.setComponent(new ComponentName(context, GearReceiverWorkerService.class));
            GearReceiverWorkerService.enqueueWork(context, intent);
            LogUtil.d(TAG,"[LJY][tshare][GearReceiver] tizenLegacyResponse() #### 2-2 ### ");
        }
        /*
        * 버퍼와 같은 액션이 ACTION_DIFFER_DELAY(500ms) 보다 빠르게 다시 들어오면 무시한다.
        */
        receive_buffer_action = intent.getAction();
        // The buffer is refreshed even for skipped intents, so a steady stream of the same action
        // less than 500 ms apart keeps being skipped. Example: A at 0, 400 and 800 ms enqueues
        // only the first.
        receive_buffer_time = System.currentTimeMillis();

        LogUtil.d(TAG,"[LJY][tshare][GearReceiver] tizenLegacyResponse() #### 3 ### ");
    }


    /**
     * Answers one forward.* request per call by comparing the action string; an unknown or null
     * action is only logged.
     */
    private void tizenNativeResponse(Context context,Intent intent) {

        String action = intent.getAction();
        LogUtil.d(TAG,"[LJY][tshare][GearReceiver] tizenNativeResponse() START action = "+((action == null) ? "\uc5c6\uc74c" : action));
        if ("com.android.gear.tshare.forward.request.getloginstate".equals(action)) {
            LogUtil.d(TAG, "[LJY][tshare][GearReceiver] tizenNativeResponse() ACTION_GM_REQUEST_GET_LOGIN ");

            // All four stored values must be non-null for a logged-in answer; any null value sends
            // 0.
            boolean isLogin = false;
            // 서명키, regnum, token, 전화번호가 모두 있을 때만 로그인 상태
            if(SecurePref.getSymKey(context) != null && SecurePref.getRegnum(context) != null && SecurePref.getToken(context) != null && SecurePref.getPhoneNumber(context) != null)
                isLogin = true;

            broadcast_AuthState(context, isLogin);

        }
        else if ("com.android.gear.tshare.forward.update".equals(action)) {
            LogUtil.d(TAG, "[LJY][tshare][GearReceiver] tizenNativeResponse() ACTION_GM_REQUEST_UPDATE ");

            try {
                // Records the current time, then marks the login flag as set: in TshareSettings
                // when Util.hasM() is true, and in the system setting otherwise. Any exception is
                // swallowed, so a failure sends no reply and leaves no trace.
                TshareSettings.setToggleTimeTshare(context, System.currentTimeMillis());

                if(Util.hasM()) {
                    TshareSettings.setGearLoginState(context, true);
                }else{
                    Settings.System.putInt(context.getContentResolver(), "tshare_login_state", 1);
                }

            } catch (Exception e) {
            }
        }
        else if ("com.android.gear.tshare.forward.state".equals(action)) {
            LogUtil.d(TAG, "[LJY][tshare][GearReceiver] tizenNativeResponse() ACTION_GM_REQUEST_STATE ");
            //기어로 부터 전달받은 액션 Intent 에 따라서 결과값을 전달한다.
            TshareJoinStatus tsJoinStatus = TshareSettings.getTshareJoinStatus(context);
            // Stays false if reading the flag throws, so the reply is still sent.
            boolean cforkOn = false;

            try {
                cforkOn = TshareSettings.getIsCfork(context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Default reply. JOIN_TSHARE_ON, JOIN_CFORK_ON and JOIN_CFORK_OFF keep it,
            // JOIN_TSHARE_OFF gives gear, JOIN_TSHARE or JOIN_CFORK give both, and null or any
            // other status gives error.
            String stateVal = "mobile"; // 모바일 전송
            if(tsJoinStatus == TshareJoinStatus.JOIN_TSHARE_ON) {
                LogUtil.d(TAG, "[LJY][tshare][GearReceiver] tizenNativeResponse() \uc800\uc7a5\ucc29\uc2e0 \uc0c1\ud0dc : STATE_MOBILE");
                stateVal = "mobile"; // 모바일 전송
            } else if(tsJoinStatus == TshareJoinStatus.JOIN_TSHARE_OFF) { // 기어저장
                LogUtil.d(TAG, "[LJY][tshare][GearReceiver] tizenNativeResponse() \uc800\uc7a5\ucc29\uc2e0 \uc0c1\ud0dc : STATE_GEAR");
                stateVal = "gear"; // 기어 저장
            } else if(tsJoinStatus == TshareJoinStatus.JOIN_CFORK_ON) {
                LogUtil.d(TAG, "[LJY][tshare][GearReceiver] tizenNativeResponse() \uc800\uc7a5\ucc29\uc2e0 \uc0c1\ud0dc : JOIN_CFORK_ON");
            } else if(tsJoinStatus == TshareJoinStatus.JOIN_CFORK_OFF) {
                LogUtil.d(TAG, "[LJY][tshare][GearReceiver] tizenNativeResponse() \uc800\uc7a5\ucc29\uc2e0 \uc0c1\ud0dc : STATE_CFORK_OFF");
            } else if(tsJoinStatus == TshareJoinStatus.JOIN_TSHARE || tsJoinStatus == TshareJoinStatus.JOIN_CFORK) {
                LogUtil.d(TAG, "[LJY][tshare][GearReceiver] tizenNativeResponse() \uc800\uc7a5\ucc29\uc2e0 \uc0c1\ud0dc : STATE_BOTH");
                stateVal = "both";        // both 표시
            } else {
                LogUtil.d(TAG, "[LJY][tshare][GearReceiver] tizenNativeResponse() \uc800\uc7a5\ucc29\uc2e0 \uc0c1\ud0dc : STATE_ERROR");
                stateVal = "error";           // 오류표시
            }

            LogUtil.d(TAG, "[LJY][tshare][GearReceiver] tizenNativeResponse() \uc804\uc1a1\ucc29\uc2e0 \uc0c1\ud0dc state : " + stateVal);
            LogUtil.d(TAG, "[LJY][tshare][GearReceiver] tizenNativeResponse() \uc804\uc1a1\ucc29\uc2e0 \uc0c1\ud0dc EXTRA_IS_CFORK_ON : " + stateVal);

            // Replies with the chosen state and the fork flag, limited to receivers holding the
            // host-manager permission.
            Intent curIntent = new Intent();
            curIntent.setAction("com.android.gear.tshare.forward.curstate");
            curIntent.putExtra("state", stateVal);
            curIntent.putExtra("is_cfork_on", cforkOn);
            context.sendBroadcast(curIntent,"com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");

        }
        else if ("com.android.gear.tshare.forward.request".equals(action)) {
            LogUtil.d(TAG, "[LJY][tshare][GearReceiver] tizenNativeResponse() ACTION_GM_REQUEST_TOGGLE ");

            // Passed through unchecked; a missing extra is forwarded as null.
            String selectVal = intent.getStringExtra("select");

            Intent changeIntent = new Intent();
            changeIntent.setAction("com.android.gear.tshare.forward.changestate");
            changeIntent.putExtra("state", selectVal);
            context.sendBroadcast(changeIntent,"com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");
        }
        else if ("com.android.gear.tshare.forward.setloginstate".equals(action)) {
            LogUtil.d(TAG, "[LJY][tshare][GearReceiver] tizenNativeResponse() ACTION_GM_REQUEST_SET_LOGIN ");
            // A missing extra reads as 0, which counts as logged out below.
            int loginstate = intent.getIntExtra("login_state", 0);
            settingLoginState(context,loginstate);

            // Any value other than 1 also posts the auth-released notice and clears the flag in
            // TshareSettings. A value of 1 touches only the system setting, and only when
            // Util.hasM() is false.
            if(loginstate != 1) {
                TSNotificationManager.notifyAuthReleased(context);
                TshareSettings.setGearLoginState(context,false);
            }
            LogUtil.d(TAG, "[LJY][tshare][GearReceiver] tizenNativeResponse() action \uc5c6\uc74c ");
        } else {
            LogUtil.d(TAG, "[LJY][tshare][GearReceiver] tizenNativeResponse() action \uc5c6\uc74c ");
        }

    }


    /**
     * Maps the flag to 1 or 0, stores it through settingLoginState, then broadcasts it. The
     * broadcast is sent whether or not the store succeeded.
     */
    public void broadcast_AuthState(Context context, boolean auth) {
        LogUtil.d(TAG,"[LJY][tshare][GearReceiver] broadcast_AuthState() Start .... auth = "+auth);

        settingLoginState(context, (auth ? 1 : 0));

        Intent loginIntent = new Intent();
        loginIntent.setAction("com.android.gear.tshare.forward.loginstate");
        loginIntent.putExtra("login_state", (auth ? 1 : 0));
        context.sendBroadcast(loginIntent,"com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");

        LogUtil.d(TAG,"[LJY][tshare][GearReceiver] broadcast_AuthState() END .... auth = "+auth);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d(TAG,"[LJY][tshare][GearReceiver] onReceive()  ");
        // Sync types "4", "5" and "6" take the in-place path. Any other value, including a null
        // result, takes the queued legacy path.
        String syncType = TshareSettings.getSyncType(context, null);

        if(!"6".equals(syncType) && !"4".equals(syncType) && !"5".equals(syncType) ) {
            LogUtil.d(TAG, "[LJY][tshare][GearReceiver] onReceive()  ###### 2-1 ######");
            tizenLegacyResponse(context, intent);
            LogUtil.d(TAG, "[LJY][tshare][GearReceiver] onReceive()  ###### 2-2 ######");
            LogUtil.d(TAG,"[LJY][tshare][GearReceiver] onReceive()  ..... getTizenInitialAuth = "+TshareSettings.getTizenInitialAuth(context));

        } else {
            LogUtil.d(TAG, "[LJY][tshare][GearReceiver] onReceive()  ###### 1-1 ######");

            // 패키지 설치/교체/삭제 브로드캐스트는 무시한다.
            try {
                String sAction = intent.getAction();
                // Package add, replace and full-removal broadcasts end here, before the support
                // broadcast is sent.
                if ("android.intent.action.PACKAGE_FULLY_REMOVED".equals(sAction) ||
                        "android.intent.action.PACKAGE_ADDED".equals(sAction) ||
                        "android.intent.action.PACKAGE_REPLACED".equals(sAction)) {
                    return;
                }
            } catch (Exception e) {
            }

            // Every other action on this path first announces support status false and is then
            // handled below.
            Intent supportIntent = new Intent();
            supportIntent.setAction("com.android.gear.tshare.support");
            supportIntent.putExtra("status", false);
            context.sendBroadcast(supportIntent,"com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");

            LogUtil.d(TAG, "[LJY][tshare][GearReceiver] onReceive()  ###### 1-2 ######");
            tizenNativeResponse(context, intent);
            LogUtil.d(TAG, "[LJY][tshare][GearReceiver] onReceive()  ###### 1-3 ######");
        }
    }
}
