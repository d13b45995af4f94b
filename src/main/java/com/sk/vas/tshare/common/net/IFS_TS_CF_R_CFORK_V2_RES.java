/*
 * Parses the getcallforkstate reply into six strings: smdn to HH_mdn, dmdn to W_mdn, and callfork,
 * ssvcmgmtnum, dsvcmgmtnum and groupid under their own names. Every key has its own try block. For
 * example, a reply lacking groupid still fills the other five fields and leaves groupid null, so
 * callers must check each field for null.
 */
package com.sk.vas.tshare.common.net;

import com.galtanor.android.skeleton.net.GaltanorResultParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T-Share 응답에 대한 Parser
 */
public class IFS_TS_CF_R_CFORK_V2_RES extends GaltanorResultParser {

    public IFS_TS_CF_R_CFORK_V2_RES(JSONObject jObject) {
        super(jObject);
    }

    public String groupid;
    public String HH_mdn;
    public String W_mdn;
    public String ssvcmgmtnum;
    public String dsvcmgmtnum;
    public String callfork;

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
            callfork = jObject.getString("callfork");
        } catch (JSONException e1) {
        }

        try {
            ssvcmgmtnum = jObject.getString("ssvcmgmtnum");
        } catch (JSONException e1) {
        }

        try {
            dsvcmgmtnum = jObject.getString("dsvcmgmtnum");
        } catch (JSONException e1) {
        }

        try {
            groupid = jObject.getString("groupid");
        } catch (JSONException e1) {
        }

    }
}
