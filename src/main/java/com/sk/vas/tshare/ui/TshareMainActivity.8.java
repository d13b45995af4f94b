package com.sk.vas.tshare.ui;

import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.galtanor.android.skeleton.os.GaltanorHandlerConnection;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.TshareBaseActivity;
import com.sk.vas.tshare.common.TshareJoinStatus;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.sync.TSNotificationManager;
import com.sk.vas.tshare.ui.dialog.TSDialogFragment;
import com.sk.vas.tshare.util.LogUtil;

public class TshareMainActivity extends TshareBaseActivity implements GaltanorHandlerConnection {
    private String HH_mdn;
    String W_mdn;
    private boolean isCforkSupport = true;
    private boolean isCallConfigReload = false;
    private boolean isCallConfigFirst = false;
    TshareJoinStatus tshareStat = TshareJoinStatus.UNKNOWN;
    private TshareJoinStatus letteringStat = TshareJoinStatus.UNKNOWN;

    /**
     * 콜포킹 및 연동, 레터링 UI 생성
     */
    final void invalidate() {
        boolean isCfork = TshareSettings.getIsCfork(getApplicationContext());
        isCforkSupport = TshareSettings.getCforkAvailability(getApplicationContext());
        boolean isWatchCforkSupportVersion = TshareSettings.getIsWatchCforkSupportVersion(getApplicationContext());

        LogUtil.d(TAG, "[QXZ][ActivityTshareMain] invalidate() #1 CALLFW check ::: tshareStat=" + tshareStat + ", HH_mdn=" + HH_mdn + ", W_mdn=" + W_mdn + ", isCfork = " + isCfork);
        LogUtil.d(TAG, "[QXZ][ActivityTshareMain][invalidate] 저장된 동시착신가능여부 : " + isCforkSupport);
        LogUtil.d(TAG, "[QXZ][ActivityTshareMain][invalidate] 자단말 동시착신 지원버전 여부 : " + isWatchCforkSupportVersion);

        // A full state request goes out first whenever the join status is still UNKNOWN, either
        // MDN is missing, or a reload was asked for; nothing below runs until those values are
        // filled in.
        if (tshareStat == TshareJoinStatus.UNKNOWN
                || HH_mdn == null
                || W_mdn == null
                || isCallConfigReload == true
                ) {
            // Clear the reload flag before issuing the request, so the next invalidate() with
            // loaded state goes on to draw the UI instead of requesting again.
            isCallConfigReload = false;

            // The first-call flag wins over the saved settings: it forces one call-forking query
            // even when call forking is stored as unsupported or off, and is cleared so this
            // happens only once.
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
        final String lettering = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_LETTERING");
        // The lettering status and the lettering extra must both be present before anything is
        // drawn; checkMdn is called with the wearable MDN and this call returns early.
        if (letteringStat == TshareJoinStatus.UNKNOWN || lettering == null) {
            checkMdn(W_mdn);
            return;
        }

        // Every view update below needs a live, foregrounded activity; bail out while it is
        // finishing, destroyed, being recreated for a configuration change, or in the background,
        // and wait for a later invalidate() call.
        if (isFinishing() || isDestroyed() || isChangingConfigurations() || isForground == false) {
            return;
        }

        // Building the views and setting listeners must happen on the main thread, and
        // invalidate() itself may run on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "[QXZ][ActivityTshareMain] p_type =" + TshareSettings.getSyncType(getApplicationContext(), "0"));


                // All three call-forking states draw the same dual-ring screen with both toggle
                // buttons unclickable, so the user can only leave this mode through the mode radio
                // buttons further down.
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

                    if (tshareStat == TshareJoinStatus.JOIN_TSHARE_ON) {
                        LogUtil.d(TAG, "[QXZ][ActivityTshareMain][setOnClickListener] UI 핸드폰 착신상태 설정");
                        ((TextView) findViewById(R.id.tv_callfw_stat_info)).setText(getString(R.string.label_callfw_state_h));
                        ((ImageView) findViewById(R.id.btn_toggle_handheld)).setImageResource(R.drawable.btn_tshare_hh_enable);
                        ((ImageView) findViewById(R.id.btn_toggle_wearable)).setImageResource(R.drawable.btn_tshare_w_disable);

                        // In the phone-ring state only the watch button reacts; the phone button
                        // is made unclickable because it is already the active side.
                        findViewById(R.id.btn_toggle_wearable).setClickable(true);
                        findViewById(R.id.btn_toggle_handheld).setClickable(false);

                        findViewById(R.id.btn_toggle_wearable).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The listener reads tshareStat when it is clicked, not when it
                                // was set, so a tap that comes after the state has changed only
                                // logs a skip.
                                if (tshareStat == TshareJoinStatus.JOIN_TSHARE_ON) {
                                    LogUtil.d(TAG, "[QXZ][ActivityTshareMain][setOnClickListener] 핸드폰 착신상태에서 워치로 착신전환");
                                    String p_type = TshareSettings.getSyncType(getApplicationContext(), "0");

                                    // For the sync types "2", "3" and "6", the watch must be
                                    // logged in before calls can be forwarded to it; other types
                                    // go on without this check.
                                    if ("2".equals(p_type) || "3".equals(p_type) || "6".equals(p_type)) {
                                        boolean gearLoggedIn = false;

                                        // On M and later the login flag comes from TshareSettings;
                                        // on older versions it is read from the system setting
                                        // "tshare_login_state", where any value other than 0 means
                                        // logged in.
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
                                            // Stop here so that no forwarding request is sent
                                            // while the watch login dialog is showing.
                                            return;
                                        }
                                    }

                                    // The status is checked a second time just before sending, so
                                    // only the ON to OFF change is ever requested from this
                                    // handler.
                                    if (tshareStat == TshareJoinStatus.JOIN_TSHARE_ON) {
                                        sendCallForwardRequest(TshareJoinStatus.JOIN_TSHARE_OFF);
                                    }
                                } else {
                                    LogUtil.d(TAG, "[QXZ][ActivityTshareMain][setOnClickListener] 이미 워치 착신상태 또는 동시착신 상태로 Skip 함");
                                }
                            }
                        });
                    } else {
                        LogUtil.d(TAG, "[QXZ][ActivityTshareMain][setOnClickListener] UI 워치 착신상태 설정");
                        ((TextView) findViewById(R.id.tv_callfw_stat_info)).setText(getString(R.string.label_callfw_state_w));
                        ((ImageView) findViewById(R.id.btn_toggle_handheld)).setImageResource(R.drawable.btn_tshare_hh_disable);
                        ((ImageView) findViewById(R.id.btn_toggle_wearable)).setImageResource(R.drawable.btn_tshare_w_enable);

                        findViewById(R.id.btn_toggle_wearable).setClickable(false);
                        findViewById(R.id.btn_toggle_handheld).setClickable(true);

                        // In the watch-ring state the phone button is the only clickable one; a
                        // tap asks for calls to be routed back to the phone (JOIN_TSHARE_ON).
                        findViewById(R.id.btn_toggle_handheld).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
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

                findViewById(R.id.btn_toggle_wearable).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_toggle_handheld).setVisibility(View.VISIBLE);

                // The mode radio group is shown only when call forking is supported, and the radio
                // state follows tshareStat: CFORK_ON or CFORK_OFF marks dual, TSHARE_ON or
                // TSHARE_OFF marks normal.
                if (isCforkSupport) {
                    findViewById(R.id.callfw_mode_layout).setVisibility(View.VISIBLE);

                    if (tshareStat == TshareJoinStatus.JOIN_CFORK_ON || tshareStat == TshareJoinStatus.JOIN_CFORK_OFF) {
                        ((ImageButton) findViewById(R.id.btn_toggle_dual_callfw)).setImageResource(R.drawable.btn_mo_radial_on);
                        ((ImageButton) findViewById(R.id.btn_toggle_normal_callfw)).setImageResource(R.drawable.btn_mo_radial_off);

                        // Only the radio button that is not selected gets a listener, and its
                        // handler checks the state again, so tapping the current mode does
                        // nothing.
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
                    TSNotificationManager.notifyToggle(getApplicationContext(), true, false);
                } else if (tshareStat == TshareJoinStatus.JOIN_TSHARE_OFF) {
                    TSNotificationManager.notifyToggle(getApplicationContext(), false, false);
                } else if (tshareStat == TshareJoinStatus.JOIN_CFORK_ON) {
                    TSNotificationManager.notifyToggle(getApplicationContext(), false, true);
                }
                // [end] 워치노티 업데이트

                // [start] 레터링 구독 시 레터링 표시, 구독 전 '레터링 신청' 표시
                if (letteringStat == TshareJoinStatus.JOIN_TSHARE) {
                    // The extra is read again here; a non-null but empty string falls back to the
                    // "no lettering selected" label.
                    String tmplettering = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_LETTERING");
                    if (TextUtils.isEmpty(tmplettering)) {
                        tmplettering = getString(R.string.title_lettering_noselect);
                    }
                    ((TextView) findViewById(R.id.tv_lettering)).setText(tmplettering);
                    // The lettering text and button are made visible or clickable only for
                    // subscribers; for NOT_JOIN only the subscribe prompt text is set.
                    findViewById(R.id.tv_lettering).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_lettering_btn).setClickable(true);
                } else if (letteringStat == TshareJoinStatus.NOT_JOIN) {
                    ((TextView) findViewById(R.id.tv_lettering)).setText(R.string.alert_need_subscribe);
                }
                // [end] 레터링 구독 시 레터링 표시, 구독 전 '레터링 신청' 표시
                findViewById(R.id.layount_lettering_content).setVisibility(View.VISIBLE);
                // The parent layout is shown for every lettering status before
                // updateLetteringState(false) runs.
                updateLetteringState(false);

                LogUtil.d(TAG, "[QXZ][ActivityTshareMain] invalidate() ... IsTizen = "                  + TshareSettings.getIsTizen(getApplicationContext()));
                LogUtil.d(TAG, "[QXZ][ActivityTshareMain] invalidate() ... TizenInitialAuth = "         + TshareSettings.getTizenInitialAuth(getApplicationContext()));
                LogUtil.d(TAG, "[QXZ][ActivityTshareMain] invalidate() ... GearLoginState = "           + TshareSettings.getGearLoginState(getApplicationContext()));
                LogUtil.d(TAG, "[QXZ][ActivityTshareMain] invalidate() ... IsWatchCforkSupportVersion = "           + TshareSettings.getIsWatchCforkSupportVersion(getApplicationContext()));

                // The watch link and connection state are refreshed last, after every view above
                // has been updated.
                checkWatchLinkedConnection2();
                refreshConnectionState(getApplicationContext());
            }
        });
    }
}
