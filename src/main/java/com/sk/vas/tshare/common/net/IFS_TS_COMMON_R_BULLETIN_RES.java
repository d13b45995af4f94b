/*
 * Holds the parsed service status notice: title, description, start and end times, and state. Each
 * field is read in its own try block, so one missing key leaves only that field null and does not
 * stop the others from being read.
 */
package com.sk.vas.tshare.common.net;

import com.galtanor.android.skeleton.net.GaltanorResultParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class IFS_TS_COMMON_R_BULLETIN_RES extends GaltanorResultParser
{
	/**
	 * These codes are Strings, so compare them with equals() rather than ==.
	 */
	public static final String SERVICE_INFO = "0";

	public static final String SERVICE_NOTICE = "1";

	public static final String SERVICE_NOT_AVAILABLE = "2";

	public String notititle;

	public String notidesc;
	
	public String starttime;
	
	public String endtime;

	public String notistate;

	/*
	 * 생성자 jObject에 전달받은 결과를 파싱하여 각각의 변수로 분리한다.
	 */
	public IFS_TS_COMMON_R_BULLETIN_RES(JSONObject jObject)
	{
		super(jObject);
	}

	/*
	 * jObject에 파싱되어 있는 결과 정보를 분리한다. @see
	 * com.galtanor.android.skeleton.net.GaltanorResultParser#parse()
	 */
	@Override
	public void parse()
	{

		try
		{
			notititle = jObject.getString("notititle");
			// When decode() throws UnsupportedEncodingException, the reassignment does not happen
			// and notititle keeps the raw value from getString().
			notititle = decode(notititle);
		}
		catch (JSONException | UnsupportedEncodingException e)
		{
		}
		
		try
		{
			notidesc = jObject.getString("notidesc");
			notidesc = decode(notidesc);
		}
		catch (JSONException | UnsupportedEncodingException e)
		{
		}
		
		try
		{
			// Unlike the title and description, the times and state are kept exactly as received.
			starttime = jObject.getString("starttime");
		}
		catch (JSONException e)
		{
		}

		try
		{
			endtime = jObject.getString("endtime");
		}
		catch (JSONException e)
		{
		}
		
		try
		{
			notistate = jObject.getString("notistate");
		}
		catch (JSONException e)
		{
		}
	}
}
