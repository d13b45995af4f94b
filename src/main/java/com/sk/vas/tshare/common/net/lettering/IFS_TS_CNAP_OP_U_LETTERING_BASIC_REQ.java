/*
 * Builds the request that changes one number's basic lettering: op "cfchange" with the encrypted
 * mdn and a code. A null code selects divi "2" and any other code selects divi "1". The reply is
 * wrapped in IFS_TS_CNAP_OP_U_LETTERING_RES for the listener. Because this call changes server
 * state, notifyRelatedDirty raises the dirty flags of the current-lettering read request and the
 * MYBOX read request.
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

public class IFS_TS_CNAP_OP_U_LETTERING_BASIC_REQ extends TShareRequest {
    private final static String URL = "https://api.service.example/IFS/TshareCNAPHandler";
    private Response.Listener<IFS_TS_CNAP_OP_U_LETTERING_RES> listener;
    private Response.ErrorListener errListener;
    private Integer code;
    private String mdn;

    public IFS_TS_CNAP_OP_U_LETTERING_BASIC_REQ(Context context, Response.Listener<IFS_TS_CNAP_OP_U_LETTERING_RES> listener, Response.ErrorListener errListener, Integer code, String mdn) {
        super(context);
        this.listener = listener;
        this.errListener = errListener;
        this.code = code;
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
                listener.onResponse(new IFS_TS_CNAP_OP_U_LETTERING_RES(response));
            }
        }, errListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("op", "cfchange");
                params.put("smdn", AESCrypto.encAES(mdn, AESCrypto.generalKeyCreate(symkey)));
                // For example, code 7 sends divi "1" and code "7". A null code sends divi "2", and
                // String.valueOf turns the null into the text "null" for code.
                params.put("divi", code == null ? "2" : "1");
                params.put("code", String.valueOf(code));
                params.put("ve", versionName);
                params.put("p_type", osType);

                return params;
            }
        };
    }

    public static void cancel() {
        try {
            galtanorVolley.getRequestQueue().cancelAll(makeURL());
        } catch(Exception e) { // 취소할때, 없다고 터져버릴까봐 핸들링합니다.
            // do nothing
        }
    }

    @Override
    protected void notifyRelatedDirty() {
        // The current-lettering flag is static, so every later instance of that request sees it as
        // stale.
        IFS_TS_CNAP_OP_R_LETTERING_REQ.notifyDirty();
        IFS_TS_CNAP_OP_R_LETTERING_MYBOX_REQ.notifyDirty();
    }

    @Override
    public boolean getShouldCache() {
        return false;
    }

    private static String makeURL() {
        // Gives URL + "?tag=IFS_TS_CNAP_OP_U_LETTERING_BASIC_REQ", which keeps this request's
        // cancel key apart from the read requests'.
        return URL + "?tag=" + IFS_TS_CNAP_OP_U_LETTERING_BASIC_REQ.class.getSimpleName();
    }

    @Override
    public Response.Listener getListener() {
        return listener;
    }
}
