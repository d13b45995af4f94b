/*
 * Drives the settings hub and the logs screen of a subscriber already signed in, under Robolectric
 * and against IfsStubServer. setUp starts the server, prepares the phone and empties
 * NetworkExcuter's static queue so no request left by an earlier test is answered here.
 * signedInMainScreen certifies by sending the SMS requests itself, stores the result and launches.
 * Navigation goes through next(), which keeps one ActivityController in `shown` and ends the
 * previous screen only if it is finishing. Replies from direct requests land in the shared
 * `answer` field through got or failed and are taken by await, so requests must be awaited one at
 * a time.
 */
package com.sk.vas.tshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.TestDevice;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_C_CERT_SMS_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_C_CERT_SMS_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_C_CERT_SMS_VERIFY_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_C_SMS_CERT_VERIFY_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_AGREE_0_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_AGREE_0_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_AGREE_1_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_AGREE_1_RES;
import com.sk.vas.tshare.common.net.TShareRequest;
import com.sk.vas.tshare.db.LogBean;
import com.sk.vas.tshare.db.TSDBM;
import com.sk.vas.tshare.net.NetworkExcuter;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.sync.androidwear.DataLayerListenerService;
import com.sk.vas.tshare.ui.log.LogsActivity;
import com.sk.vas.tshare.ui.settings.ActivitySettings;

import java.lang.reflect.Field;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.IfsStubServer;

