/*
 * Parses a call-forwarding status response into public fields, reading keys in a fixed order:
 * smdn, dmdn, smdn_p, dmdn_p, hlr_volte, hlr_volte_p, then the two control-mode flags. Parsing
 * stops at the first string key that is empty or the text "null", so later fields keep their prior
 * values. A missing key also stops parsing, unless is("0") is false; then control falls through to
 * the emptiness check. Error codes go into the inherited result field only when is("0") holds:
 * 10004 for a missing key and 10005 for an empty value.
 */
package com.sk.vas.tshare.common.net;

import android.text.TextUtils;

import com.galtanor.android.skeleton.net.GaltanorResultParser;
import com.galtanor.android.skeleton.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class IFS_TS_CSMS_R_CALLFW_RES extends GaltanorResultParser {
    public String hlr_volte_p;
    public String dmdn_p;
    public String smdn_p;
    public String dmdn;
    public String smdn;
    public String hlr_volte;
    /**
     * True only when the response value is exactly "0"; "1", "" or any other text gives false.
     */
    public boolean hlr_cf_ctrl_mode;
    public boolean hlr_cf_ctrl_mode_p;

    public IFS_TS_CSMS_R_CALLFW_RES(JSONObject jObject) {
        super(jObject);
    }

    @Override
    public void parse() {
        // If smdn is missing and is("0") is false, there is no return here; control reaches the
        // check below, which stops parsing because smdn is still null on a new object.
        try {
            smdn = jObject.getString("smdn");
        } catch (JSONException e1) {
            Log.printStackTrace(e1);
            if (is("0")) {
                result = "10004";
                return;
            }
        }

        // getString turns a JSON null into the text "null", so that text is treated the same as an
        // empty value.
        if (TextUtils.isEmpty(smdn) || "null".equals(smdn)) {
            if (is("0")) {
                result = "10005";
            }
            return;
        }

        try {
            dmdn = jObject.getString("dmdn");
        } catch (JSONException e1) {
            Log.printStackTrace(e1);
            if (is("0")) {
                result = "10004";
                return;
            }
        }

        if (TextUtils.isEmpty(dmdn) || "null".equals(dmdn)) {
            if (is("0")) {
                result = "10005";
            }
            return;
        }

        try {
            smdn_p = jObject.getString("smdn_p");
        } catch (JSONException e1) {
            Log.printStackTrace(e1);
            if (is("0")) {
                result = "10004";
                return;
            }
        }

        if (TextUtils.isEmpty(smdn_p) || "null".equals(smdn_p)) {
            if (is("0")) {
                result = "10005";
            }
            return;
        }

        try {
            dmdn_p = jObject.getString("dmdn_p");
        } catch (JSONException e1) {
            Log.printStackTrace(e1);
            if (is("0")) {
                result = "10004";
                return;
            }
        }

        if (TextUtils.isEmpty(dmdn_p) || "null".equals(dmdn_p)) {
            if (is("0")) {
                result = "10005";
            }
            return;
        }

        try {
            hlr_volte = jObject.getString("hlr_volte");
        } catch (JSONException e1) {
            Log.printStackTrace(e1);
            if (is("0")) {
                result = "10004";
                return;
            }
        }

        if (TextUtils.isEmpty(hlr_volte) || "null".equals(hlr_volte)) {
            if (is("0")) {
                result = "10005";
            }
            return;
        }

        try {
            hlr_volte_p = jObject.getString("hlr_volte_p");
        } catch (JSONException e1) {
            Log.printStackTrace(e1);
            if (is("0")) {
                result = "10004";
                return;
            }
        }

        if (TextUtils.isEmpty(hlr_volte_p) || "null".equals(hlr_volte_p)) {
            if (is("0")) {
                result = "10005";
            }
            return;
        }

        try {
            // Unlike the string fields, no emptiness check follows; a missing key leaves the flag
            // false on a new object.
            hlr_cf_ctrl_mode = "0".equals(jObject.getString("hlr_cf_ctrl_mode"));
        } catch (JSONException e1) {
            Log.printStackTrace(e1);
            if (is("0")) {
                result = "10004";
                return;
            }
        }

        // This is the last step, so a failure here only records 10004 when is("0") holds and
        // nothing else is skipped.
        try {
            hlr_cf_ctrl_mode_p = "0".equals(jObject.getString("hlr_cf_ctrl_mode_p"));
        } catch (JSONException e1) {
            Log.printStackTrace(e1);
            if (is("0"))
                result = "10004";
        }
    }
}
