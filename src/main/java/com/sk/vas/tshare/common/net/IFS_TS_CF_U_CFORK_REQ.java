/*
 * Builds the callforkstatuschng request, which sends a new active state for a pair of numbers.
 * getParams sends HH_mdn as smdn and W_mdn as dmdn, each encrypted with a key from the inherited
 * symkey, plus the active flag, version and OS type. The JSON reply reaches the listener as an
 * IFS_TS_CF_U_CFORK_RES, and cancel() drops requests tagged with this class's URL string.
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
public class IFS_TS_CF_U_CFORK_REQ extends TShareRequest {

    private static final String URL = "https://api.service.example/IFS/TshareCallForkHandler";

    private Listener<IFS_TS_CF_U_CFORK_RES> listener;
    private ErrorListener errListener;
    /**
     * These public fields are read when getParams runs, not fixed at construction, so later
     * assignments change what is sent.
     */
    public String HH_mdn;
    public String W_mdn;
    public boolean active;

    /**
     * The tag is the class simple name, which gives this class its own cancel key on the shared
     * handler path.
     */
    static private String makeURL() {
        return URL + "?tag=" + IFS_TS_CF_U_CFORK_REQ.class.getSimpleName();
    }

    /**
     * 요청 API를 취소한다.
     */
    public static void cancel() {
        // Any exception is swallowed, so cancel() never throws.
        try {
            galtanorVolley.getRequestQueue().cancelAll(makeURL());
        } catch (Exception ignored) {
        }
    }

    public IFS_TS_CF_U_CFORK_REQ(Context context, Listener<IFS_TS_CF_U_CFORK_RES> listener,
                                 ErrorListener errListener,
                                 String HH_mdn, String W_mdn, boolean active) {
        super(context);

        this.listener = listener;
        this.errListener = errListener;
        this.HH_mdn = HH_mdn;
        this.W_mdn = W_mdn;
        this.active = active;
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
                        // The parser gets only the JSON; the two-number constructor of
                        // IFS_TS_CF_U_CFORK_RES is not used here, so its hh_mdn and w_mdn stay
                        // null.
                        listener.onResponse(new IFS_TS_CF_U_CFORK_RES(jObject));
                    }
                }, errListener) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("op", "callforkstatuschng");
                params.put("smdn", AESCrypto.encAES(HH_mdn, AESCrypto.generalKeyCreate(symkey)));
                params.put("dmdn", AESCrypto.encAES(W_mdn, AESCrypto.generalKeyCreate(symkey)));

                // The boolean goes out as a string: true sends "1" and false sends "0".
                params.put("active", active ? "1" : "0");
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
     * Returns false, so a cached reply is not reused for this change.
     */
    @Override
    public boolean getShouldCache() {
        return false;
    }

    @Override
    protected void notifyRelatedDirty() {
    }

    @Override
    public Listener getListener() {
        return listener;
    }
}
