/*
 * Sends the user's advertising-agreement choice to the TshareCommon endpoint with op setadagree
 * and delivers the reply as an IFS_TS_BASIC_RES. The constructor's boolean goes out as "1" or "0",
 * together with the shared static TShareRequest.mdn, the app version and the OS type. It matches
 * the optional-agreement request except for the op and the parameter key. Caching is off, and the
 * static cancel matches requests by this class's tagged URL.
 */
package com.sk.vas.tshare.common.net;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IFS_TS_COMMON_U_AGREE_1_REQ extends TShareRequest{

	private final static String URL = "https://ifs-server.example/IFS/TshareCommon";
	
	private Listener<IFS_TS_BASIC_RES> listener;
	private ErrorListener errListener;
	
	/**
	 * Fixed at construction; a new request is needed to send another value.
	 */
	private boolean adagree;
	@Override
	public boolean getShouldCache() { return false; }
	
	public IFS_TS_COMMON_U_AGREE_1_REQ(Context context, Listener<IFS_TS_BASIC_RES> listener, ErrorListener errListener, boolean adagree) {
		super(context);
		this.listener = listener;
		this.errListener = errListener;
		this.adagree = adagree;
	}

	public static void cancel() {
		try {
			// Cancels by the tagged URL; any Exception from the queue is ignored.
			galtanorVolley.getRequestQueue().cancelAll(makeURL());
		} catch (Exception e) {
			
		}	
	}
	
	private static String makeURL() {
		// The class-name tag keeps this URL distinct from the optional-agreement request on the
		// same endpoint.
		return IFS_TS_COMMON_U_AGREE_1_REQ.URL + "?tag=IFS_TS_COMMON_U_AGREE_1_REQ";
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
        	    listener.onResponse(new IFS_TS_BASIC_RES(response));
            }
            
		}, this.errListener) { 
		    @Override 
		    protected Map<String,String> getParams(){ 
		        Map<String,String> params = new HashMap<String,String>(); 
		        params.put("op", "setadagree");
		        // Read from the shared static field when getParams runs.
		        params.put("mdn", TShareRequest.mdn);
		        // true becomes "1" and false becomes "0".
		        params.put("adagree",IFS_TS_COMMON_U_AGREE_1_REQ.this.adagree ? "1":"0");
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
		return IFS_TS_COMMON_U_AGREE_1_REQ.makeURL();
	}

	@Override
	public Listener getListener() {
		return this.listener;
	}
 
}
