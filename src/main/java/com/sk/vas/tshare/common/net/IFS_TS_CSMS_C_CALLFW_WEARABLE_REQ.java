/*
 * Builds a Volley JSON request for the "csmspon" call-forwarding operation on the CSMS handler. It
 * has the same field set and parameter layout as the handheld request, but a different op value
 * and a different tag. smdn and cpn are AES-encrypted. hlr_volte, hlr_volte_p, the app version,
 * the OS type and an auto flag of "1" or "0" are sent as plain strings. Replies go to the success
 * listener as IFS_TS_CSMS_C_CALLFW_RES carrying this request's smdn and cpn, and errors go to the
 * error listener.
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

public class IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ extends TShareRequest {
	private static final String URL = "https://vas.carrier.example/IFS/TshareCSMSHandler";
	public String smdn;
	public String cpn;
	public String hlr_volte;
	public String hlr_volte_p;
	public Boolean hlr_cf_ctrl_mode_p;
	/**
	 * False unless the ten-argument constructor supplies a value.
	 */
	public boolean auto = false;
	
	private Response.Listener<IFS_TS_CSMS_C_CALLFW_RES> listener;
	private Response.ErrorListener errListener;

	public IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ(Context context, Listener<IFS_TS_CSMS_C_CALLFW_RES> listener, ErrorListener errListener, String smdn, String cpn, String hlr_volte, String hlr_volte_p, Boolean hlr_cf_ctrl_mode_p) {
		super(context);
			this.listener = listener;
		this.errListener = errListener;

		this.smdn = smdn;
		this.cpn = cpn;
		this.hlr_volte = hlr_volte;
		this.hlr_volte_p = hlr_volte_p;
		this.hlr_cf_ctrl_mode_p = hlr_cf_ctrl_mode_p;

		Log.d(TAG, "[PSM][IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ] create #1 smdn=" + smdn);
		Log.d(TAG, "[PSM][IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ] create #1 cpn=" + cpn);
		Log.d(TAG, "[PSM][IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ] create #1 hlr_volte=" + hlr_volte);
		Log.d(TAG, "[PSM][IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ] create #1 hlr_volte_p=" + hlr_volte_p);
		Log.d(TAG, "[PSM][IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ] create #1 hlr_cf_ctrl_mode_p=" + hlr_cf_ctrl_mode_p);
	}

	/**
	 * Sets the same fields as the first constructor plus auto, and logs only the auto value.
	 */
	public IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ(Context context, Listener<IFS_TS_CSMS_C_CALLFW_RES> listener, ErrorListener errListener, String smdn, String cpn, String hlr_volte, String hlr_volte_p, Boolean hlr_cf_ctrl_mode_p, boolean auto) 
	{
		super(context);
		this.listener = listener;
		this.errListener = errListener;

		this.smdn = smdn;
		this.cpn = cpn;
		this.hlr_volte = hlr_volte;
		this.hlr_volte_p = hlr_volte_p;
		this.hlr_cf_ctrl_mode_p = hlr_cf_ctrl_mode_p;

		this.auto = auto;
		Log.d(TAG, "[PSM][IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ] getParams() create #2" + " auto "+auto);
	}

	public static void cancel(){
		try{
			// Uses the tagged URL as the cancel key. Exceptions from the queue are caught and
			// ignored.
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
		// Example result: the CSMS handler URL plus "?tag=IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ",
		// which keeps this key distinct from the handheld and config requests on the same handler.
		sb.append("IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ");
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
			    	// Result type and argument order match the handheld request: smdn becomes
			    	// hh_mdn and cpn becomes w_mdn, taken from this request rather than the reply.
			    	listener.onResponse(new IFS_TS_CSMS_C_CALLFW_RES(response, smdn, cpn));
			    }
			}, 
			errListener){
				
				@Override
				protected Map<String, String> getParams() {  
					// Fields are read when the map is built, not captured at construction, so
					// edits to the public fields before then change what is sent.
					Map<String, String> params = new HashMap<String, String>();  
					params.put("op", "csmspon");
					// Both numbers are encrypted separately, each with a key generated from the
					// inherited symkey on this call.
					params.put("smdn", AESCrypto.encAES(smdn, AESCrypto.generalKeyCreate(symkey)));					
					params.put("cpn", AESCrypto.encAES(cpn, AESCrypto.generalKeyCreate(symkey)));
					
					// Sent as plain strings. A null field goes into the HashMap as null.
					params.put("hlr_volte", hlr_volte);
					params.put("hlr_volte_p", hlr_volte_p);
					
					params.put("ve", versionName);
					params.put("p_type", osType);		
					// Example: auto true gives "1", and the default false gives "0".
					params.put("auto", auto ? "1" : "0");
					
					Log.d(TAG, "[PSM][IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ] getParams() -> params : " + params);								
					return params;  
				}  				
			}; 		
	}	
	
	@Override
	public boolean getShouldCache(){
		return false;
	}
}
