/*
 * Builds the request that adds a lettering entry to the user's box on the CNAP endpoint with op
 * "ctadd". getParams encrypts the given phone number with an AES key made from
 * TShareRequest.symkey and sends the lettering text as divi, plus the version and OS type from
 * init. The JSON reply is wrapped in IFS_TS_BASIC_RES for the caller's listener.
 * notifyRelatedDirty raises the read request's dirty flag so its box list counts as stale.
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

public class IFS_TS_CNAP_OP_C_LETTERING_MYBOX_REQ extends TShareRequest {
	private ErrorListener errListener;
	private Listener<IFS_TS_BASIC_RES> listener;

	private String lettering;
	/**
	 * This field hides the static mdn inherited from TShareRequest, so getParams sends the number
	 * passed to the constructor, not the one read in init.
	 */
	private String mdn;

	public IFS_TS_CNAP_OP_C_LETTERING_MYBOX_REQ(Context context, Listener<IFS_TS_BASIC_RES> listener, ErrorListener errListener, String lettering, String mdn) {
		super(context);
		this.listener = listener;
		this.errListener = errListener;

		this.lettering = lettering;
		this.mdn = mdn;
	}

	/**
	 * API 별로 요청을 취소할 수 있도록 별도의 method를 제공한다.
	 */
	public static void cancel() {
		try {
			// Requests are cancelled by their URL used as a tag. Because the URL is unique per
			// class, only requests of this API are cancelled. Exceptions, such as galtanorVolley
			// still being null, are ignored.
			galtanorVolley.getRequestQueue().cancelAll(makeURL());
		} catch (Exception e) {
		}
	}

	private static final String URL = IFS_TS_CNAP;

	private static String makeURL() {
		return URL + "?tag=IFS_TS_CNAP_OP_C_LETTERING_MYBOX_REQ";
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
				params.put("op", "ctadd");
				// symkey must be set before the request runs, since the key is derived from it
				// each time getParams is called.
				params.put("smdn", AESCrypto.encAES(mdn, AESCrypto.generalKeyCreate(TShareRequest.symkey)));
				params.put("divi", lettering);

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
