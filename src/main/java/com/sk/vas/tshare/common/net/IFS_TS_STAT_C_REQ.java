/*
 * Describes a statistics request to the IFS_TS_STAT endpoint carrying the na code, app version and
 * OS type. It supplies no response or error listener, opts out of caching and marks no other
 * request dirty.
 */
package com.sk.vas.tshare.common.net;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

public class IFS_TS_STAT_C_REQ extends TShareRequest {
    private String nacode;

    public IFS_TS_STAT_C_REQ(Context context, String nacode) {
        super(context);
        this.nacode = nacode;
    }

    private static final String URL = IFS_TS_STAT;
    private static String makeURL() {
        // Gives the stat endpoint followed by ?tag=IFS_TS_STAT_C_REQ, the same value getUrl
        // returns.
        return URL + "?tag=IFS_TS_STAT_C_REQ";
    }

    @Override
    public ErrorListener getErrorListener() {
        return null;
    }

    @Override
    protected JsonObjectRequest getJsonObjectRequest() {
        return new JsonObjectRequest(getUrl(), null, null) {

            @Override
            protected Map<String, String> getParams() {
                // versionName and osType are the statics set by TShareRequest.init; if init has
                // not run, both go into this map as null next to the given nacode.
                Map<String, String> params = new HashMap<String, String>();
                params.put("na", nacode);
                params.put("ve", versionName);
                params.put("p_type", osType);

                return params;
            }
        };
    }

    @Override
    protected void notifyRelatedDirty() {
    }

    @Override
    public Listener getListener() {
        return null;
    }

    @Override
    protected String getUrl() {
        return makeURL();
    }

    @Override
    public boolean getShouldCache() {
        return false;
    }
}
