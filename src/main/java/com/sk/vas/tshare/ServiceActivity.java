/*
 * Runs a fixed chain of environment checks on every resume, and only when they all pass hands
 * control to a subclass through onPostCheckEnvironment. In onPostResume the order is: the
 * permission outcome carried in the intent, runtime permissions, notifications, SIM, phone number,
 * airplane mode, network, then operator. Each failing check shows a dialog and returns; the
 * operator check may instead ask the server and continue in its callback. Permission answers come
 * back through onRequestPermissionsResult, which replaces the activity intent so that the next
 * onPostResume sees the outcome. The static phone number and the shared ErrorListner tie the
 * checks to server requests, and onResume sets up the request layer before onPostResume can send
 * one.
 */
package com.sk.vas.tshare;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

import com.galtanor.android.skeleton.app.GaltanorActivity;
import com.galtanor.android.skeleton.net.ResultListner;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.common.net.IFS_TS_BASIC_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_SKT_REQ;
import com.sk.vas.tshare.common.net.ResultErrorDetailListner;
import com.sk.vas.tshare.common.net.TShareRequest;
import com.sk.vas.tshare.db.TSDBM;
import com.sk.vas.tshare.sync.SyncManager;
import com.sk.vas.tshare.ui.dialog.PermissionDialogFragment;
import com.sk.vas.tshare.ui.dialog.TSDialogFragment;
import com.sk.vas.tshare.util.LogUtil;
import com.sk.vas.tshare.util.TSUtil;

import java.util.List;

/**
 * Concrete screens extend this class and get control only through onPostCheckEnvironment, reached
 * either directly or from the operator request's success callback.
 */
public abstract class ServiceActivity extends GaltanorActivity {

    /**
     * Tags every request made by requestPermissions(List); onRequestPermissionsResult never
     * compares against it.
     */
    private final int REQ_CODE_PERMISSION = 1000;

    /**
     * One listener per activity, handed to server requests such as the operator check so that
     * their error outcomes end in termination dialogs.
     */
    protected ErrorListner errListener = new ErrorListner();
    /**
     * Static, so every instance of every subclass in the process shares it; once it is non-empty,
     * later resumes skip the device lookup in onPostResume. The empty string marks the number as
     * not yet known.
     */
    protected static String phoneNumber = "";

    @Override
    protected String getAppName() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * The integer version code as text, so 41200 becomes "41200".
     */
    protected String getVersionCode() {
        return String.valueOf(BuildConfig.VERSION_CODE);
    }

