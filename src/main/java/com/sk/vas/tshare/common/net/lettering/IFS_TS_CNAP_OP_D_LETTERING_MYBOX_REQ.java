/*
 * Builds the request that deletes one lettering entry, identified by its numeric code, from the
 * user's box with op "ctdel". Parameter encryption, reply wrapping and the raising of the read
 * request's dirty flag follow the same pattern as the add request; only the op and the divi value
 * differ.
 */
package com.sk.vas.tshare.common.net.lettering;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galtanor.android.skeleton.util.AESCrypto;
import com.sk.vas.tshare.common.net.IFS_TS_BASIC_RES;
import com.sk.vas.tshare.common.net.TShareRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IFS_TS_CNAP_OP_D_LETTERING_MYBOX_REQ extends TShareRequest {
	private ErrorListener errListener;
	private Listener<IFS_TS_BASIC_RES> listener;

	/**
	 * Sent as text; a null code becomes "null" through String.valueOf.
	 */
	private Integer code;
	private String mdn;

	public IFS_TS_CNAP_OP_D_LETTERING_MYBOX_REQ(Context context, Listener<IFS_TS_BASIC_RES> listener, ErrorListener errListener, Integer code, String mdn) {
		super(context);
		this.listener = listener;
		this.errListener = errListener;

		this.code = code;
		this.mdn = mdn;
	}

	/**
	 * API 별로 요청을 취소할 수 있도록 별도의 method를 제공한다.
	 */
	public static void cancel() {
		try {
			// Cancels only by this class's own URL tag, so add and read requests in the queue are
			// left alone; any exception, such as a null galtanorVolley, is swallowed.
			galtanorVolley.getRequestQueue().cancelAll(makeURL());
		} catch (Exception e) {
		}
	}

	private static final String URL = IFS_TS_CNAP;

	private static String makeURL() {
		return URL + "?tag=IFS_TS_CNAP_OP_D_LETTERING_MYBOX_REQ";
	}

	@Override

	public ErrorListener getErrorListener() {
		return errListener;
	}

	@Override
	protected JsonObjectRequest getJsonObjectRequest() {
		return new JsonObjectRequest(getUrl(), new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				listener.onResponse(new IFS_TS_BASIC_RES(response));
			}
		}, errListener) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("op", "ctdel");
				params.put("smdn", AESCrypto.encAES(mdn, AESCrypto.generalKeyCreate(TShareRequest.symkey)));
				// Example: code 7 is sent as divi "7".
				params.put("divi", String.valueOf(code));

				params.put("ve", versionName);
				params.put("p_type", osType);

				return params;
			}
		};
	}

	@Override
	protected void notifyRelatedDirty() {
		// 관련 플래그 여기서 세팅
		IFS_TS_CNAP_OP_R_LETTERING_MYBOX_REQ.notifyDirty();
	}

	@Override
	public Listener getListener() {
		return listener;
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
