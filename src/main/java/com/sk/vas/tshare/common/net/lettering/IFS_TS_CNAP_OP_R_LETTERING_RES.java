/*
 * Parses the current-lettering reply into a numeric code and a display name. The name is
 * URL-decoded as UTF-8, and each § is turned into a space.
 */
package com.sk.vas.tshare.common.net.lettering;

import com.galtanor.android.skeleton.util.Log;
import com.sk.vas.tshare.common.net.IFS_TS_BASIC_RES;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class IFS_TS_CNAP_OP_R_LETTERING_RES extends IFS_TS_BASIC_RES {
	public Integer defaultcontentcode;
    public String defaultcontentname;

	public IFS_TS_CNAP_OP_R_LETTERING_RES(JSONObject jObject) {
		super(jObject);
	}

    @Override
	public void parse() {
        try {
            // Without a code, parsing stops here, the name is never read and it stays null.
            defaultcontentcode = jObject.getInt("defaultcontentcode");
        } catch(JSONException e) {
            Log.printStackTrace(e);
            if (is("0"))
                result = "10004";
            return;
        }

        try {
            // A missing name sets "10004" and a decoding failure sets "10005", each only when
            // is("0") holds. defaultcontentcode stays set in both cases.
            defaultcontentname = jObject.getString("defaultcontentname");
            defaultcontentname = URLDecoder.decode(defaultcontentname, "utf-8");
            defaultcontentname = defaultcontentname.replaceAll("§"," ");
        } catch(JSONException e) {
            Log.printStackTrace(e);
            if (is("0"))
                result = "10004";
        } catch (UnsupportedEncodingException e) {
            Log.printStackTrace(e);
            if (is("0"))
                result = "10005";
        }
	}
}
