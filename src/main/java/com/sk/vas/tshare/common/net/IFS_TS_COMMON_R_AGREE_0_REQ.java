/*
 * Fetches the opt-agree state for the inherited mdn. getParams sends op getoptagree with mdn,
 * version and OS type, and the JSON reply becomes IFS_TS_COMMON_R_AGREE_0_RES for the stored
 * listener; errors go to the stored ErrorListener.
 */
package com.sk.vas.tshare.common.net;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IFS_TS_COMMON_R_AGREE_0_REQ extends TShareRequest {
	private static final String URL = "https://vas.service.example/IFS/TshareCommon";
	private Listener<IFS_TS_COMMON_R_AGREE_0_RES> listener;
	private ErrorListener errListener;

	public IFS_TS_COMMON_R_AGREE_0_REQ(final Context context, Listener<IFS_TS_COMMON_R_AGREE_0_RES> listener, ErrorListener errListener) {
		super(context);
		
		this.listener = listener;
		this.errListener = errListener;
	}

	/**
	 * Cancels requests on the shared queue tagged with the makeURL string; exceptions are
	 * swallowed.
	 */
	public static void cancel(){
		try{
			galtanorVolley.getRequestQueue().cancelAll(makeURL());
		}catch(Exception e){}
	}
	
	/**
	 * The same string is the request URL and the cancel tag, so the two always match.
	 */
	private static String makeURL() {
		return URL + "?tag=" + "IFS_TS_COMMON_R_AGREE_0_REQ"; 
	}
	
	public ErrorListener getErrorListener() {
		return errListener;
	}

	protected JsonObjectRequest getJsonObjectRequest() {
		return new JsonObjectRequest( 
				getUrl(), 
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject jObject) {
						listener.onResponse(new IFS_TS_COMMON_R_AGREE_0_RES(jObject));
					}
				},
				errListener
		) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("op", "getoptagree");
				params.put("mdn", mdn);
				params.put("ve",versionName);
				params.put("p_type",osType);
				
				return params;
			}
		
		};
	}

	public Listener getListener() {
		return listener;
	}
	
	/**
	 * getShouldCache isn't overridden here, so caching follows whatever TShareRequest decides.
	 */
	protected String getUrl() {
		return makeURL();
	}
	
	protected void notifyRelatedDirty() {}
}
