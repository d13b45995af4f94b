/*
 * Takes a new user from the launcher through consent, SMS certification, registration-number
 * sign-in and PIN setup, under Robolectric and against IfsStubServer. Each screen runs in an
 * ActivityController kept in `screens`. follow() waits for the app to start its next screen in its
 * own package, and go() builds that screen after pausing and stopping the previous one; tearDown
 * destroys them all. tap, type and tapDialog each run the main looper for 100 ms, so the app
 * reacts before the next step. setUp and tearDown reset static state (settings,
 * ActivityContractMain's consent fields, NetworkExcuter's queue), so a test does not inherit
 * another's requests or consents.
 */
package com.sk.vas.tshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.sk.vas.tshare.BuildConfig;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.TestDevice;
import com.sk.vas.tshare.common.net.TShareRequest;
import com.sk.vas.tshare.net.NetworkExcuter;
import com.sk.vas.tshare.prefs.SecurePref;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.ui.cert.AuthActivity;
import com.sk.vas.tshare.ui.cert.PasswdActivity;
import com.sk.vas.tshare.ui.cert.SmsCertActivity;
import com.sk.vas.tshare.ui.cert.SmsRetrieverCertActivity;
import com.sk.vas.tshare.ui.contract.ActivityContractMain;
import com.sk.vas.tshare.ui.contract.ContractAdvertisementActivity;
import com.sk.vas.tshare.ui.contract.ContractBenefitActivity;
import com.sk.vas.tshare.ui.contract.ContractProvisionActivity;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.IfsStubServer;

