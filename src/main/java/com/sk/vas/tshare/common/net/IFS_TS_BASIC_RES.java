/*
 * Base result parser for T-Share replies: the JSON goes to GaltanorResultParser and parse() reads
 * nothing, so subclasses that do not override parse keep no fields from it.
 */
package com.sk.vas.tshare.common.net;

import com.galtanor.android.skeleton.net.GaltanorResultParser;

import org.json.JSONObject;

/**
 * T-Share 기본 응답에 대한 Parser
 *
 */
public class IFS_TS_BASIC_RES extends GaltanorResultParser {

    public IFS_TS_BASIC_RES(JSONObject jObject) {
        super(jObject);
    }

    @Override
    public void parse() {

    }
}
