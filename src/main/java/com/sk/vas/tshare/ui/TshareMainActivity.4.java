package com.sk.vas.tshare.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.galtanor.android.skeleton.net.ResultListner;
import com.galtanor.android.skeleton.os.GaltanorHandlerConnection;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.ServiceActivity;
import com.sk.vas.tshare.TshareBaseActivity;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.common.TshareJoinStatus;
import com.sk.vas.tshare.common.net.IFS_TS_CF_R_CFORK_V2_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CF_R_CFORK_V2_RES;
import com.sk.vas.tshare.common.net.IFS_TS_STAT_C_REQ;
import com.sk.vas.tshare.common.net.TShareRequest;
import com.sk.vas.tshare.net.Network;
import com.sk.vas.tshare.net.NetworkExcuter;
import com.sk.vas.tshare.sync.SyncManager;
import com.sk.vas.tshare.sync.SyncManagerCallback;
import com.sk.vas.tshare.sync.TSNotificationManager;
import com.sk.vas.tshare.sync.tizennative.ProviderConsumerService;
import com.sk.vas.tshare.ui.dialog.TSDialogFragment;
import com.sk.vas.tshare.util.LogUtil;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

public class TshareMainActivity extends TshareBaseActivity implements GaltanorHandlerConnection {

    //--------------------------------------
    private static final long SETTING_WAIT_TIME = 30 * 1000;

    SyncManager syncManager;

    boolean isCfork = false;
    private boolean isCallConfigReload = false;

    private boolean isEnableCallFwStateToast = false;

    private String HH_mdn;
    private String callfork;
    private String ssvcmgmtnum;
    private String dsvcmgmtnum;
    private String groupid;

    String W_mdn;

    //--------------------------------------
    // data.
    SyncManagerCallback syncManagerCallback;

    TshareJoinStatus tshareStat = TshareJoinStatus.UNKNOWN;

    private SettingWaitTimerTask settingWaitTimerTask;
    private Timer settingWaitTimer;
    private AtomicLong settingWaitMilliSecond = new AtomicLong(0);

    boolean serviceCheck = false;
    boolean isServiceStarted = false;