    @Override
    protected String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    protected boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    @Override
    protected void release() {
        // Log maintenance is called before the database connection is closed.
        TSDBM.maintainLogs(getApplicationContext());

        // DB Connection Close.
        TSDBM.close();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        //애니메이션 설정(방향 결정)
        boolean animDirection = intent.getBooleanExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_APPEAR_DIRECTION", true);
        // The extra defaults to true when absent, so a plain launch slides the new screen in from
        // the right; a caller passing false gets the reverse, sliding in from the left.
        if (animDirection) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] --------------------------------------- ");
        LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] START ");

        Intent intent = getIntent();
        // Defaults to true, so the failure branch below runs only after onRequestPermissionsResult
        // has replaced the intent with one carrying false.
        boolean permission_acquirement = intent.getBooleanExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_PERMISSION_ACQUIREMENT", true);

        LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] permission_acquirement = " + permission_acquirement);
        if(!permission_acquirement) {
            String caller = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER");
            String w_mdn = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN");
            LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] ## 1 ##");
            LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] ## 1 ## caller = " + caller);
            LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] ## 1 ## w_mdn = " + w_mdn);

            // Without both caller and w_mdn there is no companion to notify, so the user only gets
            // the insufficient-permission dialog, whose single button terminates the app.
            if(TextUtils.isEmpty(caller) || TextUtils.isEmpty(w_mdn)) {
                LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] ## 2-1 ## TSDialogFragment call : 권한을 얻지 못하여 앱을 종료합니다 ");
                Boolean isCancelable = false;
                TSDialogFragment.showDialog(this, getSupportFragmentManager(), "alert_need_permission"
                        , getString(R.string.alert_msg_insufficient_permission)
                        , isCancelable, null
                        , getString(R.string.dialog_btn_confirm)
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                terminate();
                            }}, null, null, false);
                LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] ## 2-2 ## TSDialogFragment call : 권한을 얻지 못하여 앱을 종료합니다 ");
            } else {
                // The finally block releases the singleton even when the caller matches neither
                // known value and init was never called, or when the broadcast throws.
                SyncManager syncManager = SyncManager.getInstance();
                LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] ## 1-1 ## syncManager 생성");

                //권한 관련 문제 발생시 연동 컴포넌트로 상태 전달.
                try {
                    // Only the wear and Tizen callers are told that authorization was canceled;
                    // each initializes the manager with its own code and a text naming this call
                    // site.
                    if ("caller_android_wear".equals(caller)) {
                        LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] ## 1-1-1 ## syncManager 생성");
                        syncManager.init(getApplicationContext(), null, "5", "ServiceActivity.onPostResume() #1 call");
                        syncManager.broadcast_AuthProcessCanceled();
                    } else if ("caller_tizen_native".equals(caller)) {
                        LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] ## 1-1-2 ## CALLER_TIZEN_NATIVE = caller = " + caller);
                        syncManager.init(getApplicationContext(), null, "6", "ServiceActivity.onPostResume() #2 call");
                        syncManager.broadcast_AuthProcessCanceled();
                    }
                } finally {
                    LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] ## 1-1-3 ## syncManager.release() ");
                    syncManager.release();
                }

                LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] ## 1-2 ## TSDialogFragment call : 권한을 얻지 못하여 앱을 종료합니다 ");
                // 700ms delay 후 다이얼로그 표시
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SystemClock.sleep(700);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Boolean isCancelable = false;
                                TSDialogFragment.showDialog(ServiceActivity.this, getSupportFragmentManager(), "alert_need_permission"
                                        , getString(R.string.alert_msg_insufficient_permission)
                                        , isCancelable, null
                                        , getString(R.string.dialog_btn_confirm)
                                        , new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                terminate();
                                            }}, null, null, false);
                            }
                        });
                    }
                }).start();
                LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] ## 1-3 ## TSDialogFragment call : 권한을 얻지 못하여 앱을 종료합니다 ");
            }
            // Returning here stops the remaining checks, so onPostCheckEnvironment is never
            // reached after a denied permission.
            return;
        }

        LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] 퍼미션 체크 ");
        // 1. Check the permission (Android 6.0)
        if (Util.hasM()) {
            // A non-empty list means at least one phone permission is still missing. The
            // explanation dialog is shown and the method returns, leaving the other checks for a
            // later resume.
            List<String> requiredMPermissions = TSUtil.getRequiredPhonePermissions(getApplicationContext());
            LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] ## 3 ## 퍼미션 요청 갯수 : requiredMPermissions.size() = " + requiredMPermissions.size());
            if (requiredMPermissions.size() > 0) {
                LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] ## 3-1 ## PermissionDialogFragment call");
                PermissionDialogFragment.showDialog(this, getSupportFragmentManager()
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // permission request
                                PermissionDialogFragment.dismissDialog(getSupportFragmentManager());
                                // The list comes from checkRequiredPermission, a different call
                                // than the one that decided to show this dialog; the system
                                // prompt's answers arrive in onRequestPermissionsResult.
                                List<String> checkPermissionList = TSUtil.checkRequiredPermission(getApplicationContext());
                                LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] onClick() ## 3-2 ## checkPermissionList : " + checkPermissionList.size() + "개");
                                if (checkPermissionList != null && checkPermissionList.size() > 0) {
                                    requestPermissions(checkPermissionList);
                                }
                            }
                        }
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Declining the explanation dialog tells a known companion caller
                                // that the auth process was canceled, and the app terminates
                                // either way. Unlike the earlier branch, w_mdn is not needed here.
                                String caller = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER");

                                //권한 관련 문제 발생시 연동 컴포넌트로 상태 전달.
                                if (caller != null) {
                                    SyncManager syncManager = SyncManager.getInstance();
                                    try {
                                        if ("caller_android_wear".equals(caller)) {
                                            syncManager.init(getApplicationContext(), null, "5", "ServiceActivity.onPostResume() #3 call");
                                            syncManager.broadcast_AuthProcessCanceled();
                                        } else if ("caller_tizen_native".equals(caller)) {
                                            LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] onClick #1 -- CALLER_TIZEN_NATIVE = caller = " + caller);
                                            syncManager.init(getApplicationContext(), null, "6", "ServiceActivity.onPostResume() #4 call");
                                            LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] onClick #2 -- CALLER_TIZEN_NATIVE = caller = " + caller);
                                            syncManager.broadcast_AuthProcessCanceled();
                                            LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] onClick #3 -- CALLER_TIZEN_NATIVE = caller = " + caller);
                                        }
                                    } finally {
                                        syncManager.release();
                                    }
                                }

                                // 종료
                                terminate();
                            }
                        });
                LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] ## 3 ## END");
                LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] --------------------------------------- ");
                return;
            }

        }

        // 2. Check NOTIFICATION
        try {
            // Any exception from the notification check is logged and swallowed, so the chain goes
            // on to the SIM check as if notifications were enabled.
            NotificationManagerCompat notificationCheck = NotificationManagerCompat.from(this);
            boolean bAreNotificationsEnabled = notificationCheck.areNotificationsEnabled();

            if( bAreNotificationsEnabled == false ) {

                LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] 알림 권한이 거부되어 있음 ");
                LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] 알림 권한이 거부되어 있음 ");

                Boolean isCancelable = false;
                TSDialogFragment.showDialog(this, getSupportFragmentManager(), "alert_need_permission"
                        , getString(R.string.alert_permission_Notification)
                        , isCancelable, null
                        , getString(R.string.dialog_btn_confirm)
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The button opens this app's notification settings and closes the
                                // dialog without terminating; when the user comes back,
                                // onPostResume runs again and repeats the check.
                                Intent intent = new Intent( Settings.ACTION_APP_NOTIFICATION_SETTINGS );
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName() );
                                startActivity(intent);

                                TSDialogFragment.close(getSupportFragmentManager(), "alert_need_permission");
                            }}, null, null, false);

                LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] 알림 권한이 거부되어 있음 ");
                return;
            } else {
                LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] 알림 권한 있음 ");
            }
        } catch (Exception  ex) {
            LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] 알림 권한 error :  " + ex.getMessage());
        }

        // 3. Check the SIM state
        if (!Util.isUSIM(getApplicationContext())) {
            LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] ## 4 ## 유심없음 : END");

            Boolean isCancelable = false;
            TSDialogFragment.showDialog(this, getSupportFragmentManager(), "alert_msg_sim"
                    , getString(R.string.alert_msg_sim)
                    , isCancelable, null
                    , getString(R.string.dialog_btn_confirm)
                    , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            terminate();
                        }
                    }, null, null, false);
            return;
        }

        // 4. Get the mdn
        if (TextUtils.isEmpty(phoneNumber)) {
            // The number found on the device is stored for reporting even when it is empty; the
            // empty case is handled by the next check.
            phoneNumber = Util.getPhoneNumber(getApplicationContext());
            TshareSettings.setReportPhoneNumber(getApplicationContext(), phoneNumber);
            LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] ## 5 ## 폰넘버 없음 : END");
        }

        if (TextUtils.isEmpty(phoneNumber)) {
            showDialogTermination(getString(R.string.alert_msg_mdn));
            LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] ## 6 ## 폰넘버 없음 : END");
            return;
        }

        // 5. Check the airplane mode.
        if (Util.isAirplaneModeOn(getApplicationContext())) {
            showDialogTermination(getString(R.string.alert_msg_airplane));
            LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] ## 7 ## 비행기 모드 : END");
            return;
        }

        // 6. Check the network state
        if (!Util.isNetworkAvailable(getApplicationContext())) {
            showDialogTermination(getString(R.string.alert_msg_network));
            LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] ## 8 ## 네트워크 미연결 : END");
            return;
        }

        // 7. Check the operator
        if (!Util.isNetworkOperatorSKT(getApplicationContext())) {
            LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] ## 9 ## END : SKT 고객확인");

            new IFS_TS_COMMON_R_SKT_REQ(getApplicationContext(), new ResultListner<IFS_TS_BASIC_RES>() {
                @Override
                public void onFail(IFS_TS_BASIC_RES response) {
                    LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] ## 9-2 ## onFail() : SKT 고객아님 END");
                    showDialogTermination(getString(R.string.alert_msg_operator));
                }

                @Override
                public void onSuccess(IFS_TS_BASIC_RES response) {
                    LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] ## 9-1 ## onSuccess() : END");
                    onPostCheckEnvironment();
                }
            }, errListener, phoneNumber).send();

            return;
        } else {
            // 8. Everything was checked. It's ready.
            onPostCheckEnvironment();
            LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] END ");
            LogUtil.d(TAG, "[DEV][ServiceActivity][onPostResume] --------------------------------------- ");
        }
    }

    /**
     * Subclass entry point, called once per successful pass of the checks; since they run on every
     * resume, implementations can be called repeatedly.
     */
    protected abstract void onPostCheckEnvironment();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Builds a replacement intent that carries only the caller and w_mdn extras, so other
        // extras of the original intent are not carried over. The intent is never started, only
        // installed with setIntent.
        Intent intent = new Intent(getApplicationContext(), ServiceActivity.class);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER", getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER"));
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN", getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN"));

        // RECEIVE_SMS is skipped, so denying it alone never marks failure. Example: permissions
        // {READ_PHONE_STATE, RECEIVE_SMS} with results {GRANTED, DENIED} leave the flag unset,
        // which onPostResume reads as true. Results {DENIED, GRANTED} set it to false and stop at
        // the first denial.
        for (int i = 0; i < grantResults.length; i++) {
            if(Manifest.permission.RECEIVE_SMS.equals(permissions[i])) continue;

            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                intent.putExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_PERMISSION_ACQUIREMENT", false);
                break;
            }
        }
        // setIntent makes getIntent in the next onPostResume return this intent; requestCode is
        // not checked, so any permission result lands here.
        setIntent(intent);
    }

    public void requestPermissions(List<String> permissions) {
        // Converts the list to an array and hands it to the platform request together with
        // REQ_CODE_PERMISSION.
        requestPermissions(permissions.toArray(new String[permissions.size()]), REQ_CODE_PERMISSION);
    }

    /**
     * Each callback turns one server error outcome into a termination dialog; two of them also
     * clear the stored auth info after showing it.
     */
    public class ErrorListner extends ResultErrorDetailListner {

        @Override
        public void onAuthRequired() {
            // The dialog is shown first, then the stored auth info is cleared, so later requests
            // start without it.
            showDialogTermination(getString(R.string.dialog_title_info), getString(R.string.alert_re_auth_required));
            TshareSettings.clearAuthInfos(getApplicationContext());
        }

        @Override
        public void onCforkTerminationProcessing(String errorCode) {
            // The error code itself is shown as the dialog text.
            showDialogTermination(errorCode);
        }

        @Override
        public void onExceedChangableLimit() {
            showDialogTermination(getString(R.string.alert_exceed_changable_limit));
        }

        @Override
        public void onNeedJoinTshare() {
            LogUtil.d(TAG, "[DEV][ServiceActivity][onNeedJoinTshare] 미가입 ");
            showDialogTermination(getString(R.string.alert_need_subscribe));
        }

        @Override
        public void onNeedJoinTshareMobile() {
            // Joins the general subscribe message and the mobile-specific one with a blank line
            // between them.
            showDialogTermination(getString(R.string.alert_need_subscribe) + "\n\n" + getString(R.string.alert_need_subscribe_mobile));

        }

        @Override
        public void onNeedJoinTshareWatch() {
            showDialogTermination(getString(R.string.alert_need_subscribe) + "\n\n" + getString(R.string.alert_need_subscribe_watch));
        }

        @Override
        public void onSSLException(Throwable e) {
            showDialogTermination(getString(R.string.alert_illegal_access));
        }

        @Override
        public void onServerError() {
            showDialogTermination(getString(R.string.alert_default));
        }

        @Override
        public void onServiceUnavailable(String message, String start, String end) {
            // Example: message "Maintenance", start "02:00" and end "04:00" give
            // "Maintenance\n\n02:00 ~ 04:00" under the info title.
            showDialogTermination(getString(R.string.dialog_title_info), message + "\n\n" + start + " ~ " + end);
        }

        @Override
        public void onSimChanged() {
            showDialogTermination(getString(R.string.dialog_title_info), getString(R.string.alert_msg_sim_changed));
            TshareSettings.clearAuthInfos(getApplicationContext());
        }

        @Override
        public void onUpdateRequired() {
            showDialogTermination(getString(R.string.dialog_title_info), getString(R.string.alert_update_required));
        }

        @Override
        public void onWithinToggleInterval(String message) {
            showDialogTermination(message);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs before onPostResume, so the request layer is set up before the operator
        // check can send IFS_TS_COMMON_R_SKT_REQ; the guard keeps later resumes from initializing
        // it again.
        if (!TShareRequest.initialized()) {
            TShareRequest.init(getApplicationContext(), BuildConfig.VERSION_NAME, "0", false);
        }
    }

    /**
     * Uses the same tag as showDialogTermination, but its confirm button only closes the dialog
     * and leaves the activity running.
     */
    protected void showDialogTerminationOk(String title, String msg) {
        TSDialogFragment.showDialog(this, getSupportFragmentManager(), "dialog_termination", title
                , false, msg, getString(R.string.confirm)
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TSDialogFragment.close(getSupportFragmentManager(), "dialog_termination");
                    }
                }, null, null, false);
    }

    /**
     * Shown with cancelable set to false; its close button calls terminate.
     */
    protected void showDialogTermination(String title, String msg) {
        TSDialogFragment.showDialog(this, getSupportFragmentManager(), "dialog_termination", title
                , false, msg, getString(R.string.dialog_btn_close)
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        terminate();
                    }
                }, null, null, false);
    }

    protected void showDialogTermination(String msg) {
        // The message takes the title's place, and the dialog hides its empty message area.
        showDialogTermination(msg, null);
    }

    @Override
    protected void onTestScriptClosed() { }

    /**
     * finish follows startActivity, so this screen leaves the back stack once the next one is
     * launched.
     */
    public void startActivityAndFinish(Intent i) {
        startActivity(i);
        finish();
    }
}