/** Sign-up and sign-in as a new user meets them, from the launcher, against the IFS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * CORP_PHONE is a second number that tests switch to through phone().
     */
    private static final String PHONE = TestDevice.PHONE_NUMBER, CORP_PHONE = "01055556666";
    private Application app;
    /**
     * The number now set up; awaitSms and code look up its SMS.
     */
    private String mdn;
    /**
     * Controllers of every screen opened in this test, in order; the last one is on screen.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        IfsStubServer.start();
        phone(PHONE);
        // Settings are cleared after phone() so they apply to the application it just built.
        TshareSettings.clear(app);
        forgetConsents();
        requests().clear();
    }

    /**
     * NetworkExcuter's static request queue, reached by reflection.
     */
    private static java.util.Queue<?> requests() throws Exception {
        java.lang.reflect.Field queue = NetworkExcuter.class.getDeclaredField("queue");
        queue.setAccessible(true);
        return (java.util.Queue<?>) queue.get(null);
    }

    /** A new process starts without the consents ActivityContractMain read before. */
    private static void forgetConsents() throws Exception {
        // netOptagree and netAdagree become null and agreed becomes FALSE.
        for (String name : new String[] {"netOptagree", "netAdagree", "agreed"}) {
            java.lang.reflect.Field f = ActivityContractMain.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, name.equals("agreed") ? Boolean.FALSE : null);
        }
    }

    @After
    public void tearDown() throws Exception {
        // Runs the looper for up to 500 turns (100 ms of app clock each) while requests are
        // pending, so replies arrive before screens are destroyed.
        for (int turn = 0; turn < 500 && !requests().isEmpty(); turn++, Thread.sleep(20)) idle();
        // Only the last screen is still resumed; go() already paused and stopped the earlier ones.
        if (!screens.isEmpty()) screens.get(screens.size() - 1).pause().stop();
        for (ActivityController<? extends Activity> c : screens) c.destroy();
        screens.clear();
        requests().clear();
    }

    @Test
    public void termsConsentIsReadAndSaved() throws Exception {
        phone(CORP_PHONE);
        toConsent();
        // The consent defaults this test expects for CORP_PHONE are opt_0 checked and opt_1 and
        // the main box unchecked.
        assertTrue(checked(R.id.check_agree_opt_0) && !checked(R.id.check_agree_opt_1) && !checked(R.id.check_agree));
        // The main box is checked first, so each return from a page shows whether the check is
        // kept.
        tap(R.id.check_agree);
        // links and pages pair by index.
        int[] links = {R.id.tv_contract_opt_3, R.id.tv_contract_opt_0, R.id.tv_contract_opt_1};
        Class<?>[] pages = {ContractProvisionActivity.class, ContractBenefitActivity.class, ContractAdvertisementActivity.class};
        for (int i = 0; i < pages.length; i++) {
            tap(links[i]);
            assertEquals(pages[i], follow().getClass());
            WebView page = screen().findViewById(R.id.webView);
            // Robolectric's WebView loads nothing, so onPageFinished is called by hand; the OK
            // button is then expected to show.
            shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
            assertEquals(View.VISIBLE, screen().findViewById(R.id.btn_ok).getVisibility());
            tap(R.id.btn_ok);
            assertTrue(follow() instanceof ActivityContractMain);
            // The returning consent screen shows progress while loading, and the check is read
            // only after it hides.
            until(() -> screen().findViewById(R.id.v_progress).getVisibility() == View.GONE);
            assertTrue(checked(R.id.check_agree));
        }
        tap(R.id.check_agree_opt_0);
        tap(R.id.check_agree_opt_1);
        tap(R.id.btn_ok);
        tapDialog("alert_need_sms_cert");
        assertTrue(follow() instanceof SmsCertActivity);
        // Once the static consents are forgotten, a new consent screen has to read them from the
        // server. It shows opt_0 off and opt_1 on as chosen, and the main box unchecked.
        forgetConsents();
        go(ActivityContractMain.createIntent(app, null, null, "rkey", true));
        until(() -> screen().findViewById(R.id.v_progress).getVisibility() == View.GONE);
        assertTrue(!checked(R.id.check_agree_opt_0) && checked(R.id.check_agree_opt_1) && !checked(R.id.check_agree));
    }

    @Test
    public void smsCodeFromTheSmsWatchCertifies() throws Exception {
        Activity auth = toAuth();
        // Symkey and token reach AuthActivity as intent extras of 24 and 32 characters.
        assertTrue(IfsStubServer.ops().contains("checkplanesms"));
        assertEquals(24, auth.getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_SYMKEY").length());
        assertEquals(32, auth.getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_TOKEN").length());
    }

    @Test
    public void smsRetrieverCodeCertifies() throws Exception {
        // A package named com.google.android.gms is installed with this version code. With it
        // present, the app opens SmsRetrieverCertActivity, as asserted below.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = 10200000;
        shadowOf(app.getPackageManager()).installPackage(gms);
        toConsent();
        tap(R.id.check_agree);
        tap(R.id.btn_ok);
        tapDialog("alert_need_sms_cert");
        assertTrue(follow() instanceof SmsRetrieverCertActivity);
        Intent retrieved = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        // SUCCESS status and the message body are the extras the retriever broadcast carries.
        retrieved.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        retrieved.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, awaitSms(mdn));
        app.sendBroadcast(retrieved);
        // The screen fills et_input with the code taken from the message.
        until(() -> text(R.id.et_input).equals(code(mdn)));
        tap(R.id.btn_confirm);
        Activity auth = follow();
        assertTrue(auth instanceof AuthActivity);
        assertEquals(24, auth.getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_SYMKEY").length());
    }

    @Test
    public void personalSignInKeepsAutoLoginAndReachesMain() throws Exception {
        String symkey = toAuth().getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_SYMKEY");
        tap(R.id.chk_auto);
        signIn(R.id.btn_personal, "900101");
        assertTrue(follow() instanceof TshareMainActivity);
        assertTrue(TshareSettings.getAutoLogin(app));
        // Sign-in stores the registration number and the certification's symkey in SecurePref.
        assertEquals("900101", SecurePref.getRegnum(app));
        assertEquals(symkey, SecurePref.getSymKey(app));
        assertTrue(IfsStubServer.ops().contains("inquirysvcv2"));
        // With this server value changed, the relaunch still reaches the main screen and records
        // callforksubsinfov2.
        IfsStubServer.set("sub.1.cancallfork", "0");
        launch();
        assertTrue(follow() instanceof TshareMainActivity);
        assertTrue(IfsStubServer.ops().contains("callforksubsinfov2"));
    }

    @Test
    public void pinIsSetThenAskedOnTheNextStart() throws Exception {
        // PIN lock on with no PIN stored yet: after sign-in PasswdActivity asks to set one
        TshareSettings.setAutoPasswd(app, false);
        toAuth();
        tap(R.id.chk_auto);
        signIn(R.id.btn_personal, "900101");
        assertTrue(follow() instanceof PasswdActivity);
        setPin("2580", "2580");
        assertTrue(follow() instanceof TshareMainActivity);
        // Only operations recorded after this count belong to the relaunch.
        int from = IfsStubServer.ops().size();
        launch();
        assertTrue(follow() instanceof PasswdActivity);
        // A wrong PIN raises a dialog; the right one moves on without tapping any button.
        type(R.id.et_input_passwd, "2581");
        tapDialog("alert_msg_wrong_passwd");
        type(R.id.et_input_passwd, "2580");
        assertTrue(follow() instanceof TshareMainActivity);
        List<String> ops = IfsStubServer.ops().subList(from, IfsStubServer.ops().size());
        // The relaunch re-authenticates and inquires without sending a new SMS.
        assertTrue(ops.containsAll(List.of("resauthdhv2", "inquirysvcv2")) && !ops.contains("sendplanesms"));
    }

    @Test
    public void wrongAndLateSmsCodes() throws Exception {
        IfsStubServer.set("sms.interval", "0");
        // Opened directly, skipping consent.
        go(SmsCertActivity.getIntent(app, null, null, "rkey"));
        sms(awaitSms(PHONE));
        type(R.id.et_input, "000000");
        tap(R.id.btn_confirm);
        assertEquals(app.getString(R.string.alert_msg_input_sms_invalid), dialogText("alert_msg_input_sms_invalid"));
        // The first code is kept so that the resent one can be told apart.
        String first = code(PHONE);
        tapDialog("alert_msg_input_sms_invalid");
        // Dismissing the error leads the server to send a new code to PHONE.
        until(() -> !first.equals(code(PHONE)));
        IfsStubServer.set("sms.expire", "0");
        sms(awaitSms(PHONE));
        tap(R.id.btn_confirm);
        // A late code ends in the termination dialog with the default message.
        assertEquals(app.getString(R.string.alert_default), dialogText("dialog_termination"));
    }

    @Test
    public void refusedRegistrationNumbers() throws Exception {
        toAuth();
        // For PHONE, personal 900102 and corporate 9001010000 are both refused.
        signIn(R.id.btn_personal, "900102");
        tapDialog("alert_msg_invalid_input");
        signIn(R.id.btn_corporation, "9001010000");
        tapDialog("alert_msg_invalid_input");
        // tearDown and setUp run mid-test, so the corporate case starts from clean state.
        tearDown();
        setUp();
        phone(CORP_PHONE);
        toAuth();
        signIn(R.id.btn_corporation, "0987654321");
        assertEquals(app.getString(R.string.alert_msg_invalid_input), dialogText("alert_msg_invalid_input"));
        tapDialog("alert_msg_invalid_input");
        // The accepted corporate number still needs a subscription, and it is stored anyway.
        signIn(R.id.btn_corporation, "1234567890");
        assertEquals(app.getString(R.string.alert_need_subscribe), dialogText("dialog_termination"));
        assertEquals("1234567890", SecurePref.getRegnum(app));
    }

    @Test
    public void pinRules() throws Exception {
        TshareSettings.setAutoPasswd(app, false);
        // Opened directly with a registration number and symkey.
        go(PasswdActivity.getIntent(app, "900101", "symkey"));
        // Each easy PIN is refused with the same dialog.
        for (String pin : new String[] {"5678", "7777", "3456", "6543"}) {
            setPin(pin, pin);
            tapDialog("alert_msg_invalid_passwd");
        }
        setPin("2580", "2587");
        tapDialog("alert_msg_passwd_confirm");
        // A mismatch stores no PIN.
        assertNull(TshareSettings.getPasswd(app, TShareRequest.symkey));
    }

    @Test
    public void changedSimAsksToStartOver() throws Exception {
        // Auth infos are stored for PHONE; then the SIM reports CORP_PHONE.
        TshareSettings.setAuthInfos(app, "900101", "token", "symkey", PHONE);
        TshareSettings.setContractTime(app, System.currentTimeMillis());
        phone(CORP_PHONE);
        launch();
        tapDialog("alert_sim_changed");
        assertTrue(follow() instanceof ActivityContractMain);
        // Starting over clears the stored symkey.
        assertNull(SecurePref.getSymKey(app));
    }

    /**
     * Replaces app with a new application for the number and initialises requests with the build's
     * version; later calls use the new app.
     */
    private void phone(String number) {
        mdn = number;
        app = TestDevice.setUpPhone(mdn, "45005");
        TShareRequest.init(app, BuildConfig.VERSION_NAME, "0", false);
    }

    private void launch() throws Exception {
        TestDevice.launch(0);
        // The intro is always the first screen after a launch.
        assertTrue(follow() instanceof ActivityIntro);
    }

    private Activity toConsent() throws Exception {
        launch();
        Activity consent = follow();
        assertTrue(consent instanceof ActivityContractMain);
        // Consent is ready once its progress view hides.
        until(() -> consent.findViewById(R.id.v_progress).getVisibility() == View.GONE);
        return consent;
    }

    private Activity toAuth() throws Exception {
        toConsent();
        tap(R.id.check_agree);
        tap(R.id.btn_ok);
        tapDialog("alert_need_sms_cert");
        assertTrue(follow() instanceof SmsCertActivity);
        sms(awaitSms(mdn));
        // The SMS watch is expected to fill et_input with the code.
        until(() -> text(R.id.et_input).equals(code(mdn)));
        tap(R.id.btn_confirm);
        Activity auth = follow();
        assertTrue(auth instanceof AuthActivity);
        return auth;
    }

    private void signIn(int kind, String regnum) throws Exception {
        tap(kind);
        // Choosing a kind reveals the confirm button, which the test waits for before typing.
        until(() -> screen().findViewById(R.id.btn_confirm).getVisibility() == View.VISIBLE);
        type(R.id.et_input, regnum);
        tap(R.id.btn_confirm);
    }

    private void setPin(String pin, String confirm) {
        type(R.id.et_input_passwd_set, pin);
        type(R.id.et_input_passwd_confirm, confirm);
    }

    /** Hands the phone an SMS from 114, as the system broadcasts it to the SMS watch. */
    private void sms(String body) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[] {0, 4, 3, (byte) 0x81, 0x11, (byte) 0xF4, 0, 8, 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x23});
        // The body is written as UTF-16BE after a one-byte length. write(int) keeps the low 8
        // bits, so the length is right only for bodies up to 255 bytes, that is 127 characters.
        byte[] text = body.getBytes("UTF-16BE");
        pdu.write(text.length);
        pdu.write(text);
        Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
        received.putExtra("pdus", new Object[] {pdu.toByteArray()});
        received.putExtra("format", "3gpp");
        // Sent as an ordered broadcast, as the system sends SMS_RECEIVED.
        app.sendOrderedBroadcast(received, null);
        idle();
    }

    private String awaitSms(String mdn) throws Exception {
        // Waits until the server has sent an SMS to mdn.
        until(() -> code(mdn) != null);
        return IfsStubServer.lastSms(mdn);
    }

    private static String code(String mdn) {
        try {
            String sms = IfsStubServer.lastSms(mdn);
            // The code is the second line of the SMS, or null when none was sent. Checked
            // exceptions are wrapped, so this can run inside until's lambdas.
            return sms == null ? null : sms.split("\n")[1];
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private Activity go(Intent next) throws Exception {
        // The previous screen is paused and stopped but destroyed only in tearDown.
        if (!screens.isEmpty()) screens.get(screens.size() - 1).pause().stop();
        screens.add(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup());
        return screen();
    }

    /** Waits until the app starts its next screen, and opens it. */
    private Activity follow() throws Exception {
        // The one-slot array lets the lambda keep the intent. Started intents with no component,
        // or one in another package, are taken and skipped.
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && next[0].getComponent() != null
                && next[0].getComponent().getPackageName().equals(app.getPackageName()));
        return go(next[0]);
    }

    private Activity screen() {
        return screens.get(screens.size() - 1).get();
    }

    /** Runs the main looper (100 ms of the app's clock, 20 ms of real time a turn) until the condition holds, for up to 20 s. */
    private void until(BooleanSupplier condition) throws Exception {
        for (int turn = 0; !condition.getAsBoolean(); turn++, Thread.sleep(20)) {
            // The failure message lists the server's operations and the texts visible on the
            // current screen.
            if (turn == 1000) throw new AssertionError("timed out " + IfsStubServer.ops() + " on " + screen().getClass().getSimpleName()
                    + " " + TestDevice.visibleTexts(screen().getWindow().getDecorView()));
            idle();
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private View dialog(String tag) {
        DialogFragment d = (DialogFragment) ((FragmentActivity) screen()).getSupportFragmentManager().findFragmentByTag(tag);
        // null unless the fragment is found, added and has a view.
        return d == null || d.getView() == null || !d.isAdded() ? null : d.getView();
    }

    private String dialogText(String tag) throws Exception {
        until(() -> dialog(tag) != null);
        return ((TextView) dialog(tag).findViewById(R.id.tv_title)).getText().toString();
    }

    private void tapDialog(String tag) throws Exception {
        until(() -> dialog(tag) != null);
        // The positive button is tapped and the looper run, so the app acts on the choice.
        dialog(tag).findViewById(R.id.btn_positive).performClick();
        idle();
    }

    private void tap(int id) {
        screen().findViewById(id).performClick();
        idle();
    }

    private void type(int id, String text) {
        ((TextView) screen().findViewById(id)).setText(text);
        idle();
    }

    private String text(int id) {
        return ((TextView) screen().findViewById(id)).getText().toString();
    }

    private boolean checked(int id) {
        return ((CheckBox) screen().findViewById(id)).isChecked();
    }
}
