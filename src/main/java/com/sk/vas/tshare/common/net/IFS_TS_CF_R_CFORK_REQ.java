/*
 * Builds the callforkstatus request for two numbers, smdn and dmdn. The caller passes the numbers
 * and two listeners. getJsonObjectRequest makes a Volley JsonObjectRequest whose getParams
 * encrypts both numbers with a key from the inherited symkey and adds version and OS type. A JSON
 * reply reaches the listener wrapped in IFS_TS_CF_R_CFORK_RES, and the static cancel() targets
 * requests by the same class-tagged URL string.
 */
package com.sk.vas.tshare.common.net;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galtanor.android.skeleton.util.AESCrypto;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * T-Share 정보 요청
 *
 */
public class IFS_TS_CF_R_CFORK_REQ extends TShareRequest {

    private static final String URL = "https://api.service.example/IFS/TshareCallForkHandler";

    private Listener<IFS_TS_CF_R_CFORK_RES> listener;
    private ErrorListener errListener;

    public String smdn;
    public String dmdn;

    /**
     * The tag query parameter is the class's simple name, so each request class gets a distinct
     * string even though all share the same handler path; cancel() relies on this string.
     */
    static private String makeURL() {
        return URL + "?tag=" + IFS_TS_CF_R_CFORK_REQ.class.getSimpleName();
    }

    /**
     * 요청 API를 취소한다.
     */
    public static void cancel() {
        try {
            // cancelAll drops queued requests whose tag equals this URL string; any exception here
            // is ignored, so cancel() never throws.
            galtanorVolley.getRequestQueue().cancelAll(makeURL());
        } catch (Exception ignored) {
        }
    }

    public IFS_TS_CF_R_CFORK_REQ(Context context, Listener<IFS_TS_CF_R_CFORK_RES> listener,
                                 ErrorListener errListener,
                                 String smdn, String dmdn) {
        super(context);

        this.listener = listener;
        this.errListener = errListener;
        this.smdn = smdn;
        this.dmdn = dmdn;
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
                        // The listener given to the constructor must be non-null, or this call
                        // throws NullPointerException when a reply arrives.
                        listener.onResponse(new IFS_TS_CF_R_CFORK_RES(jObject));
                    }
                }, errListener) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("op", "callforkstatus");
                // Each number is encrypted on its own, with the key rebuilt from symkey on every
                // call, so the server receives ciphertext rather than the plain number.
                params.put("smdn", AESCrypto.encAES(smdn, AESCrypto.generalKeyCreate(symkey)));
                params.put("dmdn", AESCrypto.encAES(dmdn, AESCrypto.generalKeyCreate(symkey)));

                params.put("ve", versionName);
                params.put("p_type", osType);

                return params;
            }
        };
    }

    @Override
    public ErrorListener getErrorListener() {
        return errListener;
    }

    /**
     * Returns false, so a cached reply is not reused for this status query.
     */
    @Override
    public boolean getShouldCache() {
        return false;
    }

    /**
     * Left empty: this request marks no other data dirty.
     */
    @Override
    protected void notifyRelatedDirty() {
    }

    @Override
    public Listener getListener() {
        return listener;
    }
}
