/*
 * Turns off a one-number line by sending op cidoff to the TshareCSMSP2Handler endpoint and
 * delivers the reply as an IFS_TS_BASIC_RES. The number given to the constructor is AES-encrypted
 * with a key derived from TShareRequest.symkey and sent as smdn, together with the app version and
 * the OS type. Of the two constructors, the second also records isCfork, which otherwise stays
 * false. Caching is off, and the static cancel drops requests tagged with this class's URL.
 */
package com.sk.vas.tshare.common.net;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galtanor.android.skeleton.util.AESCrypto;
import com.galtanor.android.skeleton.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ extends TShareRequest{

	/**
	 * A different handler from the TshareCommon requests, though the tag scheme is the same.
	 */
	private final static String URL = "https://ifs-server.example/IFS/TshareCSMSP2Handler";
	
	private Listener<IFS_TS_BASIC_RES> listener;
	private ErrorListener errListener;
	
	public String onenumber_mdn;
	/**
	 * Defaults to false when the three-listener constructor without the flag is used.
	 */
	public boolean isCfork = false;
	@Override
	public boolean getShouldCache() { return false; }
	
	public IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ(Context context, Listener<IFS_TS_BASIC_RES> listener, ErrorListener errListener, String onenumber_mdn) {
		super(context);
		this.listener = listener;
		this.errListener = errListener;
		this.onenumber_mdn= onenumber_mdn;
	}
	
	/**
	 * Same as the first constructor but also stores isCfork.
	 */
	public IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ(Context context, Listener<IFS_TS_BASIC_RES> listener, ErrorListener errListener, String onenumber_mdn, boolean isCfork) {
		super(context);
		this.listener = listener;
		this.errListener = errListener;
		this.onenumber_mdn= onenumber_mdn;
		this.isCfork = isCfork;
	}

	public static void cancel() {
		try {
			// Cancels by the tagged URL; any Exception from the queue is swallowed.
			galtanorVolley.getRequestQueue().cancelAll(makeURL());
		} catch (Exception e) {
			
		}	
	}
	
	private static String makeURL() {
		return IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ.URL + "?tag=IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ";
	}

	@Override
	public ErrorListener getErrorListener() {
		return this.errListener;
	}

	@Override
	protected JsonObjectRequest getJsonObjectRequest() {
		return new JsonObjectRequest(getUrl(), new Listener<JSONObject>() {			  
            @Override
            public void onResponse(JSONObject response) {       	    
        	    // The basic response wrapper receives the raw JSON.
        	    listener.onResponse(new IFS_TS_BASIC_RES(response));
            }
            
        }, this.errListener) { 
		    @Override 
		    protected Map<String,String> getParams(){ 
		        Map<String,String> params = new HashMap<>();
		        params.put("op", "cidoff");
		        // Encryption happens on each getParams call, so the current onenumber_mdn value is
		        // sent.
		        params.put("smdn", AESCrypto.encAES(IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ.this.onenumber_mdn, AESCrypto.generalKeyCreate(TShareRequest.symkey)));
		        params.put("ve", TShareRequest.versionName);
		        params.put("p_type", TShareRequest.osType);

				// These debug lines print the plain number and then the built map, with its
				// encrypted smdn.
				Log.d(TAG, "[DEV][IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ] getParams() -> smdn : " + onenumber_mdn);
				Log.d(TAG, "[DEV][IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ] getParams() -> params : " + params);
		        return params; 
		    } 
		};
	}

	@Override
	protected void notifyRelatedDirty() {}

	@Override
	protected String getUrl() {
		return IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ.makeURL();
	}

	@Override
	public Listener getListener() {
		return this.listener;
	}
 
}
