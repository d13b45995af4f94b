/*
 * Shows a fixed benefit page in a WebView and returns to the main contract screen, forwarding the
 * caller, device number, key and SMS-certificate flag from its launch intent. createIntent writes
 * those four extras, and onResume, onPause and both exit paths read them back.
 * onPostCheckEnvironment loads the page and wires the OK button; onPause finishes the activity
 * and, unless the user left through OK or Back, calls a SyncManager cancel broadcast for the wear
 * and Tizen callers.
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

public class ContractBenefitActivity extends ServiceActivity {

    /**
     * True until Back or OK is used; onPause reads it to decide whether leaving the screen counts
     * as a cancel.
     */
    private boolean ignored = true;

    /**
     * Page that onPostCheckEnvironment loads into the WebView.
     */
    private final String CONTRACT_URL = "https://terms.example/app/tsv2/notice/benefit.html";

    public ContractBenefitActivity() {

    }

    /**
     * Every reader in this class uses these same keys through getIntent(), so a changed key must
     * be changed everywhere.
     */
    public static Intent createIntent(Context context, String caller, String wMdn, String rkey, boolean needSmsCert) {
        Intent intent = new Intent(context, ContractBenefitActivity.class);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER", caller);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN", wMdn);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_RKEY", rkey);
        intent.putExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_NEED_SMS_CERT", needSmsCert);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // Must be cleared before startActivity: the main screen covering this one triggers
        // onPause, which would otherwise broadcast a cancel.
        ignored = false;
        // Extras are forwarded as received; an absent SMS-cert flag becomes false.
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

        // onPostCheckEnvironment expects this layout to contain webView and btn_ok.
        setContentView(R.layout.activity_contract_opt_0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A null intent is ignored, leaving the earlier extras in place.
        if (null == intent)
            return;

        String caller = intent.getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER");

        // Replaces the stored intent so the onResume that follows reads the new extras.
        setIntent(intent);
    }

    @Override
    protected void onPause() {

        // Runs once; a missing caller extra skips all SyncManager work.
        do {
            String caller = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER");

            if (null == caller) {
                // DO NOTHING
            } else {
                SyncManager sm = SyncManager.getInstance();

                try {
                    // A pause from anything but Back or OK is a cancel: caller_android_wear inits
                    // with "5", caller_tizen_native with "6", other callers send nothing.
                    if (ignored) {
                        if ("caller_android_wear".equals(caller)) {
                            sm.init(getApplicationContext(), null, "5", "ActivityContract_opt_0.onPause() #1 call");
                            sm.broadcast_AuthProcessCanceled();
                        } else if ("caller_tizen_native".equals(caller)) {
                            sm.init(getApplicationContext(), null, "6", "ActivityContract_opt_0.onPause() #2 call");
                            sm.broadcast_AuthProcessCanceled();
                        }
                    }
                } finally {
                    // Always reached for a non-null caller, including when no branch matched or
                    // init threw.
                    sm.release();
                }
            }
        } while (false);

        super.onPause();
        // The screen finishes whenever it is paused, so it does not remain behind the next screen
        // or in the background.
        finish();
    }

    @Override
    protected void onPostCheckEnvironment() {
        // The debugging switch exists only on API 19 and later.
        if (Build.VERSION.SDK_INT >= 19)
            WebView.setWebContentsDebuggingEnabled(false);

        final WebView webView = (WebView) findViewById(R.id.webView);
        final Button btn_ok = (Button) findViewById(R.id.btn_ok);

        // Each finished page load makes OK visible and plays its slide-in animation.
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
                // Cleared before launching the main screen so the resulting pause is not read as a
                // cancel.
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

        // Example: only w_mdn set shows the illegal-access dialog; neither set and no key opens
        // the intro; both set and no key shows the dialog; with a non-empty key, both set or both
        // empty, nothing happens.
        String caller = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER");
        String w_mdn = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN");

        /* 호출자와 단말 번호 중 하나만 수신된 경우 - 최소한의 Integrity 체크 */
        if (!TextUtils.isEmpty(caller) && TextUtils.isEmpty(w_mdn) || TextUtils.isEmpty(caller) && !TextUtils.isEmpty(w_mdn)) {
            showDialogTermination(getString(R.string.alert_illegal_access));
        } else {
            /* 인증 키 수신 여부 */
            if (TextUtils.isEmpty(getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_RKEY"))) {
                // Here caller and w_mdn are both empty or both present, so this is true only when
                // both are empty.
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
