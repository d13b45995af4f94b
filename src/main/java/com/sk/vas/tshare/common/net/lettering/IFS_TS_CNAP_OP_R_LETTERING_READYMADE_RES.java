/*
 * Turns the ready-made list reply into fields. parse reads totalcnt first, then builds contents
 * from the contents array and decodes each entry's name. If either read fails and is("0") holds,
 * result is set to "10004".
 */
package com.sk.vas.tshare.common.net.lettering;

import com.galtanor.android.skeleton.util.Log;
import com.sk.vas.tshare.common.net.IFS_TS_BASIC_RES;
import com.sk.vas.tshare.common.net.lettering.beans.Content;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFS_TS_CNAP_OP_R_LETTERING_READYMADE_RES extends IFS_TS_BASIC_RES {
	public List<Content> contents;
    public Integer totalcnt;

	public IFS_TS_CNAP_OP_R_LETTERING_READYMADE_RES(JSONObject jObject) {
		super(jObject);
	}

    @Override
	public void parse() {
        try {
            // A missing or non-integer totalcnt stops parsing here and leaves contents null.
            totalcnt = jObject.getInt("totalcnt");
        } catch(JSONException e) {
            Log.printStackTrace(e);
            if (is("0"))
                result = "10004";
            return;
        }

        try {
            JSONArray jContents = jObject.getJSONArray("contents");

            contents = new ArrayList<Content>();
            // An error on any entry exits the loop, so contents keeps only the entries parsed
            // before it.
            for (int i = 0; i < jContents.length(); i++) {
                JSONObject content = jContents.getJSONObject(i);
                Content bean = new Content();
                bean.contentname = content.getString("content");
                try {
                    // For example, "Hi%21§there" decodes to "Hi!§there" and then becomes "Hi!
                    // there". A plus sign also decodes to a space.
                    bean.contentname = URLDecoder.decode(bean.contentname, "utf-8");
                    bean.contentname = bean.contentname.replaceAll("§"," ");
                } catch (UnsupportedEncodingException e) {
                    // do nothing
                }

                contents.add(bean);
            }
        } catch(JSONException e) {
            if (is("0"))
                result = "10004";
            Log.printStackTrace(e);
        }
	}
}
