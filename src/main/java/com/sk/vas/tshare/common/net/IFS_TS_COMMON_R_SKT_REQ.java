/*
 * Asks the TshareCommon endpoint, with op isskt, about the mdn given to the constructor, and
 * delivers the reply as a generic IFS_TS_BASIC_RES. The mdn goes out unencrypted under both mdn
 * and divi, along with the app version and OS type. Unlike its siblings, this class does not
 * override getShouldCache, so caching follows the TShareRequest default. The static cancel drops
 * requests tagged with the same URL string.
 */
package com.sk.vas.tshare.common.net;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IFS_TS_COMMON_R_SKT_REQ extends TShareRequest{

	private final static String URL = "https://ifs-server.example/IFS/TshareCommon";
	
	private Listener<IFS_TS_BASIC_RES> listener;
	private ErrorListener errListener;
	
	/**
	 * Set only by the constructor and read when getParams builds the request body.
	 */
	private String mdn;
	
	public IFS_TS_COMMON_R_SKT_REQ(Context context, Listener<IFS_TS_BASIC_RES> listener, ErrorListener errListener, String mdn) {
		super(context);
		this.listener = listener;
		this.errListener = errListener;
		this.mdn = mdn;
	}

	public static void cancel() {		
		try {
			// Cancels by the tagged URL; an Exception from the queue is swallowed.
			galtanorVolley.getRequestQueue().cancelAll(makeURL());
		} catch (Exception e) {
			
		}	
	}
	
	private static String makeURL() {
		return IFS_TS_COMMON_R_SKT_REQ.URL + "?tag=IFS_TS_COMMON_R_SKT_REQ";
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
        	    // No dedicated response type; the basic response wrapper receives the raw JSON.
        	    listener.onResponse(new IFS_TS_BASIC_RES(response));
            }
            
		}, this.errListener) { 
		    @Override 
		    protected Map<String,String> getParams(){ 
		        Map<String,String> params = new HashMap<String,String>(); 
		        params.put("op", "isskt");
		        params.put("mdn", mdn);
		        // The same plain mdn value is sent under two keys, mdn and divi.
		        params.put("divi", mdn);
		        params.put("ve", TShareRequest.versionName);
		        params.put("p_type", TShareRequest.osType);
		        return params; 
		    } 
		};
	}

	@Override
	protected void notifyRelatedDirty() {}

	@Override
	protected String getUrl() {
		return IFS_TS_COMMON_R_SKT_REQ.makeURL();
	}

	@Override
	public Listener getListener() {
		return this.listener;
	}
 
}
