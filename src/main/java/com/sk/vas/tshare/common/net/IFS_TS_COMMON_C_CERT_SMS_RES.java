/*
 * Reads idx from a certification-SMS reply.
 */
package com.sk.vas.tshare.common.net;

import com.galtanor.android.skeleton.net.GaltanorResultParser;
import com.galtanor.android.skeleton.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class IFS_TS_COMMON_C_CERT_SMS_RES extends GaltanorResultParser {
	public String idx;

	public IFS_TS_COMMON_C_CERT_SMS_RES(JSONObject jObject) {
		super(jObject);
	}

	public void parse() {
		try {
			idx = jObject.getString("idx");
		} catch (JSONException e) {
			Log.printStackTrace(e);
			// A missing idx changes result to 10004 only while is("0") holds; otherwise the
			// existing result stays and idx remains null.
			if(is("0"))
				result = "10004"; // invalid json format
		}
	}
}
