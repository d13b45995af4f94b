/*
 * Runs the app's four watch links: the SASocket accessory provider, the wearable data layer,
 * broadcast intents handled through GearReceiverWorkerService, and Bluetooth LE GATT. Each link is
 * driven from the watch side, and the JSON or byte frames the app sends back are checked. setUp
 * resets state that outlives a test: it releases SyncManager, clears settings and the wearable
 * sent-message log, and empties JobIntentService's static enqueuer map. Each test signs in through
 * IfsStubServer with a sync type string. It then sends watch requests through fromWatch and reads
 * the answers through toWatch and sent, or calls SyncManager after init with a callback that
 * records events in seen. await polls any Callable while idling the main looper.
 */
package com.sk.vas.tshare.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.galtanor.android.skeleton.net.ResultListner;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.sk.vas.tshare.TestDevice;
import com.sk.vas.tshare.common.TshareJoinStatus;
import com.sk.vas.tshare.common.net.*;
import com.sk.vas.tshare.common.sync.blte.BTProfile;
import com.sk.vas.tshare.db.TSDBM;
import com.sk.vas.tshare.net.Network;
import com.sk.vas.tshare.net.NetworkExcuter;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.sync.androidwear.DataLayerListenerService;
import com.sk.vas.tshare.sync.tizen.GearReceiverWorkerService;
import com.sk.vas.tshare.sync.tizennative.ProviderConsumerService;
import com.sk.vas.tshare.sync.tizennative.ProviderService2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.DHParameterSpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.IfsStubServer;

