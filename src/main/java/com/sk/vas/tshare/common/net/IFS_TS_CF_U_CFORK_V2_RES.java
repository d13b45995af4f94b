/*
 * Wraps the call-fork reply in the basic result parser; hh_mdn and w_mdn are set only by the
 * three-argument constructor and stay null otherwise.
 */
package com.sk.vas.tshare.common.net;

import org.json.JSONObject;

public class IFS_TS_CF_U_CFORK_V2_RES extends IFS_TS_BASIC_RES {
	public String hh_mdn;
	public String w_mdn;
	public IFS_TS_CF_U_CFORK_V2_RES(JSONObject jObject) {
		super(jObject);
	}

	public IFS_TS_CF_U_CFORK_V2_RES(JSONObject jObject, String hh_mdn,
			String w_mdn) {
		super(jObject);
		
		this.hh_mdn = hh_mdn;
		this.w_mdn =w_mdn;
	}
	

}
