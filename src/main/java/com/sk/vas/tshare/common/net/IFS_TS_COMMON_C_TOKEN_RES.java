/*
 * Reads rkey and token from the token reply.
 */
package com.sk.vas.tshare.common.net;

import com.galtanor.android.skeleton.net.GaltanorResultParser;
import com.galtanor.android.skeleton.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class IFS_TS_COMMON_C_TOKEN_RES extends GaltanorResultParser {
	
	public String regnum;
	public String rkey;
	public String symkey;
	public String token;

	public IFS_TS_COMMON_C_TOKEN_RES(JSONObject jObject) {
		super(jObject);
	}

	public void parse() {
		
		try {
			rkey = jObject.getString("rkey");
		} catch (JSONException e) {
			Log.printStackTrace(e);
			
			// A missing rkey while is("0") holds sets 10004 and returns at once, so token stays
			// null; otherwise parsing goes on to token.
			if(is("0")) {
				result = "10004"; // invalid json format
				return;
			}
		}
		
		try {
			token = jObject.getString("token");
		} catch (JSONException e) {
			Log.printStackTrace(e);
			
			// A missing token sets 10004 the same way.
			if(is("0"))
				result = "10004"; // invalid json format
		}
	}
	

}
