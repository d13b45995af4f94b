/*
 * Shows the notice list page in a WebView with JavaScript on, and returns to the settings screen
 * when back is pressed. The return intent is rebuilt from the join status and lettering extras
 * this screen was started with. Pausing always finishes the activity, so each visit loads the list
 * anew.
 */
package com.sk.vas.tshare.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sk.vas.tshare.R;
import com.sk.vas.tshare.ServiceActivity;
import com.sk.vas.tshare.common.TshareJoinStatus;

public class NoticeActivity extends ServiceActivity {
    private final String NOTICE_URL = "https://vas.provider.example/app/tsv2/list.jsp";

    /**
     * The three extras stored here are the only inputs that onBackPressed passes back to the
     * settings screen.
     */
    public static Intent createIntent(Context context, TshareJoinStatus tshareJoinStatus, String lettering, Integer letteringCode) {
        Intent intent = new Intent(context, NoticeActivity.class);
        intent.putExtra("tshare.intent.extra.ACTIVITY_ENUM_JOIN_LETTERING", tshareJoinStatus);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_LETTERING", lettering);
        intent.putExtra("tshare.intent.extra.ACTIVITY_INTEGER_LETTERING_CODE", letteringCode);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // A missing lettering code is sent on as -1, and this screen finishes as settings opens.
        Intent intent = ActivitySettings.getIntent(getApplicationContext(), (TshareJoinStatus) getIntent().getSerializableExtra("tshare.intent.extra.ACTIVITY_ENUM_JOIN_LETTERING"),
                getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_LETTERING"),
                Integer.valueOf(getIntent().getIntExtra("tshare.intent.extra.ACTIVITY_INTEGER_LETTERING_CODE", -1)));

        intent.putExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_APPEAR_DIRECTION", false);
        startActivityAndFinish(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_notice);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause keeps this page out of the back stack.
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

        // The debugging switch only exists from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            WebView.setWebContentsDebuggingEnabled(false);

        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        // Unlike the two other settings pages here, this one turns JavaScript on for its content.
        webSettings.setJavaScriptEnabled(true);

        webView.loadUrl(NOTICE_URL);
    }
}
