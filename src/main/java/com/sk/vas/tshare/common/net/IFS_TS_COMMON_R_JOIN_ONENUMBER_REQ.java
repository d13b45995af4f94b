/*
 * Builds the "searchjoins" request for a number supplied by the caller, not the base class's own
 * mdn. The two constructors differ only in isCfork, which the shorter one leaves false. isCfork
 * selects the divi code that is sent. The reply is wrapped in IFS_TS_COMMON_R_JOIN_ONENUMBER_RES
 * and passed to the stored listener, and cancel and getUrl share the tagged URL from makeURL.
 */
package com.sk.vas.tshare.common.net;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galtanor.android.skeleton.util.AESCrypto;
import com.galtanor.android.skeleton.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ extends TShareRequest {
	
	private static final String URL 			= "https://ifs.example/IFS/TshareCommon";

	private Response.Listener<IFS_TS_COMMON_R_JOIN_ONENUMBER_RES>	listener;
	private Response.ErrorListener											errListener;
	
	/**
	 * onenumber_mdn and isCfork are public and are read only when getParams runs. Changes made
	 * after construction therefore still affect the parameters.
	 */
	public String	onenumber_mdn;
	public boolean isCfork;
	
	public IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ(Context ctx, Response.Listener<IFS_TS_COMMON_R_JOIN_ONENUMBER_RES> listener, Response.ErrorListener errListener, String onenumber_mdn) {
		super(ctx);
		this.listener 				= listener;
		this.errListener 		= errListener;
		this.onenumber_mdn	= onenumber_mdn;
	}
	
	public IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ(Context ctx, Response.Listener<IFS_TS_COMMON_R_JOIN_ONENUMBER_RES> listener, Response.ErrorListener errListener, String onenumber_mdn, boolean isCfork) {
		super(ctx);
		this.listener 				= listener;
		this.errListener 		= errListener;
		this.onenumber_mdn	= onenumber_mdn;
		this.isCfork				= isCfork;
	}

	public static void cancel() {
		try {
			// Cancels queued requests tagged with this class's URL string and swallows any
			// exception.
			galtanorVolley.getRequestQueue().cancelAll(makeURL());
		}catch(Exception e) {
		}
	}
	
	private static String makeURL() {
		return URL + "?tag=IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ";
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
				listener.onResponse(new IFS_TS_COMMON_R_JOIN_ONENUMBER_RES(jObj));
			}
			
		}, errListener) {
			
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("op", "searchjoins");
				// Encrypts the caller-supplied onenumber_mdn, not the inherited mdn, using the key
				// derived from symkey.
				params.put("smdn", AESCrypto.encAES(onenumber_mdn, AESCrypto.generalKeyCreate(symkey)));
				// Example: isCfork false sends divi NA00004692, and true sends NA00006204. The
				// parser looks for reply keys named with these same two codes.
				params.put("divi", !isCfork?"NA00004692":"NA00006204");
				params.put("ve", versionName);
				params.put("p_type", osType);
				// The logged map holds the encrypted number, not the plain one.
				Log.d(TAG, "[DEV][IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ] getParams() -> params : " + params);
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

}
