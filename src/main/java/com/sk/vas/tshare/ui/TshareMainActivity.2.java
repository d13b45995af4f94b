package com.sk.vas.tshare.ui;
import android.view.View;

import com.galtanor.android.skeleton.net.ResultListner;
import com.galtanor.android.skeleton.os.GaltanorHandlerConnection;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.ServiceActivity;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.TshareBaseActivity;
import com.sk.vas.tshare.common.TshareJoinStatus;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_R_CALLFW_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_R_CALLFW_RES;
import com.sk.vas.tshare.common.net.IFS_TS_STAT_C_REQ;
import com.sk.vas.tshare.common.net.TShareRequest;
import com.sk.vas.tshare.net.Network;
import com.sk.vas.tshare.net.NetworkExcuter;
import com.sk.vas.tshare.sync.SyncManager;
import com.sk.vas.tshare.sync.SyncManagerCallback;
import com.sk.vas.tshare.ui.dialog.TSDialogFragment;
import com.sk.vas.tshare.util.LogUtil;

public class TshareMainActivity extends TshareBaseActivity implements GaltanorHandlerConnection {

    private static final String KEY_ACTIVITY_STRING_REGNUM = "tshare.intent.extra.ACTIVITY_STRING_REGNUM";
    private static final String KEY_ACTIVITY_STRING_SYMKEY = "tshare.intent.extra.ACTIVITY_STRING_SYMKEY";

    private static final String DIALOG_BULLETIN_NOTICE = "dialog_bulletin_notice";

    SyncManager syncManager;
    SyncManagerCallback syncManagerCallback;
    private String HH_mdn;
    private String hlr_volte;
    private String hlr_volte_p;
    private boolean hlr_cf_ctrl_mode = false;
    private boolean hlr_cf_ctrl_mode_p = false;
    String W_mdn;
    boolean isCfork = false;

    // 워치 연결 재확인 여부
    private boolean isWatchLinkedConnectionCheck = false;
    private int WatchLinkedConnectionCount = 0;

    // isCfork status reload flag
    private boolean isCallConfigReload = false;
    // 조회상태를 toast로 출력하는지 여부
    private boolean isEnableCallFwStateToast = false;

    // 서비스 가입상태
    TshareJoinStatus tshareStat = TshareJoinStatus.UNKNOWN;

    // broadcast_TshareUpdate 로 전달되는 t-share 기간
    private long save_job_duration;

