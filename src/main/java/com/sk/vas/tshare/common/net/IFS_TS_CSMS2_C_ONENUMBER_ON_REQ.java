/*
 * Builds a Volley JSON request that sends the "cidon" operation for one number to the CSMS2
 * handler, together with the app version and OS type. The number is AES-encrypted. Callers pass a
 * success listener and an error listener to a constructor. getJsonObjectRequest wraps each JSON
 * reply in an IFS_TS_BASIC_RES before handing it to the success listener, and failures reach the
 * error listener unchanged. The static cancel works on requests keyed by the tagged URL from
 * makeURL.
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

public class IFS_TS_CSMS2_C_ONENUMBER_ON_REQ extends TShareRequest {
	private static final String URL = "https://vas.carrier.example/IFS/TshareCSMSP2Handler";

	public String onenumber_mdn;
	/**
	 * Defaults to false, and only the five-argument constructor sets it.
	 */
	public boolean isCfork = false;
	
	private Response.Listener<IFS_TS_BASIC_RES> listener;
	private Response.ErrorListener errListener;

	public IFS_TS_CSMS2_C_ONENUMBER_ON_REQ(Context context, Listener<IFS_TS_BASIC_RES> listener, ErrorListener errListener, String onenumber_mdn) {
		super(context);
		this.listener = listener;
		this.errListener = errListener;

		this.onenumber_mdn = onenumber_mdn;
	}
	
	public IFS_TS_CSMS2_C_ONENUMBER_ON_REQ(Context context, Listener<IFS_TS_BASIC_RES> listener, ErrorListener errListener, String onenumber_mdn, boolean Cfork) {
		super(context);
		this.listener = listener;
		this.errListener = errListener;

		this.onenumber_mdn = onenumber_mdn;
		this.isCfork = Cfork;
	}

	public static void cancel(){
		try{
			// Uses the tagged URL string as the cancel key and swallows any exception the request
			// queue throws.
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
		// Example result: the handler URL followed by "?tag=IFS_TS_CSMS2_C_ONENUMBER_ON_REQ". The
		// suffix keeps this key apart from other requests that post to the same handler.
		StringBuffer sb = new StringBuffer();
		sb.append(URL);
		sb.append("?tag=");
		sb.append("IFS_TS_CSMS2_C_ONENUMBER_ON_REQ");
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
			    	listener.onResponse(new IFS_TS_BASIC_RES(response));
			    }
			}, 
			errListener){
				
				@Override
				protected Map<String, String> getParams() 
				{  
					// The anonymous subclass reads onenumber_mdn when the map is built, not when
					// the request is constructed, so any later change to the public field is what
					// gets sent.
					Map<String, String> params = new HashMap<String, String>();  
			
					params.put("op", "cidon");
					params.put("smdn", AESCrypto.encAES(onenumber_mdn, AESCrypto.generalKeyCreate(symkey)));
					
					params.put("ve", versionName);
					params.put("p_type", osType);
								
					return params;  
				}  				
			}; 		
	}	
	
	@Override
	public boolean getShouldCache(){
		return false;
	}
}
