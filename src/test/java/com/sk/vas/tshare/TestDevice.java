/*
 * Prepares the Robolectric phone and walks the app through its screens as a user would. setUpPhone
 * writes telephony, connectivity and permission state into the shadows of the test application and
 * empties ServiceActivity's static phone number. launch then starts the package's launcher
 * activity and follows each next screen through nextStarted, which idles the main looper until an
 * in-package activity start appears. visibleTexts reads the texts shown in a view tree, and
 * savePng renders a window to a file.
 */
package com.sk.vas.tshare;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The phone as the app meets it, and the launcher's way into the app, for the start command and the tests. */
public class TestDevice {
    public static final String PHONE_NUMBER = "01012345678";

    /** SIM ready, operator 45005, phone number, network up, every permission granted; the app's process new. */
    public static Application setUpPhone(String phoneNumber, String operator) {
        Application app = RuntimeEnvironment.getApplication();
        // A static field keeps its value across tests run in the same class loader, so it is
        // emptied before each phone setup.
        ReflectionHelpers.setStaticField(ServiceActivity.class, "phoneNumber", "");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number(phoneNumber);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator(operator);
        // The same operator code is given as both the SIM operator and the network operator.
        shadowOf(tm).setNetworkOperator(operator);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network is made the active one, so the app's connectivity checks see
        // the network as up.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.POST_NOTIFICATIONS);
        return app;
    }

    /** Starts the launcher activity as the home screen does, and follows the activities it starts. */
    public static Activity launch(int maxScreens) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, "com.apps.N23");
        // ActivityManager is made to report exactly one running task, whose top activity is the
        // component com.apps.N23 in this package.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // If the manifest declares no launcher activity this is null, and activityClass then fails
        // with a NullPointerException.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
        // Each round waits up to 5000 ms for another start and stops at the first round without
        // one, so maxScreens 0 returns the launcher activity. With maxScreens 2 and a launcher
        // that starts A, which starts nothing, round one builds A, round two times out, and A is
        // returned.
        for (int i = 0; i < maxScreens; i++) {
            Intent next = nextStarted(app, 5000);
            if (next == null) break;
            current = Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
        return current;
    }

    /** Runs the main looper while the app's requests come back, until it starts an activity or the time is up. */
    public static Intent nextStarted(Application app, long millis) {
        long end = System.currentTimeMillis() + millis;
        // A do-while, so the looper is idled and the queue checked at least once, even when millis
        // is zero.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so a start skipped below (no
            // explicit component, or another package) is dropped for good.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                return next;
            }
            try {
                // The pause gives background threads, such as network replies, time to post work
                // to the main looper before the next idle.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with null, the same result as a timeout.
                return null;
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Needs an explicit component; a class name that cannot be loaded becomes an
            // IllegalStateException wrapping the cause.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a person sees on the screen, top to bottom. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE skips its whole subtree, so texts inside a hidden or gone
        // parent are never collected.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextView subclasses such as Button count too; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Depth first, each group's children in index order; this gives top-to-bottom order
            // only where the layout stacks its children that way.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void savePng(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The window is measured and laid out at a fixed 720 by 1280 pixels, whatever size it had
        // before.
        int w = 720, h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument has no effect; the stream is closed even if
            // compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
