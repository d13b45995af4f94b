/*
 * Lets the user set or change a four-digit PIN that TshareSettings stores under
 * TShareRequest.symkey. There are three fields, for the stored PIN, the new PIN and its
 * confirmation. Each field's watcher moves focus forward and enables the OK button only while the
 * needed fields hold exactly four characters. The stored-PIN field is needed only when a PIN is
 * already stored, except in that field's own watcher. On OK the click handler checks the stored
 * PIN, that the new pair matches, and a banned list. It then saves, clears the auto-passwd setting
 * and goes back to settings through onBackPressed, which carries the lettering extras along.
 */
package com.sk.vas.tshare.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.ServiceActivity;
import com.sk.vas.tshare.common.TshareJoinStatus;
import com.sk.vas.tshare.common.net.TShareRequest;

public class SettingsPasswdActivity extends ServiceActivity {
    /**
     * et_passwd is compared with the stored PIN, and et_passwd_new is saved once
     * et_passwd_new_confirm equals it.
     */
    private AppCompatEditText et_passwd;
    private AppCompatEditText et_passwd_new;
    private AppCompatEditText et_passwd_new_confirm;

    /**
     * Uses the same three extra keys that onBackPressed reads, so these values survive the trip
     * into this screen and back to settings.
     */
    public static Intent getIntent(Context context, TshareJoinStatus joinLettering,
            String letteringData, Integer letteringCode)
    {
        Intent intent = new Intent(context, SettingsPasswdActivity.class);
        intent.putExtra("tshare.intent.extra.ACTIVITY_ENUM_JOIN_LETTERING", joinLettering);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_LETTERING", letteringData);
        intent.putExtra("tshare.intent.extra.ACTIVITY_INTEGER_LETTERING_CODE", letteringCode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_passwd);

        et_passwd = findViewById(R.id.et_passwd);
        et_passwd_new = findViewById(R.id.et_passwd_new);
        et_passwd_new_confirm = findViewById(R.id.et_passwd_new_confirm);

        // Watcher for the stored-PIN field. Once it holds exactly four characters, focus jumps to
        // the new-PIN field. The button then needs all three fields at length four, whether or not
        // a PIN is stored. For example, "1234" with an empty new field leaves OK disabled, and any
        // other length disables it.
        et_passwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() == 4) {
                    et_passwd_new.requestFocus();

                    if (et_passwd.getText().length() == 4 && et_passwd_new.getText().length() == 4 && et_passwd_new_confirm.getText().length() == 4)
                    {
                        findViewById(R.id.btn_ok).setBackgroundResource(R.drawable.img_box_round_enable);
                        findViewById(R.id.btn_ok).setEnabled(true);
                    }
                    else
                    {
                        findViewById(R.id.btn_ok).setBackgroundResource(R.drawable.img_box_round_disable);
                        findViewById(R.id.btn_ok).setEnabled(false);
                    }
                }
                else
                {
                    findViewById(R.id.btn_ok).setBackgroundResource(R.drawable.img_box_round_disable);
                    findViewById(R.id.btn_ok).setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Watcher for the new-PIN field. When it reaches four characters, focus moves on to the
        // confirmation field.
        et_passwd_new.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() == 4) {
                    et_passwd_new_confirm.requestFocus();

                    // With no stored PIN, the stored-PIN field is left out of the check, and only
                    // the new pair must be four characters long.
                    if(TshareSettings.getPasswd(getApplicationContext(), TShareRequest.symkey) == null) {
                        if (et_passwd_new.getText().length() == 4 && et_passwd_new_confirm.getText().length() == 4) {
                            findViewById(R.id.btn_ok).setBackgroundResource(R.drawable.img_box_round_enable);
                            findViewById(R.id.btn_ok).setEnabled(true);
                        } else {
                            findViewById(R.id.btn_ok).setBackgroundResource(R.drawable.img_box_round_disable);
                            findViewById(R.id.btn_ok).setEnabled(false);
                        }
                    }
                    else {
                        // With a PIN stored, all three fields must hold four characters before OK
                        // is enabled.
                        if (et_passwd.getText().length() == 4 && et_passwd_new.getText().length() == 4 && et_passwd_new_confirm.getText().length() == 4) {
                            findViewById(R.id.btn_ok).setBackgroundResource(R.drawable.img_box_round_enable);
                            findViewById(R.id.btn_ok).setEnabled(true);
                        }
                        else
                        {
                            findViewById(R.id.btn_ok).setBackgroundResource(R.drawable.img_box_round_disable);
                            findViewById(R.id.btn_ok).setEnabled(false);
                        }
                    }
                }
                else
                {
                    findViewById(R.id.btn_ok).setBackgroundResource(R.drawable.img_box_round_disable);
                    findViewById(R.id.btn_ok).setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Watcher for the confirmation field. It applies the same enable rule as the new-PIN
        // watcher but moves no focus, since this is the last field.
        et_passwd_new_confirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Because these watchers fire on every text change, the setText("") calls in the
                // click handler also run them, and each one sees length 0 and disables OK.
                if(s.length() == 4) {
                    if(TshareSettings.getPasswd(getApplicationContext(), TShareRequest.symkey) == null) {
                        if (et_passwd_new.getText().length() == 4 && et_passwd_new_confirm.getText().length() == 4) {
                            findViewById(R.id.btn_ok).setBackgroundResource(R.drawable.img_box_round_enable);
                            findViewById(R.id.btn_ok).setEnabled(true);
                        }
                        else
                        {
                            findViewById(R.id.btn_ok).setBackgroundResource(R.drawable.img_box_round_disable);
                            findViewById(R.id.btn_ok).setEnabled(false);
                        }
                    }
                    else {
                        if (et_passwd.getText().length() == 4 && et_passwd_new.getText().length() == 4 && et_passwd_new_confirm.getText().length() == 4) {
                            findViewById(R.id.btn_ok).setBackgroundResource(R.drawable.img_box_round_enable);
                            findViewById(R.id.btn_ok).setEnabled(true);
                        }
                        else
                        {
                            findViewById(R.id.btn_ok).setBackgroundResource(R.drawable.img_box_round_disable);
                            findViewById(R.id.btn_ok).setEnabled(false);
                        }
                    }
                }
                else
                {
                    findViewById(R.id.btn_ok).setBackgroundResource(R.drawable.img_box_round_disable);
                    findViewById(R.id.btn_ok).setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Easily guessed PINs, plus the last four digits of the phone number
        String phoneNumber = Util.getPhoneNumber(getApplicationContext());
        // Only the new PIN is checked against this list. It holds ascending and descending
        // four-digit runs, repeated digits, and the last four characters of the phone number. A
        // null or shorter phone number is kept as is, so it never matches a four-digit PIN.
        final String[] bannum = new String[]{"1234","2345", "3456", "4567", "5678", "6789", "0987", "9876", "8765", "7654",
                "6543", "5432", "4321", "1111", "2222", "3333", "4444" ,"5555" ,"6666" ,"7777" ,"8888" ,"9999" ,"0000",
                (phoneNumber == null || phoneNumber.length() < 4) ? phoneNumber : phoneNumber.substring(phoneNumber.length()-4,phoneNumber.length()) };

        // Reads the stored PIN again on each click, so the branch taken always reflects what
        // TshareSettings holds now.
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String beforePasswd = TshareSettings.getPasswd(getApplicationContext(), TShareRequest.symkey);
                boolean banstatus = false;

                // A stored PIN that is null or empty counts as none. In that case the stored-PIN
                // field is ignored, and only the new pair is checked.
                if(TextUtils.isEmpty(beforePasswd))
                        {
                            // Lengths are checked again here as at least four. The watchers have
                            // already required exactly four before OK can be pressed.
                            if(et_passwd_new.getText().toString().length() >= 4 && et_passwd_new_confirm.getText().toString().length() >= 4)
                            {
                                if(et_passwd_new.getText().toString().equals(et_passwd_new_confirm.getText().toString())) {
                                    // Exact string match against each entry, so a phone number
                                    // ending in 4821 bans "4821".
                                    for(String ban : bannum)
                                    {
                                        if(et_passwd_new.getText().toString().equals(ban))
                                        {
                                            banstatus = true;
                                            break;
                                        }
                                    }
                                    if(banstatus)
                                    {
                                        // A banned PIN clears both new-PIN fields and returns
                                        // focus to the first one. The stored PIN is left
                                        // unchanged.
                                        et_passwd_new.setText("");
                                        et_passwd_new_confirm.setText("");
                                        et_passwd_new.requestFocus();
                                        findViewById(R.id.btn_ok).setBackgroundResource(R.drawable.img_box_round_disable);
                                        findViewById(R.id.btn_ok).setEnabled(false);

                                        Util.toastShort(getApplicationContext(), getString(R.string.alert_msg_invalid_passwd));
                                    }
                                    else
                                    {
                                        // Saves the new PIN under symkey, then clears the
                                        // auto-passwd setting before showing the saved message.
                                        TshareSettings.setPasswd(getApplicationContext(), et_passwd_new.getText().toString(), TShareRequest.symkey);

                                        TshareSettings.setAutoPasswd(getApplicationContext(), false);

                                        Util.toastShort(getApplicationContext(), getString(R.string.alert_passwd_save));

                                        TshareSettings.setAutoPasswd(getApplicationContext(), false);

                                        // Goes back to settings with the original extras, the same
                                        // way the back button does.
                                        onBackPressed();
                                    }
                                }
                                else
                                {
                                    // If the new pair differs, both fields are cleared so the user
                                    // types the PIN twice again. This path shows alert_passwd_err,
                                    // while the stored-PIN path uses alert_passwd_err3.
                                    et_passwd_new.setText("");
                                    et_passwd_new_confirm.setText("");
                                    et_passwd_new.requestFocus();
                                    findViewById(R.id.btn_ok).setBackgroundResource(R.drawable.img_box_round_disable);
                                    findViewById(R.id.btn_ok).setEnabled(false);

                                    Util.toastShort(getApplicationContext(), getString(R.string.alert_passwd_err));
                                }

                            }
                            else
                            {
                                Util.toastShort(getApplicationContext(), getString(R.string.alert_passwd_err1));
                            }

                        }
                        else
                        {
                            // The typed PIN must equal the stored one exactly before any new value
                            // is looked at.
                            if(et_passwd.getText().toString().equals(beforePasswd))
                            {
                                if(et_passwd_new.getText().toString().length() >= 4 && et_passwd_new_confirm.getText().toString().length() >= 4)
                                {
                                    if(et_passwd_new.getText().toString().equals(et_passwd_new_confirm.getText().toString())) {

                                        // Same banned-list check as the no-stored-PIN path.
                                        // banstatus starts as false on each click, so a ban from
                                        // an earlier click does not carry over.
                                        for(String ban : bannum)
                                        {
                                            if(et_passwd_new.getText().toString().equals(ban))
                                            {
                                                banstatus = true;
                                                break;
                                            }
                                        }

                                        if(banstatus)
                                        {
                                            et_passwd_new.setText("");
                                            et_passwd_new_confirm.setText("");
                                            et_passwd_new.requestFocus();
                                            findViewById(R.id.btn_ok).setBackgroundResource(R.drawable.img_box_round_disable);
                                            findViewById(R.id.btn_ok).setEnabled(false);

                                            Util.toastShort(getApplicationContext(), getString(R.string.alert_msg_invalid_passwd));
                                        }
                                        else
                                        {
                                            TshareSettings.setPasswd(getApplicationContext(), et_passwd_new.getText().toString(), TShareRequest.symkey);

                                            TshareSettings.setAutoPasswd(getApplicationContext(), false);

                                            Util.toastShort(getApplicationContext(), getString(R.string.alert_passwd_save));

                                            TshareSettings.setAutoPasswd(getApplicationContext(), false);

                                            onBackPressed();

                                        }
                                    }
                                    else
                                    {
                                        et_passwd_new.setText("");
                                        et_passwd_new_confirm.setText("");
                                        et_passwd_new.requestFocus();
                                        findViewById(R.id.btn_ok).setBackgroundResource(R.drawable.img_box_round_disable);
                                        findViewById(R.id.btn_ok).setEnabled(false);

                                        Util.toastShort(getApplicationContext(), getString(R.string.alert_passwd_err3));
                                    }

                                }
                                else
                                {
                                    Util.toastShort(getApplicationContext(), getString(R.string.alert_passwd_err1));
                                }

                            }
                            else
                            {
                                // A wrong stored PIN clears only that field. The new and
                                // confirmation entries are kept for the retry.
                                et_passwd.setText("");
                                et_passwd.requestFocus();
                                findViewById(R.id.btn_ok).setBackgroundResource(R.drawable.img_box_round_disable);
                                findViewById(R.id.btn_ok).setEnabled(false);

                                Util.toastShort(getApplicationContext(), getString(R.string.alert_passwd_err2));
                            }
                        }


            }

        });

    }

    /**
     * Builds the settings intent from this screen's own launch extras, with -1 when the code is
     * missing, and hands it to startActivityAndFinish.
     */
    @Override
    public void onBackPressed() {
        Intent intent = ActivitySettings.getIntent(getApplicationContext(),
                (TshareJoinStatus) getIntent().getSerializableExtra("tshare.intent.extra.ACTIVITY_ENUM_JOIN_LETTERING"),
                getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_LETTERING"),
                getIntent().getIntExtra("tshare.intent.extra.ACTIVITY_INTEGER_LETTERING_CODE", -1)
        );
        intent.putExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_APPEAR_DIRECTION", false);
        startActivityAndFinish(intent);
    }

    /**
     * Finishing on pause means that leaving the screen throws away any PIN digits typed so far.
     */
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

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Hides R.id.frame when checkPasswd returns false and shows it otherwise.
        if(!TshareSettings.checkPasswd(getApplicationContext())) {
            findViewById(R.id.frame).setVisibility(View.GONE);
        }
        else {

            findViewById(R.id.frame).setVisibility(View.VISIBLE);
        }

        // OK starts out disabled, and only the text watchers enable it.
        findViewById(R.id.btn_ok).setBackgroundResource(R.drawable.img_box_round_disable);
        findViewById(R.id.btn_ok).setEnabled(false);
    }
}
