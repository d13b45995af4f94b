/*
 * Builds the "nsinquirysvcv2" request for a number given to the constructor and hands the reply to
 * the listener as IFS_TS_COMMON_R_SERVICE_V2_RES. The number is sent in plain form, not encrypted.
 * cancel and getUrl follow the same tagged-URL pattern as the other request classes.
 * getShouldCache returns false for this request.
 */
package com.sk.vas.tshare.common.net;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galtanor.android.skeleton.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IFS_TS_COMMON_R_SERVICE2_V2_REQ extends TShareRequest {
	
	private static final String URL = "https://ifs.example/IFS/TshareCommon";

	private Response.Listener<IFS_TS_COMMON_R_SERVICE_V2_RES>	listener;
	private Response.ErrorListener								errListener;
	/**
	 * This field hides the base class's field of the same name, so getParams reads the constructor
	 * argument.
	 */
	public String mdn;
	
	
	public IFS_TS_COMMON_R_SERVICE2_V2_REQ(Context ctx, Response.Listener<IFS_TS_COMMON_R_SERVICE_V2_RES> listener, Response.ErrorListener errListener, String mdn) {
		super(ctx);
		this.listener		= listener;
		this.errListener	= errListener;
		this.mdn			= mdn;
	}

	public static void cancel() {
		try {
			// Cancels queued requests tagged with this class's URL string, ignoring any exception.
			galtanorVolley.getRequestQueue().cancelAll(makeURL());
		}catch(Exception e) {
		}
	}
	
	private static String makeURL() {
		return URL + "?tag=IFS_TS_COMMON_R_SERVICE2_V2_REQ";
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
				listener.onResponse(new IFS_TS_COMMON_R_SERVICE_V2_RES(jObj));
			}
			
		}, errListener) {
			
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("op", "nsinquirysvcv2");
				params.put("ve", versionName);
				params.put("p_type", osType);
				// The number goes out unencrypted under the key mdn, unlike the JOIN requests,
				// which send an encrypted smdn.
				params.put("mdn", mdn);
				Log.d(TAG, "[DEV][IFS_TS_COMMON_R_SERVICE2_V2_REQ] getParams() -> params : " + params);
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
