/*
 * Response for the service inquiry; parse copies the svctype and svccode strings from the JSON,
 * and a field whose key is missing stays null.
 */
package com.sk.vas.tshare.common.net;

import com.galtanor.android.skeleton.net.GaltanorResultParser;

import org.json.JSONException;
import org.json.JSONObject;

public class IFS_TS_COMMON_R_SERVICE_RES extends GaltanorResultParser {
	public IFS_TS_COMMON_R_SERVICE_RES(JSONObject jObject) {
		super(jObject);
	}
	
	public	String svctype;
	public	String svccode;
	
	@Override
	public void parse() {
		// Each field has its own try, so a missing svctype does not stop svccode from being read.
		try { svctype			= jObject.getString("svctype"); } catch (JSONException e) {}
		try { svccode			= jObject.getString("svccode"); } catch (JSONException e) {}
	}
}
