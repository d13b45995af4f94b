/*
 * Builds the getcallforkstate request, which sends only the smdn number, encrypted with a key from
 * the inherited symkey, plus version and OS type. A JSON reply reaches the listener as an
 * IFS_TS_CF_R_CFORK_V2_RES, failures go to errListener, and the static cancel() targets requests
 * by the class-tagged URL. The two constructors differ only in setting isBulletin, which otherwise
 * stays false.
 */
package com.sk.vas.tshare.common.net;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galtanor.android.skeleton.util.AESCrypto;
import com.galtanor.android.skeleton.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * T-Share 정보 요청
 *
 */
public class IFS_TS_CF_R_CFORK_V2_REQ extends TShareRequest {

    private static final String URL = "https://api.service.example/IFS/TshareCallForkHandler";

    private Listener<IFS_TS_CF_R_CFORK_V2_RES> listener;
    private ErrorListener errListener;

    public String smdn;
    public boolean isBulletin = false;

    /**
     * Appends the class simple name as the tag, keeping this string distinct from the other
     * call-fork request classes that share the handler path.
     */
    static private String makeURL() {
        return URL + "?tag=" + IFS_TS_CF_R_CFORK_V2_REQ.class.getSimpleName();
    }

    /**
     * 요청 API를 취소한다.
     */
    public static void cancel() {
        // Exceptions from the queue lookup or from cancelAll are swallowed, so cancel() never
        // throws.
        try {
            galtanorVolley.getRequestQueue().cancelAll(makeURL());
        } catch (Exception ignored) {
        }
    }

    /**
     * Leaves isBulletin at its false default.
     */
    public IFS_TS_CF_R_CFORK_V2_REQ(Context context, Listener<IFS_TS_CF_R_CFORK_V2_RES> listener, ErrorListener errListener, String smdn) {
        super(context);

        this.listener = listener;
        this.errListener = errListener;
        this.smdn = smdn;
    }

    public IFS_TS_CF_R_CFORK_V2_REQ(Context context, Listener<IFS_TS_CF_R_CFORK_V2_RES> listener, ErrorListener errListener, String smdn, boolean isBulletin) {
        super(context);

        this.listener = listener;
        this.errListener = errListener;
        this.smdn = smdn;
        this.isBulletin = isBulletin;
    }

    @Override
    protected String getUrl() {
        String url = makeURL();
        return url;
    }

    @Override
    protected JsonObjectRequest getJsonObjectRequest() {

        return new JsonObjectRequest(getUrl(),
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jObject) {
                        // A new parser object wraps each reply; a null listener would throw here.
                        listener.onResponse(new IFS_TS_CF_R_CFORK_V2_RES(jObject));
                    }
                }, errListener) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                // Unlike the callforkstatus request, no dmdn is sent; the V2 reply parser reads
                // dmdn back from the server instead.
                params.put("op", "getcallforkstate");
                params.put("smdn", AESCrypto.encAES(smdn, AESCrypto.generalKeyCreate(symkey)));
                params.put("ve", versionName);
                params.put("p_type", osType);

                Log.d(TAG, "[DEV][IFS_TS_CF_R_CFORK_V2_REQ] getParams -> smdn : " + smdn);
                Log.d(TAG, "[DEV][IFS_TS_CF_R_CFORK_V2_REQ] getParams() -> params : " + params);

                return params;
            }
        };
    }

    @Override
    public ErrorListener getErrorListener() {
        return errListener;
    }

    /**
     * Returns false, so a cached reply is not reused for this state query.
     */
    @Override
    public boolean getShouldCache() {
        return false;
    }

    /**
     * Empty: completing this request invalidates nothing else.
     */
    @Override
    protected void notifyRelatedDirty() {
    }

    @Override
    public Listener getListener() {
        return listener;
    }
}
