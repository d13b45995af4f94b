/*
 * Shows a policy page in a web view and forwards the caller, w_mdn, rKey and SMS-cert extras to
 * ActivityContractMain when the user taps OK or presses back. onResume checks those extras first.
 * A lone caller or w_mdn, or both without an rKey, ends in a termination dialog. Neither one and
 * no rKey sends the user to ActivityIntro instead. onPause always finishes the activity, and the
 * ignored flag decides whether it first broadcasts a cancelled authorisation through SyncManager
 * for the wear and Tizen callers.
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

public class ContractActivity extends ServiceActivity {
    /**
     * Stays true until the user leaves through OK or back; while still true, onPause treats the
     * exit as an abandoned authorisation.
     */
    private boolean ignored = true;
    private final String POLICY_URL = "https://notice.example/app/tsv2/notice/course.html";

    public ContractActivity() {
        super();
    }

    /**
     * Packs the four extras under the same keys that onResume, onPause and both forward paths read
     * back, so any key change must be made in all of them.
     */
    public static Intent createIntent(Context context, String caller, String w_mdn, String rKey, boolean need_sms_cert) {
        Intent intent = new Intent(context, ContractActivity.class);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER", caller);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN", w_mdn);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_RKEY", rKey);
        intent.putExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_NEED_SMS_CERT", need_sms_cert);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // Cleared before starting the next screen, so the onPause that follows does not broadcast
        // a cancellation.
        ignored = false;

        Intent intent = ActivityContractMain.createIntent(getApplicationContext()
                , this.getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER")
                , this.getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN")
                , this.getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_RKEY")
                , this.getIntent().getBooleanExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_NEED_SMS_CERT", false));
        // Same direction flag as the OK button path, so both ways forward open
        // ActivityContractMain identically.
        intent.putExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_APPEAR_DIRECTION", false);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contract_1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            intent.getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER");
            // Replacing the stored intent makes the later getIntent calls in onResume and onPause
            // see the new extras rather than the launch ones.
            setIntent(intent);
        }
    }

    @Override
    protected void onPause() {

        // With no caller extra nothing is broadcast and SyncManager is never touched.
        String caller = this.getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER");
        if (caller != null) {
            SyncManager sm = SyncManager.getInstance();
            try {
                // Only the two known callers get a broadcast, each with its own init code; any
                // other caller skips straight to release.
                if (ignored) {
                    if ("caller_android_wear".equals(caller)) {
                        sm.init(getApplicationContext(), null, "5", "ActivityContract_1.onPause() #1 call");
                        sm.broadcast_AuthProcessCanceled();
                    }else if("caller_tizen_native".equals(caller)){
                        sm.init(getApplicationContext(), null, "6", "ActivityContract_1.onPause() #2 call");
                        sm.broadcast_AuthProcessCanceled();
                    }

                }
            }
            finally {
                // Runs whenever caller is non-null, even when neither branch called init or the
                // broadcast threw.
                sm.release();
            }
        }
        super.onPause();
        // Finishing on every pause means returning to this screen always needs a fresh launch with
        // new extras.
        finish();
    }

    @Override
    protected void onPostCheckEnvironment() {
        // The static debugging switch exists only from API 19, so older devices skip it.
        if(Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(false);
        }
        WebView webv = (WebView) findViewById(R.id.webView);
        Button btn_ok = (Button) findViewById(R.id.btn_ok);
        webv.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // The OK button is shown and animated in once the page finishes loading.
                btn_ok.setVisibility(View.VISIBLE);
                btn_ok.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_in_bottom));
            }
        });
        webv.getSettings().setBuiltInZoomControls(false);
        webv.loadUrl(POLICY_URL);

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same forward path as onBackPressed, and it also clears the flag so onPause stays
                // silent.
                ignored = false;

                Intent intent = ActivityContractMain.createIntent(getApplicationContext()
                        , getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER")
                        , getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN")
                        , getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_RKEY")
                        , getIntent().getBooleanExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_NEED_SMS_CERT", false));
                intent.putExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_APPEAR_DIRECTION", false);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        String caller = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER");
        String w_mdn = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN");
        // Exactly one of caller and w_mdn being empty is rejected, e.g. caller
        // "caller_android_wear" with an empty w_mdn.
        if( (!TextUtils.isEmpty(caller) && TextUtils.isEmpty(w_mdn)) || (TextUtils.isEmpty(caller) && !TextUtils.isEmpty(w_mdn)) ){
            showDialogTermination(getString(R.string.alert_illegal_access));
        }else {
            // A non-empty rKey leaves the user on this screen. Without one, both values present is
            // rejected, and both empty goes to ActivityIntro.
            if(TextUtils.isEmpty(getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_RKEY"))) {
                if(!TextUtils.isEmpty(caller) && !TextUtils.isEmpty(w_mdn)){
                    showDialogTermination(getString(R.string.alert_illegal_access));
                }else {
                    // Both values here are empty (null or ""), because the check above has already
                    // excluded every mixed case.
                    startActivity(ActivityIntro.getIntent(getApplicationContext(), getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER"), getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN")));

                }
            }
        }
    }
}
