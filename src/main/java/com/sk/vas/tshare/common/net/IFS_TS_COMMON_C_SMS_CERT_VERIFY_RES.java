/*
 * Pulls the server's public key, a symmetric key and a token out of the verification reply.
 */
package com.sk.vas.tshare.common.net;

import com.galtanor.android.skeleton.net.GaltanorResultParser;
import com.galtanor.android.skeleton.util.Base64Lib;
import com.galtanor.android.skeleton.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class IFS_TS_COMMON_C_SMS_CERT_VERIFY_RES extends GaltanorResultParser {

	public byte[] sdhpubkey; //public key of server
	public byte[] symkey;
	public String token;

	public IFS_TS_COMMON_C_SMS_CERT_VERIFY_RES(JSONObject jObject) {
		super(jObject);
	}

	public void parse() {
		try {
			// Each field is read in its own try, so one missing or bad field doesn't stop the
			// others from being parsed.
			sdhpubkey = Base64Lib.decode(jObject.getString("sdhpubkey"));
		} catch (JSONException e) {
			e.printStackTrace();
			if(is("0"))
				result = "10004"; // invalid json format
		} catch (Exception e){
			Log.printStackTrace(e);
			if(is("0"))
				result = "10005"; // parse fail
		}

		try {
			symkey = Base64Lib.decode(jObject.getString("symkey"));
		} catch (JSONException e) {
			e.printStackTrace();
			if(is("0"))
				result = "10004"; // invalid json format
		} catch (Exception e){
			Log.printStackTrace(e);
			if(is("0"))
				result = "10005"; // parse fail
		}

		try {
			token = jObject.getString("token");
		} catch (JSONException e) {
			e.printStackTrace();
			if(is("0"))
				result = "10004"; // invalid json format
		}

	}
	

}
