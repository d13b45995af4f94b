/*
 * Shows a full-screen activity with a background image from the assets, hands itself to the native
 * call_process, and then either opens the main activity or shows a blocking error dialog and
 * exits. The static fields instance, isActive, alertAllowed and activityCount are shared by every
 * copy of the activity and by the static methods. Those static methods reach the live activity
 * only through instance, so showErrorMessage and launchMainActivity need onCreate to have run
 * first. While the error dialog is showing, onStop relaunches the activity so it stays in front.
 * The back key and both dialog callbacks end in exitApp.
 */
package com.apps;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.jni.NEJni;

import java.io.InputStream;
import java.util.List;

public class N23 extends Activity
{
	/** Main Activity class name. */
	private static final String MAIN_ACTIVITY = "com.sk.vas.tshare.ui.ActivityIntro";

	/** background image file path. */
	private static final String BACKGROUND_IMAGE = "7957c01fcfe14835a63ae9a2fd243db0/b1b2138751fb45079473fcef86b1b628.png";

	/** title for alert dialog. */
	private static final String ALERT_TITLE = "Warning";

	/** button text for alert dialog. */
	private static final String ALERT_EXIT_BUTTON_TITLE = "Exit";

	/** error message string. */
	private static final String ERROR_MESSAGE_UNKNOWN = "Unknown error occurred";

	/** error message string. */
	private static final String ERROR_MESSAGE_UNSAFE_ENVIRONMENT = "The app cannot run because the device is rooted or in an unsafe environment.";

	/** error message string. */
	private static final String ERROR_MESSAGE_COMPROMISED = "The app cannot be launched because it has been forged or corrupted.";

	/** error message string. */
	private static final String ERROR_MESSAGE_FRIDA_DETECTED = "A dangerous hacking tool is detected and the app is closed.";

	/** error message string. */
	private static final String ERROR_MESSAGE_NOT_PERMITTED_TIME = "This is the time when the app is not allowed to run.";
	
	/** title of this activity. */
	private static final String TITLE = "@TITLE";

	/** show activity. */
	private static final String SHOW = "show";
	
	/**
	 * Compared with SHOW in showAlert: only the exact text "show" makes it build the dialog, and
	 * any other value exits at once.
	 */
	private static String SHOW_ALERT = "";

	/** instance of this activity. */
	private static N23 instance = null;

	/** cleared once the alert has been shown.	*/
	private static boolean alertAllowed = true;

	/** flag to show this activity foreground.	*/
	private static boolean isActive = false;

	/** counter of this activity alive.	*/
	private static int activityCount = 0;
	

	/** Alert dialog to show error message.	*/
	private AlertDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String topActivity = getTopActivity();
		
		// If an earlier copy is already active and the top activity of the running task is not
		// this class, the new copy finishes itself; the steps below still run, so instance is
		// replaced either way.
		if (isActive && !topActivity.equals("com.apps.N23"))
		{
			this.finish();
		}
		// Static handle that showErrorMessage and launchMainActivity use to reach this activity;
		// each later onCreate overwrites it.
		instance = this;

		/** Full screen without a title bar. */
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature and the full-screen flags are set before showBackground calls
		// setContentView, because window features must be requested before content is added.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setTitle(TITLE);
	
		this.showBackground();
		
		// Runs after the content view is set, so the background is already in place while the
		// native call works on this activity.
		NEJni.call_process(this);
		
