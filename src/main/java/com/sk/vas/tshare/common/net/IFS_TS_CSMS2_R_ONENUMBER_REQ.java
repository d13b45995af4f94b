/*
 * Builds a Volley JSON request for the "cidconfig" operation on the CSMS2 handler, sending one
 * AES-encrypted number with the app version and OS type. The success listener gets each reply
 * wrapped as an IFS_TS_CSMS2_R_ONENUMBER_RES, which exposes dmdn and cid_change. Errors pass
 * straight to the error listener. A static cancel removes requests keyed by this class's tagged
 * URL, which shares its base with the cidon request and differs only in the tag suffix.
 */
package com.sk.vas.tshare.common.net;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galtanor.android.skeleton.util.AESCrypto;
import com.galtanor.android.skeleton.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IFS_TS_CSMS2_R_ONENUMBER_REQ extends TShareRequest {
	private static final String URL = "https://vas.carrier.example/IFS/TshareCSMSP2Handler";

	public String onenumber_mdn;
	/**
	 * Stays false unless the five-argument constructor is used.
	 */
	public boolean isCfork = false;
			
	private Response.Listener<IFS_TS_CSMS2_R_ONENUMBER_RES> listener;
	private Response.ErrorListener errListener;

	public IFS_TS_CSMS2_R_ONENUMBER_REQ(Context context, Listener<IFS_TS_CSMS2_R_ONENUMBER_RES> listener, ErrorListener errListener, String onenumber_mdn) {
		super(context);
		this.listener = listener;
		this.errListener = errListener;

		this.onenumber_mdn = onenumber_mdn;
	}
	
	public IFS_TS_CSMS2_R_ONENUMBER_REQ(Context context, Listener<IFS_TS_CSMS2_R_ONENUMBER_RES> listener, ErrorListener errListener, String onenumber_mdn, boolean Cfork) {
		super(context);
		this.listener = listener;
		this.errListener = errListener;

		this.onenumber_mdn = onenumber_mdn;
		this.isCfork = Cfork;
	}

	public static void cancel(){
		try{
			// The key is the same string getUrl returns, so only requests keyed by this class's
			// tagged URL are matched. Queue exceptions are swallowed.
			galtanorVolley.getRequestQueue().cancelAll(makeURL());
		}catch(Exception e){
			
		}
	}
	
	@Override
	public Response.Listener getListener(){
		return this.listener;
	}

	@Override
	protected void notifyRelatedDirty(){
	}

	@Override
	protected String getUrl() {
		return makeURL();
	}

	private static String makeURL(){
		// Example result: the CSMS2 handler URL plus "?tag=IFS_TS_CSMS2_R_ONENUMBER_REQ". Without
		// the suffix this key would equal the cidon request's.
		StringBuffer sb = new StringBuffer();
		sb.append(URL);
		sb.append("?tag=");
		sb.append("IFS_TS_CSMS2_R_ONENUMBER_REQ");
		return sb.toString();
	}

	@Override
	public ErrorListener getErrorListener() {
		return this.errListener;
	}

	@Override
	protected JsonObjectRequest getJsonObjectRequest() {
		return new JsonObjectRequest(getUrl(), 
			new Response.Listener<JSONObject>() {
			    @Override
			    public void onResponse(JSONObject 
					response) {					
			    	// A new result object is built from the raw JSON for every reply. Its dmdn and
			    	// cid_change come from that class, not from this request.
			    	listener.onResponse(new IFS_TS_CSMS2_R_ONENUMBER_RES(response));
			    }
			}, 
			errListener){
				
				@Override
				protected Map<String, String> getParams() 
				{  
					Log.d(TAG, "[PSM][IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ] getParams() -> onenumber_mdn : "+onenumber_mdn);
					
					Map<String, String> params = new HashMap<String, String>();  					
				
					params.put("op", "cidconfig");
					// The key is derived from symkey afresh on each call, and onenumber_mdn is
					// read at that moment rather than captured at construction.
					params.put("smdn", AESCrypto.encAES(onenumber_mdn, AESCrypto.generalKeyCreate(symkey)));
					
					params.put("ve", versionName);
					params.put("p_type", osType);
								
					return params;  
				}  				
			}; 		
	}
}
