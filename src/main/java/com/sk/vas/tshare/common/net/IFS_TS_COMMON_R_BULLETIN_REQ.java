/*
 * Sends the searchstatenoti operation with the inherited mdn, version and OS type to the
 * TshareCommon endpoint. The reply reaches the caller's listener as IFS_TS_COMMON_R_BULLETIN_RES.
 * The tag string from makeURL() is also built by IFS_TS_COMMON_R_BULLETIN2_REQ, so the request
 * URLs match and cancel() in either class passes the same tag to cancelAll().
 */
package com.sk.vas.tshare.common.net;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galtanor.android.skeleton.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 *	서비스 상태 확인  API
 *
 */
public class IFS_TS_COMMON_R_BULLETIN_REQ extends TShareRequest
{
	private static final String URL = "https://vas.sktelecom.com/IFS/TshareCommon";

	// 태그 (필수)
	// tag=IFS_TS_COMMON_R_BULLETIN_REQ
	
	
	private Listener<IFS_TS_COMMON_R_BULLETIN_RES> listener;
	
	private ErrorListener errListener;

	public IFS_TS_COMMON_R_BULLETIN_REQ(Context context, Listener<IFS_TS_COMMON_R_BULLETIN_RES> listener, ErrorListener errListener)
	{
		super(context);
		this.listener = listener;
		this.errListener = errListener;
	}
	
	/**
	 * Exceptions from the queue are caught and ignored, so the caller cannot tell whether
	 * cancelling worked.
	 */
	public static void cancel()
	{
		try
		{
			galtanorVolley.getRequestQueue().cancelAll(makeURL());
		}
		catch (Exception e) { }
	}
	
	private static String makeURL()
	{
		return URL + "?tag=IFS_TS_COMMON_R_BULLETIN_REQ";
	}
	
	
	@Override
	public ErrorListener getErrorListener()
	{
		return errListener;
	}

	@Override
	protected JsonObjectRequest getJsonObjectRequest()
	{
		return new JsonObjectRequest(getUrl(),
				new Response.Listener<JSONObject>()
				{

					@Override
					public void onResponse(JSONObject jsonOBject)
					{
						// Only successful replies are wrapped here, while failures go to
						// errListener unchanged. Caching follows the base class, because
						// getShouldCache() is not overridden.
						IFS_TS_COMMON_R_BULLETIN_RES result = new IFS_TS_COMMON_R_BULLETIN_RES(jsonOBject);
						listener.onResponse(result);
					}

				}, errListener)
		{
			protected Map<String, String> getParams()
			{
				Map<String, String> params = new HashMap<String, String>();
				
				params.put("op", "searchstatenoti");
				// mdn goes out unencrypted here, unlike the encrypted fields in the auth requests.
				params.put("mdn", mdn);
				params.put("ve", versionName);
				params.put("p_type", osType);
				
				Log.d(TAG, "[DEV][IFS_TS_COMMON_R_BULLETIN_REQ] params : " + params);
				
				return params;
			}
		};
	}

	@Override
	public Listener getListener()
	{
		return listener;
	}

	@Override
	protected String getUrl()
	{
		return makeURL();
	}

	@Override
	protected void notifyRelatedDirty()
	{
		
	}
}
