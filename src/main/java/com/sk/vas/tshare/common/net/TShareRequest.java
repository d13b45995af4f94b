/*
 * Base for the T-Share API requests: it keeps the shared Volley wrapper, app version, OS type and
 * phone number in static fields, plus the endpoint URLs that subclasses extend with a tag query.
 * init must run before requests are built, because subclasses read these statics in getParams and
 * cancel. initialized reports whether all four of those values were set.
 */
package com.sk.vas.tshare.common.net;

import android.content.Context;
import android.text.TextUtils;

import com.galtanor.android.skeleton.net.GaltanorRequest;
import com.galtanor.android.skeleton.net.GaltanorVolley;
import com.galtanor.android.skeleton.util.LogTag;
import com.galtanor.android.skeleton.util.Util;

public abstract class TShareRequest extends GaltanorRequest {
	private static LogTag LOCAL_TAG = new LogTag(TShareRequest.class.getName(), "TShareRequest", Thread.currentThread());

	protected static GaltanorVolley galtanorVolley;
	protected Context context;
	protected static String mdn;
	protected static String versionName;
	protected static String osType;
	
	/**
	 * Public statics assigned outside this class; the request subclasses derive the AES key for
	 * phone numbers from symkey each time they build parameters.
	 */
	public static String symkey;
	public static String hh_servicecode;
	public static String w_servicecode;

	protected static final String SERVER_URL = "https://service.example";
	protected static final String IFS_TS_COMMON = SERVER_URL + "/IFS/TshareCommon";
	protected static final String IFS_TS_CSMS = SERVER_URL + "/IFS/TshareCSMSHandler";
	protected static final String IFS_TS_CSMS2 = SERVER_URL + "/IFS/TshareCSMSP2Handler";
	protected static final String IFS_TS_CF = SERVER_URL + "/IFS/TshareCallForkHandler";
	protected static final String IFS_TS_CNAP = SERVER_URL + "/IFS/TshareCNAPHandler";
	protected static final String IFS_TS_STAT = SERVER_URL + "/IFS/TshareStat";

	public TShareRequest(Context context) {
		super();
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public static void init(Context context, String versionName, String osType, boolean cacheCheck) {

		// Every exception is caught and only printed, so a failure partway can leave some statics
		// set and others null; initialized() exposes that state.
		try {
			galtanorVolley = GaltanorVolley.getInstance(context, cacheCheck);
			TShareRequest.versionName = versionName;
			TShareRequest.osType = osType;
			TShareRequest.mdn = Util.getPhoneNumber(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static boolean initialized() {
		// Example: if getPhoneNumber returns an empty string, mdn is empty and this returns false
		// even though galtanorVolley is ready.
		if (galtanorVolley != null && !TextUtils.isEmpty(versionName) && !TextUtils.isEmpty(osType) && !TextUtils.isEmpty(mdn)) {
			return true;
		}
		return false;
	}

	@Override
	protected GaltanorVolley getGaltanorVolley() {
		return galtanorVolley;
	}

	public String getSessionID() {
		// Throws NullPointerException if init never set galtanorVolley.
		return galtanorVolley.getSessionID();
	}

}
