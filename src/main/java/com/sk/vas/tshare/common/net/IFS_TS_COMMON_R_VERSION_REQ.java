/*
 * Checks a key with the TshareCommon endpoint using op checkrkey and delivers the reply as an
 * IFS_TS_COMMON_R_VERSION_RES, which carries the saved key and the latest-version details. The mdn
 * comes from the shared static TShareRequest.mdn, and the key is the newRkey passed to the
 * constructor. The app version and OS type are sent as well. Caching is off, and the static cancel
 * matches requests by the tagged URL from makeURL.
 */
package com.sk.vas.tshare.common.net;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galtanor.android.skeleton.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IFS_TS_COMMON_R_VERSION_REQ extends TShareRequest{

	private final static String URL = "https://ifs-server.example/IFS/TshareCommon";
	
	private Listener<IFS_TS_COMMON_R_VERSION_RES> listener;
	private ErrorListener errListener;
	
	public String newRkey;
	@Override
	public boolean getShouldCache() { return false; }
	
	public IFS_TS_COMMON_R_VERSION_REQ(Context context, Listener<IFS_TS_COMMON_R_VERSION_RES> listener, ErrorListener errListener, String newRkey) {
		super(context);
		this.listener = listener;
		this.errListener = errListener;
		this.newRkey = newRkey;
	}

	public static void cancel() {
		try {
			// Cancels by the tagged URL; any Exception from the queue is ignored.
			galtanorVolley.getRequestQueue().cancelAll(makeURL());
		} catch (Exception e) {
			
		}	
	}
	
	private static String makeURL() {
		return IFS_TS_COMMON_R_VERSION_REQ.URL + "?tag=IFS_TS_COMMON_R_VERSION_REQ";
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
        	    // The response type's parse sets result codes when required fields are missing, so
        	    // listeners should check the result as well as the fields.
        	    listener.onResponse(new IFS_TS_COMMON_R_VERSION_RES(response));
            }
            
		}, this.errListener) { 
		    @Override 
		    protected Map<String,String> getParams(){ 
		        Map<String,String> params = new HashMap<String,String>(); 
		        params.put("op", "checkrkey");
		        // Read from the static field at the time getParams runs, not when the request is
		        // constructed.
		        params.put("mdn", TShareRequest.mdn);
		        params.put("rkey", newRkey);
		        params.put("ve", TShareRequest.versionName);
		        params.put("p_type", TShareRequest.osType);

				// Logs the full parameter map at debug level after it is built.
				Log.d(TAG, "[DEV][IFS_TS_COMMON_R_VERSION_REQ] getParams() -> params : " + params);
		        return params; 
		    } 
		};
	}

	@Override
	protected void notifyRelatedDirty() {}

	@Override
	protected String getUrl() {
		return IFS_TS_COMMON_R_VERSION_REQ.makeURL();
	}

	@Override
	public Listener getListener() {
		return this.listener;
	}
 
}
