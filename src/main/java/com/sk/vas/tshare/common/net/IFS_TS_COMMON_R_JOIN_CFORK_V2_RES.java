/*
 * Parses the reply to IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ into public string fields. parse walks the
 * "data" array and copies each row into the HH_ group or the W_ group depending on its
 * servicecode. It then reads groupid, cancallfork and callfork from the top level of the reply. A
 * JSON error in the array step ends the loop and downgrades a "0" result to "10004", but the three
 * top-level reads are still attempted.
 */
package com.sk.vas.tshare.common.net;

import com.galtanor.android.skeleton.net.GaltanorResultParser;
import com.galtanor.android.skeleton.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFS_TS_COMMON_R_JOIN_CFORK_V2_RES extends GaltanorResultParser {
	
	public String HH_mdn, HH_regdate, HH_servicecode, HH_model, HH_cust_ostype, HH_osname, HH_svcmgmtnum;
	public String W_mdn,  W_regdate,  W_servicecode,  W_model,  W_cust_ostype,  W_osname, W_svcmgmtnum;
	public String cancallfork, callfork, groupid;
	
	
	public IFS_TS_COMMON_R_JOIN_CFORK_V2_RES(JSONObject jObject) {
		super(jObject);
	}

	@Override
	public void parse() {
		try {
			Log.d(TAG,  "[DEV][IFS_TS_COMMON_R_JOIN_CFORK_V2_RES] data : " + jObject );
			JSONArray jadata =  jObject.getJSONArray("data");
			Log.d(TAG,  "[DEV][IFS_TS_COMMON_R_JOIN_CFORK_V2_RES] jadata : " + jadata );
			// Rows are routed by one exact servicecode match, and later rows in the same group
			// overwrite earlier ones. Example: data [{servicecode NA00004951,...},{servicecode
			// X,...}] fills HH_ from the first row and W_ from the second. An empty array leaves
			// all fourteen row fields null.
			for (int i = 0; i < jadata.length(); i++) {
				JSONObject dobject = jadata.getJSONObject(i);
				Log.d(TAG,  "[DEV][IFS_TS_COMMON_R_JOIN_CFORK_V2_RES] dobject : " + dobject );
				if( "NA00004951".equals( dobject.getString("servicecode") ) ) {
					HH_mdn = dobject.getString("mdn");
					HH_regdate = dobject.getString("regdate");
					HH_servicecode = dobject.getString("servicecode");
					HH_model = dobject.getString("model");					
					HH_cust_ostype = dobject.getString("cust_ostype");
					HH_osname = dobject.getString("osname");
					HH_svcmgmtnum = dobject.getString("svcmgmtnum");										
				}else {
					W_mdn = dobject.getString("mdn");
					W_regdate = dobject.getString("regdate");
					W_servicecode = dobject.getString("servicecode");
					W_model = dobject.getString("model");					
					W_cust_ostype = dobject.getString("cust_ostype");
					W_osname = dobject.getString("osname");
					W_svcmgmtnum = dobject.getString("svcmgmtnum");										
				}
			}
			
		} catch (JSONException e) {
			
			// Reached when the data array is missing or a row lacks any of the seven keys. Fields
			// already copied from earlier rows keep their values. Only a result of "0" is changed
			// to "10004", so any other existing code is kept.
			if (is("0"))
				result	= "10004";
			Log.d(TAG,  "[DEV][IFS_TS_COMMON_R_JOIN_CFORK_V2_RES] error #1  : " + e.getMessage() );
			Log.d(TAG,  "[DEV][IFS_TS_COMMON_R_JOIN_CFORK_V2_RES] error jadata  : " + jObject );
			Log.printStackTrace(e);
		}
		// Each top-level key is read in its own try, so a missing key leaves only that field null
		// and the remaining reads still run.
		try { groupid  = jObject.getString("groupid"); } catch (JSONException e) {}
		try { cancallfork  = jObject.getString("cancallfork"); } catch (JSONException e) {}
		try { callfork  = jObject.getString("callfork"); } catch (JSONException e) {}		
		
	}
}
