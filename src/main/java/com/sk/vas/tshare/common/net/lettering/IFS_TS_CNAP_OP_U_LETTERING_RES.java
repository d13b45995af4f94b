/*
 * Wraps the reply to a lettering change and reads its configop string.
 */
package com.sk.vas.tshare.common.net.lettering;

import com.galtanor.android.skeleton.util.Log;
import com.sk.vas.tshare.common.net.IFS_TS_BASIC_RES;

import org.json.JSONException;
import org.json.JSONObject;

public class IFS_TS_CNAP_OP_U_LETTERING_RES extends IFS_TS_BASIC_RES {
    public String configop;

    public IFS_TS_CNAP_OP_U_LETTERING_RES(JSONObject jObject) {
        super(jObject);
    }

    @Override
    public void parse() {
        try {
            // If configop is missing it stays null, and result becomes "10004" only when is("0")
            // holds.
            configop = jObject.getString("configop");
        } catch(JSONException e) {
            Log.printStackTrace(e);
            if (is("0"))
                result = "10004";
        }
    }
}
