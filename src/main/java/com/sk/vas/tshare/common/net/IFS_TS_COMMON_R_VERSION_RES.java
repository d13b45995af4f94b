/*
 * Parses the key-check reply into the saved key and the latest-version details: version number,
 * description, download URL and enforce flag. Each field is read in its own try. When the result
 * code is "0" but rkey or final_version is missing or unusable, parse replaces the result with an
 * error code and returns before the later fields are read.
 */
package com.sk.vas.tshare.common.net;

import com.galtanor.android.skeleton.net.GaltanorResultParser;
import com.galtanor.android.skeleton.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class IFS_TS_COMMON_R_VERSION_RES extends GaltanorResultParser {
	public IFS_TS_COMMON_R_VERSION_RES(JSONObject jObject) {
		super(jObject);
	}
		
	public	String	savedRkey;
	public	Float	final_version;
	public	String	final_desc;
	public	String	final_url;
	public	boolean	final_enforce;

	@Override
	public void parse() {
		// If rkey is missing while is("0") holds, the result becomes "10004" and parse stops,
		// leaving all final_ fields unset.
		try { savedRkey = jObject.getString("rkey"); } catch (JSONException e) { Log.printStackTrace(e);if(is("0")) { result="10004"; return; } }
		// "2.5" becomes 2.5f; a missing key gives result "10004", and a non-numeric value such as
		// "abc" throws NumberFormatException, giving "10005".
		try { final_version = Float.valueOf(jObject.getString("final_version")); } catch (JSONException e) { Log.printStackTrace(e); if(is("0")) { result="10004"; return; } } catch (NumberFormatException e) {Log.printStackTrace(e);if(is("0")) { result="10005"; return; } }
		try { final_desc = jObject.getString("final_desc"); } catch (JSONException e) { Log.printStackTrace(e); }
		// The inner assignment stores the raw string first, so if decode throws, final_url keeps
		// the undecoded value instead of staying null.
		try { final_url = decode( final_url = jObject.getString("final_url") ); } catch (JSONException e) { Log.printStackTrace(e); } catch (Exception e) {Log.printStackTrace(e);}
		// Only the exact string "1" sets enforce; "0", "true" or a missing key leave it false.
		try { final_enforce = jObject.getString("final_enforce").equals("1") ? true: false; } catch (JSONException e) { Log.printStackTrace(e); }
	}

}
