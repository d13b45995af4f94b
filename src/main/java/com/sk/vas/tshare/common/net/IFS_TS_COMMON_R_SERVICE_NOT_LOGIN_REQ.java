/*
 * Builds the "nsinquirysvc" request for a number given to the constructor and passes the reply to
 * the listener as IFS_TS_COMMON_R_SERVICE_RES. Its parameters are plain values, with no encryption
 * step. It shares the tagged-URL pattern for cancel and getUrl, and getShouldCache returns false.
 */
package com.sk.vas.tshare.common.net;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galtanor.android.skeleton.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IFS_TS_COMMON_R_SERVICE_NOT_LOGIN_REQ extends TShareRequest {
	
	private static final String URL = "https://ifs.example/IFS/TshareCommon";

	private Response.Listener<IFS_TS_COMMON_R_SERVICE_RES>	listener;
	private Response.ErrorListener							errListener;
	/**
	 * This field hides the base class's mdn, so the number sent is the one passed to the
	 * constructor.
	 */
	public String mdn;
	
	
	public IFS_TS_COMMON_R_SERVICE_NOT_LOGIN_REQ(Context ctx, Response.Listener<IFS_TS_COMMON_R_SERVICE_RES> listener, Response.ErrorListener errListener, String mdn) {
		super(ctx);
		this.listener		= listener;
		this.errListener	= errListener;
		this.mdn			= mdn;
	}

	public static void cancel() {
		try {
			// Cancels queued requests whose tag matches this class's URL string. Any exception is
			// swallowed.
			galtanorVolley.getRequestQueue().cancelAll(makeURL());
		}catch(Exception e) {
		}
	}
	
	private static String makeURL() {
		// The tag value gives this class a URL string distinct from the other requests on the same
		// base URL.
		return URL + "?tag=IFS_TS_COMMON_R_SERVICE_NOT_LOGIN_REQ";
	}

	@Override
	public Response.ErrorListener getErrorListener() {
		return errListener;
	}

	@Override
	protected JsonObjectRequest getJsonObjectRequest() {
		return new JsonObjectRequest(getUrl(), new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject jObj) {
				listener.onResponse(new IFS_TS_COMMON_R_SERVICE_RES(jObj));
			}
			
		}, errListener) {
			
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("op", "nsinquirysvc");
				params.put("ve", versionName);
				params.put("p_type", osType);
				// Sent unencrypted, read from this class's own mdn field when getParams runs.
				params.put("mdn", mdn);
				Log.d(TAG, "[DEV][call_IFS_TS_COMMON_R_SERVICE_NOT_LOGIN_REQ] getParams() -> params : " + params);
				return params;
			}
			
		};
	}

	@Override
	protected void notifyRelatedDirty() {
		
	}

	@Override
	public Response.Listener getListener() {
		return listener;
	}

	@Override
	protected String getUrl() {
        return makeURL();
	}
	
	@Override
	public boolean getShouldCache() {
		return false;
	}
	
}
