/*
 * Runs the app's start-up path under Robolectric against IfsStubServer, on a phone set up by
 * TestDevice before each test. It checks four things: the splash shows an image and then starts
 * ActivityIntro, a new user reaches ActivityContractMain after the server has seen searchstatenoti
 * and checkrkey, a forced update leaves only the update dialog, and each failing environment check
 * shows its dialog and message and starts nothing else. openIntro and assertStopped share one
 * pattern: build ActivityIntro, call nextStarted, then look up a dialog fragment by its tag.
 */
package com.sk.vas.tshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.sk.vas.tshare.R;
import com.sk.vas.tshare.TestDevice;
import com.sk.vas.tshare.ui.contract.ActivityContractMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.IfsStubServer;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * Application returned by TestDevice.setUpPhone in setUp; the tests read system services,
     * settings and string resources from it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        IfsStubServer.start();
        app = TestDevice.setUpPhone(TestDevice.PHONE_NUMBER, "45005");
    }

    @Test
    public void launcherShowsSplashThenIntro() {
        Activity splash = TestDevice.launch(0);
        // The image is found by position, as the first child of the first child of the content
        // view, so a change to the splash layout's nesting breaks these casts.
        ImageView image = (ImageView) ((ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertNotNull(image.getDrawable());
        // A non-null Intent naming ActivityIntro is required here; a null result would throw from
        // next.getComponent() before the assert runs.
        Intent next = TestDevice.nextStarted(app, 1000);
        assertEquals(ActivityIntro.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void newUserPassesChecksBulletinAndVersionToTermsConsent() throws Exception {
        Activity screen = TestDevice.launch(3);
        assertTrue(screen instanceof ActivityContractMain);
        List<String> ops = IfsStubServer.ops();
        // ops.toString() is the failure message, so a failed assert prints the operations the stub
        // server recorded.
        assertTrue(ops.toString(), ops.contains("searchstatenoti") && ops.contains("checkrkey"));
    }

    @Test
    public void forcedUpdateStopsAtTheUpdateDialog() throws Exception {
        IfsStubServer.set("release.version", "9.0");
        IfsStubServer.set("release.enforce", "1");
        FragmentActivity intro = openIntro();
        assertNotNull(intro.getSupportFragmentManager().findFragmentByTag("alert_update"));
        assertEquals(null, TestDevice.nextStarted(app, 500));
    }

    @Test
    public void environmentChecksStopTheApp() throws Exception {
        // Each check builds a new ActivityIntro through assertStopped on the state the earlier
        // steps left behind, so moving or dropping a step changes what the later ones test.
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertStopped("alert_msg_sim", R.string.alert_msg_sim);

        TestDevice.setUpPhone("", "45005");
        assertStopped("dialog_termination", R.string.alert_msg_mdn);

        TestDevice.setUpPhone(TestDevice.PHONE_NUMBER, "45005");
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertStopped("dialog_termination", R.string.alert_msg_airplane);

        // Airplane mode is turned back off first because both this check and the network check
        // show dialog_termination; only the message string tells them apart.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertStopped("dialog_termination", R.string.alert_msg_network);

        TestDevice.setUpPhone("01077778888", "45008");
        assertStopped("dialog_termination", R.string.alert_msg_operator);
        assertTrue(IfsStubServer.ops().contains("isskt"));
    }

    /**
     * Passes only if the fragment tagged dialogTag exists, its view shows the text of the string
     * resource message, and nextStarted returns null, meaning no activity followed the dialog.
     */
    private void assertStopped(String dialogTag, int message) {
        FragmentActivity intro = openIntro();
        assertNotNull(dialogTag, intro.getSupportFragmentManager().findFragmentByTag(dialogTag));
        assertTrue(TestDevice.visibleTexts(intro.getSupportFragmentManager().findFragmentByTag(dialogTag).getView())
                .contains(app.getString(message)));
        assertEquals(null, TestDevice.nextStarted(app, 300));
    }

    private FragmentActivity openIntro() {
        FragmentActivity intro = Robolectric.buildActivity(ActivityIntro.class).setup().get();
        // The Intent this returns is ignored; callers then look for dialog fragments and call
        // nextStarted again themselves.
        TestDevice.nextStarted(app, 1500);
        return intro;
    }
}
