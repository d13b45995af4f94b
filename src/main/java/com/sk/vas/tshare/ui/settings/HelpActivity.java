/*
 * Shows a help page in a WebView and leads back to the settings screen when the user leaves.
 * getIntent2 stores three lettering extras in the launch intent, and onBackPressed reads the same
 * three keys back and passes them to ActivitySettings.getIntent, so the values make the round trip
 * unchanged. The back button and the WebView are set up in onPostCheckEnvironment, not in
 * onCreate. onPause finishes the activity, so it is not resumed after being hidden.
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

public class HelpActivity extends ServiceActivity {


    final private String HELP_URL = "https://help.example/app/tsv2/help/list.jsp";

    /**
     * The key strings must match the ones read in onBackPressed. letteringCode is an Integer, so
     * it is stored as a boxed value, and a null code later reads back as the default -1.
     */
    public static Intent getIntent2(Context context, TshareJoinStatus joinLettering,
            String letteringData, Integer letteringCode)
    {
        Intent intent = new Intent(context, HelpActivity.class);
        intent.putExtra("tshare.intent.extra.ACTIVITY_ENUM_JOIN_LETTERING", joinLettering);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_LETTERING", letteringData);
        intent.putExtra("tshare.intent.extra.ACTIVITY_INTEGER_LETTERING_CODE", letteringCode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_help);
    }

    @Override
    public void onBackPressed() {
        // Forwards the extras this screen was launched with, so the settings screen gets back the
        // same lettering state; a missing code becomes -1.
        Intent intent = ActivitySettings.getIntent(getApplicationContext(),
                (TshareJoinStatus) getIntent().getSerializableExtra("tshare.intent.extra.ACTIVITY_ENUM_JOIN_LETTERING"),
                getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_LETTERING"),
                getIntent().getIntExtra("tshare.intent.extra.ACTIVITY_INTEGER_LETTERING_CODE", -1)
        );
        intent.putExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_APPEAR_DIRECTION", false);
        startActivityAndFinish(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    @Override
    protected void onPostCheckEnvironment() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        WebView webView = findViewById(R.id.webView);
        // setWebContentsDebuggingEnabled first exists at API 19, so the guard keeps older devices
        // from calling a method they lack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);
        // Turns on JavaScript so that scripts on the loaded help page can run.
        settings.setJavaScriptEnabled(true);

        webView.loadUrl(HELP_URL);
    }
}
