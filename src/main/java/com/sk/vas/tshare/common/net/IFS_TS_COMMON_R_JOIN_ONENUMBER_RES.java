/*
 * Reduces the searchjoins reply to one boolean, join, which is true only when the key it reads
 * holds the string "0". It reads the NA00004692 key first. Only if that lookup throws does it fall
 * back to NA00006204, adjusting result along the way.
 */
package com.sk.vas.tshare.common.net;

import com.galtanor.android.skeleton.net.GaltanorResultParser;
import com.galtanor.android.skeleton.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class IFS_TS_COMMON_R_JOIN_ONENUMBER_RES extends GaltanorResultParser {
	
	public boolean join;
	
	public IFS_TS_COMMON_R_JOIN_ONENUMBER_RES(JSONObject jObject) {
		super(jObject);
	}

	@Override
	public void parse() {
		try {
			Log.d(TAG,  "[DEV][IFS_TS_COMMON_R_JOIN_ONENUMBER_RES] (NA00004692) parse() #1  -> jObject : " + jObject );
			// Example: {"NA00004692":"0"} gives join true and skips the catch. {"NA00004692":"1"}
			// gives join false with no fallback, because only a missing key or a failed read
			// throws.
			join = "0".equals(jObject.getString("NA00004692"));
			Log.d(TAG,  "[DEV][IFS_TS_COMMON_R_JOIN_ONENUMBER_RES] (NA00006204) parse() #1  -> result : " + result  
					+ ", join : " + join );
		}catch(JSONException e) {
			Log.d(TAG,  "[DEV][IFS_TS_COMMON_R_JOIN_ONENUMBER_RES] (NA00004692) parse() #1 error : " + e.getMessage() );
			// A "0" result is marked "10004" for now. The fallback below can reset it.
			if (is("0")) {
				result = "10004";
				Log.d(TAG,  "[DEV][IFS_TS_COMMON_R_JOIN_ONENUMBER_RES] (NA00004692) parse() #1 error -> result : " + result );
			}
			
			// fall back to the NA00006204 entry
			if( !join ) {
				try {
					Log.d(TAG,  "[DEV][IFS_TS_COMMON_R_JOIN_ONENUMBER_RES] (NA00006204) parse() #2  -> jObject : " + jObject );
					join = "0".equals(jObject.getString("NA00006204"));
					// When the fallback key is found, this undoes the "10004" set above. A reply
					// with result "0" that carries only NA00006204 therefore ends with result "0"
					// again.
					if("10004".equals(result)){
						result = "0";
					}
					Log.d(TAG,  "[DEV][IFS_TS_COMMON_R_JOIN_ONENUMBER_RES] (NA00006204) parse() #2  -> result : " + result  
							+ ", join : " + join );					
				}catch(JSONException e1) {
					Log.d(TAG,  "[DEV][IFS_TS_COMMON_R_JOIN_ONENUMBER_RES] (NA00006204) parse() #2 error" + e1.getMessage() );
					if (is("0")) {
						result = "10004";
						Log.d(TAG,  "[DEV][IFS_TS_COMMON_R_JOIN_ONENUMBER_RES] (NA00006204) parse() #2 error -> result : " + result );
					}
					
				}
			}
		}
	}

}
