/*
 * Asks the server to send a certification SMS to the inherited mdn. The constructor keeps the
 * listeners and the sms_retrieve flag, and getJsonObjectRequest builds a Volley request whose
 * getParams assembles op, mdn, version and OS type. Replies are turned into
 * IFS_TS_COMMON_C_CERT_SMS_RES for the listener.
 */
package com.sk.vas.tshare.common.net;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galtanor.android.skeleton.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IFS_TS_COMMON_C_CERT_SMS_REQ extends TShareRequest {
	private static final String URL = "https://vas.service.example/IFS/TshareCommon";
	private Listener<IFS_TS_COMMON_C_CERT_SMS_RES> listener;
	private ErrorListener errListener;
	/**
	 * Chosen by the caller at construction; it decides whether getParams adds the smsperm field.
	 */
	private boolean sms_retrieve;

	public IFS_TS_COMMON_C_CERT_SMS_REQ(final Context context, 
					Listener<IFS_TS_COMMON_C_CERT_SMS_RES> listener,
					ErrorListener errListener, 
					boolean sms_retrieve) { //is sms perm retrieve
		super(context);
		
		this.listener = listener;
		this.errListener = errListener;
		this.sms_retrieve = sms_retrieve;
	}

	/**
	 * Cancels requests on the shared queue tagged with the makeURL string, ignoring any exception.
	 */
	public static void cancel(){
		try{
			galtanorVolley.getRequestQueue().cancelAll(makeURL());
		}catch(Exception e){}
	}
	
	private static String makeURL() {
		return URL + "?tag=" + "IFS_TS_COMMON_C_CERT_SMS_REQ"; 
	}
	
	
	
	public ErrorListener getErrorListener() {
		return errListener;
	}

	protected JsonObjectRequest getJsonObjectRequest() {
		return new JsonObjectRequest( 
				getUrl(), 
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject jObject) {
						listener.onResponse(new IFS_TS_COMMON_C_CERT_SMS_RES(jObject));
						// A second result object is built from the same JSON only to log its text,
						// after the listener has already run.
						Log.w(TAG, new IFS_TS_COMMON_C_CERT_SMS_RES(jObject).jObject.toString());
					}
				},
				errListener
		) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("op", "sendplanesms");
				params.put("mdn", mdn);
				params.put("ve",versionName);
				params.put("p_type",osType);

				// When true, smsperm is sent as 1; when false, the key is left out entirely rather
				// than sent as 0.
				if (sms_retrieve) {
					// if sms_retireve's value is true, send param smsperm("1")
					params.put("smsperm", "1");
				}
				Log.d(TAG, "[DEV][IFS_TS_COMMON_C_CERT_SMS_REQ] params : "+params);
				return params;
			}
		
		};
	}

	public Listener getListener() {
		return listener;
	}
	
	public boolean getShouldCache() {
		return false;
	}
	
	protected String getUrl() {
		return makeURL();
	}
	
	protected void notifyRelatedDirty() {}
	
}
