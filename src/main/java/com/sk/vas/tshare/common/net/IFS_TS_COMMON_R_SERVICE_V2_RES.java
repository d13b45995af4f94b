/*
 * Response for the version-2 service inquiry; parse reads svctype, svccode and cancallfork as
 * strings, leaving any field whose key is absent null.
 */
package com.sk.vas.tshare.common.net;

import com.galtanor.android.skeleton.net.GaltanorResultParser;

import org.json.JSONException;
import org.json.JSONObject;

public class IFS_TS_COMMON_R_SERVICE_V2_RES extends GaltanorResultParser {
	public IFS_TS_COMMON_R_SERVICE_V2_RES(JSONObject jObject) {
		super(jObject);
	}
	
	public	String svctype;
	public	String svccode;
	public	String cancallfork;
	
	@Override
	public void parse() {
		try { svctype			= jObject.getString("svctype"); } catch (JSONException e) {}
		try { svccode			= jObject.getString("svccode"); } catch (JSONException e) {}
		// cancallfork is kept as the raw string; callers compare it themselves.
		try { cancallfork 		= jObject.getString("cancallfork"); } catch (JSONException e) {}
	}
}
