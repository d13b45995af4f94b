/*
 * Builds a one-shot Volley request to the TshareCommon endpoint with op inquirysvc, and hands the
 * reply to the caller's listener as an IFS_TS_COMMON_R_SERVICE_RES. The request carries the app
 * version, the OS type and the smdn in AES-encrypted form. getUrl and the static cancel both use
 * the tagged address from makeURL, so cancel targets requests carrying that same string, and
 * caching is switched off.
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

public class IFS_TS_COMMON_R_SERVICE_REQ extends TShareRequest{

	private final static String URL = "https://ifs-server.example/IFS/TshareCommon";
	
	private Listener<IFS_TS_COMMON_R_SERVICE_RES> listener;
	private ErrorListener errListener;
	
	public String smdn;
	@Override
	public boolean getShouldCache() { return false; }
	
	public IFS_TS_COMMON_R_SERVICE_REQ(Context context, Listener<IFS_TS_COMMON_R_SERVICE_RES> listener, ErrorListener errListener, String smdn) {
		super(context);
		this.listener = listener;
		this.errListener = errListener;
		this.smdn = smdn;
	}

	/**
	 * Passes the tagged URL as the tag to cancelAll, so only requests whose tag equals that string
	 * are dropped; any Exception from the queue is swallowed and cancel never throws one.
	 */
	public static void cancel() {
		try {
			galtanorVolley.getRequestQueue().cancelAll(makeURL());
		} catch (Exception e) {

		}	
	}
	
	private static String makeURL() {
		// The tag query carries the class name, so each request type sharing this endpoint gets a
		// distinct URL and cancel tag.
		return IFS_TS_COMMON_R_SERVICE_REQ.URL + "?tag=IFS_TS_COMMON_R_SERVICE_REQ";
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
        	    // Wraps the raw JSON in the response type, whose parse reads svctype and svccode.
        	    listener.onResponse(new IFS_TS_COMMON_R_SERVICE_RES(response));
            }
            
		}, this.errListener) { 
		    @Override 
		    protected Map<String,String> getParams(){ 
		        Map<String,String> params = new HashMap<String,String>(); 
		        params.put("op", "inquirysvc");
		        params.put("ve", TShareRequest.versionName);
		        params.put("p_type", TShareRequest.osType);
		        // Encryption runs on every getParams call with a key derived from
		        // TShareRequest.symkey, so the current smdn field value is what gets sent.
		        params.put("smdn", AESCrypto.encAES(IFS_TS_COMMON_R_SERVICE_REQ.this.smdn, AESCrypto.generalKeyCreate(TShareRequest.symkey)));
		        return params; 
		    } 
		};
	}

	@Override
	protected void notifyRelatedDirty() {}

	@Override
	protected String getUrl() {
		return IFS_TS_COMMON_R_SERVICE_REQ.makeURL();
	}

	@Override
	public Listener getListener() {
		return this.listener;
	}
 
}