		// Decremented again in onDestroy and in exitApp; onStop relaunches only while fewer than
		// two are counted.
		activityCount++;
	}

    /**
	 * Returns the short class name of the top activity of the running task.
	 */
    private String getTopActivity(){
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Asks for just the one most recent task and reads its top activity; get(0) relies on the
        // list not being empty.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);

        ComponentName componentName = runningTaskInfo.get(0).topActivity;
        return componentName.getShortClassName().toString();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared only by exitApp, the dialog callbacks and onStop's relaunch path; onCreate reads
		// it to detect a copy that is already running.
		isActive = true;
	}

	/**
	 * Do not allow to lower this activity.
	 */
	@Override
	public void onStop(){
		super.onStop();
		// Relaunches only when this is the sole counted activity, it is active and the error
		// dialog is showing. Example: activityCount 1, isActive true, dialog showing → isActive is
		// cleared and restartApp brings the activity back; with activityCount 2 nothing happens.
		if (activityCount < 2 && isActive)
		{
			if (dialog != null )
			{
				if (dialog.isShowing())
				{
					isActive = false;
					restartApp(this);
				}
			}
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();

		if (dialog != null)
		{
			if (dialog.isShowing())
			{
				// Dismissing before the window goes away releases the dialog; a dialog that is not
				// showing keeps its reference.
				dialog.dismiss();
				dialog = null;
			}
		}

		activityCount--;
	}
	
	/**
	 * Show background for intro app.
	 */
	private void showBackground()
	{
		LinearLayout root = new LinearLayout(this);
		root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFFFFFFF);
		
		ImageView iv = new ImageView(this);
		// FIT_CENTER keeps the image's aspect ratio inside the full-screen view, so any leftover
		// space shows the white root background.
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// loadBackgroundImage returns null on any failure, which leaves the view empty over the
		// white background.
		iv.setImageDrawable(loadBackgroundImage(BACKGROUND_IMAGE));
		root.addView(iv);
		
		setContentView(root);
	}

	@Override
	public void onBackPressed()
	{
		// The back key ends the whole app through exitApp instead of just closing this activity.
		exitApp();
	}
	
	/**
	 * Load image from the assets.
	 * 
	 * @param path image file path in the assets.
	 * @return Drawable
	 */
	private Drawable loadBackgroundImage(String path)
	{
		try
		{
			// Any exception from opening or decoding, such as a missing asset, is caught below and
			// yields null.
			InputStream is = getAssets().open(path);
			Drawable dr = null;
			
			if (is != null)
			{
				dr = Drawable.createFromStream(is, null);
			}
			
			return dr;
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Show alert for error message.
	 * 
	 * @param msg error message.
	 */
	public void showAlert(String msg)
	{
		// Only a SHOW_ALERT equal to SHOW produces a dialog; otherwise the app exits without
		// showing msg.
		if (SHOW_ALERT.equals(SHOW))
		{
			alertAllowed = false;

			// The dialog is not cancelable, so the way out is the Exit button, which dismisses,
			// clears isActive and exits; the cancel listener leads to the same exit.
			dialog = new AlertDialog.Builder(this)
					.setTitle(ALERT_TITLE)
					.setMessage(msg)
					.setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(ALERT_EXIT_BUTTON_TITLE, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							isActive = false;
							exitApp();
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							dialog.dismiss();
							isActive = false;
							exitApp();
						}
					})
					.create();

			// Set again on the created dialog, together with canceledOnTouchOutside, so neither
			// the back key nor a tap outside closes it.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		else
		{
			exitApp();
		}
	}

	private void exitApp()
	{
		activityCount--;
		isActive = false;

		// API 16 to 20 finish every activity of this affinity, API 21 and up also remove the task
		// from recents, and older versions finish this activity and kill the process. In each case
		// the task is then moved back and System.exit ends the process.
		if ( Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 21 ) {
			finishAffinity();
		} else if ( Build.VERSION.SDK_INT >= 21 ) {
			finishAndRemoveTask();
		} else {
			this.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		moveTaskToBack(true);
		System.exit(0);
	}

	/**
	 * Show error message.
	 *
	 * @param message error code.
	 */
	public static void showErrorMessage(int message)
	{
		String msg;
		try
		{
			// Codes 0 to 3 select the four specific messages; any other value, e.g. 7 or -1, falls
			// through to the unknown-error message.
			if(message == 0)
			{
				msg = ERROR_MESSAGE_UNSAFE_ENVIRONMENT;
			}
			else if(message == 1)
			{
				msg = ERROR_MESSAGE_COMPROMISED;
			}
			else if(message == 2)
			{
				msg = ERROR_MESSAGE_FRIDA_DETECTED;
			}
			else if(message == 3)
			{
				msg = ERROR_MESSAGE_NOT_PERMITTED_TIME;
			}
			else
			{
				msg = ERROR_MESSAGE_UNKNOWN;
			}
			// If onCreate has not run yet, instance is null, and the resulting exception is only
			// printed.
			instance.showAlert(msg);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Launch app's main activity.
	 */
	@SuppressWarnings("rawtypes")
	public static void launchMainActivity()
	{
		try
		{
			// The main activity class is loaded by name through the application class loader; if
			// loading fails, the exception is printed and finish is never reached, so this
			// activity stays open.
			Class cl = instance.getApplicationContext().getClassLoader().loadClass(MAIN_ACTIVITY);
			Intent intent = new Intent(instance, cl);
			instance.startActivity(intent);
			instance.finish();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void restartApp(Context context)
	{
		try
		{
			Intent intent = new Intent(context, N23.class);
			intent.setAction(Intent.ACTION_MAIN);
			// NEW_TASK lets any Context start the activity, and CLEAR_TASK with it empties the
			// existing task so a fresh N23 becomes its only activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
