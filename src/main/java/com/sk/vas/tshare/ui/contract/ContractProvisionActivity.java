/*
 * Shows a fixed provision page in a WebView and leads back to the main contract screen, carrying
 * over the caller, device number, key and SMS-certificate flag it was launched with. createIntent
 * stores those four extras, which onResume validates and the Back and OK paths forward.
 * onPostCheckEnvironment loads the page and attaches the OK handler. onPause always finishes the
 * activity, and for wear or Tizen callers calls a SyncManager cancel broadcast unless Back or OK
 * set the exit flag first.
 */
package com.sk.vas.tshare.ui.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.sk.vas.tshare.R;
import com.sk.vas.tshare.ServiceActivity;
import com.sk.vas.tshare.sync.SyncManager;
import com.sk.vas.tshare.ui.ActivityIntro;

public class ContractProvisionActivity extends ServiceActivity {

    /**
     * Starts true and is cleared only by Back or OK; while true, a pause counts as a cancel.
     */
    private boolean ignored = true;

    /**
     * Page loaded into the WebView when onPostCheckEnvironment runs.
     */
    private final String CONTRACT_URL = "https://terms.example/app/tsv2/notice/provision.html";

    public ContractProvisionActivity() {

    }

    /**
     * These keys must match the ones read back through getIntent() in every other method of this
     * class.
     */
    public static Intent createIntent(Context context, String caller, String wMdn, String rkey, boolean needSmsCert) {
        Intent intent = new Intent(context, ContractProvisionActivity.class);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER", caller);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN", wMdn);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_RKEY", rkey);
        intent.putExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_NEED_SMS_CERT", needSmsCert);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // Cleared ahead of startActivity because opening the main screen pauses this one, and
        // onPause must not treat that as a cancel.
        ignored = false;
        // Same extras are forwarded; the SMS-cert flag defaults to false if missing.
        Intent intent = ActivityContractMain.createIntent(getApplicationContext(),
                getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER"),
                getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN"),
                getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_RKEY"),
                getIntent().getBooleanExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_NEED_SMS_CERT", false));
        intent.putExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_APPEAR_DIRECTION", false);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must supply the webView and btn_ok views used by onPostCheckEnvironment.
        setContentView(R.layout.activity_contract_0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // With a null intent the old intent and its extras stay in use.
        if (null == intent)
            return;

        String caller = intent.getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER");

        // Makes the new extras visible to onResume and onPause, which read them through
        // getIntent().
        setIntent(intent);
    }

    @Override
    protected void onPause() {

        // One-pass block; with no caller extra, SyncManager is not touched.
        do {
            String caller = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER");

            if (null == caller) {
                // DO NOTHING
            } else {
                SyncManager sm = SyncManager.getInstance();

                try {
                    // Any pause other than Back or OK is a cancel: caller_android_wear uses init
                    // code "5", caller_tizen_native uses "6", and other callers trigger nothing.
                    if (ignored) {
                        if ("caller_android_wear".equals(caller)) {
                            sm.init(getApplicationContext(), null, "5", "ActivityContract_0.onPause() #1 call");
                            sm.broadcast_AuthProcessCanceled();
                        } else if ("caller_tizen_native".equals(caller)) {
                            sm.init(getApplicationContext(), null, "6", "ActivityContract_0.onPause() #2 call");
                            sm.broadcast_AuthProcessCanceled();
                        }
                    }
                } finally {
                    // Executes for each non-null caller whether or not a branch matched or a call
                    // failed.
                    sm.release();
                }
            }
        } while (false);

        super.onPause();
        // Because it finishes on every pause, this page is not kept behind another screen or in
        // the background.
        finish();
    }

    @Override
    protected void onPostCheckEnvironment() {
        // The debugging setter is only available from API 19, so lower versions skip it.
        if (Build.VERSION.SDK_INT >= 19)
            WebView.setWebContentsDebuggingEnabled(false);

        final WebView webView = (WebView) findViewById(R.id.webView);
        final Button btn_ok = (Button) findViewById(R.id.btn_ok);

        // OK becomes visible and animates in each time a page load finishes.
        webView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                btn_ok.setVisibility(View.VISIBLE);
                btn_ok.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_in_bottom));
            };
        });
        webView.getSettings().setBuiltInZoomControls(false);
        webView.loadUrl(CONTRACT_URL);

        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set first so the pause from opening the main screen is not counted as a cancel.
                ignored = false;
                Intent intent = ActivityContractMain.createIntent(getApplicationContext(),
                        getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER"),
                        getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN"),
                        getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_RKEY"),
                        getIntent().getBooleanExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_NEED_SMS_CERT", false));
                intent.putExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_APPEAR_DIRECTION", false);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Example: caller without w_mdn shows the illegal-access dialog; no caller, no w_mdn and
        // no key opens the intro; caller and w_mdn but no key shows the dialog; a non-empty key
        // with both or neither leaves the page alone.
        String caller = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER");
        String w_mdn = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN");

        /* 호출자와 단말 번호 중 하나만 수신된 경우 - 최소한의 Integrity 체크 */
        if (!TextUtils.isEmpty(caller) && TextUtils.isEmpty(w_mdn) || TextUtils.isEmpty(caller) && !TextUtils.isEmpty(w_mdn)) {
            showDialogTermination(getString(R.string.alert_illegal_access));
        } else {
            /* 인증 키 수신 여부 */
            if (TextUtils.isEmpty(getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_RKEY"))) {
                // Reaching here means caller and w_mdn are both empty or both set, so only the
                // both-empty case opens the intro.
                if (TextUtils.isEmpty(caller) || TextUtils.isEmpty(w_mdn)) {
                    startActivity(ActivityIntro.getIntent(getApplicationContext(),
                            getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER"),
                            getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN")));
                }
                else
                    showDialogTermination(getString(R.string.alert_illegal_access));

                return;
            }
        }
    }
}
