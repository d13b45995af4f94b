/*
 * Static device and UI helpers for an Android app: telephony, network and SIM queries; screen size
 * by API level; package, installer and running-service checks; toasts and font application; and
 * two stopwatches. The state shared between calls is the two stopwatch start times and one cached
 * Toast. Each stopwatch's Stop measures from its own Start and does not reset it. toast() builds
 * the cached Toast once and afterwards only replaces its text.
 */
package com.galtanor.android.skeleton.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class Util {

    private static LogTag TAG = new LogTag("com.galtanor.android.skeleton.util.Util", "Util", Thread.currentThread());

	/**
	 * Set by stopWatchStart; while it is still 0, stopWatchStop returns the current epoch time.
	 */
	private static long startTime;
	/**
	 * Independent of startTime and used only by the stopAutocheckWatch pair.
	 */
	private static long startTimeAutocheck;

	/**
	 * Created by the first toast() call with that call's context and duration, then reused by
	 * every later toast, toastLong and toastShort call.
	 */
	private static Toast toast;

    /**
     * Builds 24 characters, each picked independently from the 26 lowercase letters with
     * java.util.Random.
     */
    public static String createStringRandomKey() {       
        char[] chars = new char[] { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 
        							'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z' };
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        int nsize = 24;
        for (int i = 0; i < nsize; i++) {
            sb.append(chars[random.nextInt(chars.length)]);
        }
        return sb.toString();
    }


    /**
     * Decodes as UTF-8, so "+" and "%20" both become spaces, then turns each "§" into a space.
     */
    public static String decode(String encodedUrl)
            throws UnsupportedEncodingException {
        String areaValue = URLDecoder.decode(encodedUrl, "utf-8");
        String valueFinal = areaValue.replaceAll("§", " ");
        return valueFinal;
    }


    public static Spanned fromHtml(String src) {
        if (Build.VERSION.SDK_INT < 24) {
            return Html.fromHtml(src);
        }

        return Html.fromHtml(src, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Returns the installer package name reported by the PackageManager for this app.
     */
    public static String getInstallationSource(Context ctx) {
        final PackageManager packageManager = ctx.getPackageManager();
        return packageManager.getInstallerPackageName(ctx.getPackageName());
    }
    @SuppressLint("MissingPermission")
	public static String getPhoneNumber(Context activity) {
		String phoneNo = "";
		try {
			TelephonyManager mgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			phoneNo = mgr.getLine1Number();
			// Every hyphen is removed and a leading "+82" becomes "0". A null from getLine1Number
			// throws here and is caught, so the result can be null. On failure the exception is
			// logged and the last value assigned is returned.
			phoneNo = phoneNo.replaceAll("-", "");
			phoneNo = phoneNo.replaceAll("[+]82", "0");
		} catch(Exception e) {
			e.printStackTrace();
		}
		return phoneNo;
	}
	/**
	 * On API 30 and later the window bounds are used, and the bottom system-bar inset is
	 * subtracted except in landscape with a smallest width under 600dp. Example: portrait bounds
	 * 2400 tall with a bottom inset of 63 gives 2337. Older releases return the display height in
	 * pixels.
	 */
	public static int getScreenHeight(Activity activity) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
			Rect bounds = windowMetrics.getBounds();
			Insets windowInsets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());

			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
					activity.getResources().getConfiguration().smallestScreenWidthDp < 600) {
				return bounds.height();
			}

			return bounds.height() - windowInsets.bottom;
		} else {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			return displayMetrics.heightPixels;
		}
	}
	/**
	 * This mirrors getScreenHeight, except that the left and right insets are subtracted only in
	 * landscape with a smallest width under 600dp; otherwise the full bounds width is returned.
	 */
	public static int getScreenWidth(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
			Rect bounds = windowMetrics.getBounds();
			Insets windowInsets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());

			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
					activity.getResources().getConfiguration().smallestScreenWidthDp < 600) {
				return bounds.width() - (windowInsets.left + windowInsets.right);
			}

			return bounds.width();
		} else {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			return displayMetrics.widthPixels;
		}
	}

	public static boolean hasLollipop() {
		// SDK 21 or higher.
		return Build.VERSION.SDK_INT > 20;
	}

	public static boolean  hasM() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

    /**
     * Gets the state of Airplane Mode.
     * @param context
     * @return true if enabled.
     */
	public static boolean isAirplaneModeOn(Context context) {
		// The setting was read from Settings.System before API 17 and from Settings.Global
		// afterwards; a missing value defaults to 0, which gives false.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return Settings.System.getInt(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0) != 0;
		} else {
			return Settings.Global.getInt(context.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		}
    }
	
	/**
	 * expiredDate is parsed as yyyyMMdd. Today is formatted and parsed back so its time of day is
	 * dropped and days compare as whole dates. The result is true only when today is after
	 * expiredDate; the same day gives false, and a parse failure is printed and gives false.
	 */
	public static boolean isExpiredDate(String expiredDate) {
		try {
		Date currentDate = new Date();
		Date strExpiredDate = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		
		currentDate = format.parse( format.format(new Date(System.currentTimeMillis())) ); 
		strExpiredDate = format.parse(expiredDate);
		
		if (currentDate.compareTo(strExpiredDate) > 0) {
			return true;
		} else if(currentDate.compareTo(strExpiredDate) < 0) {
			return false;
		} else { //같은날
			return false;
		}
	} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isInstallationSourceGoogle(Context ctx) {
        // Calling equals on the literal means a null installer gives false.
        return "com.android.vending".equals(getInstallationSource(ctx));
    }

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// if no network is available networkInfo will be null, otherwise check if we are connected
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Only the characters after the first three (the MNC) are checked: "45005" gives "05", then 5,
	 * then true, and "45008" gives false. If they don't parse, for example with an empty operator
	 * string, the result is true only when the whole string is "45005".
	 */
	public static boolean isNetworkOperatorSKT(Context context) {
		boolean result = false;
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = telManager.getNetworkOperator();
		try {
			int mnc = Integer.parseInt(networkOperator.substring(3));
			Log.e(TAG, "networkOperator : " + networkOperator);
			Log.e(TAG, "mnc : " + mnc);

			if(mnc == 5) {
				result = true;
			} else {
				result = false;
			}
		} catch(Exception e) {
			if ("45005".equals(networkOperator)) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * A null manager gives false; otherwise the result is the manager's roaming flag.
	 */
	public static boolean isNetworkRoaming(Context context) {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {

		}
		else {
			if (tm.isNetworkRoaming()) {
				return true; 
			} else {
				return false;
			}
		}	

		return false;
	}

	/**
	 * Only NameNotFoundException maps to false; any other exception reaches the caller.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		Log.d(TAG, "[XYZ][tshare][Util.isPackageInstalled] call -----------------------------");
		PackageManager pkgMgr = context.getPackageManager();
		try {
			pkgMgr.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			Log.d(TAG, "[XYZ][tshare][Util.isPackageInstalled] call ... " + packageName + " -> true");
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "[XYZ][tshare][Util.isPackageInstalled] error -----------------------------");
			return false;
		}
	}

	/**
	 * On API 26 and later, usage stats for the last 60 seconds are read; if an entry belongs to
	 * this app, the result comes from the name-based isServiceRunning. Below API 26, or with no
	 * matching entry, it returns false.
	 */
	public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Log.d(TAG, "[XYZ][Util] isServiceRunning = " + serviceClass.getName());
			UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
			long endtime = System.currentTimeMillis();
			long begintime = endtime - 60000;
			List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, begintime, endtime);
			if(usageStatsList != null && !usageStatsList.isEmpty()) {
				for(UsageStats usageStats : usageStatsList) {
					String packageName = usageStats.getPackageName();
					Log.d(TAG, "[XYZ][Util] isServiceRunning ....  " + packageName);
					if (TextUtils.equals(packageName, context.getPackageName()) &&
							isServiceRunning(context, serviceClass.getName()))
					{
						Log.d(TAG, "[XYZ][Util] isServiceRunning = " + serviceClass.getClass().getName() + "...... Running ......");
						return true;
					}
				}
			}
		}

		Log.d(TAG, "[XYZ][Util] isServiceRunning = " + serviceClass.getClass().getName() + "...... Not Running ......");
		return false;
	}

	/**
	 * The fully qualified class name is compared exactly against every running service. The
	 * getRunningServices(200) call serves only as a non-null check before the full list is
	 * fetched. A null manager or any exception gives false.
	 */
	public static boolean isServiceRunning(Context context, String serviceName) {
		Log.d(TAG, "[XYZ][Util] ServiceRunning START : " + serviceName);
		boolean isRunning = false;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		try {
			if (manager == null) {
				Log.d(TAG, "[XYZ][Util] ServiceRunning .... manager = null ");
				return false;
			}

			if (manager.getRunningServices(200) != null) {
				List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
				for (ActivityManager.RunningServiceInfo serviceInfo : services) {
					Log.d(TAG, "[XYZ][Util] ServiceRunning = " + serviceInfo.service.getClassName());
					if (serviceInfo.service.getClassName().isEmpty() == false) {
						if (serviceName.equals(serviceInfo.service.getClassName())) {
							if (serviceInfo.service.getClassName().indexOf(serviceName) > -1) {
								isRunning = true;
								break;
							}
						}
					}
				}
			}
		} catch(Exception e) {
			Log.d(TAG, "[XYZ][Util] isServiceRunning() ... error =  " + e.getMessage());
		}

		if (isRunning == true) {
			Log.d(TAG, "[XYZ][Util] ServiceRunning = true");
		} else {
			Log.d(TAG, "[XYZ][Util] ServiceRunning = false");
		}

		return isRunning;
	}

	/**
	 * True if at least one activity that resolves the VIEW intent for this URI has a non-empty
	 * package name; with no resolved activities it returns false.
	 */
	public static boolean isSupportOneStoreSpec(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("onestore://common/"));

		boolean isSupport = false;

		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo info : list) {
			if (!TextUtils.isEmpty(info.activityInfo.applicationInfo.packageName)) {
				isSupport = true;
			}
		}

		return isSupport;
	}

    @SuppressLint("MissingPermission")
	public static boolean isUSIM(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if(telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
			return false;
		}else {
			return true;
		}
	}
	
	/**
	 * Unlike toast(), this shows a new, separate Toast each time and does not touch the shared
	 * field.
	 */
	public static void newToastShort(Context context, String msg) {
		try {
			new Toast(context);
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

		} catch (Exception e) {
			Log.d(TAG, "[XYZ][Util][newToastShort] call () error #2 : " + e.getMessage());
		}
	}

    public static void setFont(TextView view, Typeface typeface) {
        if (typeface == null || view == null) {
            return;
        }

		view.setTypeface(typeface);
    }

	/**
	 * Walks the view tree depth-first and sets the typeface on every TextView, including
	 * subclasses such as Button and EditText. A null typeface does nothing; a null viewGroup
	 * throws inside the try and is printed.
	 */
	public static void setGlobalFont(ViewGroup viewGroup, Typeface typeface) {
		try {
			if (typeface == null) {
				return;
			}

			int vgCnt = viewGroup.getChildCount();
			for (int i = 0; i < vgCnt; i++) {
				View v = viewGroup.getChildAt(i);
				if (v instanceof TextView) {
					((TextView) v).setTypeface(typeface);
				} else if (v instanceof ViewGroup) {
					setGlobalFont((ViewGroup) v, typeface);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static long stopAutocheckWatchStart() {
		startTimeAutocheck=System.currentTimeMillis();
		return  startTimeAutocheck;
	}
	/**
	 * Does not reset startTimeAutocheck, so repeated calls measure from the same start.
	 */
	public static long stopAutocheckWatchStop() {
		long  endtime=System.currentTimeMillis();
		long duringtime = endtime-startTimeAutocheck;
		return  duringtime;
	}
	public static long stopWatchStart() {
		startTime=System.currentTimeMillis();
		return  startTime;
	}
	/**
	 * Does not reset startTime, so repeated calls measure from the same start.
	 */
	public static long stopWatchStop() {
		long  endtime=System.currentTimeMillis();
		long duringtime = endtime-startTime;
		return  duringtime;
	}
	/**
	 * The first call fixes the context and the duration; later calls only replace the text and
	 * show it again, so their length argument has no effect. Exceptions are logged and swallowed.
	 */
	public static void toast(Context context, String string, int length) {
		try {
			if(toast == null){
				toast = new Toast(context);
				toast = Toast.makeText(context, string, length);
			}
			else {
				toast.setText(string);
			}

			toast.show();

		} catch(Exception e) {
			Log.d(TAG, "[XYZ][Util][toast] call () error #2 : " + e.getMessage());
		}
	}

    /**
     * The long duration applies only if this is the first toast() call; otherwise the cached Toast
     * keeps its original duration.
     */
    public static void toastLong(Context context, String string) {
		toast(context, string, Toast.LENGTH_LONG);
    }

	/**
	 * The short duration applies only if this is the first toast() call; otherwise the cached
	 * Toast keeps its original duration.
	 */
	public static void toastShort(Context context, String string) {
		toast(context, string, Toast.LENGTH_SHORT);
	}
}
