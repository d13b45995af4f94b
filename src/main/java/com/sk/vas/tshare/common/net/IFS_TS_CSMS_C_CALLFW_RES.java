/*
 * Wraps a basic JSON reply and also keeps two numbers, hh_mdn and w_mdn, which the caller passes
 * in rather than having them parsed from the JSON.
 */
package com.sk.vas.tshare.common.net;

import org.json.JSONObject;

public class IFS_TS_CSMS_C_CALLFW_RES extends IFS_TS_BASIC_RES {
	public String hh_mdn;
	public String w_mdn;
	
	public IFS_TS_CSMS_C_CALLFW_RES(JSONObject jObject, String hh_mdn, String w_mdn){
		super(jObject);
		this.hh_mdn = hh_mdn;
		this.w_mdn = w_mdn;
	}	
}
