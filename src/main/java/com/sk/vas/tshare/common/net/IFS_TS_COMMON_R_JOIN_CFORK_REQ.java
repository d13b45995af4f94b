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

/*
 * 부가 서비스 가입 조회
 */
public class IFS_TS_COMMON_R_JOIN_CFORK_REQ extends TShareRequest
{
	private static final String URL = "https://vas.sktelecom.com/IFS/TshareCommon";
	
	
	// 태그 (필수)
	// tag=IFS_TS_COMMON_R_JOIN_CFORK_REQ
	
	
	private Listener<IFS_TS_COMMON_R_JOIN_CFORK_RES> listener;
	
	/**
	 * This query uses the constructor only for listeners; the number comes from the inherited mdn.
	 */
	private ErrorListener errListener;
	
	
	// Constructor
	public IFS_TS_COMMON_R_JOIN_CFORK_REQ(Context context, Listener<IFS_TS_COMMON_R_JOIN_CFORK_RES> listener, ErrorListener erListener)
	{
		super(context);
		this.listener = listener;
		this.errListener = erListener;
	}
	
	/*
	 * 실행 중인 통신 요청을 취소.
	 * makeURL()의 리턴 값과 같은 정보의 통신 요청을 통해 queue에 쌓여있는 통신 요청을 취소.
	 */
	public static void cancel()
	{
		try
		{
			galtanorVolley.getRequestQueue().cancelAll(makeURL());
		}
		catch (Exception e) { }
	}
	
	/*
	 * request할 url 정보를 생성하는 함수.
	 */
	private static String makeURL()
	{
		return URL + "?tag=IFS_TS_COMMON_R_JOIN_CFORK_REQ";
	}
	
	@Override
	public ErrorListener getErrorListener()
	{
		return errListener;
	}
	
	/*
	 * RequestQueue에서 가져올 JsonObjectRequest를 재정의하는 함수.
	 * 재정의 시 getUrl()을 사용하여야 함.
	 * 재정의 시 getParams()을 각 통신 별로 재정의하여야 함.
	 * (non-Javadoc)
	 * @see com.sk.vas.tshare.common.net.TShareRequest#getJsonObjectRequest()
	 */
	@Override
	protected JsonObjectRequest getJsonObjectRequest()
	{
		return new JsonObjectRequest(getUrl(),
				new Response.Listener<JSONObject>()
				{

					@Override
					public void onResponse(JSONObject jsonOBject)
					{
						IFS_TS_COMMON_R_JOIN_CFORK_RES result = new IFS_TS_COMMON_R_JOIN_CFORK_RES(jsonOBject);
						listener.onResponse(result);
					}

				}, errListener)
		{
			protected Map<String, String> getParams()
			{
				Map<String, String> params = new HashMap<String, String>();
				
				// The inherited mdn is encrypted with the inherited symkey and sent as smdn. Both
				// must be set before the queue calls getParams.
				String smdn = AESCrypto.encAES(mdn, AESCrypto.generalKeyCreate(symkey));
				
				// The not-login V2 query instead sends mdn unencrypted under op
				// "nscallforksubsinfov2".
				params.put("op", "callforksubsinfo");
				params.put("smdn", smdn);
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
	protected String getUrl()
	{
		return makeURL();
	}

	@Override
	protected void notifyRelatedDirty()
	{
		
	}


}
