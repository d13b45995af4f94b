/*
 * Shows one legal document in a WebView, picking the title and page from the contract-page extra.
 * After the base class calls onPostCheckEnvironment, the back and OK buttons both rebuild the
 * settings intent from the extras this screen was started with, and open it. OK appears only once
 * the page has finished loading. Pausing always finishes the activity.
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
import android.widget.TextView;

import com.sk.vas.tshare.R;
import com.sk.vas.tshare.ServiceActivity;
import com.sk.vas.tshare.common.TshareJoinStatus;

public class ContractActivity extends ServiceActivity {
    private final String POLICY_URL = "https://vas.provider.example/app/tsv2/notice/course.html";
    private final String POLICY_URL2 = "https://privacy.provider.example/view.do?ctg=policy&name=policy";
    private final String CONTRACT_URL = "https://vas.provider.example/app/tsv2/notice/provision.html";
    private final String OSS_URL = "https://vas.provider.example/app/tsv2/notice/license.html";

    /**
     * contractPage chooses the document: 0 shows the terms of service, 1 the privacy policy, and 2
     * or any other value the open-source licenses. The three shared extras are passed through
     * unchanged, for the return to settings.
     */
    public static Intent createIntent(Context context, TshareJoinStatus tshareJoinStatus, String lettering, Integer letteringCode, Integer contractPage) {
        Intent intent = new Intent(context, ContractActivity.class);
        intent.putExtra("tshare.intent.extra.ACTIVITY_ENUM_JOIN_LETTERING", tshareJoinStatus);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_LETTERING", lettering);
        intent.putExtra("tshare.intent.extra.ACTIVITY_INTEGER_LETTERING_CODE", letteringCode);
        intent.putExtra("tshare.intent.extra.ACTIVITY_INTEGER_CONTRACT_PAGE", contractPage);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // A missing lettering code is passed on as -1. The settings screen is opened in place of
        // this one, which then finishes.
        Intent intent = ActivitySettings.getIntent(getApplicationContext(), (TshareJoinStatus) getIntent().getSerializableExtra("tshare.intent.extra.ACTIVITY_ENUM_JOIN_LETTERING"),
                getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_LETTERING"),
                Integer.valueOf(getIntent().getIntExtra("tshare.intent.extra.ACTIVITY_INTEGER_LETTERING_CODE", -1)));

        intent.putExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_APPEAR_DIRECTION", false);
        startActivityAndFinish(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // View wiring waits for onPostCheckEnvironment; only the layout is set here.
        setContentView(R.layout.activity_contract);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause ends this screen, so returning to it always builds a new instance that reloads
        // the page.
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

        TextView title = (TextView) findViewById(R.id.tv_title);
        WebView webView = (WebView) findViewById(R.id.webView);

        // setWebContentsDebuggingEnabled was added in KitKat, so older versions skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            WebView.setWebContentsDebuggingEnabled(false);

        final Button btn_ok = (Button) findViewById(R.id.btn_ok);
        // The OK button is revealed with a slide-in animation when the page finishes loading, so
        // it does not show over a blank page.
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                btn_ok.setVisibility(View.VISIBLE);
                btn_ok.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_in_bottom));
            }
        });

        webView.getSettings().setBuiltInZoomControls(false);

        // An intent without the extra reads as 0 and opens the terms of service.
        int contractPage = getIntent().getIntExtra("tshare.intent.extra.ACTIVITY_INTEGER_CONTRACT_PAGE", 0);

        // Title and page are set as a pair in each branch; for example, page 1 shows the policy
        // title with the privacy-policy page.
        switch (contractPage) {
            case 0:
                title.setText(getString(R.string.label_settings_contarct_detail));
                webView.loadUrl(CONTRACT_URL);
                break;
            case 1:
                title.setText(getString(R.string.label_settings_contract_policy));
                webView.loadUrl(POLICY_URL2);
                break;
            case 2:
                title.setText(getString(R.string.label_settings_open_source_license));
                webView.loadUrl(OSS_URL);
                break;
            // Out-of-range values fall back to the open-source license page, the same as case 2.
            default:
                title.setText(getString(R.string.label_settings_open_source_license));
                webView.loadUrl(OSS_URL);
                break;
        }

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit as onBackPressed: the settings intent is rebuilt from this screen's
                // extras, with -1 for a missing lettering code.
                Intent intent = ActivitySettings.getIntent(getApplicationContext(), (TshareJoinStatus) getIntent().getSerializableExtra("tshare.intent.extra.ACTIVITY_ENUM_JOIN_LETTERING"),
                        getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_LETTERING"),
                        Integer.valueOf(getIntent().getIntExtra("tshare.intent.extra.ACTIVITY_INTEGER_LETTERING_CODE", -1)));

                intent.putExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_APPEAR_DIRECTION", false);
                startActivityAndFinish(intent);
            }
        });
    }
}
