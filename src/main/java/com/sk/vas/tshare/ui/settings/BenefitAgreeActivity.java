/*
 * Shows a benefit-agreement page in a WebView with accept and deny radio buttons, reads the stored
 * agreement from the server and sends the on-screen choice back when the screen pauses. Once the
 * base class calls onPostCheckEnvironment, the back and OK buttons are wired to return to the
 * settings screen, the page is loaded, and the radios are filled either from a fetch or from the
 * value already held. The optagree field is shared by the fetch callback, the radio restore and
 * the pause submission, and its null state marks that no server value has arrived yet. Pausing
 * always finishes the activity.
 */
package com.sk.vas.tshare.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RadioButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galtanor.android.skeleton.net.ResultListner;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.ServiceActivity;
import com.sk.vas.tshare.common.TshareJoinStatus;
import com.sk.vas.tshare.common.net.IFS_TS_BASIC_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_AGREE_0_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_AGREE_0_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_U_AGREE_0_REQ;
import com.sk.vas.tshare.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BenefitAgreeActivity extends ServiceActivity {
    /**
     * Page shown in the WebView, loaded once per onPostCheckEnvironment call.
     */
    private final String URL = "https://vas.provider.example/app/tsv2/notice/benefit_agree.html";
    /**
     * Agreement date string copied from the status response.
     */
    private String optdate;
    /**
     * Boxed so that null can mean "not fetched yet"; onPause and onPostCheckEnvironment both
     * branch on that null.
     */
    private Boolean optagree;

    /**
     * Shows the progress overlay and sends the agreement read request. On success the response
     * fields are copied and the radios are set on the UI thread, which also hides the overlay. On
     * failure a termination dialog with the network-problem message is shown instead. Transport
     * errors go to the inherited errListener.
     */
    private void fetchAgreeStatus() {
        setProgressVisible(true);

        new IFS_TS_COMMON_R_AGREE_0_REQ(getApplicationContext(), new ResultListner<IFS_TS_COMMON_R_AGREE_0_RES>() {
            @Override
            public void onFail(IFS_TS_COMMON_R_AGREE_0_RES result) {
                showDialogTermination(getString(R.string.alert_net_problem));
            }

            @Override
            public void onSuccess(IFS_TS_COMMON_R_AGREE_0_RES result) {
                // The response is applied only while this instance is live, in the foreground and
                // not being recreated. Otherwise it is dropped, and optagree stays null.
                if (!isFinishing() && !isDestroyed() && !isChangingConfigurations() && isForground) {
                    optagree = result.optagree;
                    optdate = result.optdate;

                    // View changes are posted to the UI thread because Android only allows views
                    // to be touched there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RadioButton radio_accept = (RadioButton) findViewById(R.id.radio_accept);
                            RadioButton radio_deny = (RadioButton) findViewById(R.id.radio_deny);
                            // Both radios are set explicitly from the one value, so accept mirrors
                            // optagree and deny mirrors its negation.
                            radio_accept.setChecked(optagree);
                            radio_deny.setChecked(!optagree);
                            setProgressVisible(false);
                        }
                    });
                }
            }
        }, errListener).send();
    }

    /**
     * GONE removes the overlay from layout entirely, rather than just hiding it.
     */
    private void setProgressVisible(boolean visible) {
        findViewById(R.id.v_progress).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The three extras stored here are read back by the back and OK handlers to rebuild the
     * settings intent.
     */
    public static Intent createIntent(Context context, TshareJoinStatus tshareJoinStatus, String lettering, Integer letteringCode) {
        Intent intent = new Intent(context, BenefitAgreeActivity.class);
        intent.putExtra("tshare.intent.extra.ACTIVITY_ENUM_JOIN_LETTERING", tshareJoinStatus);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_LETTERING", lettering);
        intent.putExtra("tshare.intent.extra.ACTIVITY_INTEGER_LETTERING_CODE", letteringCode);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // Rebuilds the settings intent from the extras this screen was started with, so the
        // settings screen gets the same join status and lettering. A missing lettering code comes
        // back as -1.
        Intent intent = ActivitySettings.getIntent(getApplicationContext(), (TshareJoinStatus) getIntent().getSerializableExtra("tshare.intent.extra.ACTIVITY_ENUM_JOIN_LETTERING"),
                getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_LETTERING"),
                Integer.valueOf(getIntent().getIntExtra("tshare.intent.extra.ACTIVITY_INTEGER_LETTERING_CODE", -1)));

        intent.putExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_APPEAR_DIRECTION", false);
        startActivityAndFinish(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; views are wired later in onPostCheckEnvironment.
        setContentView(R.layout.activity_settings_contract_opt);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The current radio state becomes the value sent, so leaving by back, OK or switching apps
        // all submit the choice on screen. Nothing is sent before the server value has been fetched.
        if (optagree == null) {
            finish();
            return;
        }
        // The field is overwritten with the on-screen choice, so the request argument and
        // onSuccess read the same value.
        optagree = ((RadioButton) findViewById(R.id.radio_accept)).isChecked();
        new IFS_TS_COMMON_U_AGREE_0_REQ(getApplicationContext(), new ResultListner<IFS_TS_BASIC_RES>() {
            @Override
            public void onFail(IFS_TS_BASIC_RES result) {
                LogUtil.d(getApplicationContext(), TAG, result.toString());
            }

            @Override
            public void onSuccess(IFS_TS_BASIC_RES result) {
                LogUtil.d(getApplicationContext(), TAG, result.toString());
                // Formats today as a four-digit year, two-digit month and two-digit day separated
                // by dots.
                SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
                String date = format.format(new Date(System.currentTimeMillis()));

                if (optagree) {

                } else {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, optagree).send();

        // Finishing right after sending means a later visit creates a new instance, whose optagree
        // starts null and triggers a fresh fetch.
        finish();
    }

    @Override
    protected void onPostCheckEnvironment() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        WebView webView = (WebView) findViewById(R.id.webView);

        // The debugging switch exists only from KitKat on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            WebView.setWebContentsDebuggingEnabled(false);

        final Button btn_ok = (Button) findViewById(R.id.btn_ok);

        // The OK button is shown and slid in only after the page reports that loading has
        // finished.
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                btn_ok.setVisibility(View.VISIBLE);
                btn_ok.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_in_bottom));
            }
        });
        webView.getSettings().setBuiltInZoomControls(false);
        webView.loadUrl(URL);
        // OK leaves the same way as back. onPause then submits the radio state.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ActivitySettings.getIntent(getApplicationContext(), (TshareJoinStatus) getIntent().getSerializableExtra("tshare.intent.extra.ACTIVITY_ENUM_JOIN_LETTERING"),
                        getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_LETTERING"),
                        Integer.valueOf(getIntent().getIntExtra("tshare.intent.extra.ACTIVITY_INTEGER_LETTERING_CODE", -1)));

                intent.putExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_APPEAR_DIRECTION", false);
                startActivityAndFinish(intent);
            }
        });

        // A non-null value means the agreement is already held, so the radios are restored without
        // another request and the overlay is hidden.
        if (optagree == null) {
            fetchAgreeStatus();
        } else {
            RadioButton radio_accept = (RadioButton) findViewById(R.id.radio_accept);
            RadioButton radio_deny = (RadioButton) findViewById(R.id.radio_deny);
            radio_accept.setChecked(optagree);
            radio_deny.setChecked(!optagree);
            setProgressVisible(false);
        }
    }
}
