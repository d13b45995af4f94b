/*
 * Builds the request that reads the lettering currently set for one number. Its parameters are op
 * "cfsearch", the encrypted mdn and divi fixed at "default", and the JSON reply is wrapped in
 * IFS_TS_CNAP_OP_R_LETTERING_RES for the listener. A static dirty flag records whether the stored
 * setting may be stale. isDirty and clearDirty read and reset it, while notifyDirty lets other
 * requests raise it, as the basic-lettering change request does. Unlike the ready-made request,
 * this class does not override getShouldCache.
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

public class IFS_TS_CNAP_OP_R_LETTERING_REQ extends TShareRequest {
    private final static String URL = "https://api.service.example/IFS/TshareCNAPHandler";
    /**
     * The flag is static, so every instance shares it. It starts true, so the first check reports
     * the data as stale.
     */
    private static boolean dirty = true;
    private Response.Listener<IFS_TS_CNAP_OP_R_LETTERING_RES> listener;
    private Response.ErrorListener errListener;
    private String mdn;

    public IFS_TS_CNAP_OP_R_LETTERING_REQ(Context context, Response.Listener<IFS_TS_CNAP_OP_R_LETTERING_RES> listener, Response.ErrorListener errListener, String mdn) {
        super(context);
        this.listener = listener;
        this.errListener = errListener;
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
                listener.onResponse(new IFS_TS_CNAP_OP_R_LETTERING_RES(response));
            }
        }, errListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("op", "cfsearch");
                params.put("smdn", AESCrypto.encAES(mdn, AESCrypto.generalKeyCreate(symkey)));
                // divi is fixed here, whereas the ready-made list request takes it from its
                // caller.
                params.put("divi", "default");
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

    protected boolean isDirty() {
        return dirty;
    }

    /**
     * This is public and static so other request classes can mark this data stale without holding
     * an instance.
     */
    public static void notifyDirty() {
        dirty = true;
    }

    @Override
    protected void notifyRelatedDirty() {}

    protected void clearDirty() {
        dirty = false;
    }

    private static String makeURL() {
        // Gives URL + "?tag=IFS_TS_CNAP_OP_R_LETTERING_REQ", the key that cancel passes to
        // cancelAll.
        return URL + "?tag=" + IFS_TS_CNAP_OP_R_LETTERING_REQ.class.getSimpleName();
    }

    @Override
    public Response.Listener getListener() {
        return listener;
    }
}
