/*
 * Sends the version-2 service inquiry, op inquirysvcv2, to the TshareCommon endpoint and delivers
 * the reply as an IFS_TS_COMMON_R_SERVICE_V2_RES, which adds cancallfork to the first version's
 * fields. Apart from the op and the extra mdn key, it matches the first version. The parameters
 * are the app version, the OS type and the AES-encrypted smdn, sent under both smdn and mdn.
 * Results are not cached, and the static cancel matches requests by the tagged URL that getUrl
 * also returns.
 */
package com.sk.vas.tshare.common.net;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galtanor.android.skeleton.util.AESCrypto;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IFS_TS_COMMON_R_SERVICE_V2_REQ extends TShareRequest{

	private final static String URL = "https://ifs-server.example/IFS/TshareCommon";
	
	private Listener<IFS_TS_COMMON_R_SERVICE_V2_RES> listener;
	private ErrorListener errListener;
	
	public String smdn;
	@Override
	public boolean getShouldCache() { return false; }
	
	public IFS_TS_COMMON_R_SERVICE_V2_REQ(Context context, Listener<IFS_TS_COMMON_R_SERVICE_V2_RES> listener, ErrorListener errListener, String smdn) {
		super(context);
		this.listener = listener;
		this.errListener = errListener;
		this.smdn = smdn;
	}

	
	/**
	 * Uses the tagged URL as the cancel tag; any Exception from the request queue is ignored.
	 */
	public static void cancel() {
		try {
			galtanorVolley.getRequestQueue().cancelAll(makeURL());
		} catch (Exception e) {
			
		}	
	}
	
	private static String makeURL() {
		// Appending the class name as tag keeps this URL distinct from the first-version inquiry
		// on the same endpoint.
		return IFS_TS_COMMON_R_SERVICE_V2_REQ.URL + "?tag=IFS_TS_COMMON_R_SERVICE_V2_REQ";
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
        	    // Wraps the reply so parse can read svctype, svccode and cancallfork.
        	    listener.onResponse(new IFS_TS_COMMON_R_SERVICE_V2_RES(response));
            }
            
		}, this.errListener) { 
		    @Override 
		    protected Map<String,String> getParams(){ 
		        Map<String,String> params = new HashMap<String,String>(); 
		        params.put("op", "inquirysvcv2");
		        params.put("ve", TShareRequest.versionName);
		        params.put("p_type", TShareRequest.osType);
		        // The key comes from TShareRequest.symkey and is rebuilt on each call, so the smdn
		        // field's value when params are built is what is encrypted.
		        params.put("smdn", AESCrypto.encAES(IFS_TS_COMMON_R_SERVICE_V2_REQ.this.smdn, AESCrypto.generalKeyCreate(TShareRequest.symkey)));
		        // Copies the already encrypted smdn, so both keys carry the same ciphertext and
		        // encryption runs once per call; this line must stay after the smdn put or mdn
		        // would be null.
		        params.put("mdn", params.get("smdn")); 
		        return params; 
		    } 
		};
	}
	
	@Override
	protected void notifyRelatedDirty() {}

	@Override
	protected String getUrl() {
		return IFS_TS_COMMON_R_SERVICE_V2_REQ.makeURL();
	}

	@Override
	public Listener getListener() {
		return this.listener;
	}
 
}
