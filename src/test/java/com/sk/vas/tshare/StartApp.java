package com.sk.vas.tshare;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.IfsStubServer;

/**
 * The README's start command: runs the app's launcher under Robolectric on a phone set up as
 * TestDevice says, with the carrier server's stand-in up, prints the texts of the screen it reaches and saves it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The stub server is started before the phone is set up and the app launched, so the app's
        // first requests have a server to answer them.
        IfsStubServer.start();
        // The number can be overridden with the tshare.phone system property and defaults to
        // TestDevice.PHONE_NUMBER; the operator is 45005.
        TestDevice.setUpPhone(System.getProperty("tshare.phone", TestDevice.PHONE_NUMBER), "45005");
        // Follows at most ten screens after the launcher and prints the last one reached.
        Activity screen = TestDevice.launch(10);
        System.out.println("screen: " + screen.getClass().getName());
        for (String text : TestDevice.visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        TestDevice.savePng(screen, "target/start-screen.png");
        System.out.println("saved target/start-screen.png");
    }
}
