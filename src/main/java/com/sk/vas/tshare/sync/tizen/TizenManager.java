/*
 * Connects this app with a wearable host manager through broadcasts that only receivers holding
 * the unified host manager permission can get. Incoming actions arrive in onMessageReceived:
 * package events for the watch-manager package, login set and get, and update, state and toggle
 * requests. The request actions are answered by queuing call-forwarding network requests on
 * NetworkExcuter, whose listeners pass results to the static SyncManagerCallback and broadcast a
 * reply. Failures become error intents through TErrorListner and responseNetJobFail. init must
 * supply the context before any broadcast; onTshareSearchCompletedOnScreen stores the wearable
 * number that later update queries send; release clears the callback and the context.
 */
package com.sk.vas.tshare.sync.tizen;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galtanor.android.skeleton.net.ResultListner;
import com.galtanor.android.skeleton.util.LogTag;
import com.galtanor.android.skeleton.util.StringUtil;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.prefs.SecurePref;
import com.sk.vas.tshare.common.TshareJoinStatus;
import com.sk.vas.tshare.common.net.IFS_TS_CF_R_CFORK_V2_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CF_R_CFORK_V2_RES;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_C_CALLFW_RES;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_R_CALLFW_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_R_CALLFW_RES;
import com.sk.vas.tshare.common.net.ResultErrorDetailListner;
import com.sk.vas.tshare.db.TSDBM;
import com.sk.vas.tshare.net.Network;
import com.sk.vas.tshare.net.NetworkExcuter;
import com.sk.vas.tshare.sync.SyncManagerCallback;
import com.sk.vas.tshare.sync.TSNotificationManager;
import com.sk.vas.tshare.util.LogUtil;
import com.sk.vas.tshare.util.TSUtil;

/**
 * Class to manage the Tizen wearable side of T share
 */
public class TizenManager {
    /**
     * Built when the singleton is created, so it records the thread that made the first
     * getInstance call.
     */
    private LogTag TAG = new LogTag("TizenManager", "TizenManager", Thread.currentThread());

    /**
     * Created on the first getInstance call; every later call returns this same object.
     */
    private static TizenManager tizenManager;
    /**
     * Static, so it outlives init calls: init without a callback keeps the previous one, and only
     * release sets it back to null. Every use is null-checked, and the update branch stops early
     * when it is null.
     */
    private static SyncManagerCallback tizenManagerCallback;
    /**
     * Set by init and cleared by release. The broadcast_* methods call sendBroadcast on it, so
     * they need init first; a null context makes that call throw.
     */
    private Context context;

    /**
     * Wearable number, null until onTshareSearchCompletedOnScreen stores one. It is sent with both
     * update-branch queries.
     */
    private String w_mdn = null;
    /**
     * Handheld number, filled from the device the first time the update branch finds it null or
     * empty, then reused.
     */
    private String hh_mdn = null;

    /**
     * Creates the instance on the first call and returns the same instance on every call.
     */
    public static TizenManager getInstance() {
        if (tizenManager == null) {
            tizenManager = new TizenManager();
        }
        return tizenManager;
    }

    /**
     * private constructor for Singleton
     */
    private TizenManager() {
    }