/** Settings and logs, reached from the main screen's menu of a signed-in subscriber. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * REGNUM is the registration number stored with the auth infos when signing in.
     */
    private static final String PHONE = TestDevice.PHONE_NUMBER, REGNUM = "900101";
    private Application app;
    /**
     * Controller of the screen now shown; null until next() first runs, replaced on each
     * navigation.
     */
    private ActivityController<? extends Activity> shown;
    /**
     * Holds a single reply or error at a time; got and failed write it, and await reads and clears
     * it.
     */
    private Object answer;
    private final Response.Listener<Object> got = r -> answer = r;
    private final Response.ErrorListener failed = e -> answer = e;

    @Before
    public void setUp() throws Exception {
        // Every test's requests and SMS lookups go to this server.
        IfsStubServer.start();
        app = TestDevice.setUpPhone(PHONE, "45005");
        TSDBM.close();
        // The queue is a static field reached by reflection; clearing it drops requests an earlier
        // test in the same JVM left pending.
        Field queue = NetworkExcuter.class.getDeclaredField("queue");
        queue.setAccessible(true);
        ((Collection<?>) queue.get(null)).clear();
        TShareRequest.init(app, "4.12", "0", false);
    }

    /**
     * Polls for up to 10 s of wall time in 20 ms turns. It returns quietly on timeout, so the
     * caller's next assertion is what fails.
     */
    private void until(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // idle() runs only tasks already due and does not move the looper clock, unlike
            // idleFor.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T await() throws InterruptedException {
        until(() -> answer != null);
        T t = (T) answer;
        answer = null;
        return t;
    }

    /** The SMS certification's requests and key exchange, stored as the certification screens hand them on; then the launcher. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Activity signedInMainScreen() throws Exception {
        new IFS_TS_COMMON_C_CERT_SMS_REQ(app, (Response.Listener) got, failed, false).send();
        // idx from the first reply ties the verify request to this certification.
        String idx = this.<IFS_TS_COMMON_C_CERT_SMS_RES>await().idx;
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH");
        kpg.initialize(1024);
        KeyPair pair = kpg.generateKeyPair();
        // The code is the second line of the last SMS the server sent to PHONE. The DH public key
        // goes with it in X.509 encoding.
        new IFS_TS_COMMON_C_CERT_SMS_VERIFY_REQ(app, (Response.Listener) got, failed, idx, IfsStubServer.lastSms(PHONE).split("\n")[1], pair.getPublic().getEncoded()).send();
        IFS_TS_COMMON_C_SMS_CERT_VERIFY_RES res = await();
        KeyAgreement ka = KeyAgreement.getInstance("DH");
        ka.init(pair.getPrivate());
        // The server's DH public key from the reply completes the agreement, so both sides hold
        // the same shared secret.
        ka.doPhase(KeyFactory.getInstance("DH").generatePublic(new X509EncodedKeySpec(res.sdhpubkey)), true);
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // A DES key derived from that secret decrypts symkey, which is then stored as text
        // together with the token.
        des.init(Cipher.DECRYPT_MODE, ka.generateSecret("DES"));
        TshareSettings.setAuthInfos(app, REGNUM, res.token, new String(des.doFinal(res.symkey)), PHONE);
        // With auth infos, auto-login and a contract time stored, the launch is expected to reach
        // TshareMainActivity, as the assertion below checks.
        TshareSettings.setAutoLogin(app, true);
        TshareSettings.setContractTime(app, System.currentTimeMillis());
        TestDevice.launch(10);
        // Moving the clock by one second lets tasks posted with a delay during launch run before
        // next() waits for a started screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity main = next();
        assertTrue(main instanceof TshareMainActivity);
        return main;
    }

    /** The screen the current one started, after the system has paused and ended the one that finished. */
    @SuppressWarnings("unchecked")
    private Activity next() throws Exception {
        // Waits up to 5000 for the intent of the next screen the app starts.
        Intent intent = TestDevice.nextStarted(app, 5000);
        // A finishing screen is paused, stopped and destroyed as the system would do. A screen
        // that is not finishing is left as it is.
        if (shown != null && shown.get().isFinishing()) shown.pause().stop().destroy();
        // Builds the activity named by the intent's component with that intent, and runs setup
        // (create, start, resume) on it.
        shown = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        return shown.get();
    }

    /**
     * Returns the screen the click opened, not the one that was clicked.
     */
    private Activity click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        return next();
    }

    private Activity settingsHub() throws Exception {
        Activity hub = click(signedInMainScreen(), R.id.btn_menu);
        assertTrue(hub instanceof ActivitySettings);
        return hub;
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void settingsHubOpensEachPageSavesTheChoicesAndReturns() throws Exception {
        Activity hub = settingsHub();
        // pages and urls pair by index. For example, btn_settings_privacy must load a URL
        // containing "ctg=policy".
        int[] pages = {R.id.btn_settings_notice, R.id.btn_settings_help, R.id.btn_settings_terms, R.id.btn_settings_privacy, R.id.btn_settings_license};
        String[] urls = {"/tsv2/list.jsp", "/help/list.jsp", "/provision.html", "ctg=policy", "/license.html"};
        for (int i = 0; i < pages.length; i++) {
            Activity page = click(hub, pages[i]);
            assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().contains(urls[i]));
            // Back opens a new ActivitySettings from the next started intent; the loop continues
            // on that instance.
            hub = click(page, R.id.btn_back);
            assertTrue(hub instanceof ActivitySettings);
        }
        for (int id : new int[] {R.id.btn_settings_benefit, R.id.btn_settings_ad}) {
            Activity page = click(hub, id);
            // The progress view hides once the page has loaded its stored choice. Deny is expected
            // to be checked before any change.
            until(() -> page.findViewById(R.id.v_progress).getVisibility() == View.GONE);
            assertTrue(((RadioButton) page.findViewById(R.id.radio_deny)).isChecked());
            page.findViewById(R.id.radio_accept).performClick();
            hub = click(page, R.id.btn_ok);
        }
        // Waits until the server has recorded both set operations. Any exception from ops() counts
        // as "not yet".
        until(() -> {
            try {
                return IfsStubServer.ops().containsAll(Arrays.asList("setoptagree", "setadagree"));
            } catch (Exception e) {
                return false;
            }
        });
        // Reading both agreements back from the server confirms the choices were saved remotely,
        // not only on screen.
        new IFS_TS_COMMON_R_AGREE_0_REQ(app, (Response.Listener) got, failed).send();
        assertTrue(this.<IFS_TS_COMMON_R_AGREE_0_RES>await().optagree);
        new IFS_TS_COMMON_R_AGREE_1_REQ(app, (Response.Listener) got, failed).send();
        assertTrue(this.<IFS_TS_COMMON_R_AGREE_1_RES>await().adagree);

        Activity pin = click(hub, R.id.btn_settings_passwd);
        // With no PIN stored, the frame is hidden and a new PIN is set without asking for the
        // current one.
        assertEquals(View.GONE, pin.findViewById(R.id.frame).getVisibility());
        type(pin, R.id.et_passwd_new, "1357");
        type(pin, R.id.et_passwd_new_confirm, "1357");
        hub = click(pin, R.id.btn_ok);
        // The stored PIN is read back by decrypting it with the symkey TShareRequest holds.
        assertEquals("1357", TshareSettings.getPasswd(app, TShareRequest.symkey));
        pin = click(hub, R.id.btn_settings_passwd);
        // Once a PIN exists, the frame is shown, so the current PIN is asked for.
        assertEquals(View.VISIBLE, pin.findViewById(R.id.frame).getVisibility());
        // Cancel leads back to the hub, and back from the hub leads to the main screen.
        assertTrue(click(click(pin, R.id.btn_cancel), R.id.btn_back) instanceof TshareMainActivity);
    }

    @Test
    public void pinChangeRefusesAWrongCurrentPinAMismatchAndEasyPins() throws Exception {
        Activity hub = settingsHub();
        // Stored directly so that the page asks for the current PIN.
        TshareSettings.setPasswd(app, "1357", TShareRequest.symkey);
        Activity pin = click(hub, R.id.btn_settings_passwd);
        // Each try is {current, new, confirm}, paired by index with the string in says. A wrong
        // current PIN gives err2 and a mismatch gives err3. The last three are easy patterns (a
        // rising run, one repeated digit, a falling run) and give alert_msg_invalid_passwd.
        String[][] tries = {{"2468", "2580", "2580"}, {"1357", "2580", "2581"}, {"1357", "5678", "5678"}, {"1357", "7777", "7777"}, {"1357", "9876", "9876"}};
        String[] says = {"alert_passwd_err2", "alert_passwd_err3", "alert_msg_invalid_passwd", "alert_msg_invalid_passwd", "alert_msg_invalid_passwd"};
        for (int i = 0; i < tries.length; i++) {
            type(pin, R.id.et_passwd, tries[i][0]);
            type(pin, R.id.et_passwd_new, tries[i][1]);
            type(pin, R.id.et_passwd_new_confirm, tries[i][2]);
            // OK must be enabled after typing, so the disabled state checked at the end of each
            // try is not left over.
            assertTrue(pin.findViewById(R.id.btn_ok).isEnabled());
            pin.findViewById(R.id.btn_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The string is looked up by name, so a failing assertion names the expected message.
            int res = app.getResources().getIdentifier(says[i], "string", app.getPackageName());
            assertEquals(says[i], app.getString(res), ShadowToast.getTextOfLatestToast());
            assertEquals("1357", TshareSettings.getPasswd(app, TShareRequest.symkey));
            // After a refusal, the screen stays open and OK is disabled again until the fields
            // change.
            assertTrue(!pin.isFinishing() && !pin.findViewById(R.id.btn_ok).isEnabled());
        }
    }

    /**
     * Each row is written as "maker level tag text". For example, a watch row becomes "1 6
     * WatchMain link lost"; the tests take rows starting "0 " as the app's own.
     */
    private static List<String> rows(Activity logs) {
        ListView lv = logs.findViewById(R.id.lv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            LogBean log = (LogBean) lv.getAdapter().getItem(i);
            rows.add(log.maker + " " + log.level + " " + log.tag + " " + log.text);
        }
        return rows;
    }

    /**
     * The arguments are triples of level, tag and text. log_time is the current time cut to whole
     * seconds, minus one hour, plus 798 ms plus i. With now = 5 000 123 ms and i = 0 this gives 5
     * 000 000 − 3 600 000 + 798 = 1 400 798. Since i steps by 3, later rows are 3 ms later.
     */
    private static void pushWatchLogs(Object... levelTagText) throws Exception {
        JSONArray logs = new JSONArray();
        for (int i = 0; i < levelTagText.length; i += 3) {
            logs.put(new JSONObject().put("log_level", levelTagText[i]).put("log_time", System.currentTimeMillis() / 1000 * 1000 - 3600000 + 798 + i)
                    .put("log_tag", levelTagText[i + 1]).put("log_text", levelTagText[i + 2]));
        }
        // The message goes straight to onMessageReceived of a freshly created service, as if node
        // "watch-1" sent it.
        JSONObject msg = new JSONObject().put("messageID", "1").put("issue_type", "issue_type_broadcast").put("issue_maker", "issue_maker_w").put("logs", logs);
        Robolectric.buildService(DataLayerListenerService.class).create().get()
                .onMessageReceived(new MessageEvent("watch-1", "/gac-broadcast-push-wearable-logs", msg.toString().getBytes()));
    }

    @Test
    public void logsListTheAppsAndTheWatchsRowsMailThemClearThemAndPullTheWatchs() throws Exception {
        Activity hub = settingsHub();
        TshareSettings.setSyncType(app, "5");
        // A single connected node gives the pull request a target.
        Wearable.setConnectedNodes(Collections.singletonList(new Node("watch-1", "Watch", true)));
        // Cleared so that index 0 of the sent messages below is the pull request.
        Wearable.clearSentMessages();
        Activity logs = click(hub, R.id.btn_settings_logs);
        assertTrue(logs instanceof LogsActivity);
        // The app's own rows are there before any watch rows arrive.
        until(() -> rows(logs).size() > 0);
        assertTrue(rows(logs).get(0).startsWith("0 "));
        pushWatchLogs(6, "WatchMain", "link lost");
        // The order starts as time ascending (the filter test's reset label is "Time ASC"), so the
        // watch row dated one hour back comes first.
        until(() -> rows(logs).indexOf("1 6 WatchMain link lost") == 0);
        assertTrue(rows(logs).get(1).startsWith("0 "));
        ListView lv = logs.findViewById(R.id.lv);
        // The first child of the row's view shows the time, and its millisecond part .798 comes
        // from pushWatchLogs.
        assertTrue(((TextView) ((ViewGroup) lv.getAdapter().getView(0, null, lv)).getChildAt(0)).getText().toString().endsWith(".798"));
        assertEquals("TShare Logs " + rows(logs).size(), text(logs, R.id.tv_title));

        assertEquals(View.VISIBLE, logs.findViewById(R.id.btn_pull_w).getVisibility());
        logs.findViewById(R.id.btn_pull_w).performClick();
        until(() -> Wearable.getSentMessages().size() > 0);
        assertEquals("/gac-broadcast-pull-wearable-logs", Wearable.getSentMessages().get(0).path);

        logs.findViewById(R.id.btn_save).performClick();
        // The started activity carries the mail intent in EXTRA_INTENT.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("W "));
        // The body's first line is the watch row, with level 6 written as E.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).split("\n")[0].endsWith(".798 E WatchMain link lost"));

        logs.findViewById(R.id.btn_clear).performClick();
        // tv_info appears once the list is empty.
        until(() -> logs.findViewById(R.id.tv_info).getVisibility() == View.VISIBLE);
        assertEquals(Collections.emptyList(), rows(logs));
    }

    @Test
    public void logFilterKeepsTheLevelAndAboveSearchesTagAndTextWithCaseAndClearResetsIt() throws Exception {
        // The screen is built directly, with no sign-in, and the logs are cleared, so only the
        // four pushed rows exist.
        shown = Robolectric.buildActivity(LogsActivity.class).setup();
        Activity logs = shown.get();
        TSDBM.clearLogs(app);
        pushWatchLogs(3, "Sync", "node Watch found", 6, "WatchMain", "link lost", 4, "Net", "watch asked", 5, "Sync", "retry");
        until(() -> rows(logs).size() == 4);
        // "Watch" matches tag "WatchMain" and text "node Watch found" but not "watch asked", so
        // the search is case-sensitive.
        type(logs, R.id.et_search, "Watch");
        until(() -> rows(logs).size() == 2);
        assertEquals(Arrays.asList("1 3 Sync node Watch found", "1 6 WatchMain link lost"), rows(logs));
        type(logs, R.id.et_search, "");
        // Three presses move the level from ALL to INFO. This keeps levels 4 to 6 and drops the
        // level-3 "node Watch found".
        for (int i = 0; i < 3; i++) logs.findViewById(R.id.btn_level).performClick();
        until(() -> rows(logs).size() == 3);
        assertEquals("INFO", text(logs, R.id.btn_level));
        // The order flips to newest first, so "retry" (pushed last, i = 9) leads.
        logs.findViewById(R.id.btn_time).performClick();
        until(() -> rows(logs).indexOf("1 5 Sync retry") == 0);
        assertEquals(Arrays.asList("1 5 Sync retry", "1 4 Net watch asked", "1 6 WatchMain link lost"), rows(logs));

        // Under INFO, "Sync" leaves only "retry", because the other Sync row is level 3.
        type(logs, R.id.et_search, "Sync");
        until(() -> rows(logs).size() == 1);

        // Clearing also resets the search, level and order, which the new row lets the test check
        // afterwards.
        logs.findViewById(R.id.btn_clear).performClick();
        pushWatchLogs(3, "Net", "after clear");
        until(() -> rows(logs).size() == 1 && rows(logs).get(0).endsWith("after clear"));
        assertEquals(Arrays.asList("", "ALL", "Time ASC"), Arrays.asList(text(logs, R.id.et_search), text(logs, R.id.btn_level), text(logs, R.id.btn_time)));
    }
}
