/*
 * Sends the reqwauth operation to the shared TshareCommon endpoint and hands the reply to the
 * caller as an IFS_TS_BASIC_RES. The constructor stores the caller's listeners and the w_mdn and
 * regnum values. getJsonObjectRequest() then builds a request on the URL from makeURL(), and its
 * getParams() encrypts both values with a key made from the inherited symkey. cancel() passes the
 * same makeURL() string to cancelAll() as its tag.
 */
package com.sk.vas.tshare.common.net;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galtanor.android.skeleton.util.AESCrypto;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IFS_TS_COMMON_R_AUTH_NO_SESSION_REQ extends TShareRequest
{
	private static final String URL = "https://vas.sktelecom.com/IFS/TshareCommon";

	
	// 태그 (필수)
	// tag=IFS_TS_COMMON_R_AUTH_NO_SESSION_REQ
	
	
	private Listener<IFS_TS_BASIC_RES> listener;
	
	private ErrorListener errListener;
		
	
	// 매개변수
	public String w_mdn;

	public String regnum;
	
	// Constructor
	public IFS_TS_COMMON_R_AUTH_NO_SESSION_REQ(Context context, Listener<IFS_TS_BASIC_RES> listener, ErrorListener erListener
			, String w_mdn, String regnum)
	{
		super(context);
		this.listener = listener;
		this.errListener = erListener;
		this.w_mdn = w_mdn;
		this.regnum = regnum;
	}
	
	/**
	 * Any exception from the queue lookup or cancelAll() is swallowed, so the caller gets no sign
	 * that cancelling failed.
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
		return URL + "?tag=IFS_TS_COMMON_R_AUTH_NO_SESSION_REQ";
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
					public void onResponse(JSONObject jsonObject)
					{
						// Only successful replies reach this wrapper; errors go straight to
						// errListener.
						listener.onResponse(new IFS_TS_BASIC_RES(jsonObject));
					}

				}, errListener)
		{
			protected Map<String, String> getParams()
			{
				Map<String, String> params = new HashMap<String, String>();
				
				params.put("op", "reqwauth");
				params.put("smdn", AESCrypto.encAES(w_mdn, AESCrypto.generalKeyCreate(symkey)));
				// The type is chosen by the length of regnum alone. A 6-character value gives "0",
				// and any other length, such as 7 or 13, gives "1". A null regnum throws here.
				params.put("type", regnum.length() == 6 ? "0" : "1");
				String enc_regnum = AESCrypto.encAES(regnum, AESCrypto.generalKeyCreate(symkey));
				params.put("divi", enc_regnum);
				params.put("ve", versionName);
				params.put("p_type", osType);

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
	public boolean getShouldCache()
	{
		return false;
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
