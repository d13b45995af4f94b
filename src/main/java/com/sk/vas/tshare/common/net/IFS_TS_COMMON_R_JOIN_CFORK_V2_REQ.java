/*
 * Builds the request for the "callforksubsinfov2" operation for the base class's own number. The
 * constructor stores the caller's success and error listeners. getJsonObjectRequest creates a
 * Volley JsonObjectRequest on the tagged URL from makeURL, and its callback wraps the raw
 * JSONObject in IFS_TS_COMMON_R_JOIN_CFORK_V2_RES before passing it to the stored listener. cancel
 * and getUrl both use that same tagged URL string.
 */
package com.sk.vas.tshare.common.net;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galtanor.android.skeleton.util.AESCrypto;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ extends TShareRequest {
	
	private static final String URL 			= "https://ifs.example/IFS/TshareCommon";

	private Response.Listener<IFS_TS_COMMON_R_JOIN_CFORK_V2_RES>	listener;
	private Response.ErrorListener											errListener;
	
	
	public IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ(Context ctx, Response.Listener<IFS_TS_COMMON_R_JOIN_CFORK_V2_RES> listener, Response.ErrorListener errListener) {
		super(ctx);
		this.listener 				= listener;
		this.errListener 		= errListener;
	}

	public static void cancel() {
		try {
			// Cancels queued requests whose Volley tag equals the string makeURL returns. Any
			// exception from getting the queue or cancelling is swallowed, so calling this with
			// nothing pending does nothing visible.
			galtanorVolley.getRequestQueue().cancelAll(makeURL());
		}catch(Exception e){
		}
	}
	
	private static String makeURL() {
		// The tag query value gives each request class its own URL string even though they all
		// share one base URL.
		return URL + "?tag=IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ";
	}

	@Override
	public Response.ErrorListener getErrorListener() {
		return errListener;
	}

	@Override
	protected JsonObjectRequest getJsonObjectRequest() {
		return new JsonObjectRequest(getUrl(), new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject jObj) {
				listener.onResponse(new IFS_TS_COMMON_R_JOIN_CFORK_V2_RES(jObj));
			}
			
		}, errListener) {
			
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("op", "callforksubsinfov2");
				// mdn, symkey, versionName and osType are inherited fields read when getParams
				// runs, not when the request object is built. The number is encrypted with a key
				// derived from symkey before it goes into the map.
				params.put("smdn", AESCrypto.encAES(mdn, AESCrypto.generalKeyCreate(symkey)));
				params.put("ve", versionName);
				params.put("p_type", osType);
				return params;
			}
			
		};
	}

	@Override
	protected void notifyRelatedDirty() {
	}

	@Override
	public Response.Listener getListener() {
		return listener;
	}

	@Override
	protected String getUrl() {
        return makeURL();
	}

	
}