/** The watch links run from the host's or the watch's call, with the stand-ins playing the watch. */
@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {
    private static final String PHONE = TestDevice.PHONE_NUMBER, WATCH = "01098765432";
    /**
     * The same Diffie-Hellman prime and generator that NetworkTest uses, here for the client key
     * pair in signIn.
     */
    private static final BigInteger P = new BigInteger("138693775541639653060703102855697414038413226480916895060038946552843530642633100044525382065200700824891480356254859519943550589983668290180876284869599934873120101226579637357684404053504523352903199660560142875850999983079312779252290603853378242965880619771849651759188427354379536013871440511586447256607");
    private static final BigInteger G = new BigInteger("1653799513981381089471537654660202267139232549615304760238881267110929794549385373865133800206041017073022607905004734469056920770948231624758284332258605062995048575684543846348261306037455985891510359287462482877103995711417785531781118764196018586200201693874863268631409737281377950556779254095156815430");

    private Application ctx;
    private Object result;
    /**
     * Error callbacks store a marker string in result. await treats any non-null result as done,
     * so a server error shows up in signIn as a ClassCastException at the next cast rather than as
     * a timeout.
     */
    private final ResultErrorDetailListner errors = new ResultErrorDetailListner() {
        @Override public void onServerError() { result = "serverError"; }
        @Override public void onSSLException(Throwable e) { result = "ssl"; }
    };

    @Before
    public void setUp() throws Exception {
        IfsStubServer.start();
        ctx = TestDevice.setUpPhone(PHONE, "45005");
        // init runs after setUpPhone has set the line number.
        TShareRequest.init(ctx, "4.12", "0", false);
        // SyncManager is a singleton that outlives a test, so its links are released before the
        // settings are cleared.
        SyncManager.getInstance().release();
        TshareSettings.clear(ctx);
        // Empties the record of data-layer messages so that toWatch sees only this test's
        // messages.
        Wearable.clearSentMessages();
        // JobIntentService keeps one work enqueuer per service in this static map; clearing it
        // makes this test's enqueues build a new one for this test's application.
        Field queued = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        queued.setAccessible(true);
        ((Map<?, ?>) queued.get(null)).clear();
    }

    private <T> ResultListner<T> keep() {
        return new ResultListner<T>() {
            @Override public void onSuccess(T res) { result = res; }
            // A failed answer stores fail, which is non-null and so also ends await.
            @Override public void onFail(T res) { result = "fail"; }
        };
    }

    /**
     * Polls every 20 ms for up to 10 s. A value counts when it is non-null and not Boolean.FALSE,
     * so a predicate such as () -> seen.contains(x) returns TRUE as soon as it holds.
     */
    private <T> T await(Callable<T> value) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
        }
        // A timeout ends in an AssertionError.
        throw new AssertionError("timed out");
    }

    /** The app's own sign-in (SMS code with the key exchange, then the registration number), then the sync type. */
    private void signIn(String syncType) throws Exception {
        result = null;
        new IFS_TS_COMMON_C_CERT_SMS_REQ(ctx, this.<IFS_TS_COMMON_C_CERT_SMS_RES>keep(), errors, false).send();
        // idx ties the verify request below to this code request.
        String idx = ((IFS_TS_COMMON_C_CERT_SMS_RES) await(() -> result)).idx;
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH");
        kpg.initialize(new DHParameterSpec(P, G, 0));
        KeyPair pair = kpg.generateKeyPair();
        result = null;
        new IFS_TS_COMMON_C_CERT_SMS_VERIFY_REQ(ctx, this.<IFS_TS_COMMON_C_SMS_CERT_VERIFY_RES>keep(), errors, idx,
                IfsStubServer.lastSms(PHONE).split("\n")[1], pair.getPublic().getEncoded()).send();
        IFS_TS_COMMON_C_SMS_CERT_VERIFY_RES res = (IFS_TS_COMMON_C_SMS_CERT_VERIFY_RES) await(() -> result);
        KeyAgreement ka = KeyAgreement.getInstance("DH");
        ka.init(pair.getPrivate());
        ka.doPhase(KeyFactory.getInstance("DH").generatePublic(new X509EncodedKeySpec(res.sdhpubkey)), true);
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // The shared DH secret, used as a DES key, decrypts symkey in the same way as
        // NetworkTest.certify.
        des.init(Cipher.DECRYPT_MODE, ka.generateSecret("DES"));
        result = null;
        // Sign-in uses registration number 900101 with the token and the decrypted symkey.
        NetworkExcuter.put(new Network(ctx, new IFS_TS_COMMON_R_AUTH_REQ(ctx, this.<IFS_TS_COMMON_R_AUTH_RES>keep(), errors, "900101", res.token, new String(des.doFinal(res.symkey)))));
        assertTrue(await(() -> result) instanceof IFS_TS_COMMON_R_AUTH_RES);
        // The sync type string picks the link: the tests use 6 with the accessory socket, 5 with
        // the data layer, 2 with the intent link and 4 with Bluetooth LE.
        TshareSettings.setSyncType(ctx, syncType);
    }

    /**
     * Counter behind the messageIDs w1, w2 and so on of the watch requests.
     */
    private int ids;
    /**
     * When socket is set, messages go over the accessory link; otherwise wear has to be set, or
     * fromWatch fails.
     */
    private SASocket socket;
    private DataLayerListenerService wear;
    /**
     * Callbacks append to this list while the test thread reads it, so a copy-on-write list is
     * used.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private final SyncManagerCallback callback = new SyncManagerCallback() {
        // Update entries keep only mdn, took and onPhone, such as update WATCH 1500 false; time
        // and dual are dropped.
        @Override public void onReceive_TshareUpdate(String mdn, long time, long took, boolean onPhone, boolean dual) { seen.add("update " + mdn + " " + took + " " + onPhone); }
        @Override public void onReceive_AuthState(boolean success) { seen.add("auth " + success); }
        @Override public void notifyBTState(int state) { seen.add("bt " + state); }
        @Override public void onMutualConfirmed() { seen.add("confirmed"); }
    };

    private JSONObject request(String op, String type, Object... fields) throws Exception {
        // Every request carries a new messageID, the op, issue_type_ plus the type, and
        // issue_maker_w. fields are key/value pairs, and an odd count throws
        // ArrayIndexOutOfBoundsException.
        JSONObject j = new JSONObject().put("messageID", "w" + ++ids).put("op", op).put("issue_type", "issue_type_" + type)
                .put("issue_maker", "issue_maker_w");
        for (int i = 0; i < fields.length; i += 2) j.put((String) fields[i], fields[i + 1]);
        return j;
    }

    /** The watch sends over channel 104 (accessory link) or as a message on the op's path (data layer). */
    private void fromWatch(JSONObject j) throws Exception {
        // Socket payloads arrive on channel 104; a data-layer message uses the op as its path and
        // comes from node-1.
        if (socket != null) socket.onReceive(104, j.toString().getBytes());
        else wear.onMessageReceived(new MessageEvent("node-1", j.getString("op"), j.toString().getBytes()));
    }

    private List<JSONObject> toWatch() throws Exception {
        List<JSONObject> all = new ArrayList<>();
        // Only channel 104 counts, and NUL characters are stripped from socket payloads before
        // parsing.
        if (socket != null) for (SASocket.Sent s : socket.getSent()) if (s.channelId == 104) all.add(new JSONObject(new String(s.data).replace("\0", "")));
        // Data-layer messages to node-1 get their path added under path, which ask and the
        // broadcast checks compare.
        if (socket == null) for (Wearable.SentMessage m : Wearable.getSentMessages()) if (m.nodeId.equals("node-1")) all.add(new JSONObject(new String(m.data)).put("path", m.path));
        return all;
    }

    /** The first message the app sent to the watch that passes the test. */
    private JSONObject sent(Predicate<JSONObject> which) throws Exception {
        return await(() -> {
            // Each poll rescans everything sent, in sending order, so an earlier match wins over a
            // later one.
            for (JSONObject j : toWatch()) if (which.test(j)) return j;
            return null;
        });
    }

    /** The watch's request, and the app's answer to it. */
    private JSONObject ask(String op, Object... fields) throws Exception {
        JSONObject req = request(op, "transaction", fields);
        fromWatch(req);
        // The answer must echo the request's messageID and have an op starting with sap_res or
        // /gac-res. For data-layer messages the path must also equal the op; socket messages have
        // no path, so optString falls back to op and the last check holds.
        return sent(j -> j.optString("messageID").equals(req.optString("messageID")) && j.optString("op").matches("(sap_res|/gac-res).*")
                && j.optString("path", j.optString("op")).equals(j.optString("op")));
    }

    @Test
    public void accessoryWatchIsAnswered() throws Exception {
        signIn("6");
        // startCommand brings up the provider agent, which the test then waits for by class name.
        Robolectric.buildService(ProviderConsumerService.class).create().startCommand(0, 1);
        ProviderService2 agent = await(() -> (ProviderService2) SAAgentV2.getAgent(ProviderService2.class.getName()));
        agent.deliverServiceConnectionRequest(new SAPeerAgent("watch-1", "TshareConsumer", "2.0"));
        // The newest socket is used, in case the agent holds more than one.
        socket = await(() -> agent.getSockets().isEmpty() ? null : agent.getSockets().get(agent.getSockets().size() - 1));
        assertTrue(ask("sap_req_auth_state").getBoolean("auth"));
        assertTrue(ask("sap_req_network_state").getBoolean("network_available"));
        Object[] numbers = {"hh_mdn", PHONE, "w_mdn", WATCH};
        // After callfw_w the read reports the handset off; after callfw_hh the read names WATCH.
        assertTrue(ask("sap_req_ts_csms_c_callfw_w", numbers).getBoolean("net_job_result"));
        assertFalse(ask("sap_req_ts_csms_r_callfw", numbers).getBoolean("is_handheld_on"));
        assertTrue(ask("sap_req_ts_csms_c_callfw_hh", numbers).getBoolean("net_job_result"));
        assertEquals(WATCH, ask("sap_req_ts_csms_r_callfw", numbers).getString("tshare_w_mdn"));
        // The one-number setting is switched on and off through the watch, and each read shows the
        // latest switch.
        assertTrue(ask("sap_req_ts_csms2_c_onenumber_on", "w_mdn", WATCH).getBoolean("net_job_result"));
        assertTrue(ask("sap_req_ts_csms2_r_onenumber", "w_mdn", WATCH).getBoolean("onenumber_is_onenumber_on"));
        assertTrue(ask("sap_req_ts_csms2_c_onenumber_off", "w_mdn", WATCH).getBoolean("net_job_result"));
        assertFalse(ask("sap_req_ts_csms2_r_onenumber", "w_mdn", WATCH).getBoolean("onenumber_is_onenumber_on"));
        pushLogs("sap_broadcast_push_wearable_logs");

        // SyncManager starts with the stored sync type, 6 here; the default 5 would apply only if
        // no type were stored.
        SyncManager.getInstance().init(ctx, callback, TshareSettings.getSyncType(ctx, "5"), "test");
        // With no active network, a connectivity broadcast is expected to reach the watch with
        // network_available false.
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ctx.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertFalse(sent(j -> j.optString("op").equals("sap_broadcast_connectivity_changed")).getBoolean("network_available"));
        SyncManager.getInstance().broadcast_TshareState(5L, true, false);
        // The state broadcast is picked out by its check time 5, which tells it apart from other
        // tshare_state messages.
        assertTrue(sent(j -> j.optString("op").equals("sap_broadcast_tshare_state") && j.optLong("tshare_check_time") == 5L).getBoolean("is_handheld_on"));
        fromWatch(request("sap_broadcast_req_cfw_wearable", "broadcast", "w_mdn", WATCH, "tshare_check_time", 6L, "is_handheld_on", true));
        // A watch broadcast sent with is_handheld_on true is expected to draw a tshare_update with
        // is_handheld_on false.
        assertFalse(sent(j -> j.optString("op").equals("sap_broadcast_tshare_update")).getBoolean("is_handheld_on"));
    }

    private void pushLogs(String op) throws Exception {
        // One log entry at level 3 is pushed and has to appear as the first row of TSDBM's logs.
        fromWatch(request(op, "broadcast", "logs", new JSONArray().put(new JSONObject()
                .put("log_level", 3).put("log_time", 1L).put("log_tag", "watch").put("log_text", "watch log"))));
        assertEquals("watch log", await(() -> TSDBM.getLogs(ctx).isEmpty() ? null : TSDBM.getLogs(ctx).get(0).text));
    }

    @Test
    public void wearableDataLayerWatchIsAnswered() throws Exception {
        signIn("5");
        Wearable.setConnectedNodes(Collections.singletonList(new Node("node-1", "watch", true)));
        // The created listener service is the receiver that fromWatch feeds, and node-1 is the
        // node whose messages toWatch reads.
        wear = Robolectric.buildService(DataLayerListenerService.class).create().get();
        assertTrue(ask("/gac-req-auth-state").getBoolean("auth"));
        Object[] numbers = {"hh_mdn", PHONE, "w_mdn", WATCH};
        assertTrue(ask("/gac-req-ts-csms-c-callfw_w", numbers).getBoolean("net_job_result"));
        assertFalse(ask("/gac-req-ts-csms-r-callfw", numbers).getBoolean("is_handheld_on"));
        assertTrue(ask("/gac-req-ts-csms-c-callfw_hh", numbers).getBoolean("net_job_result"));
        assertTrue(ask("/gac-req-ts-csms-r-callfw", numbers).getBoolean("is_handheld_on"));
        assertTrue(ask("/gac-req-ts-csms2-c-onenumber-on", "w_mdn", WATCH).getBoolean("net_job_result"));
        // is_cfork_on false is sent along with the one-number read.
        assertTrue(ask("/gac-req-ts-csms2-r-onenumber", "w_mdn", WATCH, "is_cfork_on", false).getBoolean("onenumber_is_onenumber_on"));
        pushLogs("/gac-broadcast-push-wearable-logs");

        SyncManager.getInstance().init(ctx, callback, TshareSettings.getSyncType(ctx, "6"), "test");
        SyncManager.getInstance().broadcast_TshareState(5L, false, false);
        // Data-layer broadcasts are matched by path, which toWatch stores with each message.
        assertFalse(sent(j -> j.optString("path").equals("/gac-broadcast-tshare-state")).getBoolean("is_handheld_on"));
    }

    /** Gear Manager's intent as the platform delivers it: GearReceiver queues the work, the job then runs it. */
    private boolean gearManager(Intent intent) throws Exception {
        JobScheduler jobs = ctx.getSystemService(JobScheduler.class);
        // Pending jobs are cancelled first, so any job found below comes from this broadcast.
        jobs.cancelAll();
        ctx.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // No job 1000 means the receiver dropped the intent, and that is reported as false.
        if (jobs.getPendingJob(1000) == null) return false;
        // The queued job is not run by the scheduler here, so the worker's onHandleWork is called
        // reflectively on a newly created service with the same intent.
        Method work = GearReceiverWorkerService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.buildService(GearReceiverWorkerService.class).create().get(), intent);
        return true;
    }

    private Intent broadcast(String action) throws Exception {
        return await(() -> {
            List<Intent> all = shadowOf(ctx).getBroadcastIntents();
            // Searches from the newest broadcast backwards and returns the latest one with the
            // action.
            for (int i = all.size() - 1; i >= 0; i--) if (action.equals(all.get(i).getAction())) return all.get(i);
            return null;
        });
    }

    @Test
    public void gearManagerIntentsAreAnswered() throws Exception {
        signIn("2");
        // init reads the stored sync type 2.
        SyncManager.getInstance().init(ctx, callback, TshareSettings.getSyncType(ctx, "5"), "test");
        assertTrue(gearManager(new Intent("com.android.gear.tshare.forward.request.getloginstate")));
        assertEquals(1, broadcast("com.android.gear.tshare.forward.loginstate").getIntExtra("login_state", 0));
        // select gear is answered with a changestate broadcast carrying the same state, and the
        // next state request reports it.
        assertTrue(gearManager(new Intent("com.android.gear.tshare.forward.request").putExtra("select", "gear")));
        assertEquals("gear", broadcast("com.android.gear.tshare.forward.changestate").getStringExtra("state"));
        assertTrue(gearManager(new Intent("com.android.gear.tshare.forward.state")));
        assertEquals("gear", broadcast("com.android.gear.tshare.forward.curstate").getStringExtra("state"));
        seen.clear();
        assertTrue(gearManager(new Intent("com.android.gear.tshare.forward.update")));
        // The update intent is expected to reach the callback with took 0 and onPhone false.
        await(() -> seen.contains("update " + WATCH + " 0 false"));
        assertTrue(gearManager(new Intent("com.android.gear.tshare.forward.setloginstate").putExtra("login_state", 0)));
        // setloginstate 0 is expected to report a failed auth to the callback and to clear the
        // stored login state.
        assertTrue(seen.contains("auth false"));
        assertFalse(TshareSettings.getGearLoginState(ctx));
    }

    @Test
    public void bluetoothLeWatchHandshakesAndExchangesStates() throws Exception {
        signIn("4");
        BluetoothAdapter adapter = ctx.getSystemService(BluetoothManager.class).getAdapter();
        // The adapter is enabled and the LE feature declared before SyncManager starts.
        shadowOf(adapter).setEnabled(true);
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothDevice watch = adapter.getRemoteDevice("11:22:33:44:55:66");
        BluetoothGattService service = new BluetoothGattService(BTProfile.TSHARE_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The watch-to-phone characteristic can be read and notified and starts as the single byte
        // 0; the phone-to-watch characteristic is write-only.
        BluetoothGattCharacteristic fromWatch = new BluetoothGattCharacteristic(BTProfile.CHARACTERISTIC_WEARABLE_SEND_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        fromWatch.setValue(new byte[] {0});
        service.addCharacteristic(fromWatch);
        service.addCharacteristic(new BluetoothGattCharacteristic(BTProfile.CHARACTERISTIC_HANDHELD_SEND_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // When the app connects, the shadow GATT offers the service and allows notifications on
        // fromWatch.
        shadowOf(watch).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(fromWatch);
        });
        // The scanner returns the watch with the given raw advertisement bytes and an RSSI of -50.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(watch, ScanRecord.parseFromBytes(new byte[] {3, 3, 0x04, 0x11}), -50, 0L));

        SyncManager.getInstance().init(ctx, callback, TshareSettings.getSyncType(ctx, "5"), "test");
        // Reporting a completed search with WATCH and JOIN_TSHARE_ON sets off the scan and the
        // GATT connection.
        SyncManager.getInstance().onServieSearchCompletedOnScreen(WATCH, TshareJoinStatus.JOIN_TSHARE_ON);
        BluetoothGatt gatt = await(() -> shadowOf(watch).getBluetoothGatts().isEmpty() ? null : shadowOf(watch).getBluetoothGatts().get(0));
        // The connection is signalled again on each poll until the app has written something; its
        // first write is NUL followed by PHONE.
        byte[] hello = await(() -> {
            shadowOf(gatt).notifyConnection(watch.getAddress());
            return shadowOf(gatt).getLatestWrittenBytes();
        });
        assertEquals("\0" + PHONE, new String(hello));
        // The watch answers with NUL followed by WATCH through a characteristic change, after
        // which the callback must have seen confirmed and bt 6.
        fromWatch.setValue(("\0" + WATCH).getBytes());
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, fromWatch);
        assertTrue(seen.contains("confirmed") && seen.contains("bt 6"));

        SyncManager.getInstance().broadcast_TshareState(7L, true, false);
        // Waits for a write whose first byte is 1. The expected nine bytes end with 7, the check
        // time passed to broadcast_TshareState.
        assertArrayEquals(new byte[] {1, 0, 0, 0, 0, 0, 0, 0, 7}, await(() -> shadowOf(gatt).getLatestWrittenBytes()[0] == 1 ? shadowOf(gatt).getLatestWrittenBytes() : null));
        fromWatch.setValue(new byte[] {4, 0, 0, 0, 0, 0, 0, 5, (byte) 0xdc});
        // This watch frame is expected to reach the callback as an update for WATCH with took 1500
        // and onPhone false.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, fromWatch);
        assertTrue(seen.contains("update " + WATCH + " 1500 false"));
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        // Switching the adapter off and broadcasting the state change must report bt 3.
        ctx.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        await(() -> seen.contains("bt 3"));
    }

    @Test
    public void signedOutWatchIsToldAndUnknownOpsGetNoAnswer() throws Exception {

        // No sign-in happens in this test, and setUp has cleared the stored settings.
        Wearable.setConnectedNodes(Collections.singletonList(new Node("node-1", "watch", true)));
        wear = Robolectric.buildService(DataLayerListenerService.class).create().get();
        // An unknown op is sent first; the count of two sent messages at the end shows that it got
        // no answer.
        fromWatch(request("/gac-req-unknown", "transaction"));
        assertFalse(ask("/gac-req-auth-state").getBoolean("auth"));
        JSONObject state = ask("/gac-req-ts-csms-r-callfw", "hh_mdn", PHONE, "w_mdn", WATCH);
        // The call-forward read is answered with a failure reason instead of a state.
        assertEquals("net_job_fail_reason_auth_required", state.getString("net_job_fail_reason"));
        assertEquals(2, toWatch().size());
    }

    @Test
    public void gearManagerRepeatWithinHalfASecondIsDropped() throws Exception {
        String get = "com.android.gear.tshare.forward.request.getloginstate";
        // A first request is handled; the same action sent again at once is dropped before any job
        // is queued.
        assertTrue(gearManager(new Intent(get)));
        assertFalse(gearManager(new Intent(get)));
        // A different action sent right afterwards is still handled.
        assertTrue(gearManager(new Intent("com.android.gear.tshare.forward.setloginstate").putExtra("login_state", 1)));
        // After 600 ms, more than half a second, the first action is handled again.
        Thread.sleep(600);
        assertTrue(gearManager(new Intent(get)));
    }
}
