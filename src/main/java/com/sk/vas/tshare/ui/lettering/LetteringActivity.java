/*
 * Lets the user view, pick and set a text lettering for the number passed in the launching intent,
 * using a set of server requests. onPostCheckEnvironment reads the intent extras and wires the
 * buttons, the text field and the tab radio group, then opens the mybox tab. selectTab fetches a
 * tab's list when it is not held yet (mybox also when marked dirty), stores it in a field and
 * re-enters itself to fill the one shared adapter. Submitting text either reuses a matching mybox
 * entry or adds the text to mybox, freeing an unused entry when needed, then re-reads mybox to
 * find the new code and sends the update request. Most ways out, server errors included, go
 * through returnToTshare, which hands the current name and code to the main screen and finishes.
 */
package com.sk.vas.tshare.ui.lettering;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galtanor.android.skeleton.net.ResultErrorSimpleListner;
import com.galtanor.android.skeleton.net.ResultListner;
import com.galtanor.android.skeleton.util.Util;
import com.galtanor.android.skeleton.view.EditText;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.ServiceActivity;
import com.sk.vas.tshare.common.TshareJoinStatus;
import com.sk.vas.tshare.common.net.IFS_TS_BASIC_RES;
import com.sk.vas.tshare.common.net.lettering.IFS_TS_CNAP_OP_C_LETTERING_MYBOX_REQ;
import com.sk.vas.tshare.common.net.lettering.IFS_TS_CNAP_OP_D_LETTERING_MYBOX_REQ;
import com.sk.vas.tshare.common.net.lettering.IFS_TS_CNAP_OP_R_LETTERING_MYBOX_REQ;
import com.sk.vas.tshare.common.net.lettering.IFS_TS_CNAP_OP_R_LETTERING_MYBOX_RES;
import com.sk.vas.tshare.common.net.lettering.IFS_TS_CNAP_OP_R_LETTERING_READYMADE_REQ;
import com.sk.vas.tshare.common.net.lettering.IFS_TS_CNAP_OP_R_LETTERING_READYMADE_RES;
import com.sk.vas.tshare.common.net.lettering.IFS_TS_CNAP_OP_R_LETTERING_REQ;
import com.sk.vas.tshare.common.net.lettering.IFS_TS_CNAP_OP_R_LETTERING_RES;
import com.sk.vas.tshare.common.net.lettering.IFS_TS_CNAP_OP_U_LETTERING_BASIC_REQ;
import com.sk.vas.tshare.common.net.lettering.IFS_TS_CNAP_OP_U_LETTERING_RES;
import com.sk.vas.tshare.common.net.lettering.beans.Content;
import com.sk.vas.tshare.ui.TshareMainActivity;
import com.sk.vas.tshare.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LetteringActivity extends ServiceActivity {

    /**
     * Text field for the lettering. It is first assigned in setupLetteringInput, which can defer
     * to a network load before assigning it, so other handlers look it up themselves when it is
     * still null.
     */
    private EditText et_lettering;

    /**
     * Current lettering name and code, first taken from the intent and handed back to the main
     * screen by returnToTshare. A null name together with code 0 is what missing intent extras
     * produce, and setupLetteringInput treats that pair as "not known yet" and fetches it; after a
     * fetch, a missing code is stored as -1.
     */
    private String defaultcontentname;
    private Integer defaultcontentcode;

    /**
     * Radio group whose checked button selects the tab.
     */
    private RadioGroup rg;

    /**
     * Underline view that is moved under the checked tab.
     */
    private LinearLayout radio_indicator_line;

    /**
     * Single adapter shared by all tabs; selectTab replaces its contents on each switch.
     */
    private LetteringAdapter adapter;

    private String et_text_before;
    private String et_text_before_1;
    private String et_text_before_2;

    /**
     * Tab identifiers. The recommended and category values are also sent as the readymade
     * request's category argument through String.valueOf, so TAB_RECOMM sends "5" and TAB_CAT_1
     * sends "1".
     */
    private final int TAB_MY = 10;
    private final int TAB_RECOMM = 5;
    private final int TAB_CAT_1 = 1;
    private final int TAB_CAT_2 = 2;
    private final int TAB_CAT_3 = 3;
    private final int TAB_CAT_4 = 4;

    /**
     * Currently selected tab. Response callbacks re-enter selectTab with this field rather than
     * the argument they were started with, and getView reads it to decide whether rows show delete
     * controls.
     */
    private int tabIndex;

    /**
     * Cached mybox list. Besides filling the mybox tab, submitLettering and setAddedLettering
     * search it for an existing name or for an entry that may be removed.
     */
    private IFS_TS_CNAP_OP_R_LETTERING_MYBOX_RES myboxBean;
    /**
     * Cached readymade lists, one per category tab plus the recommended tab; each is fetched the
     * first time its tab opens and is not cleared anywhere in this class.
     */
    private IFS_TS_CNAP_OP_R_LETTERING_READYMADE_RES readymadeBean1;
    private IFS_TS_CNAP_OP_R_LETTERING_READYMADE_RES readymadeBean2;
    private IFS_TS_CNAP_OP_R_LETTERING_READYMADE_RES readymadeBean3;
    private IFS_TS_CNAP_OP_R_LETTERING_READYMADE_RES readymadeBean4;
    private IFS_TS_CNAP_OP_R_LETTERING_READYMADE_RES recommBean;

    private ListView lv;

    /**
     * Number sent with every request; when the intent lacks it the screen leaves at once.
     */
    private String W_mdn;

    /**
     * Indicator slide duration in milliseconds, as taken by setDuration.
     */
    private static final int DURATION_INDICATOR_RUNNER = 200;
    private Interpolator decelerate_interpolator;
    /**
     * Posted indicator animation that has not run yet, kept so a quicker following tab change can
     * cancel it before posting its own.
     */
    private Runnable radio_indicator_runner;

    /**
     * Holder of the last clicked row; its text is turned back to grey when another row is clicked.
     */
    Holder pre_select_holder;

    /**
     * Moves the indicator first, then maps the radio id to a tab constant; an id not listed only
     * moves the indicator.
     */
    private RadioGroup.OnCheckedChangeListener tabSelectedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, final int checkedId) {

            animateIndicator(checkedId);

            if (checkedId == R.id.rg_box_my) {
                selectTab(TAB_MY);
            } else if (checkedId == R.id.rg_box_recomm) {
                selectTab(TAB_RECOMM);
            } else if (checkedId == R.id.rg_box_0) {
                selectTab(TAB_CAT_1);
            } else if (checkedId == R.id.rg_box_1) {
                selectTab(TAB_CAT_2);
            } else if (checkedId == R.id.rg_box_2) {
                selectTab(TAB_CAT_3);
            } else if (checkedId == R.id.rg_box_3) {
                selectTab(TAB_CAT_4);
            }
        }
    };

    /**
     * Character length of the text after the last edit that passed both input checks.
     */
    private int afterTextLength;
    /**
     * Start and length of the text about to be inserted, captured in beforeTextChanged so
     * afterTextChanged can check or remove exactly the inserted range.
     */
    private int startTextIndex;
    private int inputLength;

    /**
     * Encoding used to measure the text in bytes against max_byte.
     */
    private String charsetName = "KSC5601";
    /**
     * Upper limit on the encoded length. For example, with 15 bytes already entered, typing a
     * character that encodes to 2 bytes gives 17 > 16, so afterTextChanged deletes that character
     * again.
     */
    private int max_byte = 16;

    /**
     * Sends the update request for a code; submitLettering passes null to clear the lettering. On
     * success the trimmed field text and the code become the current values that returnToTshare
     * hands back. A "2008" failure keeps the screen open with the text reset; any other failure
     * shows the generic alert and leaves.
     */
    private void updateLettering(final Integer contentcode) {

        new IFS_TS_CNAP_OP_U_LETTERING_BASIC_REQ(
                getApplicationContext(),
                new ResultListner<IFS_TS_CNAP_OP_U_LETTERING_RES>() {
                    @Override
                    public void onSuccess(IFS_TS_CNAP_OP_U_LETTERING_RES result) {

                        Util.toastShort(getApplicationContext(), getString(R.string.info_lettering_set));

                        // The field can still be unset when setupLetteringInput deferred to
                        // loadCurrentLettering.
                        if (et_lettering == null) et_lettering = (EditText) findViewById(R.id.et_lettering);
                        defaultcontentname = et_lettering.getText().toString().trim();
                        defaultcontentcode = contentcode;

                        returnToTshare();
                    }

                    @Override
                    public void onFail(IFS_TS_CNAP_OP_U_LETTERING_RES result) {

                        if (result.is("2008")) {

                            // Only a non-null empty text falls back to the generic
                            // invalid-lettering message; a null text takes the else branch.
                            if (result.resulttext != null && result.resulttext.length() < 1) {
                                Util.toastShort(getApplicationContext(), getString(R.string.alert_invalid_lettering));
                            } else {
                                Util.toastShort(getApplicationContext(), result.resulttext);
                            }

                            // Refills the field with the current name, dropping the rejected text,
                            // and hides the progress view.
                            setupLetteringInput();
                            showProgress(false);

                            LogUtil.d(TAG, "[DEV][ActivityLettering][updateLettering] onFail : resulttext=" + result.resulttext + ", result=" + result.result);
                        } else {
                            LogUtil.d(TAG, "[DEV][ActivityLettering][updateLettering] onFail .... : resulttext=" + result.resulttext + ", result=" + result.result);

                            Util.toastShort(getApplicationContext(), getString(R.string.alert_default));
                            returnToTshare();
                        }

                    }
                },
                errorSimpleListner,
                contentcode,
                W_mdn
        ).send();
    }

    /**
     * Removes the mybox entry delete_contentcode and, once that succeeds, adds contentname through
     * setAddedLettering, which then sets it; this frees room when mybox cannot take another entry.
     * A failed delete shows the generic alert and leaves.
     */
    private void replaceMyboxLettering(final Integer delete_contentcode, final String contentname) {
        new IFS_TS_CNAP_OP_D_LETTERING_MYBOX_REQ(
                getApplicationContext(),
                new ResultListner<IFS_TS_BASIC_RES>() {
                    @Override
                    public void onSuccess(IFS_TS_BASIC_RES result) {
                        LogUtil.i(TAG, result.toString());

                        setAddedLettering(contentname);
                    }

                    @Override
                    public void onFail(IFS_TS_BASIC_RES result) {

                        Util.toastShort(getApplicationContext(), getString(R.string.alert_default));
                        returnToTshare();
                    }
                },
                errorSimpleListner,
                delete_contentcode,
                W_mdn
        ).send();
    }

    /**
     * Works in two passes. When the chosen tab's list is not cached, it sends the request and
     * returns with the progress view still shown; the success callback stores the result and calls
     * selectTab again, which now finds the list and falls through to fill the adapter. A request
     * failure goes to errorSimpleListner.onServerError, which marks mybox dirty and leaves the
     * screen.
     */
    private void selectTab(final int _tabIndex) {

        tabIndex = _tabIndex;

        showProgress(true);

        if (tabIndex == TAB_MY) {
            // Mybox is also reloaded when its request class reports dirty, which this class sets
            // after adding or deleting an entry and on server errors.
            if (myboxBean == null || IFS_TS_CNAP_OP_R_LETTERING_MYBOX_REQ.dirty()) {
                new IFS_TS_CNAP_OP_R_LETTERING_MYBOX_REQ(
                        getApplicationContext(),
                        new ResultListner<IFS_TS_CNAP_OP_R_LETTERING_MYBOX_RES>() {
                            @Override
                            public void onSuccess(IFS_TS_CNAP_OP_R_LETTERING_MYBOX_RES result) {
                                myboxBean = result;
                                // Re-enters with the field, so if the user switched tabs while
                                // waiting, the newer tab is the one shown.
                                selectTab(tabIndex);
                            }

                            @Override
                            public void onFail(IFS_TS_CNAP_OP_R_LETTERING_MYBOX_RES result) {
                                errorSimpleListner.onServerError();
                            }
                        },
                        errorSimpleListner,
                        W_mdn
                ).send();
                return;
            }
        } else if (tabIndex == TAB_RECOMM) {
            if (recommBean == null) {
                // Sends String.valueOf(TAB_RECOMM), that is "5", as the category.
                new IFS_TS_CNAP_OP_R_LETTERING_READYMADE_REQ(
                        getApplicationContext(),
                        new ResultListner<IFS_TS_CNAP_OP_R_LETTERING_READYMADE_RES>() {
                            @Override
                            public void onSuccess(IFS_TS_CNAP_OP_R_LETTERING_READYMADE_RES result) {
                                recommBean = result;
                                selectTab(tabIndex);
                            }

                            @Override
                            public void onFail(IFS_TS_CNAP_OP_R_LETTERING_READYMADE_RES result) {
                                errorSimpleListner.onServerError();
                            }
                        },
                        errorSimpleListner,
                        String.valueOf(tabIndex),
                        W_mdn
                ).send();
                return;
            }
        } else if (tabIndex == TAB_CAT_1) {
            if (readymadeBean1 == null) {
                new IFS_TS_CNAP_OP_R_LETTERING_READYMADE_REQ(
                        getApplicationContext(),
                        new ResultListner<IFS_TS_CNAP_OP_R_LETTERING_READYMADE_RES>() {
                            @Override
                            public void onSuccess(IFS_TS_CNAP_OP_R_LETTERING_READYMADE_RES result) {
                                readymadeBean1 = result;
                                selectTab(tabIndex);
                            }

                            @Override
                            public void onFail(IFS_TS_CNAP_OP_R_LETTERING_READYMADE_RES result) {
                                errorSimpleListner.onServerError();
                            }
                        },
                        errorSimpleListner,
                        String.valueOf(tabIndex),
                        W_mdn
                ).send();
                return;
            }
        } else if (tabIndex == TAB_CAT_2) {
            if (readymadeBean2 == null) {
                new IFS_TS_CNAP_OP_R_LETTERING_READYMADE_REQ(
                        getApplicationContext(),
                        new ResultListner<IFS_TS_CNAP_OP_R_LETTERING_READYMADE_RES>() {
                            @Override
                            public void onSuccess(IFS_TS_CNAP_OP_R_LETTERING_READYMADE_RES result) {
                                readymadeBean2 = result;
                                selectTab(tabIndex);
                            }

                            @Override
                            public void onFail(IFS_TS_CNAP_OP_R_LETTERING_READYMADE_RES result) {
                                errorSimpleListner.onServerError();
                            }
                        },
                        errorSimpleListner,
                        String.valueOf(tabIndex),
                        W_mdn
                ).send();
                return;
            }
        } else if (tabIndex == TAB_CAT_3) {
            if (readymadeBean3 == null) {
                new IFS_TS_CNAP_OP_R_LETTERING_READYMADE_REQ(
                        getApplicationContext(),
                        new ResultListner<IFS_TS_CNAP_OP_R_LETTERING_READYMADE_RES>() {
                            @Override
                            public void onSuccess(IFS_TS_CNAP_OP_R_LETTERING_READYMADE_RES result) {
                                readymadeBean3 = result;
                                selectTab(tabIndex);
                            }

                            @Override
                            public void onFail(IFS_TS_CNAP_OP_R_LETTERING_READYMADE_RES result) {
                                errorSimpleListner.onServerError();
                            }
                        },
                        errorSimpleListner,
                        String.valueOf(tabIndex),
                        W_mdn
                ).send();
                return;
            }
        } else if (tabIndex == TAB_CAT_4) {
            if (readymadeBean4 == null) {
                new IFS_TS_CNAP_OP_R_LETTERING_READYMADE_REQ(
                        getApplicationContext(),
                        new ResultListner<IFS_TS_CNAP_OP_R_LETTERING_READYMADE_RES>() {
                            @Override
                            public void onSuccess(IFS_TS_CNAP_OP_R_LETTERING_READYMADE_RES result) {
                                readymadeBean4 = result;
                                selectTab(tabIndex);
                            }

                            @Override
                            public void onFail(IFS_TS_CNAP_OP_R_LETTERING_READYMADE_RES result) {
                                errorSimpleListner.onServerError();
                            }
                        },
                        errorSimpleListner,
                        String.valueOf(tabIndex),
                        W_mdn
                ).send();
                return;
            }
        }

        // Every cache read here is non-null, because each missing case returned above after
        // sending its request.
        if (tabIndex == TAB_MY) {
            adapter.setData(myboxBean.contents);
        } else if (tabIndex == TAB_RECOMM) {
            adapter.setData(recommBean.contents);
        } else if (tabIndex == TAB_CAT_1) {
            adapter.setData(readymadeBean1.contents);
        } else if (tabIndex == TAB_CAT_2) {
            adapter.setData(readymadeBean2.contents);
        } else if (tabIndex == TAB_CAT_3) {
            adapter.setData(readymadeBean3.contents);
        } else if (tabIndex == TAB_CAT_4) {
            adapter.setData(readymadeBean4.contents);
        }

        // Scrolls the new list to its top; an empty list is left alone.
        if (adapter.getCount() >0 ) {
            lv.setSelection(0);
        }

        // The info text is hidden once any tab's list has been shown.
        findViewById(R.id.tv_info).setVisibility(View.GONE);

        showProgress(false);
    }

    /**
     * Builds the launch intent with the three extras that onPostCheckEnvironment reads back;
     * loadCurrentLettering also uses it to replace this screen's own intent. It differs from
     * Activity.getIntent() only by its parameters.
     */
    public static Intent getIntent(Context context, String lettering, Integer lettering_code, String w_mdn) {

        Intent intent = new Intent(context, LetteringActivity.class);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_LETTERING", lettering);
        intent.putExtra("tshare.intent.extra.ACTIVITY_INTEGER_LETTERING_CODE", lettering_code);
        intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN", w_mdn);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; views are wired in onPostCheckEnvironment.
        setContentView(R.layout.activity_lettering);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means the screen never outlives leaving the foreground, so coming
        // back needs a new launch.
        finish();
    }

    @Override
    public void onBackPressed() {

        // Back goes through returnToTshare so the main screen still gets the current name and
        // code.
        returnToTshare();
    }

    /**
     * Error handler passed to every request in this class. On a server error it marks mybox dirty
     * so the next mybox view reloads it, then leaves with the generic alert.
     */
    private ResultErrorSimpleListner errorSimpleListner = new ResultErrorSimpleListner() {

        @Override
        public void onSSLException(Throwable t) {
            Util.toastShort(getApplicationContext(), getString(R.string.alert_illegal_access));
            returnToTshare();
        }

        @Override
        public void onServerError() {

            IFS_TS_CNAP_OP_R_LETTERING_MYBOX_REQ.notifyDirty();

            Util.toastShort(getApplicationContext(), getString(R.string.alert_default));
            returnToTshare();
        }

    };

    /**
     * Called by setupLetteringInput when the current lettering is unknown. Both outcomes store
     * values and call setupLetteringInput again, which now passes its check and builds the input;
     * a failure stores an empty name and code -1.
     */
    private void loadCurrentLettering() {

        new IFS_TS_CNAP_OP_R_LETTERING_REQ(
                getApplicationContext(),
                new ResultListner<IFS_TS_CNAP_OP_R_LETTERING_RES>() {
                    @Override
                    public void onSuccess(IFS_TS_CNAP_OP_R_LETTERING_RES result) {

                        // The result is stored in the intent and in the defaultcontentname and
                        // defaultcontentcode fields. A missing code becomes -1.
                        setIntent(getIntent(getApplicationContext(), result.defaultcontentname, result.defaultcontentcode, W_mdn));
                        defaultcontentname = result.defaultcontentname;
                        defaultcontentcode = result.defaultcontentcode == null ? -1 : result.defaultcontentcode;
                        setupLetteringInput();
                    }

                    @Override
                    public void onFail(IFS_TS_CNAP_OP_R_LETTERING_RES result) {

                        // Marks the read request dirty before falling back to an empty name and
                        // code -1.
                        IFS_TS_CNAP_OP_R_LETTERING_REQ.notifyDirty();

                        setIntent(getIntent(getApplicationContext(), "", -1, W_mdn));
                        defaultcontentname = "";
                        defaultcontentcode = -1;
                        setupLetteringInput();
                    }
                },
                errorSimpleListner,
                W_mdn
        ).send();
    }

    /**
     * Steps run in a required order: the number must be present before any request,
     * setupLetteringInput runs before the adapter exists, and the adapter and list must be set
     * before selectTab(TAB_MY), because selectTab ends by filling the adapter.
     */
    @Override
    protected void onPostCheckEnvironment() {

        defaultcontentname = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_LETTERING");
        // A missing code becomes 0, not null.
        defaultcontentcode = getIntent().getIntExtra("tshare.intent.extra.ACTIVITY_INTEGER_LETTERING_CODE", 0);
        W_mdn = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN");

        // Without a number nothing can be loaded, so the screen leaves at once.
        if (W_mdn == null) {
            returnToTshare();
            return;
        }

        TextView tv_lettering_label_1 = (TextView) findViewById(R.id.tv_lettering_label_1);
        tv_lettering_label_1.setTypeface(Typeface.DEFAULT);


        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToTshare();
            }
        });

        // Compares the trimmed text with the current name: for example " abc " against "abc"
        // counts as unchanged and just leaves, while any other text goes to submitLettering.
        findViewById(R.id.btn_lettering_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (et_lettering == null) et_lettering = (EditText) findViewById(R.id.et_lettering);
                String new_contentname = et_lettering.getText().toString().trim();

                if (new_contentname.equals(defaultcontentname)) {
                    returnToTshare();
                } else {
                    submitLettering(new_contentname);
                }
            }
        });

        setupLetteringInput();

        radio_indicator_line = (LinearLayout) findViewById(R.id.radio_indicator_line);

        rg = (RadioGroup) findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(tabSelectedListener);

        // Tab positions are only known after layout, so the indicator is placed on the first
        // layout pass. The listener then removes itself, and any exception from placing it is
        // swallowed so the removal still happens.
        rg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    updateIndicatorPosition();
                } catch (Exception e) { }
                rg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        adapter = new LetteringAdapter(getApplicationContext());

        lv = (ListView) findViewById(R.id.lv);
        lv.setAdapter(adapter);

        selectTab(TAB_MY);
    }

    /**
     * Places the indicator at the checked tab at once, without animation, and makes it visible.
     * When no tab is checked, getIndicatorPosition fails on the missing view and returns null, and
     * the line is left as it was.
     */
    private void updateIndicatorPosition() throws Exception {

        final Pair<Integer, Integer> p = getIndicatorPosition(rg.getCheckedRadioButtonId());
        if (p == null) {
            return;
        }

        radio_indicator_line.setTranslationX(p.first);
        radio_indicator_line.setTranslationY(p.second);
        radio_indicator_line.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels any animation still waiting to run, loads the decelerate interpolator on first use,
     * then posts a runnable that slides the indicator to the new tab's position.
     */
    private void animateIndicator(int id) {

        final Pair<Integer, Integer> p = getIndicatorPosition(id);
        if (p == null) {
            return;
        }

        if (radio_indicator_runner != null) {
            radio_indicator_line.removeCallbacks(radio_indicator_runner);
        }

        if (decelerate_interpolator == null) {
            decelerate_interpolator = AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator);
        }

        radio_indicator_runner = new Runnable() {
            @Override
            public void run() {
                radio_indicator_line.animate()
                        .translationX(p.first)
                        .translationY(p.second)
                        .setDuration(DURATION_INDICATOR_RUNNER)
                        .setInterpolator(decelerate_interpolator);
                // Marks that no animation is pending any longer.
                radio_indicator_runner = null;
            }
        };

        radio_indicator_line.post(radio_indicator_runner);
    }

    /**
     * Sends the mybox create request for contentname. On success the server's new code is not
     * taken from the reply: mybox is read again and searched by name, and the matching code goes
     * to updateLettering; no match shows the generic alert and leaves. On failure, "202" with a
     * text and "2008" keep the screen open with the field reset, and other codes leave.
     */
    private void setAddedLettering(final String contentname) {

        new IFS_TS_CNAP_OP_C_LETTERING_MYBOX_REQ(
                getApplicationContext(),
                new ResultListner<IFS_TS_BASIC_RES>() {
                    @Override
                    public void onSuccess(IFS_TS_BASIC_RES result) {

                        // Marks mybox dirty so a later mybox tab view fetches the list with the
                        // new entry instead of the cached one.
                        IFS_TS_CNAP_OP_R_LETTERING_MYBOX_REQ.notifyDirty();

                        new IFS_TS_CNAP_OP_R_LETTERING_MYBOX_REQ(
                                getApplicationContext(),
                                new ResultListner<IFS_TS_CNAP_OP_R_LETTERING_MYBOX_RES>() {
                                    @Override
                                    public void onSuccess(IFS_TS_CNAP_OP_R_LETTERING_MYBOX_RES result) {

                                        // Exact name match; the first matching entry's code is
                                        // used.
                                        for (Content c : result.contents) {
                                            if (c.contentname.equals(contentname)) {
                                                updateLettering(c.contentcode);
                                                return;
                                            }
                                        }

                                        Util.toastShort(getApplicationContext(), getString(R.string.alert_default));
                                        returnToTshare();
                                    }

                                    @Override
                                    public void onFail(IFS_TS_CNAP_OP_R_LETTERING_MYBOX_RES result) {
                                        Util.toastShort(getApplicationContext(), getString(R.string.alert_default));
                                        returnToTshare();
                                    }
                                },
                                errorSimpleListner,
                                W_mdn
                        ).send();
                    }

                    @Override
                    public void onFail(IFS_TS_BASIC_RES result) {

                        if (result.is("3001")) {
                            // mybox is full: free an unused slot, then add again
                            for (Content c : myboxBean.contents) {
                                // Only entries whose using flag is explicitly false are removed; a
                                // null flag is skipped like true.
                                if (c.using == null || c.using) continue;
                                replaceMyboxLettering(c.contentcode, contentname);
                                return;
                            }

                            // No entry could be removed, so the screen stays with the field reset
                            // to the current name.
                            Util.toastLong(getApplicationContext(), getString(R.string.alert_lettering_mybox_full));

                            setupLetteringInput();
                            showProgress(false);

                        } else if (result.is("202") && result.resulttext != null) {

                            Util.toastLong(getApplicationContext(), result.resulttext);

                            setupLetteringInput();
                            showProgress(false);

                        } else if (result.is("2008")) {

                            if (result.resulttext != null && result.resulttext.length() < 1) {
                                Util.toastShort(getApplicationContext(), getString(R.string.alert_invalid_lettering));
                            } else {
                                Util.toastShort(getApplicationContext(), result.resulttext);
                            }

                            setupLetteringInput();
                            showProgress(false);

                            LogUtil.d(TAG, "[DEV][ActivityLettering][setAddedLettering] onFail : resulttext=" + result.resulttext + ", result=" + result.result);

                        } else {
                            LogUtil.d(TAG, "[DEV][ActivityLettering][setAddedLettering] onFail .... : resulttext=" + result.resulttext + ", result=" + result.result);

                            Util.toastShort(getApplicationContext(), getString(R.string.alert_default));
                            returnToTshare();
                        }
                    }
                },
                errorSimpleListner,
                contentname,
                W_mdn
        ).send();
    }

    /**
     * Hides the keyboard, then tries each case in turn: an empty name clears the lettering, a name
     * failing either validator check is rejected with the field reset, a name already in mybox is
     * set by its existing code, and otherwise the name is added to mybox, through replacement of
     * an unused entry when mybox already holds 50.
     */
    private void submitLettering(final String contentname) {

        showProgress(true);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_lettering.getWindowToken(), 0);

        // an empty lettering clears the current one
        if (TextUtils.isEmpty(contentname)) {
            updateLettering(null);
            return;
        }

        if (!LetteringValidator.isValidFormat(contentname)) {
            Util.toastLong(getApplicationContext(), getString(R.string.alert_invalid_lettering));

            setupLetteringInput();
            showProgress(false);

            return;
        }

        if (LetteringValidator.containsInvalidWord(contentname)) {
            Util.toastLong(getApplicationContext(), getString(R.string.alert_invalid_lettering));

            setupLetteringInput();
            showProgress(false);

            return;
        }

        // Reuses an existing entry without creating one; for example, if mybox holds "hello" with
        // code 7, submitting "hello" calls updateLettering(7).
        for (Content c : myboxBean.contents) {
            if (c.contentname.equals(contentname)) {
                updateLettering(c.contentcode);
                return;
            }
        }

        // With 49 entries the name is added directly; with 50 or more, the first unused entry is
        // replaced. The server can still refuse with "3001", which setAddedLettering handles the
        // same way.
        if (myboxBean.contents.size() < 50) {
            setAddedLettering(contentname);

        } else {

            for (Content c : myboxBean.contents) {
                if (c.using == null || c.using) continue;
                replaceMyboxLettering(c.contentcode, contentname);
                return;
            }

            Util.toastLong(getApplicationContext(), getString(R.string.alert_lettering_mybox_full));

            setupLetteringInput();
            showProgress(false);
        }
    }

    /**
     * Builds the main-screen intent with the current name and code, sets the direction extra to
     * false, then starts it and finishes. Each path out of the screen ends here, so the current
     * values must be updated first, as updateLettering does on success.
     */
    private void returnToTshare() {
        Intent intent = TshareMainActivity.createLetteringIntent(getApplicationContext(), TshareJoinStatus.JOIN_TSHARE, defaultcontentname, defaultcontentcode);
        intent.putExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_APPEAR_DIRECTION", false);
        startActivityAndFinish(intent);
    }

    /**
     * Shows or hides the progress view.
     */
    private void showProgress(boolean show) {
        findViewById(R.id.v_progress).setVisibility((show) ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the input from the current name, with the cursor at the end, and attaches the
     * keyboard and text listeners. When the current lettering is not known yet, it starts
     * loadCurrentLettering, which calls back here.
     */
    private void setupLetteringInput() {

        // A null name with code 0 is what missing intent extras produce; after a load the code is
        // -1, so this branch does not run again for those values.
        if (defaultcontentname == null && defaultcontentcode == 0) {
            loadCurrentLettering();
            return;
        }

        et_lettering = (EditText) findViewById(R.id.et_lettering);
        et_lettering.setText(defaultcontentname);
        et_lettering.setSelection(et_lettering.getText().length());

        et_lettering.setImeBackListener(new EditText.ImeBackListener() {
            @Override
            public void onImeBack() {
                // Dropping focus on the keyboard's back event leaves the field idle instead of
                // keeping it focused.
                et_lettering.clearFocus();
            }
        });

        et_lettering.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Any of these actions submits the text; IME_NULL is the value Android passes for
                // a hardware Enter key. Returning true marks the action as handled.
                if (actionId == EditorInfo.IME_NULL ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_SEND) {

                    String new_contentname = et_lettering.getText()
                                                         .toString()
                                                         .trim();

                    LogUtil.d(TAG, "[DEV][ActivityLettering][onEditorAction] ## 1 ## : " + new_contentname);

                    submitLettering(new_contentname);

                    return true;
                }

                return false;
            }
        });

        // beforeTextChanged records where the new text goes and how long it is; afterTextChanged
        // then checks only that inserted range with the validator and the whole text's encoded
        // length. A failed check deletes the inserted range, which re-enters this watcher and
        // overwrites the recorded range, so each branch returns right after deleting.
        et_lettering.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {

                    int lenByte = s.toString().getBytes(charsetName).length;

                } catch (Exception e) {
                    LogUtil.d(TAG, "[dev][ActivityLettering][onTextChanged] error # 2 # : " + e.getMessage());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int arg3) {

                startTextIndex = start;
                inputLength = arg3;
            }

            @Override
            public void afterTextChanged(Editable s) {

                try {

                    // Example: pasting "ab" at position 3 records start 3 and length 2, so the
                    // range checked is 3 to 5.
                    int toIndex = startTextIndex + inputLength;

                    if (LetteringValidator.isInvalidInput(s.subSequence(startTextIndex, toIndex).toString())) {
                        s.delete(startTextIndex, toIndex);

                        Util.toastShort(getApplicationContext(), getString(R.string.alert_invalid_lettering));

                        return;
                    }

                    // remove the newly inserted characters when the text exceeds the byte limit
                    if (s.toString().getBytes(charsetName).length > max_byte) {

                        s.delete(startTextIndex, toIndex);

                        return;
                    }

                    afterTextLength = s.toString().length();

                } catch (Exception e) {
                    // A failure here, such as an unsupported charset, is only logged, and the edit
                    // stays in place.
                    LogUtil.d(TAG, "[dev][ActivityLettering][afterTextChanged] error # 1 # : " + e.getMessage());
                }
            }
        });
    }

    /**
     * Returns the indicator translation for a tab. x is the radio group's own window x, and y is
     * the tab's bottom measured from the group's top, less 2 pixels. For example, with the group
     * at window y 300, the tab top at 310 and a height of 48, y = 310 + 48 - 300 - 2 = 56. Any
     * exception, such as an id with no view, is logged and gives null.
     */
    private Pair<Integer, Integer> getIndicatorPosition(int id) {

        try {

            final RadioButton tab = (RadioButton) findViewById(id);

            tab.getWidth();
            final int height = tab.getHeight();

            int[] ll = new int[2];
            rg.getLocationInWindow(ll);

            int x = ll[0];
            int y = ll[1];

            int[] il = new int[2];
            tab.getLocationInWindow(il);

            int top = il[1];

            return new Pair<Integer, Integer>(x, top + height - y - 2);
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
            return null;
        }
    }

    /**
     * Row view holder that looks up each subview on first use and keeps it. getView calls
     * getContent for every row, so tv_content is already set when the click handler reads it
     * directly.
     */
    private static class Holder {
        View view;

        TextView tv_content;
        View btn_del;
        TextView tv_use;

        ImageView iv_del;

        Holder(View view) {
            this.view = view;
        }

        TextView getContent() {
            if (tv_content == null)
                tv_content = (TextView) view.findViewById(R.id.tv_content);
            return tv_content;
        }

        View getDel() {
            if (btn_del == null)
                btn_del = view.findViewById(R.id.btn_del);
            return btn_del;
        }

        ImageView getImageDel() {
            if (iv_del == null)
                iv_del = (ImageView) view.findViewById(R.id.iv_del);
            return iv_del;
        }

        TextView getUse() {
            if (tv_use == null)
                tv_use = (TextView) view.findViewById(R.id.tv_use);
            return tv_use;
        }
    }

    /**
     * Adapter shared by all tabs. With the one-argument constructor it owns its own list, so
     * setData can clear it without touching the cached response lists.
     */
    private class LetteringAdapter extends BaseAdapter {

        private final List<Content> contents;

        private Context context;

        public LetteringAdapter(Context context) {
            this(context, null);
        }

        protected LetteringAdapter(Context context, List<Content> contents) {

            this.context = context;

            if (contents != null) {
                this.contents = contents;
            } else {
                this.contents = new ArrayList<Content>();
            }
        }

        /**
         * Copies the given list into the owned one; null leaves the adapter empty.
         */
        public void setData(List<Content> contents) {

            this.contents.clear();

            if (contents != null) {
                this.contents.addAll(contents);
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return contents.size();
        }

        @Override
        public Content getItem(int position) {
            return contents.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        /**
         * Reuses recycled rows through the holder stored in the tag and binds a fresh click
         * listener each time, since it captures this row's content. Clicking turns this row white
         * and the previous one grey, then copies the name into the field; that setText passes
         * through the TextWatcher, so the same character and byte checks apply to a picked name.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Holder holder;

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.list_item_lettering, parent, false);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final Content content = getItem(position);
            holder.getContent().setText(content.contentname);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (content != null && content.contentname != null) {

                        if (holder != null && holder.tv_content != null) {
                            holder.tv_content.setTextColor(Color.parseColor("#ffffff"));
                        }

                        if (pre_select_holder != null) {
                            pre_select_holder.tv_content.setTextColor(Color.parseColor("#898989"));
                        }

                        pre_select_holder = holder;

                        if (et_lettering == null) et_lettering = (EditText) findViewById(R.id.et_lettering);
                        et_lettering.setText(content.contentname);
                    }
                }
            });

            // Delete controls show only on the mybox tab. An entry that is in use, or whose code
            // equals the current code, gets the in-use label instead of the delete icon; other
            // entries get a delete handler.
            if (tabIndex == TAB_MY) {
                holder.getDel().setVisibility(View.VISIBLE);

                if ((content.using != null && content.using)
                        || (defaultcontentcode != null && defaultcontentcode.equals(content.contentcode))) {
                    holder.getImageDel().setVisibility(View.GONE);
                    holder.getUse().setVisibility(View.VISIBLE);

                } else {
                    holder.getImageDel().setVisibility(View.VISIBLE);
                    holder.getUse().setVisibility(View.GONE);

                    holder.getDel().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // An entry whose using flag is null is not deleted at all.
                            if (content != null && content.contentname != null && content.using != null) {

                                if (TextUtils.isEmpty(content.contentname)) {
                                    Util.toastShort(getApplicationContext(), getString(R.string.alert_content_delete_impossible));
                                    return;
                                }

                                if (content.using) {
                                    Util.toastShort(getApplicationContext(), getString(R.string.alert_content_using_delete_impossible));
                                    return;
                                }

                                showProgress(true);

                                new IFS_TS_CNAP_OP_D_LETTERING_MYBOX_REQ(
                                        getApplicationContext(),
                                        new ResultListner<IFS_TS_BASIC_RES>() {
                                            @Override
                                            public void onSuccess(IFS_TS_BASIC_RES result) {

                                                // Marks mybox dirty so that selectTab fetches it
                                                // again and redraws the list without the deleted
                                                // entry.
                                                IFS_TS_CNAP_OP_R_LETTERING_MYBOX_REQ.notifyDirty();

                                                selectTab(tabIndex);
                                            }

                                            @Override
                                            public void onFail(IFS_TS_BASIC_RES result) {

                                                // "3004" shows the server's text and keeps the
                                                // screen open; any other failure shows the generic
                                                // alert and leaves.
                                                if (result.is("3004")) {

                                                    Util.toastShort(getApplicationContext(), result.resulttext);
                                                    showProgress(false);

                                                } else {
                                                    Util.toastShort(getApplicationContext(), getString(R.string.alert_default));
                                                    returnToTshare();
                                                }
                                            }
                                        },
                                        errorSimpleListner,
                                        content.contentcode,
                                        W_mdn
                                ).send();
                            }
                        }
                    });
                }
            } else {
                holder.getDel().setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