    /**
     * Broadcast an error state for a failed request
     */
    private void responseNetJobFail(Context context, String action, String state, String desc) {
        // Turns a failed request into an error reply: a state query gets a curstate intent and a
        // toggle request gets a changestate intent. Any other action, the update action included,
        // returns here and sends nothing. For example, a toggle request that fails authentication
        // broadcasts changestate with state "error" and desc "request_perform_auth_failure".
        Intent intent = new Intent();
        if ("com.android.gear.tshare.forward.state".equals(action)) {
            intent.setAction("com.android.gear.tshare.forward.curstate");
        } else if ("com.android.gear.tshare.forward.request".equals(action)) {
            intent.setAction("com.android.gear.tshare.forward.changestate");
        } else {
            return;
        }

        // The failure code passed as the state argument is what goes into the "desc" extra.
        intent.putExtra("state", "error");
        intent.putExtra("desc", state);

        context.sendBroadcast(intent, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");
    }

    /**
     * Below Android M it writes the value into the system setting and returns that write's result.
     * From M on it stores a boolean that is true only for val == 1 and returns false. Any
     * exception is logged and also gives false.
     */
    private boolean settingLoginState(Context context, int val) {
        boolean result = false;
        try {
            if (!Util.hasM()) {
                result = Settings.System.putInt(context.getContentResolver(), "tshare_login_state", val);
            } else {
                TshareSettings.setGearLoginState(context, val == 1);
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }
        return result;
    }

    /**
     * Send the auth state change to the wearable manager
     *
     * @param authorized
     */
    public void broadcast_AuthState(boolean authorized) {
        LogUtil.d(TAG, "[DEV][tshare][TizenManager] broadcast_AuthState() START");
        // The flag is stored first and then broadcast as an int, 1 or 0, in the "login_state"
        // extra.
        settingLoginState(context, authorized ? 1 : 0);

        Intent intent = new Intent();
        intent.setAction("com.android.gear.tshare.forward.loginstate");
        intent.putExtra("login_state", authorized ? 1 : 0);

        context.sendBroadcast(intent, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");
    }

    // cfork 가동시작 broadcast
    public void broadcast_CForkState(String cforkNumber, long time, boolean cforkOn) {
        try {
            LogUtil.d(TAG, "[DEV][tshare][TizenManager] broadcast_CForkState() START");
            LogUtil.d(TAG, "[DEV][tshare][TizenManager] broadcast_CForkState() setAction : "+"com.android.gear.tshare.forward.state");
            LogUtil.d(TAG, "[DEV][tshare][TizenManager] broadcast_CForkState() state : "+ "mobile");
            LogUtil.d(TAG, "[DEV][tshare][TizenManager] broadcast_CForkState() is_cfork_on : "+ cforkOn);

            LogUtil.d(TAG, "[DEV][tshare][TizenManager] broadcast_CForkState() setAction=" + "com.android.gear.tshare.forward.state" + ", is_cfork_on=" + cforkOn);
            Intent intent = new Intent();
            // Uses the same state action that a wearable query is later answered on, so this
            // reports the state without being asked.
            intent.setAction("com.android.gear.tshare.forward.state");
            intent.putExtra("state", "mobile");
            intent.putExtra("is_cfork_on", cforkOn);
            context.sendBroadcast(intent, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");

            LogUtil.d(TAG, "[DEV][tshare][TizenManager] sendBroadcast .... broadcast_CForkState() call");
        }
        catch (Exception e) {
            LogUtil.d(TAG, "[DEV][tshare][TizenManager] broadcast_CForkState() error : "+ e.getMessage());
            e.printStackTrace();
        }
    }

    // cfork 상태변경 broadcast
    public void broadcast_CForkUpdate(String cforkNumber, long time, long cforkTime, boolean cforkOn) {
        try {
            LogUtil.d(TAG, "[DEV][TizenManager] broadcast_CForkUpdate() START");
            LogUtil.d(TAG, "[DEV][TizenManager] broadcast_CForkUpdate() setAction : "+"com.android.gear.tshare.forward.changestate");
            LogUtil.d(TAG, "[DEV][TizenManager] broadcast_CForkUpdate() state : "+ "mobile");
            LogUtil.d(TAG, "[DEV][TizenManager] broadcast_CForkUpdate() is_cfork_on : "+ cforkOn);

            Intent intent = new Intent();
            intent.setAction("com.android.gear.tshare.forward.changestate");
            intent.putExtra("state", "mobile");
            intent.putExtra("is_cfork_on", cforkOn);
            context.sendBroadcast(intent, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");
        }
        catch (Exception e) {
            LogUtil.d(TAG, "[DEV][tshare][TizenManager] broadcast_CForkUpdate() error : "+ e.getMessage());
            e.printStackTrace();
        }
    }

    // 가동시작 broadcast
    public void broadcast_TshareState(String joinNumber, long time, boolean tshareOn, boolean cforkOn) {
        try {
            LogUtil.d(TAG, "[DEV][tshare][TizenManager] broadcast_TshareState() START");
            LogUtil.d(TAG, "[DEV][tshare][TizenManager] broadcast_TshareState() setAction="+"com.android.gear.tshare.forward.state"+", state="+ (tshareOn ? "mobile" : "gear") + ", is_cfork_on="+cforkOn);
            Intent intent = new Intent();
            intent.setAction("com.android.gear.tshare.forward.state");
            intent.putExtra("state", tshareOn ? "mobile" : "gear");
            intent.putExtra("is_cfork_on", cforkOn);
            context.sendBroadcast(intent, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");

            LogUtil.d(TAG, "[DEV][tshare][TizenManager] sendBroadcast .... broadcast_TshareState() call");
        }
        catch (Exception e) {
            LogUtil.d(TAG, "[DEV][tshare][TizenManager] broadcast_TshareState() error : "+ e.getMessage());
            e.printStackTrace();
        }
    }

    // 상태변경 broadcast
    public void broadcast_TshareUpdate(String joinNumber, long time, long tshareTime, boolean tshareOn, boolean cforkOn) {
        LogUtil.d(TAG, "[DEV][tshare][TizenManager] broadcast_TshareUpdate() START");
        LogUtil.d(TAG, "[DEV][tshare][TizenManager] broadcast_TshareUpdate() setAction : " + "com.android.gear.tshare.forward.changestate");
        LogUtil.d(TAG, "[DEV][tshare][TizenManager] broadcast_TshareUpdate() state : " +  (tshareOn ? "mobile" : "gear"));
        LogUtil.d(TAG, "[DEV][tshare][TizenManager] broadcast_TshareUpdate() is_cfork_on : " + cforkOn);

        Intent intent = new Intent();
        intent.setAction("com.android.gear.tshare.forward.changestate");
        intent.putExtra("state", tshareOn ? "mobile" : "gear");
        intent.putExtra("is_cfork_on", cforkOn);
        context.sendBroadcast(intent, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");
    }

    /**
     * initial set
     *
     * @param context
     */
    public void init(Context context) {
        // Passes a null callback, so any callback set earlier stays in place.
        init(context, null);
    }

    /**
     * initial set
     *
     * @param context
     * @param callback
     */
    public void init(Context context, SyncManagerCallback callback) {
        // A null callback never clears a stored one; only release does that.
        if (callback != null) {
            tizenManagerCallback = callback;
        }
        // Replaces the context on each call, so the most recent init decides where broadcasts go.
        this.context = context;
    }

    /**
     * method to process broadcast from Wearable Manager
     *
     * @param context
     * @param action
     * @param intent
     */
    public void onMessageReceived(Context context, String action, Intent intent) {
        // Chooses one branch by action. The network branches only queue requests, so their replies
        // arrive later in the listeners. Any exception thrown here, such as from an intent with no
        // data, is caught by the outer try and logged.
        try {
            LogUtil.d(TAG, "[DEV][tshare][TizenManager] onMessageReceived() START");

            if (Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(action)) {
                LogUtil.d(TAG, "[DEV][tshare][TizenManager] onMessageReceived() call -------- ACTION_PACKAGE_FULLY_REMOVED");
                // Package intents carry the package name as the scheme-specific part of their data
                // URI.
                String packageName = intent.getData().getSchemeSpecificPart();
                boolean isReplace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                // When EXTRA_REPLACING is true the package is only being updated, so that removal
                // is not reported as an uninstall.
                if ("com.samsung.android.app.watchmanager".equals(packageName) && !isReplace) {
                    TSNotificationManager.onGMInstall(context, false);
                    if (tizenManagerCallback != null) tizenManagerCallback.onGMInstall(false);
                }
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                String packageName = intent.getData().getSchemeSpecificPart();
                if ("com.samsung.android.app.watchmanager".equals(packageName)) {
                    TSNotificationManager.onGMInstall(context, true);
                    if (tizenManagerCallback != null) tizenManagerCallback.onGMInstall(true);
                }
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                LogUtil.d(TAG, "[DEV][tshare][TizenManager] onMessageReceived() call -------- ACTION_PACKAGE_REPLACED");
                String packageName = intent.getData().getSchemeSpecificPart();
                if ("com.samsung.android.app.watchmanager".equals(packageName)) {
                    // Counts as logged in only when all four stored secure values are non-null.
                    // The state is broadcast again after the package is replaced.
                    boolean login = (SecurePref.getSymKey(context) != null &&
                            SecurePref.getRegnum(context) != null &&
                            SecurePref.getToken(context) != null &&
                            SecurePref.getPhoneNumber(context) != null);
                    broadcast_AuthState(login);
                }
            } else if ("com.android.gear.tshare.forward.setloginstate".equals(action)) {

                LogUtil.d(TAG, "[DEV][tshare][TizenManager] onMessageReceived() call -------- ACTION_GM_REQUEST_SET_LOGIN");
                // A missing extra defaults to 0 and is treated as logged out.
                int loginState = intent.getIntExtra("login_state", 0);
                settingLoginState(context, loginState);
                // Any value other than 1 posts the released notification and clears the stored
                // flag, even when settingLoginState has already written false on M and later.
                if (loginState != 1) {
                    TSNotificationManager.notifyAuthReleased(context);
                    TshareSettings.setGearLoginState(context, false);
                }
                if (tizenManagerCallback != null) {
                    tizenManagerCallback.onReceive_AuthState(
                            loginState == 1 ? true : false);
                }

            } else if ("com.android.gear.tshare.forward.request.getloginstate".equals(action)) {

                LogUtil.d(TAG, "[DEV][tshare][TizenManager] onMessageReceived() call -------- ACTION_GM_REQUEST_GET_LOGIN");
                boolean login = (SecurePref.getSymKey(context) != null &&
                        SecurePref.getRegnum(context) != null &&
                        SecurePref.getToken(context) != null &&
                        SecurePref.getPhoneNumber(context) != null);

                broadcast_AuthState(login);

            } else if ("com.android.gear.tshare.forward.update".equals(action)) {

                LogUtil.d(TAG, "[DEV][tshare][TizenManager] onMessageReceived() call -------- ACTION_GM_REQUEST_UPDATE #1");
                try {
                    // Moves the stored socket state from 0 to 1. This runs before the callback
                    // check, so it happens even when no callback is registered.
                    if (context != null && TshareSettings.getTshareSASocketState(context) == 0L) {
                        TshareSettings.setTshareSASocketState(context, 1L,
                                "TizenManager.onMessageReceived(ACTION_GM_REQUEST_UPDATE)");
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Without a callback there is nobody to receive the result, so no query is made.
                if (tizenManagerCallback == null) return;
                LogUtil.d(TAG, "[DEV][tshare][TizenManager] onMessageReceived() call -------- ACTION_GM_REQUEST_UPDATE #2");

                // For this action responseNetJobFail sends nothing, so a missing permission just
                // ends the request.
                if (!TSUtil.checkPermissionState(context)) {
                    responseNetJobFail(context, action, "request_perform_insufficient_permission", "INSUFFICIENT_PERMISSION");
                    return;
                }

                boolean isCfork =false;
                boolean isHandheldOn = false;
                try {
                    // These two extras are read and logged only; they do not affect which query is
                    // sent.
                    isCfork = intent.getBooleanExtra("is_cfork_on", false);

                    isHandheldOn = intent.getBooleanExtra("is_handheld_on", false);

                    LogUtil.d(TAG, "[DEV][tshare][TizenManager] onMessageReceived() #2 call -------- ACTION_GM_REQUEST_UPDATE : isCfork = " + isCfork);
                    LogUtil.d(TAG, "[DEV][tshare][TizenManager] onMessageReceived() #2 call -------- ACTION_GM_REQUEST_UPDATE : isHandheldOn = " + isHandheldOn);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                LogUtil.d(TAG, "[DEV][TizenManager] onMessageReceived() call -------- ACTION_GM_REQUEST_UPDATE #3");
                long callfwExeTime = TshareSettings.getCallfwExeTime(context);
                // Seconds since the last stored call-forwarding change, rounded down by integer
                // division. This first value is only logged.
                long lapseTime = (System.currentTimeMillis() - callfwExeTime) / 1000;

                LogUtil.d(TAG, "[DEV][tshare][TizenManager] onMessageReceived() call -------- ACTION_GM_REQUEST_UPDATE ......... \ucc29\uc2e0\ubaa8\ub4dc \ubcc0\uacac\uc2dc\uac04 #1 : "+lapseTime+"\ucd08\uc804");

                // wait three seconds before checking the call forwarding change time again
                int idleTime = 0;
                // Sleeps one second per pass, three passes in all, so the calling thread is
                // blocked for about three seconds before the time is read again.
                while (idleTime < 3) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        LogUtil.d(TAG, "[DEV][tshare][TizenManager] ☆☆☆☆☆☆ error : " + e.getMessage());
                    }
                    idleTime++;
                    LogUtil.d(TAG, "[DEV][tshare][TizenManager] onMessageReceived() ... ACTION_GM_REQUEST_UPDATE... 대기 : " + idleTime + "초");
                }
                callfwExeTime = TshareSettings.getCallfwExeTime(context);
                lapseTime = (System.currentTimeMillis() - callfwExeTime) / 1000;
                LogUtil.d(TAG, "[DEV][tshare][TizenManager] onMessageReceived() call -------- ACTION_GM_REQUEST_UPDATE ......... \ucc29\uc2e0\ubaa8\ub4dc \ubcc0\uacac\uc2dc\uac04 #2 : "+lapseTime+"\ucd08\uc804");

                // Uses the cfork query only if the change was recorded less than 4 seconds ago and
                // the stored cfork flag is true. For example, a change stored 2 seconds ago with
                // the flag set gives lapseTime 2 and picks the cfork query. A change stored 10
                // seconds ago gives 10, which is not below 4, so the call-forwarding query is
                // sent.
                boolean IS_R_CALLFW_REQ = (lapseTime < 4 && TshareSettings.getIsCfork(context)) ? false : true;
                LogUtil.d(TAG, "[DEV][tshare][TizenManager] onMessageReceived() call -------- ACTION_GM_REQUEST_UPDATE ......... IS_R_CALLFW_REQ : " + IS_R_CALLFW_REQ);

                StringUtil.isEmptyOrNullString(w_mdn);
                // When empty, the handheld number comes from the device's own number and is then
                // kept in the field.
                if(StringUtil.isEmptyOrNullString(hh_mdn)) {
                    hh_mdn = Util.getPhoneNumber(context);
                }

                LogUtil.d(TAG, "[DEV][tshare][TizenManager] onMessageReceived() ... ACTION_GM_REQUEST_UPDATE... w_mdn : "+w_mdn+",  hh_mdn = "+hh_mdn);
                if(IS_R_CALLFW_REQ) {
                    // Queries call forwarding with the handheld and wearable numbers, and failures
                    // go to TErrorListner.
                    NetworkExcuter.put(new Network(context, new IFS_TS_CSMS_R_CALLFW_REQ(context, new ResultListner<IFS_TS_CSMS_R_CALLFW_RES>() {
                        @Override
                        public void onSuccess(IFS_TS_CSMS_R_CALLFW_RES res) {
                            if (tizenManagerCallback != null) {
                                LogUtil.d(TAG, "[DEV][tshare][TizenManager] onMessageReceived() ... ACTION_GM_REQUEST_UPDATE... IFS_TS_CSMS_R_CALLFW_RES.onSuccess()");
                                // A dmdn_p of "0" means the handheld is off. The callback gets
                                // smdn_p, a tshareTime of 0 and cforkOn false.
                                tizenManagerCallback.onReceive_TshareUpdate(res.smdn_p, System.currentTimeMillis(), 0, !"0".equals(res.dmdn_p), false);
                            }
                        }

                        @Override
                        public void onFail(IFS_TS_CSMS_R_CALLFW_RES res) {
                            LogUtil.d(TAG, "[DEV][tshare][TizenManager] onMessageReceived() ... ACTION_GM_REQUEST_UPDATE... IFS_TS_CSMS_R_CALLFW_RES.onFail()");
                            // For this action responseNetJobFail returns without broadcasting, so
                            // this failure is only logged.
                            responseNetJobFail(context, action, "request_perform_error", res.toString());
                        }

                    }, new TErrorListner(context, action, intent), hh_mdn, w_mdn)));
                } else {
                    // Queries cfork status with only the wearable number.
                    NetworkExcuter.put(new Network(context, new IFS_TS_CF_R_CFORK_V2_REQ(context, new ResultListner<IFS_TS_CF_R_CFORK_V2_RES>() {
                        @Override
                        public void onSuccess(IFS_TS_CF_R_CFORK_V2_RES res) {
                            try {
                                LogUtil.d(TAG, "[DEV][tshare][TizenManager] onMessageReceived() ... ACTION_GM_REQUEST_UPDATE ...  onSuccess() .... 동시착신 상태정보 성공 ");
                                if (tizenManagerCallback != null) {
                                    // cfork counts as on only when callfork is exactly "1". The
                                    // handheld is always reported as on in this path.
                                    boolean cforkOn = "1".equals(res.callfork);
                                    tizenManagerCallback.onReceive_TshareUpdate(res.W_mdn, System.currentTimeMillis(), 0, true, cforkOn);
                                }
                            } catch (Exception e) {
                                LogUtil.d(TAG, "[DEV][tshare][TizenManager] onMessageReceived() ... ACTION_GM_REQUEST_UPDATE ... GAC_REQ_IFS_TS_CF_R_CFORK_V2 #2 error : "+ e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(IFS_TS_CF_R_CFORK_V2_RES res) {
                            // Only logs the result code and text; no reply or callback follows.
                            LogUtil.d(TAG, "[DEV][tshare][TizenManager] onMessageReceived() ... ACTION_GM_REQUEST_UPDATE ... GAC_REQ_IFS_TS_CF_R_CFORK_V2 onFail() : "+ res.result + " / " + res.resulttext);
                        }
                    }, new TErrorListner(context, action, intent), w_mdn)));
                }
            } else if ("com.android.gear.tshare.forward.state".equals(action)) {
                LogUtil.d(TAG, "[DEV][tshare][TizenManager] onMessageReceived() call -------- ACTION_GM_REQUEST_STATE #1");
                if (!TSUtil.checkPermissionState(context)) {
                    responseNetJobFail(context, action, "request_perform_insufficient_permission", "INSUFFICIENT_PERMISSION");
                    return;
                }

                LogUtil.d(TAG, "[DEV][tshare][TizenManager] onMessageReceived() call -------- ACTION_GM_REQUEST_STATE #2");
                // Queries call forwarding with both numbers null; the answer is sent back on the
                // curstate action.
                NetworkExcuter.put(new Network(context, new IFS_TS_CSMS_R_CALLFW_REQ(context, new ResultListner<IFS_TS_CSMS_R_CALLFW_RES>() {
                    @Override
                    public void onSuccess(IFS_TS_CSMS_R_CALLFW_RES res) {
                        LogUtil.d(TAG, "[DEV][TizenManager] onMessageReceived() ... ACTION_GM_REQUEST_STATE... IFS_TS_CSMS_R_CALLFW_RES.onSuccess()");
                        // "0" in dmdn_p means forwarding goes to the wearable, which is reported
                        // as "gear"; any other value is reported as "mobile".
                        String state = "0".equals(res.dmdn_p) ? "gear" : "mobile";

                        // This local intent hides the method's intent parameter; the TErrorListner
                        // below still gets the original request.
                        Intent intent = new Intent();
                        intent.setAction("com.android.gear.tshare.forward.curstate");
                        intent.putExtra("state", state);
                        context.sendBroadcast(intent, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");

                        if (tizenManagerCallback != null) {
                            LogUtil.d(TAG, "[DEV][tshare][TizenManager] onMessageReceived() ... ACTION_GM_REQUEST_STATE... IFS_TS_CSMS_R_CALLFW_RES.onSuccess() .. tizenManagerCallback");
                            tizenManagerCallback.onReceive_TshareState(res.smdn_p, System.currentTimeMillis(), !"0".equals(res.dmdn_p), false);
                        }
                    }

                    @Override
                    public void onFail(IFS_TS_CSMS_R_CALLFW_RES res) {
                        LogUtil.d(TAG, "[DEV][TizenManager] onMessageReceived() ... ACTION_GM_REQUEST_STATE... onFail() ...  "+res.result+" / "+res.resulttext);
                        responseNetJobFail(context, action, "request_perform_error", res.toString());
                    }

                }, new TErrorListner(context, action, intent), null, null)));
            } else if ("com.android.gear.tshare.forward.request".equals(action)) {
                LogUtil.d(TAG, "[DEV][tshare][TizenManager] onMessageReceived() call -------- ACTION_GM_REQUEST_TOGGLE");

                if (!TSUtil.checkPermissionState(context)) {
                    responseNetJobFail(context, action, "request_perform_insufficient_permission", "INSUFFICIENT_PERMISSION");
                    return;
                }
                // The "select" extra decides the target: only "gear" sends the wearable request,
                // and any other value, null included, sends the handheld request.
                final String select = intent.getStringExtra("select");
                // One listener handles both request kinds. The raw ResultListner type lets it be
                // passed to either constructor.
                ResultListner resultListner = new ResultListner<IFS_TS_CSMS_C_CALLFW_RES>() {
                    @Override
                    public void onSuccess(IFS_TS_CSMS_C_CALLFW_RES res) {
                        Intent intent = new Intent();
                        intent.setAction("com.android.gear.tshare.forward.changestate");
                        // Sends back the requested value unchanged, not a state read from the
                        // server response.
                        intent.putExtra("state", select);
                        context.sendBroadcast(intent, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");

                        if (tizenManagerCallback != null)
                            tizenManagerCallback.onReceive_TshareUpdate(res.w_mdn, System.currentTimeMillis(), 0, "mobile".equals(select), false);

                        // Posts a toggle notification only when switching to the wearable. In that
                        // case "mobile".equals(select) is false, so it reports handheld off.
                        if ("gear".equals(select))
                            TSNotificationManager.notifyToggle(context, "mobile".equals(select), false);
                    }

                    @Override
                    public void onFail(IFS_TS_CSMS_C_CALLFW_RES res) {
                        responseNetJobFail(context, action, "request_perform_error", res.toString());
                    }
                };

                if ("gear".equals(select)) {
                    NetworkExcuter.put(new Network(context, new IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ(context, resultListner, new TErrorListner(context, action, intent), null, null, null, null, false)));
                } else {
                    NetworkExcuter.put(new Network(context, new IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ(context, resultListner, new TErrorListner(context, action, intent), null, null, null, null, false)));
                }
            }
        }
        catch (Exception e) {
            LogUtil.d(TAG, "[DEV][tshare][TizenManager] onMessageReceived() error : "+ e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * method called on screen when tshare search is completed on initial mode
     *
     * @param wearableNumber
     * @param joinStatus
     */
    public void onTshareSearchCompletedOnScreen(String wearableNumber, TshareJoinStatus joinStatus) {
        // w_mdn is stored on every call, but the auth and join handling runs only while the
        // initial-auth flag is set. The watch-manager install check at the end runs on every call
        // that does not return early.
        boolean initialAuth = TshareSettings.getTizenInitialAuth(context);
        w_mdn = wearableNumber;

        LogUtil.d(TAG, "[DEV][tshare][TizenManager] onTshareSearchCompletedOnScreen() START .... tizenInitialAuth = "+initialAuth);

        if (initialAuth) {
            LogUtil.d(TAG, "[DEV][tshare][TizenManager] onTshareSearchCompletedOnScreen() START ....  ##### 1 #####");

            // 서비스 참여처리
            broadcast_AuthState(true);

            if (context == null) {
                return;
            }

            // With the service already on, this reports state and update with the stored cfork
            // flag and shows a toast, without any network request.
            if (joinStatus == TshareJoinStatus.JOIN_TSHARE_ON) {
                boolean cforkOn = false;
                try {
                    cforkOn = TshareSettings.getIsCfork(context);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                if (tizenManagerCallback != null) {
                    tizenManagerCallback.onReceive_TshareState(wearableNumber, System.currentTimeMillis(), true, cforkOn);
                }
                broadcast_TshareUpdate(Util.getPhoneNumber(context), System.currentTimeMillis(), 0, true, cforkOn);

                try {
                    Util.toastShort(context, context.getString(R.string.toast_initial_auth));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (joinStatus == TshareJoinStatus.JOIN_TSHARE || joinStatus == TshareJoinStatus.JOIN_TSHARE_OFF) {
                try {
                    long toggleTime =  TshareSettings.getToggleTimeTshare(context);
                    long lapseTime = System.currentTimeMillis() - toggleTime;
                    // Skips the request if the service was toggled less than 30 seconds ago; for
                    // example, a toggle 12000 ms ago is under 30000. Returning here clears the
                    // flag but also skips the watch-manager check at the end.
                    if (lapseTime < 30000L) {
                        TshareSettings.setTizenInitialAuth(context, false);
                        return;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Switches forwarding to the handheld. The failure and error listeners are empty,
                // so a failed request leaves no trace.
                NetworkExcuter.put(new Network(context, new IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ(context, new ResultListner<IFS_TS_CSMS_C_CALLFW_RES>() {
                    @Override
                    public void onSuccess(IFS_TS_CSMS_C_CALLFW_RES res) {
                        if (context == null) return;

                        try {
                            // Records the toggle time, so another call within 30 seconds takes the
                            // early return above.
                            TshareSettings.setToggleTimeTshare(context, System.currentTimeMillis());
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (tizenManagerCallback != null)
                            tizenManagerCallback.onReceive_TshareUpdate(res.w_mdn, System.currentTimeMillis(), 0, true, false);

                        boolean cforkOn = false;
                        try {
                            cforkOn = TshareSettings.getIsCfork(context);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        broadcast_TshareUpdate(Util.getPhoneNumber(context), System.currentTimeMillis(), 0, true, cforkOn);

                        try {
                            Util.toastShort(context, context.getString(R.string.toast_initial_auth));
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(IFS_TS_CSMS_C_CALLFW_RES res) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, null, null, null, null, false)));
            }
            else if (joinStatus == TshareJoinStatus.JOIN_CFORK_ON || joinStatus == TshareJoinStatus.JOIN_CFORK_OFF) {
                // The callback learns whether cfork is on from the join status. The broadcast
                // still reports the handheld as on and takes its cfork flag from settings.
                if (tizenManagerCallback != null) {
                    tizenManagerCallback.onReceive_CForkState(wearableNumber, System.currentTimeMillis(), joinStatus == TshareJoinStatus.JOIN_CFORK_ON);
                }
                boolean cforkOn = false;
                try {
                    cforkOn = TshareSettings.getIsCfork(context);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                broadcast_TshareUpdate(Util.getPhoneNumber(context), System.currentTimeMillis(), 0, true, cforkOn);
            }

            // Cleared right after the request is queued, without waiting for the response, so this
            // block runs only once per initial-auth flag.
            TshareSettings.setTizenInitialAuth(context, false);
        }

        LogUtil.d(TAG, "[DEV][tshare][TizenManager] onTshareSearchCompletedOnScreen() START ....  ##### 2 #####");

        // notify when the watch manager is not installed
        LogUtil.d(TAG, "[DEV][tshare][TizenManager] isPackageInstalled() call");
        // Reports the watch-manager package as not installed through both the notification and the
        // callback.
        if (!Util.isPackageInstalled(context, "com.samsung.android.app.watchmanager")) {
            LogUtil.d(TAG, "[DEV][tshare][TizenManager] isPackageInstalled() call ---- not install");
            TSNotificationManager.onGMInstall(context, false);
            if (tizenManagerCallback != null) tizenManagerCallback.onGMInstall(false);
        }
    }

    /**
     * release TizenManager, clear callback, close DB and context
     */
    public void release() {
        // The callback is static, so clearing it here affects every user of the singleton until
        // init supplies a new one.
        tizenManagerCallback = null;

        // Closes the shared database as well, which affects other users of TSDBM.
        TSDBM.close();

        // After this, broadcast methods without a try block will throw until init is called again.
        context = null;
    }

    /**
     * class for error-handling
     */
    private class TErrorListner extends ResultErrorDetailListner {
        /**
         * Inner class, so it calls the outer responseNetJobFail. It keeps the request's action so
         * the reply goes out on the matching intent. State requests answer on curstate and toggle
         * requests on changestate, while update requests send nothing.
         */
        private Context context;
        private String action;
        private Intent intent;

        TErrorListner(Context context, String action, Intent intent) {
            this.context = context;
            this.action = action;
            this.intent = intent;
        }

        @Override
        public void onAuthRequired() {
            // Both auth-required and SIM-changed map to the auth-failure code.
            responseNetJobFail(context, action, "request_perform_auth_failure", "can not find user-info for authentication.");
        }

        @Override
        public void onExceedChangableLimit() {
            // Exceeding the change limit is reported as service not available.
            responseNetJobFail(context, action, "request_perform_service_not_available", "service not available.");
        }

        @Override
        public void onNeedJoinOnenumber() {
            // This and the three join callbacks below all map to the invalid-state code.
            responseNetJobFail(context, action, "request_perform_invalid_state", "need join onenumber service.");
        }

        @Override
        public void onNeedJoinTshare() {
            responseNetJobFail(context, action, "request_perform_invalid_state", "need join tshare service.");
        }

        @Override
        public void onNeedJoinTshareMobile() {
            responseNetJobFail(context, action, "request_perform_invalid_state", "need join tshare service.");
        }

        @Override
        public void onNeedJoinTshareWatch() {
            responseNetJobFail(context, action, "request_perform_invalid_state", "need join tshare service.");
        }

        @Override
        public void onSSLException(Throwable e) {
            // The exception is not forwarded; only the illegal-access code is broadcast.
            responseNetJobFail(context, action, "request_perform_illegal_access", "onSSLException");
        }

        @Override
        public void onServerError() {
            // Server errors use the same generic error code as listener onFail results.
            responseNetJobFail(context, action, "request_perform_error", "onServerError");
        }

        @Override
        public void onServiceUnavailable(String code, String message, String originalError) {
            // The code, message and original error arguments are ignored; only service not
            // available is broadcast.
            responseNetJobFail(context, action, "request_perform_service_not_available", "service not available.");
        }

        @Override
        public void onSimChanged() {
            responseNetJobFail(context, action, "request_perform_auth_failure", "can not find user-info for authentication.");
        }

        @Override
        public void onUpdateRequired() {
            // A required update is reported as service not available too.
            responseNetJobFail(context, action, "request_perform_service_not_available", "service not available.");
        }
    };
}
