/*
 * Abstract AppCompat base activity whose subclasses supply an app name, phone number and version.
 * A static counter shared by every subclass instance goes up in onCreate and down in onDestroy,
 * and release runs when it reaches zero. isForground turns true after onPostResume and false on
 * pause or a user-leave hint. terminate calls release, finishes the affinity's activities on API
 * 16 and up, opens the home screen and finishes this activity.
 */
package com.galtanor.android.skeleton.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galtanor.android.skeleton.util.LogTag;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class GaltanorActivity extends AppCompatActivity {
    private static AtomicInteger activityCount = new AtomicInteger(0);

    public LogTag TAG = new LogTag("com.galtanor.android.skeleton.app.GaltanorActivity", "GaltanorActivity", Thread.currentThread());
    public boolean isForground = false;

    protected abstract String getAppName();
    protected abstract String getPhoneNumber();
    protected abstract String getVersionName();

    protected boolean isDebug() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityCount.incrementAndGet();
    }

    @Override
    protected void onDestroy() {
        // Releases only when no counted activity is left. Example: two open and one destroyed
        // gives 1, so release is skipped.
        if (activityCount.decrementAndGet() <= 0) {
            this.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        isForground = false;
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        try {
            // An exception from the super call is printed, and isForground is then not set.
            super.onPostResume();
            isForground = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.setTestVersionScript();
    }

    protected abstract void onTestScriptClosed();

    @Override
    public void onUserLeaveHint() {
        isForground = false;
        super.onUserLeaveHint();
    }

    protected void release() {
    }

    protected void setTestVersionScript() {
        this.isDebug();
    }

    public final void terminate() {
        this.release();
        if (Build.VERSION.SDK_INT >= 16) {
            this.finishAffinity();
        }
        Intent moveHomeIntent = new Intent(Intent.ACTION_MAIN);
        moveHomeIntent.addCategory(Intent.CATEGORY_HOME);
        moveHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(moveHomeIntent);
        this.finish();
    }

}
