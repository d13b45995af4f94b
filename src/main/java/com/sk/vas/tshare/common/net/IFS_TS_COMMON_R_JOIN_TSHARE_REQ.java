/*
 * Builds the "searchjoininfo" request for the base class's own number. The constructor keeps the
 * two listeners, and getJsonObjectRequest creates the Volley request on the tagged URL. A
 * successful reply is wrapped in IFS_TS_COMMON_R_JOIN_TSHARE_RES for the stored listener. All
 * parameters come from inherited fields and are assembled when getParams is called.
 */
package com.sk.vas.tshare.common.net;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galtanor.android.skeleton.util.AESCrypto;
import com.galtanor.android.skeleton.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IFS_TS_COMMON_R_JOIN_TSHARE_REQ extends TShareRequest {

    private static final String URL             = "https://ifs.example/IFS/TshareCommon";

    private Response.Listener<IFS_TS_COMMON_R_JOIN_TSHARE_RES>  listener;
    private Response.ErrorListener                                            errListener;


    public IFS_TS_COMMON_R_JOIN_TSHARE_REQ(Context ctx, Response.Listener<IFS_TS_COMMON_R_JOIN_TSHARE_RES> listener, Response.ErrorListener errListener) {
        super(ctx);
        this.listener =listener;
        this.errListener =errListener;
    }

    public static void cancel() {
        try {
            // Cancels queued requests whose tag equals this class's URL string. Exceptions are
            // swallowed, so nothing pending means nothing happens.
            galtanorVolley.getRequestQueue().cancelAll(makeURL());
        }catch(Exception e){
        }
    }

    private static String makeURL() {
        // The tag value keeps this URL string distinct from the other request classes that share
        // the same base URL.
        return URL + "?tag=IFS_TS_COMMON_R_JOIN_TSHARE_REQ";
    }

    @Override
    public Response.ErrorListener getErrorListener() {
        return errListener;
    }

    @Override
    protected JsonObjectRequest getJsonObjectRequest() {
        return new JsonObjectRequest(getUrl(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jObj) {
                listener.onResponse(new IFS_TS_COMMON_R_JOIN_TSHARE_RES(jObj));
            }

        }, errListener) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("op", "searchjoininfo");
                // Uses the inherited mdn, encrypted with a key derived from symkey. The ONENUMBER
                // request instead encrypts a number passed to its constructor.
                params.put("smdn", AESCrypto.encAES(mdn, AESCrypto.generalKeyCreate(symkey)));
                params.put("ve", versionName);
                params.put("p_type", osType);
                // The logged map contains the encrypted number rather than the plain mdn.
                Log.d(TAG, "[DEV][IFS_TS_COMMON_R_JOIN_TSHARE_REQ] params : " + params);
                return params;
            }

        };
    }

    @Override
    protected void notifyRelatedDirty() {

    }

    @Override
    public Response.Listener getListener() {
        return listener;
    }

    @Override
    protected String getUrl() {
        return makeURL();
    }

}
