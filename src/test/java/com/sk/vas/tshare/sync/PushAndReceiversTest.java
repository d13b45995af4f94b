/*
 * Drives the app's push service, notification helper, SMS receiver and boot receiver as the
 * platform would, then checks the settings, notifications, local broadcasts and IfsStubServer
 * operations that result. setUp prepares the phone with TestDevice and registers one receiver on
 * three local-broadcast actions; it collects every intent into local, which several tests expect
 * to be empty or of a given size. SMS arrive through deliverSms as an ordered SMS_RECEIVED
 * broadcast, and push messages through push on a newly created TSFCMListenerService. idle pumps
 * the main looper while background work finishes. certify and signIn run the real SMS
 * certification screen to obtain a symkey and token.
 */
package com.sk.vas.tshare.sync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtanor.android.skeleton.util.Util;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.TestDevice;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.sync.fcm.TSFCMListenerService;
import com.sk.vas.tshare.sync.tizennative.BootReceiver;
import com.sk.vas.tshare.sync.tizennative.ProviderConsumerService;
import com.sk.vas.tshare.ui.ActivityIntro;
import com.sk.vas.tshare.ui.TshareMainActivity;
import com.sk.vas.tshare.ui.cert.SmsCertActivity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.IfsStubServer;

/** Push messages, notices, the SMS watch and the boot receiver, from the platform's calls. */
@RunWith(RobolectricTestRunner.class)
public class PushAndReceiversTest {
    private static final String WATCH = "01098765432";
    private Application app;
    /**
     * Intents from the three local actions registered in setUp, in arrival order; each new test
     * instance starts with it empty.
     */
    private final List<Intent> local = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        IfsStubServer.start();
        app = TestDevice.setUpPhone(TestDevice.PHONE_NUMBER, "45005");
        // One receiver instance is registered separately for each action, so every intent lands in
        // the same list.
        BroadcastReceiver keep = new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { local.add(i); }
        };
        for (String action : new String[] {"tshare.FCM_CF_RECEIVED", "tshare.FCM_TOKEN_RETRIEVED", "tshare.SMS_CFW_RECEIVED"})
            LocalBroadcastManager.getInstance(app).registerReceiver(keep, new IntentFilter(action));
    }

    private void idle(long millis) throws InterruptedException {
        // Idles the main looper every 50 ms for at least millis, giving background work time to
        // post its results.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) shadowOf(Looper.getMainLooper()).idle();
    }

    /** An SMS as the phone hands it to its receivers: one GSM SMS-DELIVER PDU in UCS-2 from the sender. */
    private void deliverSms(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Sender digits are packed two per byte with each pair swapped, and an odd count is padded
        // with F. For 114 the digits become 114F and the bytes 0x11 and 0xF4.
        String digits = sender.length() % 2 == 1 ? sender + "F" : sender;
        // The third byte is the number of digits, 3 for 114, not the number of bytes written for
        // them.
        pdu.write(0); pdu.write(4); pdu.write(sender.length()); pdu.write(0x81);
        for (int i = 0; i < digits.length(); i += 2) pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        // The body is UTF-16BE, two bytes per character, and its byte count is written before it.
        // Counts over 255 wrap, because write(int) keeps only the low eight bits.
        byte[] head = {0, 8, 0x52, 0x10, 0x51, 0x01, 0x03, 0x00, 0x00}, ud = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(head, 0, head.length); pdu.write(ud.length); pdu.write(ud, 0, ud.length);
        // Sent as an ordered SMS_RECEIVED broadcast with the PDU array under pdus; the looper is
        // then idled so the receivers run before the method returns.
        app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu.toByteArray()}), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The cert screen asks for a code, the code comes by SMS from 114; returns the screen and the intent it goes on with. */
    private Intent certify(Activity[] screen) throws Exception {
        // The cert screen is created through resume with a random key, and creating it sends the
        // code request that IfsStubServer answers with an SMS.
        ActivityController<SmsCertActivity> cert = Robolectric.buildActivity(SmsCertActivity.class, SmsCertActivity.getIntent(app, null, null, Util.createStringRandomKey())).setup();
        // Waits up to 100 rounds of idle(50), about five seconds, for IfsStubServer to record the
        // SMS. If none is recorded, deliverSms gets null and fails.
        for (int i = 0; i < 100 && IfsStubServer.lastSms(TestDevice.PHONE_NUMBER) == null; i++) idle(50);
        // The recorded text is delivered as if it came from 114, the sender the receiver reacts
        // to.
        deliverSms("114", IfsStubServer.lastSms(TestDevice.PHONE_NUMBER));
        if (screen != null) screen[0] = cert.get();
        // Confirm is clicked only after the SMS has been delivered, so the code the receiver
        // filled in is the one submitted.
        cert.get().findViewById(R.id.btn_confirm).performClick();
        // The next activity's intent carries the token and symkey extras that signIn reads.
        Intent next = TestDevice.nextStarted(app, 5000);
        cert.pause().stop().destroy();
        return next;
    }

    private String signIn() throws Exception {
        Intent auth = certify(null);
        String symkey = auth.getStringExtra("tshare.intent.extra.ACTIVITY_STRING_SYMKEY");
        // The registration number 900101 is stored together with the token and symkey from the
        // cert flow.
        TshareSettings.setAuthInfos(app, "900101", auth.getStringExtra("tshare.intent.extra.ACTIVITY_STRING_TOKEN"), symkey, TestDevice.PHONE_NUMBER);
        return symkey;
    }

    private void push(String op, boolean handheldOn, Boolean cforkOn, long checkTime) throws Exception {
        push(op, WATCH, handheldOn, cforkOn, checkTime);
    }

    private void push(String op, String watch, boolean handheldOn, Boolean cforkOn, long checkTime) throws Exception {
        // tshare_toggle_duration is fixed at 1500 ms; is_cfork_on is left out when cforkOn is
        // null, as opsAfterToggle passes it.
        JSONObject m = new JSONObject().put("op", op).put("w_mdn", watch).put("tshare_check_time", checkTime)
                .put("is_handheld_on", handheldOn).put("tshare_toggle_duration", 1500L);
        if (cforkOn != null) m.put("is_cfork_on", cforkOn);
        // A new service instance takes each push, with the JSON under the single data key message;
        // 300 ms of idling then lets its work finish.
        Robolectric.buildService(TSFCMListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("message", m.toString())));
        idle(300);
    }

    private Notification notice(String channel) {
        // Returns the first posted notification on that channel, or null if there is none.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            if (channel.equals(n.getChannelId())) return n;
        return null;
    }

    private void assertNotice(String channel, int title) {
        Notification n = notice(channel);
        // A missing notice gives a NullPointerException here rather than an assertion message; the
        // content intent has to open ActivityIntro.
        assertEquals(app.getText(title).toString(), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(ActivityIntro.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private List<String> mainTexts(Activity main) {
        return TestDevice.visibleTexts(main.getWindow().getDecorView());
    }

    @Test
    public void pushMessagesReachSettingsNoticesAndTheMainScreen() throws Exception {
        String symkey = signIn();
        Activity main = Robolectric.buildActivity(TshareMainActivity.class, TshareMainActivity.getIntent(app, "900101", symkey)).setup().get();
        // Three seconds of idling let the main screen load its state before its texts are read.
        idle(3000);
        assertTrue(mainTexts(main).contains(app.getString(R.string.label_callfw_state_h)));

        // A state push with cfork on is expected to set the cfork flag, post the cfork notice and
        // switch the main screen to the dual label.
        push("fcm_broadcast_tshare_state", false, true, System.currentTimeMillis());
        assertTrue(TshareSettings.getIsCfork(app));
        assertNotice("noti_channel_cfw_cfork", R.string.noti_title_cfw_cfork);
        assertTrue(mainTexts(main).contains(app.getString(R.string.label_callfw_state_dual)));

        // An update push with cfork off is expected to clear the flag, post the watch notice,
        // record a toggle time within the last five seconds and show the watch label.
        push("fcm_broadcast_tshare_update", false, false, System.currentTimeMillis());
        assertFalse(TshareSettings.getIsCfork(app));
        assertNotice("noti_channel_cfw_watch", R.string.noti_title_cfw_watch);
        assertTrue(System.currentTimeMillis() - TshareSettings.getToggleTimeTshare(app) < 5000);
        assertTrue(mainTexts(main).contains(app.getString(R.string.label_callfw_state_w)));
        // Two local broadcasts are expected by this point, one for each push.
        assertEquals(2, local.size());

        // A toggle push for WATCH with a current check time is expected to run csmsconfig and end
        // with csmspon.
        List<String> ops = opsAfterToggle(WATCH, System.currentTimeMillis());
        assertEquals("csmspon", ops.get(ops.size() - 1));
        assertTrue(ops.contains("csmsconfig"));

        FirebaseInstanceId.getInstance().setToken("push-token-1");
        // The token is set on FirebaseInstanceId before onNewToken. The service is expected to
        // store it and send the FCM_TOKEN_RETRIEVED local broadcast.
        Robolectric.buildService(TSFCMListenerService.class).create().get().onNewToken("push-token-1");
        idle(100);
        assertEquals("push-token-1", TSFCMListenerService.getFCMTokenRetrieved(app));
        assertEquals("tshare.FCM_TOKEN_RETRIEVED", local.get(local.size() - 1).getAction());
    }

    @Test
    public void eachNoticeShowsItsChannelTextAndOpensTheIntro() throws Exception {
        TSNotificationManager.notifyToggle(app, true, false);
        assertNotice("noti_channel_cfw_phone", R.string.noti_title_cfw_mobile);
        // Toggling to cfork also removes the phone notice, so the toggle notices replace each
        // other.
        TSNotificationManager.notifyToggle(app, false, true);
        assertNotice("noti_channel_cfw_cfork", R.string.noti_title_cfw_cfork);
        assertNull(notice("noti_channel_cfw_phone"));
        TSNotificationManager.notifyAuthReleased(app);
        assertNotice("noti_channel_auth_released", R.string.noti_title_auth_released);
        TSNotificationManager.onGMInstall(app, false);
        assertNotice("noti_channel_gm_removed", R.string.dialog_title_info);
        // Creating ProviderConsumerService is enough to post the service notice.
        Robolectric.buildService(ProviderConsumerService.class).create();
        idle(300);
        assertNotice("noti_channel_service", R.string.noti_title_tshare_service);
        TSNotificationManager.bootNotifyService(app, 1);
        assertNotice("noti_channel_boot", R.string.noti_ticker_tshare_boot);
        // Posting the boot notice leaves the cfork notice in place.
        assertNotice("noti_channel_cfw_cfork", R.string.noti_title_cfw_cfork);
    }

    @Test
    public void smsFrom114GivesTheCertScreenItsCodeAndCallForwardSmsIsPassedOn() throws Exception {
        Activity[] cert = new Activity[1];
        certify(cert);
        String code = IfsStubServer.lastSms(TestDevice.PHONE_NUMBER).split("\n")[1];
        // The receiver is expected to have put the code, which is line two of the SMS, into the
        // cert screen's input field.
        assertEquals(code, ((TextView) cert[0].findViewById(R.id.et_input)).getText().toString());

        // A call-forward notice text from 114 that names WATCH and PHONE_NUMBER. The receiver is
        // expected to pass the two numbers and a time on in a local broadcast and to record a
        // toggle time.
        deliverSms("114", "SKT>[착신전환]" + WATCH + " 님의 전화가 " + TestDevice.PHONE_NUMBER + "(으)로 착신전환되었습니다.");
        Intent cfw = local.get(local.size() - 1);
        assertEquals(WATCH, cfw.getStringExtra("cfw_requester"));
        assertEquals(TestDevice.PHONE_NUMBER, cfw.getStringExtra("cfw_charger"));
        assertTrue(cfw.getLongExtra("cfw_time", 0) > 0);
        assertTrue(System.currentTimeMillis() - TshareSettings.getToggleTimeTshare(app) < 5000);
    }

    @Test
    public void bootOnAWatchPhonePostsTheBootNoticeAndResetsTheLinkState() throws Exception {
        // These flags set up the case the boot receiver acts on;
        // receiversLeaveOtherPhonesAndMessagesAlone shows that a boot without them posts nothing.
        TshareSettings.setIsTizen(app, true);
        TshareSettings.setIsProviderServiceRun(app, true);
        TshareSettings.setTshareSASocketState(app, 1L, "test");
        app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
        idle(100);
        assertNotice("noti_channel_boot", R.string.noti_ticker_tshare_boot);
        // The boot receiver is expected to reset the link state: provider flag off, socket state
        // 0, popup date a single space, and booting time now.
        assertFalse(TshareSettings.isProviderServiceRun(app));
        assertEquals(0L, TshareSettings.getTshareSASocketState(app));
        assertEquals(" ", TshareSettings.getTizenSyncPopupShowDate(app));
        assertTrue(System.currentTimeMillis() - TshareSettings.getPhoneBootingTime(app) < 5000);
    }

    private List<String> opsAfterToggle(String watch, long checkTime) throws Exception {
        // Takes the size of the ops log first, then pushes a toggle without is_cfork_on and idles
        // 2.5 s, so only the ops the toggle caused are returned.
        int from = IfsStubServer.ops().size();
        push("fcm_broadcast_tshare_toggle", watch, false, null, checkTime);
        idle(2500);
        return IfsStubServer.ops().subList(from, IfsStubServer.ops().size());
    }

    @Test
    public void staleSignedOutOrOtherWatchTogglesLeaveTheCallForwardAlone() throws Exception {
        // A check time 301 s in the past is expected to cause no ops and no local broadcast.
        assertEquals(Collections.emptyList(), opsAfterToggle(WATCH, System.currentTimeMillis() - 301000L));
        assertTrue(local.isEmpty());
        // No sign-in has happened yet in this test, and with sessions expired the toggle must not
        // reach csmspon.
        IfsStubServer.expireSessions();
        assertFalse(opsAfterToggle(WATCH, System.currentTimeMillis()).contains("csmspon"));
        signIn();
        // After sign-in, a toggle naming another watch number ends at csmsconfig without csmspon.
        List<String> ops = opsAfterToggle("01000000000", System.currentTimeMillis());
        assertEquals("csmsconfig", ops.get(ops.size() - 1));
    }

    @Test
    public void receiversLeaveOtherPhonesAndMessagesAlone() throws Exception {
        // A boot without the flags set in the boot test is expected to post no boot notice and to
        // leave the booting time at 0.
        app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
        // An SMS from an ordinary number that carries the call-forward text is expected to be
        // ignored.
        deliverSms("01011112222", "안녕하세요 SKT>[착신전환]" + WATCH);
        idle(100);
        assertNull(notice("noti_channel_boot"));
        assertEquals(0L, TshareSettings.getPhoneBootingTime(app));
        assertTrue(local.isEmpty());
        assertEquals(0L, TshareSettings.getToggleTimeTshare(app));
    }
}
