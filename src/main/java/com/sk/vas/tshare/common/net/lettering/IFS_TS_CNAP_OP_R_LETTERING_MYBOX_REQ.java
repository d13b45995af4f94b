/*
 * Builds the request that reads the user's lettering box with op "ctsearch", sending the encrypted
 * phone number, version and OS type. The reply is parsed into IFS_TS_CNAP_OP_R_LETTERING_MYBOX_RES
 * for the listener. A static dirty flag, shared by every instance, starts true, is cleared through
 * clearDirty and is raised again by the add and delete requests through notifyDirty; isDirty
 * reports it to the base class.
 */
package com.sk.vas.tshare.common.net.lettering;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galtanor.android.skeleton.util.AESCrypto;
import com.sk.vas.tshare.common.net.TShareRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IFS_TS_CNAP_OP_R_LETTERING_MYBOX_REQ extends TShareRequest {
	private ErrorListener errListener;
	private Listener<IFS_TS_CNAP_OP_R_LETTERING_MYBOX_RES> listener;

	private String mdn;

	public IFS_TS_CNAP_OP_R_LETTERING_MYBOX_REQ(Context context, Listener<IFS_TS_CNAP_OP_R_LETTERING_MYBOX_RES> listener, ErrorListener errListener, String mdn) {
		super(context);
		this.listener = listener;
		this.errListener = errListener;

		this.mdn = mdn;
	}

	/**
	 * API 별로 요청을 취소할 수 있도록 별도의 method를 제공한다.
	 */
	public static void cancel() {
		try {
			galtanorVolley.getRequestQueue().cancelAll(makeURL());
		} catch (Exception e) {
		}
	}

	private static final String URL = IFS_TS_CNAP;

	private static String makeURL() {
		return URL + "?tag=IFS_TS_CNAP_OP_R_LETTERING_MYBOX_REQ";
	}

	/**
	 * Starts true so that the first read in a process is treated as stale.
	 */
	private static boolean dirty = true;

	public static boolean dirty() {
		return dirty;
	}

	public static void notifyDirty() {
		dirty = true;
	}

	@Override
	protected void clearDirty() {
		dirty = false;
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
				listener.onResponse(new IFS_TS_CNAP_OP_R_LETTERING_MYBOX_RES(response));
			}
		}, errListener) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("op", "ctsearch");
				// Uses the same key derivation as the add and delete requests, so all three send
				// the number encrypted the same way.
				params.put("smdn", AESCrypto.encAES(mdn, AESCrypto.generalKeyCreate(TShareRequest.symkey)));

				params.put("ve", versionName);
				params.put("p_type", osType);

				return params;
			}
		};
	}

	/**
	 * Reading changes nothing, so no other request is marked dirty.
	 */
	@Override
	protected void notifyRelatedDirty() {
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
	protected boolean isDirty() {
		return dirty;
	}

}
