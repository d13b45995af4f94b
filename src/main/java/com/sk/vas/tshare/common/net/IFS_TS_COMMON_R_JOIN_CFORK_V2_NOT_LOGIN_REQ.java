package com.sk.vas.tshare.common.net;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galtanor.android.skeleton.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 비로그인 부가서비스 가입정보 통합조회
 */
public class IFS_TS_COMMON_R_JOIN_CFORK_V2_NOT_LOGIN_REQ extends TShareRequest {
	private static final String URL = "https://vas.sktelecom.com/IFS/TshareCommon";

	// 태그 (필수)
	// tag=IFS_TS_COMMON_R_JOIN_CFORK_V2_NOT_LOGIN_REQ


	private Listener<IFS_TS_COMMON_R_JOIN_CFORK_V2_RES> listener;

	private ErrorListener errListener;


	// 매개변수
	public String mdn;

	// Constructor
	public IFS_TS_COMMON_R_JOIN_CFORK_V2_NOT_LOGIN_REQ(Context context, Listener<IFS_TS_COMMON_R_JOIN_CFORK_V2_RES> listener, ErrorListener erListener, String mdn) {
		super(context);
		this.listener = listener;
		this.errListener = erListener;
		// This field hides the inherited mdn, so getParams sends the constructor argument instead.
		this.mdn = mdn;
	}

	/*
	 * 실행 중인 통신 요청을 취소.
	 * makeURL()의 리턴 값과 같은 정보의 통신 요청을 통해 queue에 쌓여있는 통신 요청을 취소.
	 */
	public static void cancel() {
		try {
			galtanorVolley.getRequestQueue().cancelAll(makeURL());
		} catch (Exception e) {
		}
	}

	/*
	 * request할 url 정보를 생성하는 함수.
	 */
	private static String makeURL() {
		return URL + "?tag=IFS_TS_COMMON_R_JOIN_CFORK_V2_NOT_LOGIN_REQ";
	}

	@Override
	public ErrorListener getErrorListener() {
		return errListener;
	}

	/*
	 * RequestQueue에서 가져올 JsonObjectRequest를 재정의하는 함수.
	 * 재정의 시 getUrl()을 사용하여야 함.
	 * 재정의 시 getParams()을 각 통신 별로 재정의하여야 함.
	 * (non-Javadoc)
	 * @see com.sk.vas.tshare.common.net.TShareRequest#getJsonObjectRequest()
	 */
	@Override
	protected JsonObjectRequest getJsonObjectRequest() {
		return new JsonObjectRequest(getUrl(),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonOBject) {
						IFS_TS_COMMON_R_JOIN_CFORK_V2_RES result = new IFS_TS_COMMON_R_JOIN_CFORK_V2_RES(jsonOBject);
						listener.onResponse(result);
					}

				}, errListener) {
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				// The V2 not-login op returns the same response type that the shared V2 parser
				// reads.
				params.put("op", "nscallforksubsinfov2");

				Log.d(TAG, "[DEV][IFS_TS_COMMON_R_JOIN_CFORK_V2_NOT_LOGIN_REQ] mdn : " + mdn);
				// mdn is sent unencrypted, unlike the smdn of IFS_TS_COMMON_R_JOIN_CFORK_REQ. A
				// null argument is put into the map as null.
				params.put("mdn", mdn);
				params.put("ve", versionName);
				params.put("p_type", osType);

				// The full parameter map, including the plain mdn, is written to the debug log.
				Log.d(TAG, "[DEV][IFS_TS_COMMON_R_JOIN_CFORK_V2_NOT_LOGIN_REQ] params : " + params);

				return params;
			}
		};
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
	protected void notifyRelatedDirty() {

	}


}
