/*
 * Reads the opt-agree flag and its date from the reply.
 */
package com.sk.vas.tshare.common.net;

import com.galtanor.android.skeleton.net.GaltanorResultParser;

import org.json.JSONException;
import org.json.JSONObject;

public class IFS_TS_COMMON_R_AGREE_0_RES extends GaltanorResultParser {
	public boolean optagree;
	public String optdate;
	

	public IFS_TS_COMMON_R_AGREE_0_RES(JSONObject jObject) {
		super(jObject);
	}

	public void parse() {
		
		try {
			// Only the string 1 yields true. Any other value or a missing key leaves optagree
			// false, and a missing optdate stays null.
			optagree = "1".equals(jObject.getString("optagree"));
		} catch (JSONException ignored) {}
		
		try {
			optdate = jObject.getString("optdate");
		} catch (JSONException ignored) {}
	}
	
}
