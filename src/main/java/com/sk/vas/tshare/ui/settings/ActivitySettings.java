/*
 * Settings screen that opens the notice, help, terms, privacy, license, consent, password and log
 * screens. It carries three extras: join status, lettering text and lettering code. They are read
 * fresh from its own intent on each click and passed to each sub-screen it opens. The back button
 * and the back key both rebuild the main screen from the same values. Every move except the log
 * screen finishes this activity.
 */
package com.sk.vas.tshare.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sk.vas.tshare.R;
import com.sk.vas.tshare.ServiceActivity;
import com.sk.vas.tshare.common.TshareJoinStatus;
import com.sk.vas.tshare.ui.CForkMainActivity;
import com.sk.vas.tshare.ui.TshareMainActivity;
import com.sk.vas.tshare.ui.log.LogsActivity;

/**
 * Settings hub. The three extras are handed on to each sub-screen, which gives them back when it
 * returns here, and back hands them to the main screen.
 */
public class ActivitySettings extends ServiceActivity {

    /**
     * The join status goes in as a Serializable enum; a null lettering code simply puts a null
     * extra.
     */
    public static Intent getIntent(Context context, TshareJoinStatus tshareJoinStatus, String lettering, Integer letteringCode) {
        Intent intent = new Intent(context, ActivitySettings.class);
        intent.putExtra("tshare.intent.extra.ACTIVITY_ENUM_JOIN_LETTERING", tshareJoinStatus);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_LETTERING", lettering);
        intent.putExtra("tshare.intent.extra.ACTIVITY_INTEGER_LETTERING_CODE", letteringCode);
        return intent;
    }

    private TshareJoinStatus getJoinStatus() {
        // This returns null when the caller set no status; onBackPressed then sends it to the main
        // screen.
        return (TshareJoinStatus) getIntent().getSerializableExtra("tshare.intent.extra.ACTIVITY_ENUM_JOIN_LETTERING");
    }

    private String getLettering() {
        return getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_LETTERING");
    }

    private Integer getLetteringCode() {
        // The default is -1 when the extra is absent.
        return Integer.valueOf(getIntent().getIntExtra("tshare.intent.extra.ACTIVITY_INTEGER_LETTERING_CODE", -1));
    }

    @Override
    public void onBackPressed() {
        // The dual-ring screen opens settings with its own state; every other caller is the main
        // screen.
        TshareJoinStatus status = getJoinStatus();
        Intent intent;
        // Both dual-ring statuses go to CForkMainActivity, which is given none of the three
        // values.
        if (status == TshareJoinStatus.JOIN_CFORK_ON || status == TshareJoinStatus.JOIN_CFORK_OFF) {
            intent = CForkMainActivity.getIntent(getApplicationContext());
        } else {
            intent = TshareMainActivity.createLetteringIntent(getApplicationContext(), status, getLettering(), getLetteringCode());
        }
        // The flag is set to false on whichever intent was chosen.
        intent.putExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_APPEAR_DIRECTION", false);
        // Settings finishes, so pressing back on the next screen does not return here.
        startActivityAndFinish(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; the listeners are attached later, when the base class calls
        // onPostCheckEnvironment.
        setContentView(R.layout.activity_settings);
    }

    /**
     * Until this hook runs, the buttons have no listeners and do nothing when pressed.
     */
    @Override
    protected void onPostCheckEnvironment() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button goes through the same path as the system back key.
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.tv_settings_version)).setText(getVersionName());

        findViewById(R.id.btn_settings_notice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each sub-screen receives the three values, which it gives back when it returns
                // to settings.
                startActivityAndFinish(NoticeActivity.createIntent(getApplicationContext(), getJoinStatus(), getLettering(), getLetteringCode()));
            }
        });

        findViewById(R.id.btn_settings_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help is built through getIntent2 and receives the same three values.
                startActivityAndFinish(HelpActivity.getIntent2(getApplicationContext(), getJoinStatus(), getLettering(), getLetteringCode()));
            }
        });

        findViewById(R.id.btn_settings_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ContractActivity gets 0 from the terms button, 1 from the privacy button and 2
                // from the license button.
                startActivityAndFinish(ContractActivity.createIntent(getApplicationContext(), getJoinStatus(), getLettering(), getLetteringCode(), 0));
            }
        });

        findViewById(R.id.btn_settings_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the privacy button, and it passes 1 to the same contract screen.
                startActivityAndFinish(ContractActivity.createIntent(getApplicationContext(), getJoinStatus(), getLettering(), getLetteringCode(), 1));
            }
        });

        findViewById(R.id.btn_settings_license).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the license button, and it passes 2 to the same contract screen.
                startActivityAndFinish(ContractActivity.createIntent(getApplicationContext(), getJoinStatus(), getLettering(), getLetteringCode(), 2));
            }
        });

        findViewById(R.id.btn_settings_benefit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The benefit consent screen receives the same three values.
                startActivityAndFinish(BenefitAgreeActivity.createIntent(getApplicationContext(), getJoinStatus(), getLettering(), getLetteringCode()));
            }
        });

        findViewById(R.id.btn_settings_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The advertising consent screen receives the same three values.
                startActivityAndFinish(AdvertisementAgreeActivity.createIntent(getApplicationContext(), getJoinStatus(), getLettering(), getLetteringCode()));
            }
        });

        findViewById(R.id.btn_settings_passwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password screen receives the same three values and replaces settings.
                startActivityAndFinish(SettingsPasswdActivity.getIntent(getApplicationContext(), getJoinStatus(), getLettering(), getLetteringCode()));
            }
        });

        // The log screen has no way back of its own, so settings stays below it.
        findViewById(R.id.btn_settings_logs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are passed, and settings is not finished.
                startActivity(new Intent(getApplicationContext(), LogsActivity.class));
            }
        });
    }
}
