/*
 * Requests rkey and a token for another number. The constructor keeps w_mdn and w_rkey, and
 * getParams encrypts w_mdn with a key built from the inherited symkey and adds the rkey, version
 * and OS type. Replies become IFS_TS_COMMON_C_TOKEN_RES for the stored listener.
 */
package com.sk.vas.tshare.common.net;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galtanor.android.skeleton.util.AESCrypto;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IFS_TS_COMMON_C_TOKEN_REQ extends TShareRequest {

	private static final String URL = "https://vas.service.example/IFS/TshareCommon";
	private Listener<IFS_TS_COMMON_C_TOKEN_RES> listener;
	private ErrorListener errListener;
	/**
	 * Public, so callers can change these values after construction, up to the moment getParams
	 * reads them.
	 */
	public String w_mdn;
	public String w_rkey;
	
	
	public IFS_TS_COMMON_C_TOKEN_REQ(final Context context, 
					Listener<IFS_TS_COMMON_C_TOKEN_RES> listener, 
					ErrorListener errListener, 
					String w_mdn,
					String w_rkey) {
		super(context);
		
		this.listener = listener;
		this.errListener = errListener;
		this.w_mdn = w_mdn;
		this.w_rkey = w_rkey;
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
	 * The same string serves as the request URL and the cancel tag.
	 */
	private static String makeURL() {
		return URL + "?tag=" + "IFS_TS_COMMON_C_TOKEN_REQ"; 
	}
	
	
	
	public ErrorListener getErrorListener() {
		return errListener;
	}

	protected JsonObjectRequest getJsonObjectRequest() {
		return new JsonObjectRequest( 
				getUrl(), 
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject jObject) {
						listener.onResponse(new IFS_TS_COMMON_C_TOKEN_RES(jObject));
					}
				},
				errListener
		) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("op", "reqwrkey");
				// The number is encrypted at send time with the current symkey, while w_rkey goes
				// unencrypted.
				params.put("smdn", AESCrypto.encAES(w_mdn, AESCrypto.generalKeyCreate(symkey)));
				params.put("rkey", w_rkey);
				
				params.put("ve",versionName);
				params.put("p_type",osType);
				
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
