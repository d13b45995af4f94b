/*
 * Builds a Volley JSON request for the "csmsconfig" operation on the CSMS handler. It sends the
 * AES-encrypted smdn and cpn, fixed type and sds values of "0", the app version and the OS type.
 * Replies go to the success listener as IFS_TS_CSMS_R_CALLFW_RES, and failures go to the error
 * listener. There is only one constructor, so both numbers are supplied at creation. The static
 * cancel drops requests keyed by this class's tagged URL.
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

public class IFS_TS_CSMS_R_CALLFW_REQ extends TShareRequest {
	private static final String URL = "https://vas.carrier.example/IFS/TshareCSMSHandler";

	public String smdn;
	public String cpn;
	
	private Response.Listener<IFS_TS_CSMS_R_CALLFW_RES> listener;
	private Response.ErrorListener errListener;

	public IFS_TS_CSMS_R_CALLFW_REQ(Context context, Listener<IFS_TS_CSMS_R_CALLFW_RES> listener, ErrorListener errListener, String smdn, String cpn) {
		super(context);
		this.listener = listener;
		this.errListener = errListener;

		this.smdn = smdn;
		this.cpn = cpn;
	}

	public static void cancel(){
		try{
			// Cancels by the tagged URL string and swallows any exception the request queue
			// throws.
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
		StringBuffer sb = new StringBuffer();
		sb.append(URL);
		sb.append("?tag=");
		// Example result: the CSMS handler URL plus "?tag=IFS_TS_CSMS_R_CALLFW_REQ". The two
		// call-forwarding requests share that handler, so only the suffix separates the keys.
		sb.append("IFS_TS_CSMS_R_CALLFW_REQ");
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
			    	// Each reply is wrapped in a new IFS_TS_CSMS_R_CALLFW_RES built only from the
			    	// JSON, with no request fields attached.
			    	listener.onResponse(new IFS_TS_CSMS_R_CALLFW_RES(response));
			    }
			}, 
			errListener){
				
				@Override
				protected Map<String, String> getParams() 
				{  
					Map<String, String> params = new HashMap<String, String>();  
					params.put("op", "csmsconfig"); 
					// smdn and cpn are read when the map is built, and each is encrypted with a
					// key derived from symkey on this call.
					params.put("smdn", AESCrypto.encAES(smdn, AESCrypto.generalKeyCreate(symkey)));
					params.put("cpn", AESCrypto.encAES(cpn, AESCrypto.generalKeyCreate(symkey)));
					// type and sds are the same constant "0" for every request from this class and
					// do not depend on instance state.
					params.put("type", "0");
					params.put("sds", "0");					
					
					params.put("ve", versionName);
					params.put("p_type", osType);
				
					Log.d(TAG, "[PSM][IFS_TS_CSMS_R_CALLFW_REQ] getParams() -> params : "+params);
								
					return params;  
				}  				
			}; 		
	}	
	
	@Override
	public boolean getShouldCache(){
		return false;
	}
}