    private void callCForkV2(final boolean callInvAuth) {//재시도 기능을 위한 callCForkV2 함수 처리
        updateCForkProgress(true);

        LogUtil.d(TAG, "[LJY][ActivityTshareMain][call_IFS_TS_COMMON_R_CFORK_V2_REQ] START ... IFS_TS_CF_R_CFORK_V2_REQ");
        NetworkExcuter.put(new Network(getApplicationContext(), new IFS_TS_CF_R_CFORK_V2_REQ(getApplicationContext(), new ResultListner<IFS_TS_CF_R_CFORK_V2_RES>() {
            @Override
            public void onFail(IFS_TS_CF_R_CFORK_V2_RES res) {
                showDialogTermination(getString(R.string.alert_net_problem));
            }

            @Override
            public void onSuccess(IFS_TS_CF_R_CFORK_V2_RES res) {
                LogUtil.d(TAG, "[LJY][ActivityTshareMain][call_IFS_TS_COMMON_R_CFORK_V2_REQ] onSuccess " + ((res.jObject != null) ? res.jObject.toString() : res));

                // The response arrives asynchronously, so nothing is applied once the activity is
                // finishing, destroyed, being recreated or in the background; the request is not
                // retried here.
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

                // Only the exact string "1" turns call forking on; null, "0" or any other value is
                // treated as normal call forwarding.
                boolean _isCfork = "1".equals(_callfork);
                isCfork = _isCfork;

                LogUtil.d(TAG, "[LJY][RI] ----------------------------------------------------------------------");
                // This logs the callfork, ssvcmgmtnum, dsvcmgmtnum and groupid fields before they
                // are overwritten below, so it shows the previous response's values, not this
                // one's.
                LogUtil.d(TAG, "[LJY][call_IFS_TS_COMMON_R_CFORK_V2_REQ] onSuccess() hh_mdn=" + HH_mdn + ", w_mdn=" + W_mdn
                        + ", isCfork=" + isCfork + ", callfork=" + ((callfork != null) ? callfork : "null")
                        + ", ssvcmgmtnum=" + ((ssvcmgmtnum != null) ? ssvcmgmtnum : "null")
                        + ", dsvcmgmtnum=" + ((dsvcmgmtnum != null) ? dsvcmgmtnum : "null")
                        + ", groupid=" + ((groupid != null) ? groupid : "null"));
                LogUtil.d(TAG, "[LJY][RI] ----------------------------------------------------------------------");

                ssvcmgmtnum = _ssvcmgmtnum;
                dsvcmgmtnum = _dsvcmgmtnum;
                groupid = _groupid;
                callfork = _callfork;

                //CForkV2 요청 응답결과에 따라 상태 업데이트 실행
                if (_isCfork) {
                    // Settings are persisted to preferences only in the forked state, so the
                    // stored ssvcmgmtnum, dsvcmgmtnum and group id always describe the last forked
                    // response.
                    tshareStat = TshareJoinStatus.JOIN_CFORK_ON;

                    // 동시 착신반응 상태 일 때만 세팅 설정값을 sp 에 저장해 둔다.
                    TshareSettings.setIsCfork(getApplicationContext(), _isCfork);
                    TshareSettings.setSvcMgmtNumW(getApplicationContext(), _ssvcmgmtnum);
                    TshareSettings.setSvcMgmtNumHH(getApplicationContext(), _dsvcmgmtnum);
                    TshareSettings.setGroupId(getApplicationContext(), _groupid);

                    TshareSettings.setTshareJoinStatus(getApplicationContext(), tshareStat);

                    // The sync manager is re-initialised before the broadcast so the broadcast
                    // uses the callback and sync type set up here; "5" is the fallback when no
                    // sync type is stored.
                    syncManager.init(getApplicationContext(), syncManagerCallback, TshareSettings.getSyncType(getApplicationContext(), "5"), "ActivityMain.onSuccess() #2 call");
                    // The broadcast is given the previous check time, because the new check time
                    // is only saved after this branch.
                    syncManager.broadcast_CForkState(TshareSettings.getCheckTimeCFork(getApplicationContext()), tshareStat == TshareJoinStatus.JOIN_CFORK_ON);
                } else {
                    // 일반착신 상태면 설정값을 다시 로드하도록 표시
                    isCallConfigReload = true;
                    LogUtil.d(TAG, "[LJY][call_IFS_TS_COMMON_R_CFORK_V2_REQ] onSuccess() 동시착신 상태정보 호출했는데, 현재 일반착신 상태면 다시로드 : " + isCallConfigReload);
                }

                // CFork 조회 시각 저장
                TshareSettings.setCheckTimeCFork(getApplicationContext(), System.currentTimeMillis());

                Intent myIntent = getIntent();
                String regnum = myIntent.getStringExtra("tshare.intent.extra.ACTIVITY_STRING_REGNUM");
                String symkey = myIntent.getStringExtra("tshare.intent.extra.ACTIVITY_STRING_SYMKEY");

                // An auth state request is made only when the launching intent carried both the
                // registration number and the symmetric key extras.
                if (regnum != null && symkey != null) {
                    syncManager.request_AuthState();
                }

                syncManager.onServieSearchCompletedOnScreen(W_mdn, tshareStat);

                // 착신 상태 토스트 1회 표시
                if (isEnableCallFwStateToast) {
                    isEnableCallFwStateToast = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // isCfork is read when the Runnable runs on the UI thread, so a
                                // later response can change which message is shown.
                                Util.toastShort(getApplicationContext(), isCfork ? getString(R.string.toast_msg_callfw_dual) : getString(R.string.toast_msg_callfw_normal));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                applyCallFwState(); // UI 표기
            }
        }, new ServiceActivity.ErrorListner() {
            @Override
            public void onServiceInfo(String notice, String from, String to) {
                TSDialogFragment.showDialog(TshareMainActivity.this, getSupportFragmentManager(), "dialog_bulletin_notice", getString(R.string.dialog_title_info), false, (notice + "\n\n" + from + " ~ " + to)
                        , getString(R.string.dialog_btn_confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TSDialogFragment.close(getSupportFragmentManager(), "dialog_bulletin_notice");
                                // Confirming the service info dialog repeats the same request with
                                // callInvAuth set to true, whatever value the first call used.
                                TshareMainActivity.this.callCForkV2(true);
                            }
                        }, null, null, true);
            }

            @Override
            public void onServiceNotice(String notice, String from, String to) {
                TSDialogFragment.showDialog(TshareMainActivity.this, getSupportFragmentManager(), "dialog_bulletin_notice", getString(R.string.dialog_title_info), false, (notice + "\n\n" + from + " ~ " + to)
                        , getString(R.string.dialog_btn_continue), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TSDialogFragment.close(getSupportFragmentManager(), "dialog_bulletin_notice");
                                // Continue retries the request; Close terminates the activity
                                // instead.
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

    // ##############################################################################################
    // 타이머 시작
    // ##############################################################################################
    private class SettingWaitTimerTask extends TimerTask {
        @Override
        public void run() {
            long time = settingWaitMilliSecond.get();
            // The get and set are two separate steps, not one atomic decrement; this relies on a
            // single timer thread being the only writer while the countdown runs.
            settingWaitMilliSecond.set(time - 1000);
            if (settingWaitMilliSecond.get() <= 0) {
                cancelSettingEnableWait();
            }
        }
    }

    /**
     * True once SETTING_WAIT_TIME (30 s) has passed since the stored call forwarding execution
     * time. For example, if that time was 12 s ago, this returns false and 18 s remain.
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
     * Cancels any running countdown first, so at most one timer is active at a time. A duration
     * under 30 s starts a countdown for the remaining time, and a 30 s or longer duration starts
     * none. The input is returned unchanged.
     */
    final long getJobDuration(long jobDuration) {
        // SETTING_WAIT_TIME 동안 처리안된 jobDuration 설정위한 로직
        cancelSettingEnableWait();

        long jobDurationTime = jobDuration;
        if (jobDurationTime < SETTING_WAIT_TIME) {
            // For example, a 12000 ms duration leaves 18000 ms, which ends after 18 one-second
            // ticks.
            settingWaitMilliSecond.set(SETTING_WAIT_TIME - jobDurationTime);

            settingWaitTimer = new Timer();
            settingWaitTimerTask = new SettingWaitTimerTask();
            settingWaitTimer.scheduleAtFixedRate(settingWaitTimerTask, 1000, 1000);
        }
        return jobDuration;
    }

    private long getJobDuration() {
        LogUtil.d(TAG, "[LJY][ActivityTshareMain][settingEnableWaitUpdate] ");
        // The duration comes from Util.stopWatchStop(), so the stopwatch must have been started
        // beforehand.
        return getJobDuration(Util.stopWatchStop());
    }

    /**
     * Runs only once per activity instance; a second call returns immediately because serviceCheck
     * is already set.
     */
    private void checkService(final Context context) {
        if (serviceCheck) return;
        serviceCheck = true;

        LogUtil.d(TAG, "[LJY][ActivityTshareMain][invalidate] ▲▲▲ serviceCheck() ... getIsWos = " + TshareSettings.getIsWos(context));
        // On WOS the provider service is stopped and its boot notification is cleared; otherwise
        // the service is started.
        if (TshareSettings.getIsWos(context)) {
            LogUtil.d(TAG, "[LJY][ActivityTshareMain][invalidate] ▲▲▲ serviceCheck() ... WOS ProviderConsumerService 중지 시작");
            try {
                context.stopService(new Intent(context, ProviderConsumerService.class));
            } catch (Exception e) {
                LogUtil.d(TAG, "[LJY][ActivityTshareMain][invalidate] ▲▲▲ serviceCheck() ... stopService error = " + e.getMessage());
            }
            TSNotificationManager.clearBootNotifications(getApplicationContext(), TSNotificationManager.NOTI_ID_SERVICE);
        } else {
            LogUtil.d(TAG, "[LJY][ActivityTshareMain][invalidate] ▲▲▲ serviceCheck() ... WOS 아닌경우 ProviderConsumerService 미 실행시 실행하자");

            try {
                LogUtil.d(TAG, "[LJY][ActivityTshareMain] serviceCheck() : ▲▲▲ ProviderConsumerService 서비스 구동");
                // isServiceStarted is set before the start call, so if the start throws, it is not
                // attempted again.
                if (!isServiceStarted) { // 서비스 중복 구동 방지
                    isServiceStarted = true;
                    Intent intent = new Intent(context, ProviderConsumerService.class);
                    intent.setAction("MAIN");
                    // From Android O a background start needs startForegroundService, and the
                    // service must then call startForeground within the system time limit.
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
}
