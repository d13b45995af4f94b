/*
 * Parses the lettering box reply: page, content kind, total count, then the content array into
 * Content items. Each of the first three steps returns on failure, writing 10004 for a missing key
 * or 10005 for an encoding failure, but only when is("0") holds.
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

public class IFS_TS_CNAP_OP_R_LETTERING_MYBOX_RES extends IFS_TS_BASIC_RES {
	public Integer page;
	public String contentkind;
	public Integer contenttotalcnt;
	public List<Content> contents;

	public IFS_TS_CNAP_OP_R_LETTERING_MYBOX_RES(JSONObject jObject) {
		super(jObject);
	}

	@Override
	public void parse() {
		try {
			page = jObject.getInt("page");
		} catch (JSONException e) {
			Log.printStackTrace(e);
			if (is("0"))
				result = "10004";
			return;
		}

		try {
			contentkind = jObject.getString("contentkind");
			// Decodes as UTF-8, so "+" and %-escapes become characters, then every § becomes a
			// space; for example "A+B§C" gives "A B C".
			contentkind = URLDecoder.decode(contentkind, "utf-8").replaceAll("§", " ");
		} catch (JSONException e) {
			Log.printStackTrace(e);
			if (is("0"))
				result = "10004";
			return;
		} catch (UnsupportedEncodingException e) {
			Log.printStackTrace(e);
			if (is("0"))
				result = "10005";
			return;
		}

		try {
			contenttotalcnt = jObject.getInt("contenttotalcnt");
		} catch (JSONException e) {
			Log.printStackTrace(e);
			if (is("0"))
				result = "10004";
			return;
		}

		try {
			JSONArray jContents = jObject.getJSONArray("content");
			// The list is created before the loop, so an empty array gives an empty list while a
			// missing key leaves contents null.
			contents = new ArrayList<Content>();
			for (int n = 0; n < jContents.length(); n++) {
				JSONObject jObject = jContents.getJSONObject(n);
				Content item = new Content();
				item.contentname = jObject.getString("contentname");
				try {
					item.contentname = URLDecoder.decode(item.contentname, "utf-8").replaceAll("§", " ");
				} catch (UnsupportedEncodingException e) {
				}
				item.contentcode = jObject.getInt("contentcode");
				// Only 1 counts as in use; 0, 2 or any other number gives false.
				item.using = jObject.getInt("using") == 1 ? true : false;
				contents.add(item);
			}
		} catch (JSONException e1) {
			if (is("0"))
				result = "10004";
			Log.printStackTrace(e1);
		}
	}
}
