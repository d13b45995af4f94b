/*
 * Reads the dmdn string and a Y/N cid_change flag from a JSON reply. Whenever is("0") holds and a
 * field is missing, it replaces result with "10004".
 */
package com.sk.vas.tshare.common.net;

import com.galtanor.android.skeleton.net.GaltanorResultParser;
import com.galtanor.android.skeleton.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class IFS_TS_CSMS2_R_ONENUMBER_RES extends GaltanorResultParser {
    public String dmdn;
    public boolean cid_change;
	
	public IFS_TS_CSMS2_R_ONENUMBER_RES(JSONObject jObject){
		super (jObject);
	}
	
	@Override
	public void parse() {
		try{
			dmdn = jObject.getString("dmdn");
		} catch (JSONException e){
			Log.printStackTrace(e);
			
			// A missing dmdn under is("0") stops parsing here, so cid_change keeps its default
			// false.
			if(is("0")) {
				result ="10004";
				return;
			}
		}

		try{
			// Only the exact string "Y" gives true; "N", "y" or any other value gives false.
			cid_change = "Y".equals(jObject.getString("cid_change"));
		} catch (JSONException e){
			Log.printStackTrace(e);
			
			if(is("0"))
				result ="10004";
		}
	}		
}
