package com.sk.vas.tshare.common.net;

import com.galtanor.android.skeleton.net.GaltanorResultParser;
import com.galtanor.android.skeleton.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class IFS_TS_COMMON_R_AUTH_RES extends GaltanorResultParser
{
	public String token;
	
	/*
	 * 생성자.
	 * jObject에 전달받은 결과를 파싱하여 각각의 변수로 분리한다.
	 */
	public IFS_TS_COMMON_R_AUTH_RES(JSONObject jObject)
	{
		super(jObject);
	}
	
	/*
	 * jObject에 파싱되어 있는 결과 정보를 분리한다.
	 * @see com.galtanor.android.skeleton.net.GaltanorResultParser#parse()
	 */
	@Override
	public void parse()
	{
		try
		{
			// If "token" is missing, the exception is only logged and token stays null, so callers
			// must check it.
			token = jObject.getString("token");
		}
		catch (JSONException e)
		{
			Log.printStackTrace(e);
		}
	}
}
