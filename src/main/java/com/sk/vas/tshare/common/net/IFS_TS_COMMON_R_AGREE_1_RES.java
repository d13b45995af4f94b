/*
 * Reads the ad-agree flag and its date from the reply.
 */
package com.sk.vas.tshare.common.net;

import com.galtanor.android.skeleton.net.GaltanorResultParser;

import org.json.JSONException;
import org.json.JSONObject;

public class IFS_TS_COMMON_R_AGREE_1_RES extends GaltanorResultParser {
	public boolean adagree;
	public String addate;


	public IFS_TS_COMMON_R_AGREE_1_RES(JSONObject jObject) {
		super(jObject);
	}

	public void parse() {
		
		try {
			// Only the string 1 yields true. Any other value or a missing key leaves adagree
			// false, and a missing addate stays null.
			adagree = "1".equals(jObject.getString("adagree"));
		} catch (JSONException ignored) {}
		
		try {
			addate = jObject.getString("addate");
		} catch (JSONException ignored) {}
	}
	
}
