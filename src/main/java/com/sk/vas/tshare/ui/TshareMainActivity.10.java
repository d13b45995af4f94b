package com.sk.vas.tshare.ui;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.galtanor.android.skeleton.os.GaltanorHandler;
import com.galtanor.android.skeleton.os.GaltanorHandlerConnection;
import com.galtanor.android.skeleton.util.StringUtil;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.TshareBaseActivity;
import com.sk.vas.tshare.common.TshareJoinStatus;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.sync.SyncManager;
import com.sk.vas.tshare.sync.TSNotificationManager;
import com.sk.vas.tshare.ui.lettering.LetteringActivity;
import com.sk.vas.tshare.ui.settings.ActivitySettings;
import com.sk.vas.tshare.util.LogUtil;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Main screen: reads call-forward and service identifiers from the launching intent, falling back
 * to stored settings, and wires the lettering and menu buttons once the environment check
 * finishes.
 */
public class TshareMainActivity extends TshareBaseActivity implements GaltanorHandlerConnection {

    private boolean isTestScriptClosed;
    private GaltanorHandler logoutTimerHandler;
    private AtomicInteger logoutTimerSecond;
    private TshareJoinStatus letteringStat = TshareJoinStatus.UNKNOWN;
    private String callfork;
    private String ssvcmgmtnum;
    private String dsvcmgmtnum;
    private String groupid;
    SyncManager syncManager ;

    String W_mdn;
    /** UI 측에서 Setting 버튼 등을 비활성화 할 기준 millisecond */
    private AtomicLong settingWaitMilliSecond = new AtomicLong(0);

    private BroadcastReceiver cfwSMSReceiver;
    private BroadcastReceiver cfwFCMReceiver;
    private BroadcastReceiver cfwLocalReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tshare_main);
        String extra_callfork = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLFORK");
        String extra_ssvcmgmtnum = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_SSVCMGMTNUM");
        String extra_dsvcmgmtnum = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_DSVCMGMTNUM");
        String extra_groupid = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_GROUPID");
        // An empty or missing extra is treated the same as absent, so callfork is always "1" or
        // "0" from the saved flag in that case, never empty.
        if (StringUtil.isEmptyOrNullString(extra_callfork)) {
            if (TshareSettings.getIsCfork(getApplicationContext())) {
                extra_callfork = "1";
            } else {
                extra_callfork = "0";
            }
        }
        callfork = extra_callfork;
        // Each identifier prefers a non-empty intent extra and only falls back to the stored
        // setting when the extra is null or empty.
        ssvcmgmtnum = StringUtil.isEmptyOrNullString(extra_ssvcmgmtnum) ? TshareSettings.getSvcMgmtNumHH(getApplicationContext()) : extra_ssvcmgmtnum;
        dsvcmgmtnum = StringUtil.isEmptyOrNullString(extra_dsvcmgmtnum) ? TshareSettings.getSvcMgmtNumW(getApplicationContext()) : extra_dsvcmgmtnum;
        groupid = StringUtil.isEmptyOrNullString(extra_groupid) ? TshareSettings.getGroupId(getApplicationContext()) : extra_groupid;

        LogUtil.d(TAG, "[DEV][ActivityTshareMain] onCreate() : callfork="+callfork+", ssvcmgmtnum="+ssvcmgmtnum+", dsvcmgmtnum="+dsvcmgmtnum+", groupid="+groupid);

        // The receiver fields are never assigned in this class, so these calls pass whatever the
        // fields hold when onCreate runs.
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
        // Each unregister is wrapped on its own so one failing receiver does not stop the others
        // or skip releasing syncManager.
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

        // syncManager is only set in onPostCheckEnvironment, so it stays null if the activity is
        // destroyed before that callback.
        if (syncManager != null)
            syncManager.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Buttons are made unclickable while paused; only lettering and menu are made clickable
        // again, in onPostCheckEnvironment.
        findViewById(R.id.btn_toggle_wearable).setClickable(false);
        findViewById(R.id.btn_toggle_handheld).setClickable(false);
        findViewById(R.id.layout_lettering_btn).setClickable(false);
        findViewById(R.id.btn_menu).setClickable(false);
        resetLogoutTimer();
        cancelSettingEnableWait();
        super.onPause();
    }

    private class LogoutTimerTask extends TimerTask{

        @Override
        public void run() {
            // The count is decremented before checking, so terminate() runs on the tick where it
            // goes below zero, e.g. starting at 3 it fires on the fourth tick with timeLeft -1.
            int timeLeft = logoutTimerSecond.decrementAndGet();
            if (timeLeft < 0) {
                terminate();
            }

            // The handler still receives the negative value after terminate() is called.
            logoutTimerHandler.sendEmptyMessage(timeLeft);
        }
    }

    private class SettingWaitTimerTask extends TimerTask {
        @Override
        public void run() {
            // Each tick removes 1000 ms, so a wait of 2500 ms reaches -500 and cancels on the
            // third tick; the get and set are separate, so this is not one atomic update.
            long currMilliSec = settingWaitMilliSecond.get();
            currMilliSec -= 1000;
            settingWaitMilliSecond.set(currMilliSec);
            if (settingWaitMilliSecond.get() <= 0) {
                cancelSettingEnableWait();
            }
        }
    }

    @Override
    protected void onPostCheckEnvironment() {
        View ibTemp;
        ibTemp = findViewById(R.id.layout_lettering_btn);
        ibTemp.setClickable(true);
        ibTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing lettering code extra is passed on as -1.
                startActivityAndFinish(LetteringActivity.getIntent(getApplicationContext()
                        , getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_LETTERING")
                        , Integer.valueOf(getIntent().getIntExtra("tshare.intent.extra.ACTIVITY_INTEGER_LETTERING_CODE", -1))
                        , W_mdn));
            }
        });
        ibTemp = findViewById(R.id.btn_menu);
        ibTemp.setClickable(true);
        ibTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityAndFinish(ActivitySettings.getIntent(getApplicationContext()
                            , letteringStat
                            , getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_LETTERING")
                            , Integer.valueOf(getIntent().getIntExtra("tshare.intent.extra.ACTIVITY_INTEGER_LETTERING_CODE", -1)) ));
            }
        });

        syncManager = SyncManager.getInstance();
        // letteringStat keeps its UNKNOWN default until here and becomes null if the intent has no
        // such extra; the menu listener reads it when clicked, so it sees this value.
        letteringStat = (TshareJoinStatus)getIntent().getSerializableExtra("tshare.intent.extra.ACTIVITY_ENUM_JOIN_LETTERING");
        applyCallFwState();
        long switchTimestamp = TshareSettings.getToggleTimeTshare(getApplicationContext());
        // Passes milliseconds elapsed since the stored toggle time.
        getJobDuration(System.currentTimeMillis() - switchTimestamp);

        // applyCallFwState runs before refreshCallFwState, so the stored state is shown before any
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


    @Override
    protected void onTestScriptClosed() {
        isTestScriptClosed = true;
        findViewById(R.id.tv_bt_state).setVisibility(View.GONE);  // HH State
        findViewById(R.id.btn_bt_on).setVisibility(View.GONE);     // HH OnOff Button
    }
}
