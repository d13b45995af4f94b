/*
 * Sends a call-fork state update: the constructor stores the caller's listeners and values, and
 * getJsonObjectRequest wraps them in a Volley JsonObjectRequest whose getParams builds the form
 * fields on demand. A JSON reply is wrapped in IFS_TS_CF_U_CFORK_V2_RES before it reaches the
 * stored listener, and errors go straight to the stored ErrorListener.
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

public class IFS_TS_CF_U_CFORK_V2_REQ extends TShareRequest {

	private static final String URL = "https://vas.service.example/IFS/TshareCallForkHandler";
	private Listener<IFS_TS_CF_U_CFORK_V2_RES> listener;
	private ErrorListener errListener;
	public String HH_mdn;
	public String W_mdn;
	public String callfork;
	public String ssvcmgmtnum;
	public String dsvcmgmtnum;
	public String groupid;
    public Boolean isAuto;
	
	public IFS_TS_CF_U_CFORK_V2_REQ(final Context context,
            Listener<IFS_TS_CF_U_CFORK_V2_RES> listener, 
            ErrorListener errListener, 
            String HH_mdn, 
            String W_mdn,
			String callfork,
			String ssvcmgmtnum,
			String dsvcmgmtnum,
			String groupid, boolean isAuto) {

		super(context);
		
		this.listener = listener;
		this.errListener = errListener;
		this.HH_mdn = HH_mdn;
		this.W_mdn = W_mdn;
		this.callfork = callfork;
		this.ssvcmgmtnum = ssvcmgmtnum;
		this.dsvcmgmtnum = dsvcmgmtnum;
		this.groupid = groupid;
        this.isAuto = isAuto;
		
	}

	/**
	 * Cancels requests on the shared Volley queue whose tag equals the makeURL string; any
	 * exception is swallowed, so the caller never sees a failure from it.
	 */
	public static void cancel(){
		try{
			galtanorVolley.getRequestQueue().cancelAll(makeURL());
		}catch(Exception e){}
	}
	
	/**
	 * Endpoint constant plus ?tag= and the class name. getUrl and cancel both use it, so the
	 * request URL and the cancel tag are the same string.
	 */
	private static String makeURL() {
		return URL + "?tag=" + "IFS_TS_CF_U_CFORK_V2_REQ"; 
	}
	
	public ErrorListener getErrorListener() {
		return errListener;
	}

	protected JsonObjectRequest getJsonObjectRequest() {
		return new JsonObjectRequest( 
				getUrl(), 
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject jObject) {
						listener.onResponse(new IFS_TS_CF_U_CFORK_V2_RES(jObject));
					}
				},
				errListener
		) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("op", "putcallforkstate");
				Log.d(TAG, "[DEV][IFS_TS_CF_U_CFORK_V2_REQ] getParams() -> HH_mdn : "+HH_mdn);
				Log.d(TAG, "[DEV][IFS_TS_CF_U_CFORK_V2_REQ] getParams() -> W_mdn : "+W_mdn);
				// Both numbers are AES-encrypted with a key rebuilt from the inherited symkey on
				// every call, so the symkey current at send time decides the key. The ids,
				// versionName and osType are sent as plain text.
				params.put("smdn", AESCrypto.encAES(HH_mdn, AESCrypto.generalKeyCreate(symkey)));
				params.put("dmdn", AESCrypto.encAES(W_mdn, AESCrypto.generalKeyCreate(symkey)));
				params.put("callfork", callfork);
				params.put("ssvcmgmtnum", ssvcmgmtnum);
				params.put("dsvcmgmtnum", dsvcmgmtnum);
				params.put("groupid", groupid);
				params.put("ve", versionName);
				params.put("p_type", osType);
				
				Log.d(TAG, "[DEV][IFS_TS_CF_U_CFORK_V2_REQ] getParams() -> params : "+params);
				
				return params;
			}
		
		};
	}

	public Listener getListener() {
		return listener;
	}
	
	public boolean getShouldCache() {
		return false;
	}
	
	protected String getUrl() {
		return makeURL();
	}
	
	protected void notifyRelatedDirty() {}

}
