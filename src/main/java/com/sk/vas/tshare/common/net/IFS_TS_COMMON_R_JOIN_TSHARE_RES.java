/*
 * Parses the searchjoininfo reply. Each row of the "data" array fills either the W_ fields or the
 * HH_ fields, including an integer iscf. model, osname and cust_ostype are then read from the top
 * level of the reply. A JSON error in the loop ends it early and turns a "0" result into "10004".
 */
package com.sk.vas.tshare.common.net;

import com.galtanor.android.skeleton.net.GaltanorResultParser;
import com.galtanor.android.skeleton.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFS_TS_COMMON_R_JOIN_TSHARE_RES extends GaltanorResultParser{

    public String W_mdn, W_regdate,  W_servicecode;
    public String HH_mdn, HH_regdate, HH_servicecode;
    /**
     * Boxed Integer, so a group with no matching row leaves its iscf null instead of reading as 0.
     */
    public Integer HH_iscf, W_iscf;
    public String model, osname, cust_ostype;

    public IFS_TS_COMMON_R_JOIN_TSHARE_RES(JSONObject jObject) {
        super(jObject);
    }

    @Override
    public void parse() {
        try {
            JSONArray jadata =  jObject.getJSONArray("data");
            for (int i = 0; i < jadata.length(); i++) {
                JSONObject dobject = jadata.getJSONObject(i);
                // Rows whose servicecode is neither literal go to W_, and a row matching either
                // literal goes to HH_. Example: codes NA00004470 then Y fill HH_ from the first
                // row and W_ from the second. Later rows in the same group overwrite earlier ones.
                if(  !"NA00004470".equals( dobject.getString("servicecode") ) &&  !"NA00004951".equals( dobject.getString("servicecode") ) ) {

                    W_mdn = dobject.getString("mdn");
                    W_regdate = dobject.getString("regdate");
                    W_servicecode = dobject.getString("servicecode");
                    // getInt throws when iscf is absent or not numeric. That aborts the loop with
                    // this row's three string fields already set.
                    W_iscf= dobject.getInt("iscf");
                } else{
                    HH_mdn = dobject.getString("mdn");
                    HH_regdate = dobject.getString("regdate");
                    HH_servicecode = dobject.getString("servicecode");
                    HH_iscf = dobject.getInt("iscf");
                }

            }
        } catch (JSONException e) {

            if (is("0"))
                result	= "10004";
            Log.printStackTrace(e);
        }

        // Each top-level read is independent, and a missing key leaves only its own field null.
        try { model  = jObject.getString("model"); } catch (JSONException e) {}
        try { osname  = jObject.getString("osname"); } catch (JSONException e) {}
        try { cust_ostype  = jObject.getString("cust_ostype"); } catch (JSONException e) {}

    }

}
