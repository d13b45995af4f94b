package com.sk.vas.tshare.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.galtanor.android.skeleton.os.GaltanorHandler;
import com.galtanor.android.skeleton.os.GaltanorHandlerConnection;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.TshareBaseActivity;
import com.sk.vas.tshare.common.TshareJoinStatus;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.ui.dialog.TSDialogFragment;
import com.sk.vas.tshare.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicLong;

public class TshareMainActivity extends TshareBaseActivity implements GaltanorHandlerConnection {

    private static Timer logoutTimer;
    private static LogoutTimerTask logoutTimerTask;

    private AtomicLong settingWaitMilliSecond = new AtomicLong(0);
    private boolean isWatchLinkedConnectionCheck = false;
    private GaltanorHandler logoutTimerHandler;
    private TextView tv_timer;

    private void setProgressVisible(boolean b) {
        findViewById(R.id.v_progress).setVisibility(b ? View.VISIBLE : View.GONE);
    }

    final void startSettingWait() {
        LogUtil.d(TAG, "[DEV][ActivityTshareMain][settingEnableWaitStart] ");
        Util.stopWatchStart();
    }

    /**
     * Settings changes are refused while the wait is pending. The confirmation flow only runs when
     * the watch lacks cfork support and cfork is being turned on.
     */
    private void confirmCallfork(boolean reqCallfork) {
        
        if(!isSettingEnabled()) {
            return;
        }

        if(!TshareSettings.getIsWatchCforkSupportVersion(getApplicationContext()) && reqCallfork ) {
            // The stored sync type defaults to "0" when unset, and must be numeric or valueOf
            // throws.
            int syncType = Integer.valueOf(TshareSettings.getSyncType(getApplicationContext(), "0"));
            // Sync types 0, 4, 5 and 9 only get a notice to update the watch app, and no request
            // is sent.
            boolean i5LiteUser = syncType == 0 || syncType == 4 || syncType == 5 || syncType == 9;

            if(i5LiteUser) {
                TSDialogFragment.showDialog(this, getSupportFragmentManager(), "dialog_cfork_confirm", getString(R.string.dialog_title_info), false, getString(R.string.alert_app_update_watch_aos), getString(R.string.dialog_btn_confirm), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TSDialogFragment.close(getSupportFragmentManager(), "dialog_cfork_confirm");
                    }
                }, null, null, false);
            } else {
                // Once the user has chosen to skip the update popup, the request goes out without
                // asking.
                if(TshareSettings.getUpdatePopupSkip(getApplicationContext())) {
                    requestCforkV2(reqCallfork);
                } else {
                    final String call_setting = reqCallfork ? getString(R.string.alert_confirm_mode_cfork) : getString(R.string.alert_confirm_mode_callfw);
                    // The two-argument fromHtml exists only from API level N on, so older devices
                    // use the deprecated single-argument form.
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
    
    private void resetLogoutTimer() {
        // The timer fields are static and tv_timer is a view, so this runs on the UI thread. That
        // keeps cancellation and view access ordered with timer messages handled there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both the Timer and its task are cancelled and cleared, so a later start never
                // reuses a cancelled Timer, which would throw.
                if(logoutTimer != null) {
                    logoutTimer.cancel();
                    logoutTimer = null;
                }
                
                if(logoutTimerTask != null) {
                    logoutTimerTask.cancel();
                    logoutTimerTask = null;
                }
                
                // The view is looked up lazily, because this may run before any other code has
                // cached it.
                if(tv_timer == null) {
                    tv_timer = (TextView)findViewById(R.id.tv_timer);
                }
                
                tv_timer.setVisibility(View.INVISIBLE);
            }
        });
    }
    
    /**
     * Returns true only when no settings wait is pending; otherwise it shows a toast with the
     * remaining seconds and returns false.
     */
    private boolean isSettingEnabled() {
        // The remaining wait is truncated to whole seconds, so anything under 1000 ms counts as
        // zero and settings are allowed. Example: 2999 ms gives 2, so the toast shows 2 and
        // settings stay blocked.
        int _settingWaitSecond = (int) (settingWaitMilliSecond.get()/1000);
        LogUtil.d(TAG,"[DEV][ActivityTshareMain][settingEnable] _settingWaitSecond = " + _settingWaitSecond + ")");
        if(_settingWaitSecond > 0) {
            Util.toastLong(getApplicationContext(), getString(R.string.toast_setting_enable_wait,_settingWaitSecond));
        }
        
        return _settingWaitSecond <= 0;
    }

    /**
     * Each early return below leaves isWatchLinkedConnectionCheck unchanged. The check only
     * continues on API S and higher, for Tizen watches that are not WOS, when the accessory socket
     * is not connected.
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


        long bootingTime = TshareSettings.getPhoneBootingTime(getApplicationContext());
        long onPeerConnectedTime = TshareSettings.getOnPeerConnectedTime(getApplicationContext());
        long rqsPeerConnectedTime = TshareSettings.getRqsPeerConnectedTime(getApplicationContext());
        long saSocketState = TshareSettings.getTshareSASocketState(getApplicationContext());
        LogUtil.d(TAG,"[DEV][ActivityTshareMain] checkWatchLinkedConnection() ---------------------------------------------");
        LogUtil.d(TAG,"[DEV][ActivityTshareMain] checkWatchLinkedConnection() ... bootingTime = " + bootingTime);
        LogUtil.d(TAG,"[DEV][ActivityTshareMain] checkWatchLinkedConnection() ... onPeerConnectedTime = " + onPeerConnectedTime);
        LogUtil.d(TAG,"[DEV][ActivityTshareMain] checkWatchLinkedConnection() ... rqsPeerConnectedTime = " + rqsPeerConnectedTime);

        // A positive socket state means the watch link is already up, so no popup is needed.
        if (saSocketState > 0) {
            LogUtil.d(TAG,"[DEV][ActivityTshareMain] checkWatchLinkedConnection() -------------------------------------------");
            LogUtil.d(TAG, "[DEV][ActivityTshareMain] checkWatchLinkedConnection() ... 삼성 액세서리 소켓 연결되어 있음");
            LogUtil.d(TAG,"[DEV][ActivityTshareMain] checkWatchLinkedConnection() -------------------------------------------");
            return;
        }


        LogUtil.d(TAG,"[DEV][ActivityTshareMain] checkWatchLinkedConnection() -------------------------------------------");
        LogUtil.d(TAG, "[DEV][ActivityTshareMain] checkWatchLinkedConnection() ... 삼성 액세서리 소켓 미연결");
        LogUtil.d(TAG,"[DEV][ActivityTshareMain] checkWatchLinkedConnection() -------------------------------------------");
        isWatchLinkedConnectionCheck = false;

        // Above API S, an info popup is shown with no reconnect action. Exactly API S offers to
        // reconnect through Bluetooth settings.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
            // The popup is shown at most once per day
            String showDate = TshareSettings.getTizenSyncPopupShowDate(getApplicationContext());
            // The date is formatted with the default locale and time zone, so "once per day"
            // follows the device's local calendar day.
            String currentTime = new SimpleDateFormat("yyyy.MM.dd").format(new Date(System.currentTimeMillis()));
            if (showDate != null && showDate.equals(currentTime)) {
                return;
            }
            // The date is saved before the dialog is shown, so a popup that is dismissed or fails
            // still counts for today.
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
                    // After starting the reconnect, the connection is checked again.
                    connectLinkedWatch(getApplicationContext(), false);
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
     * The extra keys must match the ones this activity reads. Both descriptionCode and description
     * may be null and are stored as given.
     */
    public static Intent createLetteringIntent(Context context, TshareJoinStatus joinType, String description, Integer descriptionCode) {

        Intent intent = new Intent(context, TshareMainActivity.class);
        intent.putExtra("tshare.intent.extra.ACTIVITY_ENUM_JOIN_LETTERING", joinType);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_LETTERING", description);
        intent.putExtra("tshare.intent.extra.ACTIVITY_INTEGER_LETTERING_CODE", descriptionCode);

        return intent;
    }

    /**
     * Extends the registration number and key pair from getIntent with call-fork,
     * service-management and group extras under the same key scheme.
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

    public static Intent getIntent(Context context, String regNum, String symKey) {
        Intent intent = new Intent(context, TshareMainActivity.class);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_REGNUM", regNum);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_SYMKEY", symKey);
        return intent;
    }


    @Override
    public void handleMessage(Message msg) {
        // Timer messages can still arrive after finish() has been called, so they are dropped here
        // rather than touching views or calling terminate() twice.
        if (isFinishing()) {
            return;
        }

        // Messages are only acted on while a logout timer handler is set.
        if (this.logoutTimerHandler != null) {
            int seconds = msg.what;
            if (seconds < 0) {
                terminate();
            }
            else {
                // msg.what carries the remaining seconds; a negative value ends the screen instead
                // of showing a time. Example: what = 125 gives min 2 and seconds 5, shown as
                // "02:05".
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

    @Override
    public void onBackPressed() {
        terminate();
    }
}
