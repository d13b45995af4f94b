/*
 * Reply for the state-change request. It inherits the empty parse, and its second constructor
 * stores the two numbers the caller passes instead of reading them from the JSON.
 */
package com.sk.vas.tshare.common.net;

import org.json.JSONObject;

/**
 * T-Share 응답에 대한 Parser
 */
public class IFS_TS_CF_U_CFORK_RES extends IFS_TS_BASIC_RES {

    public IFS_TS_CF_U_CFORK_RES(JSONObject jObject) {
        super(jObject);
    }

    public String hh_mdn;
    public String w_mdn;

    public IFS_TS_CF_U_CFORK_RES(JSONObject jObject, String hh_mdn, String w_mdn) {
        super(jObject);
        this.hh_mdn = hh_mdn;
        this.w_mdn = w_mdn;
    }
}
