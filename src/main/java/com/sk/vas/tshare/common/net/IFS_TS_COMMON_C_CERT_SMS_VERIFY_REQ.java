/*
 * Submits idx, authkey and a Base64 public key for the checkplanesms operation. The constructor
 * stores the values and prepares the key text, and getParams sends them with mdn, version and OS
 * type. Replies become IFS_TS_COMMON_C_SMS_CERT_VERIFY_RES for the stored listener, and errors go
 * to the stored ErrorListener.
 */
package com.sk.vas.tshare.common.net;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galtanor.android.skeleton.util.Base64Lib;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IFS_TS_COMMON_C_CERT_SMS_VERIFY_REQ extends TShareRequest {
	private static final String URL = "https://vas.service.example/IFS/TshareCommon";
	private Listener<IFS_TS_COMMON_C_SMS_CERT_VERIFY_RES> listener;
	private ErrorListener errListener;
	private String idx;
	private String authkey;
    private String cdhpubkey;

	public IFS_TS_COMMON_C_CERT_SMS_VERIFY_REQ(final Context context, 
					Listener<IFS_TS_COMMON_C_SMS_CERT_VERIFY_RES> listener, 
					ErrorListener errListener, 
					String idx, String authkey, byte[] cdhpubkey) {
		super(context);
		
		this.listener = listener;
		this.errListener = errListener;
		this.idx = idx;
		this.authkey = authkey;

        // The raw key bytes become Base64 text and are then URL-encoded as EUC-KR, which for
        // Base64 output only rewrites +, / and =; for example, + becomes %2B. If the charset is
        // unsupported, the stack trace prints and the plain Base64 text is kept.
        this.cdhpubkey = Base64Lib.encode(cdhpubkey);
        try {
            this.cdhpubkey = URLEncoder.encode(this.cdhpubkey, "EUC-KR");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Cancels queued requests tagged with the makeURL string; exceptions are swallowed.
	 */
	public static void cancel(){
		try{
			galtanorVolley.getRequestQueue().cancelAll(makeURL());
		}catch(Exception e){}
	}
	
	private static String makeURL() {
		return URL + "?tag=" + "IFS_TS_COMMON_C_CERT_SMS_VERIFY_REQ"; 
	}
	
	public ErrorListener getErrorListener() {
		return errListener;
	}

	protected JsonObjectRequest getJsonObjectRequest() {
		return new JsonObjectRequest( 
				getUrl(), 
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject jObject) {
						listener.onResponse(new IFS_TS_COMMON_C_SMS_CERT_VERIFY_RES(jObject));
					}
				},
				errListener
		) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("op", "checkplanesms");
				params.put("idx", idx);
				params.put("authkey", authkey);
                params.put("cdhpubkey", cdhpubkey);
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
	
	public boolean getShouldCache() {
		return false;
	}
	
	protected String getUrl() {
		return makeURL();
	}
	
	protected void notifyRelatedDirty() {}
	
}