    /**
     * Fetches the call-forwarding state. On success it updates the stored join status, check time
     * and cfork flag, then syncs and applies the state. showProgress is passed through to the
     * network job.
     */
    private void requestCallFwState(final boolean showProgress) {
        setCallFwLoading(true);
        NetworkExcuter.put(new Network(getApplicationContext(), new IFS_TS_CSMS_R_CALLFW_REQ(getApplicationContext(), new ResultListner<IFS_TS_CSMS_R_CALLFW_RES>() {
            @Override
            public void onSuccess(IFS_TS_CSMS_R_CALLFW_RES res) {

                LogUtil.d(TAG, "[DEV][ActivityTshareMain][IFS_TS_CSMS_R_CALLFW_REQ][IFS_TS_CSMS_R_CALLFW_RES] " + (res.jObject != null ? res.jObject.toString() : res));

                // 액티비티가 종료중이거나 포그라운드가 아닐 때는 처리하지 않음
                if( !TshareMainActivity.this.isFinishing() && !TshareMainActivity.this.isDestroyed() && !TshareMainActivity.this.isChangingConfigurations() && isForground ) {

                    // 서비스코드 로깅 수집
                    if (TShareRequest.hh_servicecode != null) {
                        IFS_TS_STAT_C_REQ rStatReq = new IFS_TS_STAT_C_REQ(getApplicationContext(), TShareRequest.hh_servicecode);
                        rStatReq.send();
                    }

                    HH_mdn = res.smdn;
                    W_mdn = res.smdn_p;

                    hlr_volte = res.hlr_volte;
                    hlr_volte_p = res.hlr_volte_p;

                    hlr_cf_ctrl_mode = res.hlr_cf_ctrl_mode;
                    hlr_cf_ctrl_mode_p = res.hlr_cf_ctrl_mode_p;

                    // Only the exact string "0" means forwarding is off. Any other value, null
                    // included, counts as on.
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

                    TshareSettings.setTshareJoinStatus(getApplicationContext(), tshareStat);
                    // The check time is stored here and read back for the broadcasts below, so
                    // both carry the same timestamp.
                    TshareSettings.setCheckTimeTshare(getApplicationContext(), System.currentTimeMillis());

                    // "5" is the sync type used when none has been stored yet.
                    syncManager.init(getApplicationContext(), syncManagerCallback, TshareSettings.getSyncType(getApplicationContext(), "5"), "ActivityMain.onSuccess() #1 call");

                    // 인증 정보가 전달된 경우 인증 상태 요청
                    String key_regnum = getIntent().getStringExtra(KEY_ACTIVITY_STRING_REGNUM);
                    String key_symkey = getIntent().getStringExtra(KEY_ACTIVITY_STRING_SYMKEY);

                    // The auth state request needs both extras; if either is missing it is
                    // skipped.
                    if (key_regnum != null && key_symkey != null) {
                        syncManager.request_AuthState();
                    }

                    syncManager.broadcast_TshareState(TshareSettings.getCheckTimeTshare(getApplicationContext()), tshareStat == TshareJoinStatus.JOIN_TSHARE_ON ? true : false, isCfork);

                    syncManager.onServieSearchCompletedOnScreen(W_mdn, tshareStat);

                    // 조회 상태 toast 출력
                    if (isEnableCallFwStateToast) {
                        // The flag is cleared before use, so the toast and update broadcast happen
                        // once per enabling, not on every later response.
                        isEnableCallFwStateToast = false;
                        if (!isCfork && (tshareStat == TshareJoinStatus.JOIN_TSHARE_ON || tshareStat == TshareJoinStatus.JOIN_TSHARE_OFF)) {
                            // The update broadcast carries the duration saved earlier, and is sent
                            // only for plain (non-cfork) ON/OFF states.
                            syncManager.broadcast_TshareUpdate(TshareSettings.getCheckTimeTshare(getApplicationContext()), save_job_duration, tshareStat == TshareJoinStatus.JOIN_TSHARE_ON ? true : false, isCfork);
                        }

                        // The toast is posted through runOnUiThread, so it shows on the UI thread
                        // whatever thread delivers this callback.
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

                    applyCallFwState();
                }
            }

            @Override
            public void onFail(IFS_TS_CSMS_R_CALLFW_RES res) {

                // 결과 코드 701 이면 동시착신 상태로 설정
                if (res != null && "701".equals(res.result)) {
                    LogUtil.d(TAG, "[DEV][ActivityTshareMain][call_IFS_TS_CSMS_R_CALLFW_REQ onSuccess()] 동시착신 상태에서 일반 착신 상태조회시 error : 동시착신상태로 셋팅 ");
                    isCallConfigReload = true;
                    isCfork = true;
                    tshareStat = TshareJoinStatus.JOIN_CFORK_ON;
                    TshareSettings.setIsCfork(getApplicationContext(), isCfork);
                    applyCallFwState();
                } else {
                    showDialogTermination(getString(R.string.alert_net_problem));
                }
            }
        }, new ServiceActivity.ErrorListner() {


            @Override
            public void onServiceInfo(String title, String dtTime, String content) {
                TSDialogFragment.showDialog(TshareMainActivity.this, getSupportFragmentManager(), DIALOG_BULLETIN_NOTICE, getString(R.string.dialog_title_info), false, title + "\n\n" +
                        dtTime + " ~ " + content, getString(R.string.dialog_btn_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TSDialogFragment.close(getSupportFragmentManager(), DIALOG_BULLETIN_NOTICE);
                        // Confirming the info dialog sends the same request again with progress
                        // shown.
                        requestCallFwState(true);
                    }
                }, null, null, true);
            }

            @Override
            public void onServiceNotice(String title, String dtTime, String content) {
                TSDialogFragment.showDialog(TshareMainActivity.this, getSupportFragmentManager(), DIALOG_BULLETIN_NOTICE, getString(R.string.dialog_title_info), false, title + "\n\n" +
                        dtTime + " ~ " + content, getString(R.string.dialog_btn_continue), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TSDialogFragment.close(getSupportFragmentManager(), DIALOG_BULLETIN_NOTICE);
                        // Continue retries the request, while close below terminates the screen.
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

    private void recheckWatchLinkedConnection() {
        // The recheck is re-armed only while fewer than two connection attempts have been counted.
        // From two on, the current flag is left as it is.
        if (WatchLinkedConnectionCount < 2) {
            isWatchLinkedConnectionCheck = false;
        }
        LogUtil.d(TAG, "[DEV][ActivityTshareMain] reCheckWatchLinkedConnection() ... 와치 동기화 다시 체크 여부 : " + isWatchLinkedConnectionCheck);
    }
}
