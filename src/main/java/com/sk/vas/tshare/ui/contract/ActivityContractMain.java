/*
 * Runs a terms-consent screen. It checks the launch extras, fetches two optional consent flags
 * from the server one at a time, then binds checkboxes, detail links and buttons to them.
 * showContract is entered from onPostCheckEnvironment and again after each successful fetch, and
 * it renders only once both flags are non-null. The flags and the required-consent choice live in
 * static fields, so a later instance in the same process reuses them without fetching again.
 * Confirming records the consent time and routes to SMS verification or to the intro screen; every
 * pause may broadcast a cancel, uploads the optional flag and finishes the activity.
 */
package com.sk.vas.tshare.ui.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galtanor.android.skeleton.net.ResultListner;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.ServiceActivity;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.common.net.IFS_TS_BASIC_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_AGREE_0_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_AGREE_0_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_AGREE_1_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_AGREE_1_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_U_AGREE_0_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_U_AGREE_1_REQ;
import com.sk.vas.tshare.sync.SyncManager;
import com.sk.vas.tshare.ui.ActivityIntro;
import com.sk.vas.tshare.ui.cert.SmsRetrieverCertActivity;
import com.sk.vas.tshare.ui.cert.SmsCertActivity;
import com.sk.vas.tshare.ui.dialog.TSDialogFragment;
import com.sk.vas.tshare.util.LogUtil;
import com.sk.vas.tshare.util.GmsVersionUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityContractMain extends ServiceActivity {

    /**
     * Required-consent choice, written by the check_agree listener and checked by the OK button;
     * being static, it keeps the user's last choice across instances.
     */
    private static boolean agreed = false;
    /**
     * Starts true and is cleared when the user opens a detail page or the SMS verification screen,
     * so onPause broadcasts an auth cancel only when the user left without going forward.
     */
    private boolean ignored = true;

    /**
     * Null means not fetched yet; showContract treats null as the cue to call the matching
     * request, so these fields also decide how many round trips the first display costs.
     */
    private static Boolean netOptagree = null;         // 약관번호 0
    private static String netOptdate = null;
    private static Boolean netAdagree = null;          // 약관번호 1
    private static String netAddate = null;

    /**
     * Packs the four extras that onResume validates and that every onward screen is started with;
     * omitted string extras read back as null, and the SMS flag defaults to false when read.
     */
    public static Intent createIntent(Context context, String caller, String wearId, String rKey, boolean reqForSmsCertification) {
        Intent intent = new Intent(context, ActivityContractMain.class);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER", caller);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN", wearId);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_RKEY", rKey);
        intent.putExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_NEED_SMS_CERT", reqForSmsCertification);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_main);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String   caller = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER");
        String wearable = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN");
        String     rkey = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_RKEY");
        // Caller and wearable id must be both present or both absent; for example, a set caller
        // with an empty wearable id ends in the illegal-access termination.
        if ((!TextUtils.isEmpty(caller) && TextUtils.isEmpty(wearable)) || (TextUtils.isEmpty(caller)  && !TextUtils.isEmpty(wearable))) {
            showDialogTermination(getString(R.string.alert_illegal_access));
        } else if (TextUtils.isEmpty(rkey)) {
            if (!TextUtils.isEmpty(caller) && !TextUtils.isEmpty(wearable)) {
                showDialogTermination(getString(R.string.alert_illegal_access));
            } else {
                startActivity(ActivityIntro.getIntent(getApplicationContext(), getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER"), getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN")));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String caller = intent.getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER");
            // Replacing the stored intent makes the next onResume and all later extra reads use
            // the new launch's values.
            setIntent(intent);
        }
    }

    @Override
    protected void onPostCheckEnvironment() {
        showContract();
    }

    @Override
    public void onBackPressed() {
        // Back leaves through terminate() rather than through the default back handling.
        terminate();
    }

    /**
     * Shown by each fetch and hidden at the end of the UI binding in showContract.
     */
    private void showProgress(boolean show) {
        View progress = findViewById(R.id.v_progress);
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void requestOptAgree() {
        showProgress(true);

        // On success the flag and date are stored and showContract is re-entered, which then moves
        // on to the ad flag; a result that arrives while the screen is finishing, destroyed,
        // changing configuration or in the background is dropped. A server-reported failure ends
        // in the network-problem termination dialog, while transport errors go to the inherited
        // errListener.
        new IFS_TS_COMMON_R_AGREE_0_REQ(getApplicationContext(), new ResultListner<IFS_TS_COMMON_R_AGREE_0_RES>() {
            @Override
            public void onSuccess(IFS_TS_COMMON_R_AGREE_0_RES response) {
                if (isFinishing() || isDestroyed() || isChangingConfigurations() || isForground == false) return;
                netOptagree = response.optagree;
                netOptdate = response.optdate;
                showContract();
            }
            @Override
            public void onFail(IFS_TS_COMMON_R_AGREE_0_RES response) {
                showDialogTermination(getString(R.string.alert_net_problem));
            }
        }, errListener).send();
    }

    private void requestAdAgree() {
        showProgress(true);

        // Same pattern as requestOptAgree, for the ad consent flag; its success is what finally
        // lets showContract render.
        new IFS_TS_COMMON_R_AGREE_1_REQ(getApplicationContext(), new ResultListner<IFS_TS_COMMON_R_AGREE_1_RES>() {
            @Override
            public void onSuccess(IFS_TS_COMMON_R_AGREE_1_RES response) {
                if (isFinishing() || isDestroyed() || isChangingConfigurations() || isForground == false) return;
                netAdagree = response.adagree;
                netAddate = response.addate;
                showContract();
            }
            @Override
            public void onFail(IFS_TS_COMMON_R_AGREE_1_RES response) {
                showDialogTermination(getString(R.string.alert_net_problem));
            }
        }, errListener).send();
    }

    /**
     * Used as the target of the privacy-policy link built in showContract.
     */
    private final String POLICY_URL = "https://privacy.carrier.example/view.do?ctg=policy&name=policy";

    private void showContract() {
        // The first display costs two sequential requests: with the opt flag null a fetch starts
        // and its success re-enters here, then with the ad flag null a second fetch starts, and
        // its success re-enters and falls through to rendering.
        if (netOptagree == null) {
            requestOptAgree();
            return;
        }
        if (netAdagree == null) {
            requestAdAgree();
            return;
        }

        // Same lifecycle guard as the callbacks, so views are not bound on a screen that is going
        // away or is not in the foreground.
        if (isFinishing() || isDestroyed() || isChangingConfigurations() || isForground == false) return;
        // runOnUiThread runs the binding at once when already on the UI thread and posts it
        // otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    CheckBox agreeAll = (CheckBox) findViewById(R.id.check_agree);
                    agreeAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            agreed = isChecked;
                        }
                    });
                    // Restores the static choice, so a new instance shows the box as the user last
                    // left it.
                    agreeAll.setChecked(agreed);

                    String mainText = getString(R.string.text_contract);
                    TextView contractText = (TextView) findViewById(R.id.tv_contract);
                    contractText.setText(mainText);

                    String label = getString(R.string.label_contract_detail);

                    final TextView contractOpt1Text = (TextView) findViewById(R.id.tv_contract_opt_3);
                    // Each detail link clears ignored before starting its page, so the pause that
                    // follows does not broadcast a cancel, and it forwards all four launch extras
                    // unchanged.
                    contractOpt1Text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ignored = false;
                            startActivity(ContractProvisionActivity.createIntent(getApplicationContext(),
                                    getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER"),
                                    getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN"),
                                    getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_RKEY"),
                                    getIntent().getBooleanExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_NEED_SMS_CERT", false)));
                        }
                    });

                    final CheckBox contractOpt1Check = (CheckBox) findViewById(R.id.check_agree);
                    contractOpt1Check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            agreed = isChecked;
                        }
                    });
                    // The required box keeps the user's own choice; the optional boxes below
                    // auto-unbox netOptagree and netAdagree, which the early returns above ensure.
                    contractOpt1Check.setChecked(agreed);


                    // The privacy label is HTML with an anchor to POLICY_URL; the
                    // LinkMovementMethod set on the view is what makes the anchor respond to taps.
                    label = "<font color=\"#ff4347\"><a href=\"" + POLICY_URL + "\">"
                            + getString(R.string.text_contract_privacy) + "</a></font>";
                    TextView contractOpt2Text = (TextView) findViewById(R.id.tv_contract_private);
                    contractOpt2Text.setMovementMethod(LinkMovementMethod.getInstance());

                    // Html.fromHtml with a mode flag needs API 24 (N), so older devices use the
                    // single-argument overload.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        contractOpt2Text.setText(Html.fromHtml(label));
                    } else {
                        contractOpt2Text.setText(Html.fromHtml(label, Html.FROM_HTML_MODE_LEGACY));
                    }

                    label = getString(R.string.label_contract_detail);

                    TextView contractOpt3Text = (TextView) findViewById(R.id.tv_contract_opt_0);
                    contractOpt3Text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ignored = false;
                            startActivity(ContractBenefitActivity.createIntent(getApplicationContext(),
                                    getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER"),
                                    getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN"),
                                    getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_RKEY"),
                                    getIntent().getBooleanExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_NEED_SMS_CERT", false)));
                        }
                    });

                    CheckBox contractOpt3Check = (CheckBox) findViewById(R.id.check_agree_opt_0);
                    // Each toggle writes straight into the static opt flag, which onPause uploads.
                    contractOpt3Check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            netOptagree = isChecked;
                        }
                    });
                    contractOpt3Check.setChecked(netOptagree);

                    TextView contractOpt4Text = (TextView) findViewById(R.id.tv_contract_opt_1);
                    contractOpt4Text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ignored = false;
                            startActivity(ContractAdvertisementActivity.createIntent(getApplicationContext(),
                                    getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER"),
                                    getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN"),
                                    getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_RKEY"),
                                    getIntent().getBooleanExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_NEED_SMS_CERT", false)));
                        }
                    });

                    CheckBox contractOpt4Check = (CheckBox) findViewById(R.id.check_agree_opt_1);
                    // This box has no listener; its state is read only when OK is pressed, where
                    // it is compared with the fetched ad flag.
                    contractOpt4Check.setChecked(netAdagree);

                    findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            terminate();
                        }
                    });

                    findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Without the required consent a toast is shown and nothing is stored.
                            if (!agreed) {
                                Util.toastShort(getApplicationContext(), getString(R.string.alert_contract));
                                return;
                            }
                            // The consent time is recorded before the branch, so both the SMS path
                            // and the intro path store it.
                            TshareSettings.setContractTime(getApplicationContext(), System.currentTimeMillis());
                            if (getIntent().getBooleanExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_NEED_SMS_CERT", false)) {
                                long time = TshareSettings.getAdContractTime(getApplicationContext());
                                boolean newAdAgree = ((CheckBox) findViewById(R.id.check_agree_opt_1)).isChecked();
                                // The ad choice is uploaded when no local ad consent time is
                                // stored, when the server gave no date, or when the box differs
                                // from the fetched flag. For example, a fetched true with a stored
                                // time and a date, plus an unchecked box, gives false != true, so
                                // the time is reset, the display flag cleared and false sent.
                                // Because of short-circuiting, netAdagree is not read when time is
                                // 0.
                                if (time == 0 || netAddate == null || newAdAgree != netAdagree.booleanValue()) {
                                    TshareSettings.setAdContractTime(getApplicationContext(), System.currentTimeMillis());
                                    TshareSettings.setAgreedAdContractDisplay(getApplicationContext(), false);
                                    sendAdAgree(newAdAgree);
                                }

                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                                String dateString = sdf.format(new Date(System.currentTimeMillis()));
                                TshareSettings.getAgreedAdContractDisplay(getApplicationContext());

                                LogUtil.d(TAG, "[XYZ][ActivityContractMain] :  SMS 인증요청  #2");

                                // Only logs whether notifications are enabled; any exception from
                                // the check is caught and logged, so the flow still reaches the
                                // dialog.
                                try {
                                    NotificationManagerCompat compat = NotificationManagerCompat.from(getApplicationContext());
                                    boolean isNotice = compat.areNotificationsEnabled();
                                    if (isNotice) {
                                        LogUtil.d(TAG, "[XYZ][ActivityContractMain][invalidate] providerServiceStart 호출하지 않음 ----------------------------------");
                                    }
                                } catch (Exception ex) {
                                    LogUtil.d(TAG, "[XYZ][ActivityContractMain][prepareAuth] error : " + ex.getMessage());
                                }

                                // show the SMS verification request dialog
                                String message = getString(R.string.dialog_msg_cert_sms_request);
                                TSDialogFragment.showDialog(ActivityContractMain.this, getSupportFragmentManager(),
                                        "alert_need_sms_cert", message, false,
                                        null, getString(R.string.confirm), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        LogUtil.d(TAG, "[XYZ][ActivityContractMain] onClick - cert_sms_request");
                                        try {
                                            // Closing the dialog is wrapped so that a failure
                                            // there is printed and navigation still happens.
                                            TSDialogFragment.close(getSupportFragmentManager(), "alert_need_sms_cert");
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        ignored = false;
                                        // Devices whose Play services version is at or above the
                                        // threshold use the SMS Retriever screen and others the
                                        // plain SMS screen; both get caller, wearable id and rkey,
                                        // but not the SMS flag.
                                        if (GmsVersionUtil.getGmsVersion(getApplicationContext()) >= 10200000) {
                                            LogUtil.d(TAG, "[XYZ][ActivityContractMain] startActivity - ActivitySMSRetrieverCert");
                                            startActivity(SmsRetrieverCertActivity.getIntent(getApplicationContext(), getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER"), getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN"), getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_RKEY")));
                                        } else {
                                            LogUtil.d(TAG, "[XYZ][ActivityContractMain] startActivity - ActivitySMSCert");
                                            startActivity(SmsCertActivity.getIntent(getApplicationContext(), getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER"), getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN"), getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_RKEY")));
                                        }

                                    }
                                }, null, null, false);
                            } else {
                                // Without the SMS flag the user goes straight to the intro screen,
                                // with caller and wearable id only.
                                startActivity(ActivityIntro.getIntent(getApplicationContext(), getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER"), getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN")));
                            }
                        }
                    });
                    // Runs at the end of the binding, after every listener is set.
                    showProgress(false);
                }
        });
    }

    /**
     * ClickableSpan that forwards taps to the given listener; the listener must be non-null, since
     * onClick calls it directly.
     */
    private class InternalURLSpan extends ClickableSpan {

        View.OnClickListener mListener;

        public InternalURLSpan(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View view) {
            mListener.onClick(view);
        }
    }

    @Override
    protected void onPause() {
        // A null caller skips the sync layer entirely.
        String caller = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER");
        if (caller != null) {
            SyncManager syncManager = SyncManager.getInstance();
            try {
                // A cancel is broadcast only when the user did not move forward; the wear caller
                // initialises the manager with "5" and the tizen caller with "6", and any other
                // caller broadcasts nothing.
                if (ignored) {
                    if ("caller_android_wear".equals(caller)) {
                        syncManager.init(getApplicationContext(), null, "5", "ActivityContractMain.onPause() #1 call");
                        syncManager.broadcast_AuthProcessCanceled();
                    } else if ("caller_tizen_native".equals(caller)) {
                        syncManager.init(getApplicationContext(), null, "6", "ActivityContractMain.onPause() #2 call");
                        syncManager.broadcast_AuthProcessCanceled();
                    }
                }
            } finally {
                // release runs in finally, so it follows every init attempt even when init or the
                // broadcast throws, and it also runs for callers that broadcast nothing.
                syncManager.release();
            }
        }

        super.onPause();
        // The opt box writes each toggle into netOptagree, so the value sent follows the user's
        // choice; nothing is sent while the flag has not been fetched yet.
        if (netOptagree != null) {
            sendOptAgree(netOptagree);
        }

        // Every pause finishes the activity, so returning to the screen builds a new instance from
        // the static fields.
        finish();
    }

    /**
     * Fire-and-forget upload: every callback is empty, so a failed upload is neither retried nor
     * reported.
     */
    private void sendOptAgree(final boolean optagree) {
        new IFS_TS_COMMON_U_AGREE_0_REQ(getApplicationContext(), new ResultListner<IFS_TS_BASIC_RES>() {
            @Override
            public void onSuccess(IFS_TS_BASIC_RES response) {
            }
            @Override
            public void onFail(IFS_TS_BASIC_RES response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, optagree).send();
    }
    /**
     * Same fire-and-forget pattern for the ad consent flag, called only from the OK handler when
     * the choice needs recording.
     */
    private void sendAdAgree(final boolean optagree) {
        new IFS_TS_COMMON_U_AGREE_1_REQ(getApplicationContext(), new ResultListner<IFS_TS_BASIC_RES>() {
            @Override
            public void onSuccess(IFS_TS_BASIC_RES response) {
            }
            @Override
            public void onFail(IFS_TS_BASIC_RES response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, optagree).send();
    }
    // Only logs; the provider service is not started here.
    private void logProviderServiceSkipped(Context context) {
        LogUtil.d(TAG, "[XYZ][ActivityContractMain] providerServiceStart() ... (TEST) ProviderConsumerService 실행 안함");
    }
}
