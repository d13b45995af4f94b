package com.sk.vas.tshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galtanor.android.skeleton.net.ResultListner;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.TestDevice;
import com.sk.vas.tshare.common.net.*;
import com.sk.vas.tshare.common.net.lettering.beans.Content;
import com.sk.vas.tshare.net.Network;
import com.sk.vas.tshare.net.NetworkExcuter;
import com.sk.vas.tshare.prefs.SecurePref;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.ui.lettering.LetteringActivity;
import com.sk.vas.tshare.ui.settings.ActivitySettings;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.DHParameterSpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.IfsStubServer;

/** The main screen, the dual-ring screen and the caller-ID text screen, signed in against the IFS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String PHONE = "01012345678", WATCH = "01098765432", REGNUM = "900101";
    private static final BigInteger P = new BigInteger("138693775541639653060703102855697414038413226480916895060038946552843530642633100044525382065200700824891480356254859519943550589983668290180876284869599934873120101226579637357684404053504523352903199660560142875850999983079312779252290603853378242965880619771849651759188427354379536013871440511586447256607");
    private static final BigInteger G = new BigInteger("1653799513981381089471537654660202267139232549615304760238881267110929794549385373865133800206041017073022607905004734469056920770948231624758284332258605062995048575684543846348261306037455985891510359287462482877103995711417785531781118764196018586200201693874863268631409737281377950556779254095156815430");

    private Application app;
    private Object got;
    private TshareMainActivity main;
    private LetteringActivity lettering;

    private final ResultErrorDetailListner errors = new ResultErrorDetailListner() {
        @Override public void onServerError() { got = "serverError"; }
        @Override public void onSSLException(Throwable e) { got = e; }
        @Override public void onUpdateRequired() { got = "updateRequired"; }
        @Override public void onNeedJoinTshare() { got = "needJoinTshare"; }
        @Override public void onAuthRequired() { got = "authRequired"; }
    };

    /** SMS certification, sign-in and service check with the app's own requests; the watch has signed in too. */
    @Before
    public void signIn() throws Exception {
        IfsStubServer.start();
        app = TestDevice.setUpPhone(PHONE, "45005");
        TShareRequest.init(app, "4.12", "0", false);
        new IFS_TS_COMMON_C_CERT_SMS_REQ(app, done(), errors, false).send();
        String idx = this.<IFS_TS_COMMON_C_CERT_SMS_RES>await().idx;
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH");
        kpg.initialize(new DHParameterSpec(P, G, 0));
        KeyPair pair = kpg.generateKeyPair();
        new IFS_TS_COMMON_C_CERT_SMS_VERIFY_REQ(app, done(), errors, idx, IfsStubServer.lastSms(PHONE).split("\n")[1], pair.getPublic().getEncoded()).send();
        IFS_TS_COMMON_C_SMS_CERT_VERIFY_RES res = await();
        KeyAgreement ka = KeyAgreement.getInstance("DH");
        ka.init(pair.getPrivate());
        ka.doPhase(KeyFactory.getInstance("DH").generatePublic(new X509EncodedKeySpec(res.sdhpubkey)), true);
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.DECRYPT_MODE, ka.generateSecret("DES"));
        run(new IFS_TS_COMMON_R_AUTH_REQ(app, done(), errors, REGNUM, res.token, new String(des.doFinal(res.symkey))));
        run(new IFS_TS_COMMON_R_SERVICE_V2_REQ(app, done(), errors, PHONE));
        TshareSettings.setGearLoginState(app, true);
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.server.data");
    }

    @Test
    public void mainScreenSwitchesCallsAndModeOnTheServer() throws Exception {
        openMain();
        assertEquals("휴대폰으로 전화가 옵니다.", text(main, R.id.tv_callfw_stat_info));
        assertEquals("선택한 문구 없음", text(main, R.id.tv_lettering));
        assertEquals(View.GONE, main.findViewById(R.id.v_progress).getVisibility());

        tap(main, R.id.btn_toggle_wearable);
        assertEquals("워치로 전화가 옵니다.", text(main, R.id.tv_callfw_stat_info));
        assertEquals("워치로 착신을 바꿨습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(notificationTitles().contains("워치로 착신 중"));
        tick(main, "settingWait", 30);
        tap(main, R.id.btn_toggle_handheld);
        assertEquals("휴대폰으로 전화가 옵니다.", text(main, R.id.tv_callfw_stat_info));
        assertTrue(notificationTitles().contains("휴대폰으로 착신 중"));

        tick(main, "settingWait", 30);
        main.findViewById(R.id.btn_toggle_dual_callfw).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = main.getSupportFragmentManager().findFragmentByTag("dialog_cfork_confirm_tizen").getView();
        assertTrue(TestDevice.visibleTexts(dialog).contains("동시착신 모드로 바꾸시겠습니까?"));
        tap(dialog.findViewById(R.id.btn_positive), 4000);
        assertEquals("휴대폰과 워치에 함께 전화가 옵니다.", text(main, R.id.tv_callfw_stat_info));
        tick(main, "settingWait", 30);
        tap(main, R.id.btn_toggle_normal_callfw);
        assertEquals("착신전환", text(main, R.id.tv_service_state));
        List<String> ops = IfsStubServer.ops();
        assertEquals(List.of("csmsconfig", "cfsearch", "csmspon", "csmsmon", "getcallforkstate", "putcallforkstate", "getcallforkstate", "putcallforkstate", "csmsconfig"),
                withoutRepeats(ops.subList(ops.indexOf("csmsconfig"), ops.size())));

        main.findViewById(R.id.btn_menu).performClick();
        assertEquals(ActivitySettings.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dualRingScreenShowsTheServersState() throws Exception {
        run(new IFS_TS_CF_U_CFORK_V2_REQ(app, done(), errors, PHONE, WATCH, "1", null, null, null, false));
        Activity screen = Robolectric.buildActivity(CForkMainActivity.class, CForkMainActivity.getIntent(app, REGNUM, SecurePref.getSymKey(app))).setup().get();
        until(() -> text(screen, R.id.tv_service_state).length() > 0);
        assertEquals("동시착신 켜짐", text(screen, R.id.tv_service_state));
        assertTrue(IfsStubServer.ops().contains("callforkstatus"));
        screen.findViewById(R.id.checkbox_cfork).performClick();
        until(() -> text(screen, R.id.tv_service_state).equals("동시착신 꺼짐"));
        screen.findViewById(R.id.checkbox_cfork).performClick();
        settle();
        assertEquals(1, Collections.frequency(IfsStubServer.ops(), "callforkstatuschng"));
    }

    @Test
    public void callerIdTextIsPickedAddedDeletedSetAndCleared() throws Exception {
        openMain();
        openLettering();
        assertEquals(List.of("회의 중입니다", "운전 중입니다"), rows());
        ((RadioButton) lettering.findViewById(R.id.rg_box_0)).setChecked(true);
        until(() -> rows().size() == 3);
        tap(listView().getChildAt(1), 0);
        assertEquals("운전 중입니다", field().getText().toString());

        field().setText("점심 중입니다");
        backToMain(R.id.btn_lettering_set);
        assertEquals("점심 중입니다", text(main, R.id.tv_lettering));

        openLettering();
        assertEquals(List.of("회의 중입니다", "운전 중입니다", "점심 중입니다"), rows());
        tap(listView().getChildAt(0).findViewById(R.id.btn_del), 0);
        until(() -> rows().size() == 2);
        field().setText("");
        backToMain(R.id.btn_lettering_set);
        openMain();
        assertEquals("선택한 문구 없음", text(main, R.id.tv_lettering));
        List<String> ops = letteringOps();
        assertEquals(List.of("ctsearch", "ctlist", "ctadd", "ctsearch", "cfchange", "ctsearch", "ctdel", "ctsearch", "cfchange"),
                ops.subList(ops.indexOf("ctsearch"), ops.lastIndexOf("cfchange") + 1));
    }

    @Test
    public void aSwitchIsLockedOutFor30SecondsAndRefusedByTheServerWithinItsInterval() throws Exception {
        IfsStubServer.set("toggle.interval", "60");
        openMain();
        tap(main, R.id.btn_toggle_wearable);
        int before = IfsStubServer.ops().size();
        main.findViewById(R.id.btn_toggle_handheld).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.matches("\\d+초 후에 다시 시도해 주세요.") && Integer.parseInt(toast.replaceAll("\\D", "")) < 30);
        assertEquals(before, IfsStubServer.ops().size());

        tick(main, "settingWait", 30);
        tap(main, R.id.btn_toggle_handheld);
        assertEquals("잠시 후 다시 시도해 주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals("워치로 전화가 옵니다.", text(main, R.id.tv_callfw_stat_info));
        assertEquals(View.GONE, main.findViewById(R.id.v_progress).getVisibility());
    }

    @Test
    public void aFailedCallerIdLookupIsNotSentAgainAndTheScreenIsDrawn() throws Exception {
        IfsStubServer.set("sub.1.lettering.code", "broken");
        main = Robolectric.buildActivity(TshareMainActivity.class, TshareMainActivity.getIntent(app, REGNUM, SecurePref.getSymKey(app))).setup().get();
        until(() -> main.findViewById(R.id.v_progress).getVisibility() == View.GONE);
        int sent = Collections.frequency(IfsStubServer.ops(), "cfsearch");
        settle();
        assertEquals(sent, Collections.frequency(IfsStubServer.ops(), "cfsearch"));
        assertEquals("휴대폰으로 전화가 옵니다.", text(main, R.id.tv_callfw_stat_info));
    }

    @Test
    public void mainScreenExitsAfter120SecondsIdle() throws Exception {
        openMain();
        tick(main, "logout", 0);
        Field f = TshareMainActivity.class.getDeclaredField("logoutTimerSecond");
        f.setAccessible(true);
        int left = ((AtomicInteger) f.get(main)).get();
        assertTrue(left > 110);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_timer).getVisibility());
        tick(main, "logout", left);
        assertFalse(main.isFinishing());
        tick(main, "logout", 1);
        assertTrue(main.isFinishing());
    }

    @Test
    public void typedTextKeepsToAllowedCharactersAnd16Bytes() throws Exception {
        openMain();
        openLettering();
        EditText et = field();
        et.setText("ab");
        et.getText().append("\u0001");
        et.getText().append("\uD83D\uDE00");
        assertEquals("ab", et.getText().toString());
        assertEquals("입력할 수 없는 문자입니다.", ShadowToast.getTextOfLatestToast());
        for (char c : "cdefghijklmnopq".toCharArray()) et.getText().append(String.valueOf(c));
        assertEquals("abcdefghijklmnop", et.getText().toString());
        et.setText("");
        for (char c : "가나다라마바사아자".toCharArray()) et.getText().append(String.valueOf(c));
        assertEquals("가나다라마바사아", et.getText().toString());
        et.getText().insert(2, "자");
        assertEquals("가나다라마바사아", et.getText().toString());
    }

    @Test
    public void addingToAFullMyBoxReplacesTheFirstEntryNotInUse() throws Exception {
        StringBuilder box = new StringBuilder("문구1");
        for (int i = 2; i <= 50; i++) box.append("|문구").append(i);
        File data = File.createTempFile("subscribers", ".properties");
        data.deleteOnExit();
        String text = new String(Files.readAllBytes(Paths.get("stubs/stubserver/subscribers.properties")), StandardCharsets.UTF_8);
        Files.write(data.toPath(), text.replace("mybox.max=10", "mybox.max=50").replaceFirst("sub.1.mybox=.*", "sub.1.mybox=" + box).getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.server.data", data.getPath());
        IfsStubServer.start();
        signIn();
        openMain();
        openLettering();
        assertEquals(50, rows().size());
        field().setText("새 문구");
        backToMain(R.id.btn_lettering_set);
        assertEquals("새 문구", text(main, R.id.tv_lettering));
        List<String> ops = letteringOps();
        assertEquals(List.of("ctdel", "ctadd", "ctsearch", "cfchange"), ops.subList(ops.size() - 4, ops.size()));
        openMain();
        assertEquals("새 문구", text(main, R.id.tv_lettering));
        openLettering();
        assertEquals("문구2", rows().get(0));
        assertEquals("새 문구", rows().get(49));
    }

    private void openMain() throws Exception {
        openMain(TshareMainActivity.getIntent(app, REGNUM, SecurePref.getSymKey(app)));
    }

    private void openMain(Intent intent) throws Exception {
        main = Robolectric.buildActivity(TshareMainActivity.class, intent).setup().get();
        until(() -> main.findViewById(R.id.v_progress).getVisibility() == View.GONE && text(main, R.id.tv_lettering).length() > 0);
    }

    private void openLettering() throws Exception {
        main.findViewById(R.id.layout_lettering_btn).performClick();
        lettering = Robolectric.buildActivity(LetteringActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        until(() -> listView().getAdapter().getCount() > 0);
    }

    private void backToMain(int button) throws Exception {
        lettering.findViewById(button).performClick();
        until(() -> lettering.isFinishing());
        openMain(shadowOf(app).getNextStartedActivity());
    }

    private ListView listView() {
        return lettering.findViewById(R.id.lv);
    }

    private EditText field() {
        return lettering.findViewById(R.id.et_lettering);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listView().getAdapter().getCount(); i++) rows.add(((Content) listView().getAdapter().getItem(i)).contentname);
        return rows;
    }

    private List<String> notificationTitles() {
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }

    private static List<String> letteringOps() throws Exception {
        List<String> ops = new ArrayList<>();
        for (String op : IfsStubServer.ops()) if (op.startsWith("ct") || op.equals("cfchange")) ops.add(op);
        return ops;
    }

    private static List<String> withoutRepeats(List<String> ops) {
        List<String> out = new ArrayList<>();
        for (String op : ops) if (out.isEmpty() || !out.get(out.size() - 1).equals(op)) out.add(op);
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a view, lets the request come back and runs the main looper past the screen's 4 s redraw. */
    private static void tap(Activity a, int id) throws Exception {
        tap(a.findViewById(id), 4000);
    }

    private static void tap(View v, long redrawMillis) throws Exception {
        v.performClick();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(redrawMillis));
        settle();
    }

    /** Runs the screen's one-second java.util.Timer task by hand, as many seconds as given. */
    private static void tick(Object owner, String name, int seconds) throws Exception {
        Field timer = owner.getClass().getDeclaredField(name + "Timer"), task = owner.getClass().getDeclaredField(name + "TimerTask");
        timer.setAccessible(true);
        task.setAccessible(true);
        ((Timer) timer.get(owner)).cancel();
        TimerTask t = (TimerTask) task.get(owner);
        for (int i = 0; i < seconds; i++) t.run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void run(TShareRequest request) throws Exception {
        got = null;
        NetworkExcuter.put(new Network(app, request));
        await();
    }

    private <T> ResultListner<T> done() {
        got = null;
        return new ResultListner<T>() {
            @Override public void onSuccess(T r) { got = r; }
            @Override public void onFail(T r) { got = r; }
        };
    }

    @SuppressWarnings("unchecked")
    private <T> T await() throws Exception {
        until(() -> got != null);
        return (T) got;
    }

    /** Runs the main looper until the network threads have answered and the screens have settled. */
    private static void settle() throws Exception {
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void until(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
