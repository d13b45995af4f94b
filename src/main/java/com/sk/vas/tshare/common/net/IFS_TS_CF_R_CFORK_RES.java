/*
 * Parses the callforkstatus reply into three strings: smdn into HH_mdn, dmdn into W_mdn, and
 * status. Each key is read in its own try block, so a missing key leaves only that field null.
 */
package com.sk.vas.tshare.common.net;

import com.galtanor.android.skeleton.net.GaltanorResultParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T-Share 응답에 대한 Parser
 */
public class IFS_TS_CF_R_CFORK_RES extends GaltanorResultParser {

    public IFS_TS_CF_R_CFORK_RES(JSONObject jObject) {
        super(jObject);
    }

    public String HH_mdn;
    public String W_mdn;
    public String status;

    @Override
    public void parse() {
        try {
            HH_mdn = jObject.getString("smdn");
        } catch (JSONException e1) {
        }

        try {
            W_mdn = jObject.getString("dmdn");
        } catch (JSONException e1) {
        }

        try {
            status = jObject.getString("status");
        } catch (JSONException e1) {
        }
    }
}
