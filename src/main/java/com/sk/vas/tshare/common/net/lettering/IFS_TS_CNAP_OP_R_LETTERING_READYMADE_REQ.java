/*
 * Builds the request that fetches the list of ready-made letterings for one phone number and
 * category. The caller passes divi, mdn, a success listener and an error listener.
 * getJsonObjectRequest wraps these in a Volley JsonObjectRequest whose parameter map carries op
 * "ctlist", the encrypted number and app details. Each JSON reply reaches the listener already
 * wrapped in IFS_TS_CNAP_OP_R_LETTERING_READYMADE_RES. The same string that getUrl returns is the
 * tag that cancel passes to cancelAll.
 */
package com.sk.vas.tshare.common.net.lettering;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galtanor.android.skeleton.util.AESCrypto;
import com.sk.vas.tshare.common.net.TShareRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IFS_TS_CNAP_OP_R_LETTERING_READYMADE_REQ extends TShareRequest {
    /**
     * This is the same endpoint as the other request classes here; the op parameter chooses the
     * operation.
     */
    private final static String URL = "https://api.service.example/IFS/TshareCNAPHandler";
    private Response.Listener<IFS_TS_CNAP_OP_R_LETTERING_READYMADE_RES> listener;
    private Response.ErrorListener errListener;
    private String divi;
    private String mdn;

    public IFS_TS_CNAP_OP_R_LETTERING_READYMADE_REQ(Context context, Response.Listener<IFS_TS_CNAP_OP_R_LETTERING_READYMADE_RES> listener, Response.ErrorListener errListener, String divi, String mdn) {
        super(context);
        this.listener = listener;
        this.errListener = errListener;
        this.divi = divi;
        this.mdn = mdn;
    }

    @Override
    protected String getUrl() {
        return makeURL();
    }

    @Override
    public Response.ErrorListener getErrorListener() {
        return errListener;
    }

    @Override
    protected JsonObjectRequest getJsonObjectRequest() {
        return new JsonObjectRequest(getUrl(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onResponse(new IFS_TS_CNAP_OP_R_LETTERING_READYMADE_RES(response));
            }
        }, errListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("op", "ctlist");
                // mdn goes into the map only in encrypted form, keyed by generalKeyCreate over the
                // inherited symkey.
                params.put("smdn", AESCrypto.encAES(mdn, AESCrypto.generalKeyCreate(symkey)));
                params.put("divi", divi);
                params.put("ve", versionName);
                params.put("p_type", osType);

                return params;
            }
        };
    }

    public static void cancel() {
        try {
            // cancelAll matches by tag, so this call reaches only requests filed under the exact
            // string makeURL returns. Any exception is swallowed.
            galtanorVolley.getRequestQueue().cancelAll(makeURL());
        } catch(Exception e) { // 취소할때, 없다고 터져버릴까봐 핸들링합니다.
            // do nothing
        }
    }

    @Override
    protected void notifyRelatedDirty() {
    }

    @Override
    public boolean getShouldCache() {
        return false;
    }

    private static String makeURL() {
        // For this class the result is URL + "?tag=IFS_TS_CNAP_OP_R_LETTERING_READYMADE_REQ", so
        // each request class keeps its own cancel key although all share one endpoint.
        return URL + "?tag=" + IFS_TS_CNAP_OP_R_LETTERING_READYMADE_REQ.class.getSimpleName();
    }

    @Override
    public Response.Listener getListener() {
        return listener;
    }
}
