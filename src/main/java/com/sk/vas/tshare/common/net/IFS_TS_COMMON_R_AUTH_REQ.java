/*
 * Sends an encrypted authentication request to the TshareCommon endpoint and returns the reply as
 * IFS_TS_COMMON_R_AUTH_RES. Both constructors store the listeners, regnum, token and the symkey
 * from which getParams() later builds the AES key. The second constructor also sets test mode and
 * its key. getParams() picks the operation by mode and then adds mdn, token and regnum, each
 * encrypted under that key. cancel() reuses the makeURL() string as its tag.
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

public class IFS_TS_COMMON_R_AUTH_REQ extends TShareRequest
{
	private static final String URL = "https://vas.sktelecom.com/IFS/TshareCommon";

	
	// 태그 (필수)
	// tag=IFS_TS_COMMON_R_AUTH_REQ
	
	
	private Listener<IFS_TS_COMMON_R_AUTH_RES> listener;
	
	private ErrorListener errListener;
		
	
	// 매개변수
	public String regnum;
	
	public String token;

	private boolean isTestMode;

	private String testKey;
	
	// Constructor
	public IFS_TS_COMMON_R_AUTH_REQ(Context context, Listener<IFS_TS_COMMON_R_AUTH_RES> listener, ErrorListener erListener
			, String regnum, String token, String symkey)
	{
		super(context);
		// Test mode is off here, so testKey stays null and getParams() takes the resauthdhv2
		// branch.
		isTestMode = false;
		this.listener = listener;
		this.errListener = erListener;
		this.regnum = regnum;
		this.token = token;
		// Sets the inherited symkey field, from which getParams() derives every encryption key.
		this.symkey = symkey;
	}

	// Constructor
	public IFS_TS_COMMON_R_AUTH_REQ(Context context, Listener<IFS_TS_COMMON_R_AUTH_RES> listener, ErrorListener erListener
			, String regnum, String token, String symkey, boolean isTestMode, String testKey)
	{
		super(context);
		this.listener = listener;
		this.errListener = erListener;
		this.regnum = regnum;
		this.token = token;
		this.symkey = symkey;
		this.isTestMode = isTestMode;
		this.testKey = testKey;
	}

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
		return URL + "?tag=IFS_TS_COMMON_R_AUTH_REQ";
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
						IFS_TS_COMMON_R_AUTH_RES result = new IFS_TS_COMMON_R_AUTH_RES(jsonOBject);
						listener.onResponse(result);
					}

				}, errListener)
		{
			protected Map<String, String> getParams()
			{
				Map<String, String> params = new HashMap<String, String>();

				// Test mode replaces both op and p_type, with p_type fixed to "3", and adds the
				// plain key parameter. The encrypted fields below are sent in both modes.
				if (isTestMode)
				{
					params.put("op", "resnoauthss");	// use testAPI
					params.put("p_type", "3");	// use testAPI
					params.put("key", testKey);	// use testAPI
				}
				else
				{
					params.put("op", "resauthdhv2");
					params.put("p_type", osType);
				}

				// mdn is the inherited field, not a constructor argument. A fresh key is derived
				// from symkey for each of the three encAES calls.
				params.put("mdn", AESCrypto.encAES(mdn, AESCrypto.generalKeyCreate(symkey)));
				params.put("token", AESCrypto.encAES(token, AESCrypto.generalKeyCreate(symkey)));
				params.put("divi", AESCrypto.encAES(regnum, AESCrypto.generalKeyCreate(symkey)));
				// With regnum "123456" the type is "0"; with "1234567" it is "1".
				params.put("type", regnum.length() == 6 ? "0" : "1");
				params.put("ve", versionName);
				
				Log.d(TAG, "[DEV][IFS_TS_COMMON_R_AUTH_REQ] getParams() -> params : " + params);
				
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
