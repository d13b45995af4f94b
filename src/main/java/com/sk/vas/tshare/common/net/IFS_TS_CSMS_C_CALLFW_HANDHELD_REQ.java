/*
 * Builds a Volley JSON request for the "csmsmon" call-forwarding operation on the CSMS handler.
 * The numbers smdn and cpn are each AES-encrypted, while the two hlr_volte values are sent as
 * given. The app version, OS type and an auto flag of "1" or "0" go with them. Replies reach the
 * success listener as IFS_TS_CSMS_C_CALLFW_RES objects that also hold this request's smdn and cpn
 * as hh_mdn and w_mdn. A static cancel removes requests keyed by the tagged URL.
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

public class IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ extends TShareRequest {
	private static final String URL = "https://vas.carrier.example/IFS/TshareCSMSHandler";

	public String smdn;
	public String cpn;
	public String hlr_volte;
	public String hlr_volte_p;
	public Boolean hlr_cf_ctrl_mode;
	/**
	 * Stays false with the first constructor. The second takes it as an argument.
	 */
	public boolean auto = false;
	
	private Response.Listener<IFS_TS_CSMS_C_CALLFW_RES> listener;
	private Response.ErrorListener errListener;

	public IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ(Context context, Listener<IFS_TS_CSMS_C_CALLFW_RES> listener, ErrorListener errListener, 
		String smdn, String cpn, String hlr_volte, String hlr_volte_p, Boolean hlr_cf_ctrl_mode) 
	{
		super(context);
		this.listener = listener;
		this.errListener = errListener;

		this.smdn = smdn;
		this.cpn = cpn;
		this.hlr_volte = hlr_volte;
		this.hlr_volte_p = hlr_volte_p;
		this.hlr_cf_ctrl_mode = hlr_cf_ctrl_mode;
		
		Log.d(TAG, "[PSM][IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ] create #1 smdn="+smdn);
		Log.d(TAG, "[PSM][IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ] create #1 cpn="+cpn);
		Log.d(TAG, "[PSM][IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ] create #1 hlr_volte="+hlr_volte);
		Log.d(TAG, "[PSM][IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ] create #1 hlr_volte_p="+hlr_volte_p);
		Log.d(TAG, "[PSM][IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ] create #1 hlr_cf_ctrl_mode="+hlr_cf_ctrl_mode);
	}

	/**
	 * Sets the same fields as the first constructor and adds auto. It logs only auto instead of
	 * each field.
	 */
	public IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ(Context context, Listener<IFS_TS_CSMS_C_CALLFW_RES> listener, ErrorListener errListener, 
		String smdn, String cpn, String hlr_volte, String hlr_volte_p, Boolean hlr_cf_ctrl_mode, boolean auto) 
	{
		super(context);
		this.listener = listener;
		this.errListener = errListener;
		
		this.smdn = smdn;
		this.cpn = cpn;
		this.hlr_volte = hlr_volte;
		this.hlr_volte_p = hlr_volte_p;
		this.hlr_cf_ctrl_mode = hlr_cf_ctrl_mode;
		
		this.auto = auto;
		Log.d(TAG, "[PSM][IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ] create #2" + " auto "+auto);
	}

	public static void cancel(){
		try{
			// Matches on the tagged URL string and swallows any exception from the request queue.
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
		// Example result: the CSMS handler URL plus "?tag=IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ". The
		// wearable and config requests post to the same handler, so the suffix is what tells their
		// keys apart.
		sb.append("IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ");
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
			    	// smdn and cpn are the plain values held by this request, not values read from
			    	// the reply. They land in the result's hh_mdn and w_mdn.
			    	listener.onResponse(new IFS_TS_CSMS_C_CALLFW_RES(response, smdn, cpn));
			    }
			}, 
			errListener){
				
				@Override
				protected Map<String, String> getParams() 
				{  
					// Every value is read from the public fields when the map is built, so changes
					// made after construction are the ones sent.
					Map<String, String> params = new HashMap<String, String>();  
					params.put("op", "csmsmon");
					// Each number gets its own encAES call, with a key derived again from the
					// inherited symkey.
					params.put("smdn", AESCrypto.encAES(smdn, AESCrypto.generalKeyCreate(symkey)));					
					params.put("cpn", AESCrypto.encAES(cpn, AESCrypto.generalKeyCreate(symkey)));
					
					// These go out unencrypted, unlike the numbers above. HashMap accepts a null
					// here, so a null field is stored as null.
					params.put("hlr_volte", hlr_volte);
					params.put("hlr_volte_p", hlr_volte_p);
					
					params.put("ve", versionName);
					params.put("p_type", osType);
					// Example: auto true gives "1", and the default false gives "0".
					params.put("auto", auto ? "1" : "0");
					Log.d(TAG, "[PSM][IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ] getParams() -> params : " + params);
								
					return params;  
				}  				
			}; 		
	}	
	
	@Override
	public boolean getShouldCache(){
		return false;
	}
}
