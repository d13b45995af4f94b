package com.sk.vas.tshare.common.net;

import com.galtanor.android.skeleton.net.GaltanorResultParser;
import com.galtanor.android.skeleton.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 부가 서비스 가입 조회
 * [jObject 필드]
 * 부가 서비스가 있으면 data 정보가 있고, 경우에 따라 없기도 함
 * 
 * data는 양 가입 후에도 담길 수 있고 1개만 가입돼도 담길 수 있으므로
 * jObject.has("data")로 판별하거나 HH_mdn, W_mdn 값을 비교한다. 
 * 
 * 값이 담기는 경우
 * "code": "0", "msg": "관리자에게 문의해주세요.", "errorcode": "10004"
 * 
 * data 하위에 담길 가능성이 있는 값들
 * "mdn":"01000000000", "regdate":"yyyyMMddHHmmss", "servicecode":"NA00004951"
 * 
 * code, errorcode, msg : 응답 처리 코드
 * mdn : HH 이동전화서비스번호
 * regdate : 서비스 가입날짜
 * servicecode : 서비스 고유 코드 // HH (NA00004951), 그 외는 웨어러블
 *
 */
public class IFS_TS_COMMON_R_JOIN_CFORK_RES extends GaltanorResultParser
{
	public String HH_mdn;
	
	public String HH_regdate;
	
	public String HH_servicecode;
	
	public String W_mdn;
	
	public String W_regdate;
	
	public String W_servicecode;
	
	public String model;
	
	public String osname;
	
	public String cust_ostype;
	
	public IFS_TS_COMMON_R_JOIN_CFORK_RES(JSONObject jObject)
	{
		super(jObject);
	}

	@Override
	public void parse()
	{
		try
		{
			JSONArray dataList = jObject.getJSONArray("data");
			
			for (int i = 0; i < dataList.length(); i++)
			{
				JSONObject data = dataList.getJSONObject(i);
				
				String servicecode = data.getString("servicecode");
				// Entries with servicecode NA00004951 fill the HH fields and every other code
				// fills the W fields. A later entry of the same kind overwrites an earlier one.
				if ("NA00004951".equals(servicecode))
				{
					HH_mdn = data.getString("mdn");
					HH_regdate = data.getString("regdate");
					HH_servicecode = data.getString("servicecode");
				}
				else
				{
					W_mdn = data.getString("mdn");
					W_regdate = data.getString("regdate");
					W_servicecode = data.getString("servicecode");
				}
				
			}
		}
		catch (JSONException e)
		{
			// A missing or malformed data array stops the loop and keeps the entries already read.
			// When is("0") holds, result is rewritten to "10004".
			if (is("0"))
				result = "10004";
			Log.printStackTrace(e);
		}
		
		
		try
		{
			// model, osname and cust_ostype are read independently of data and stay null when
			// absent.
			model = jObject.getString("model");
		}
		catch (JSONException e)
		{
		}
		
		try
		{
			osname = jObject.getString("osname");
		}
		catch (JSONException e)
		{
		}
		
		try
		{
			cust_ostype = jObject.getString("cust_ostype");
		}
		catch (JSONException e)
		{
		}
		
	}
}
