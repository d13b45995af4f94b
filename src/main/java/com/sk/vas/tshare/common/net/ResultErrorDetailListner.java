package com.sk.vas.tshare.common.net;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.galtanor.android.skeleton.net.ResultErrorListener;
import com.galtanor.android.skeleton.util.Log;

/**
 * Volley 네트웍 통신시 발생하는 다양한 error 상태 및 T-Share Bulletin 내용을 전달받기 위한,
 * {@link ResultErrorListener}를 확장한 abstract class
 */
public abstract class ResultErrorDetailListner extends ResultErrorListener {
	/**
	 * 네트워크 또는 서버 오류 발생시 호출된다.
	 */
	public abstract void onServerError();
	
	/**
	 * Network 이상시 호출되어, {@link #onServerError()} 함수를 호출한다.
	 * 
	 * @param e
	 *            Throwable 에러정보
	 */
	@Override
    public void onException(Throwable e) {
		// Network failures go through the same onServerError path as server error responses, so
		// subclasses implement one handler for both.
		onServerError();
		Log.printStackTrace(e);
	}

	/**
	 * Server로 부터 Error 응답을 받은 경우 호출되어 {@link #onServerError()} 함수를 호출하고 응답을 로그로 남긴다.
	 * 
	 * @param response
	 *            Error 응답
	 */
	@Override
	public void onServerError(NetworkResponse response) {
		onServerError();
		// This assumes Volley supplies a non-null response; a null one would throw here after
		// onServerError has already run.
		Log.e(TAG, response.toString());
	}

	/**
	 * 알 수 없는 오류 발생시 호출되어 {@link #onServerError()} 함수를 호출하고 오류를 로그로 남긴다.
	 */
	@Override
	public void onUnknownError(VolleyError error) {
				onServerError();
				// Unknown Volley errors are also folded into onServerError. Only the log line
				// tells them apart from network or server errors.
				Log.e(TAG, error.toString());
	}

	/**
	 * 인증에러 발생시 호출
	 */
	public void onAuthRequired() {
	};

	/**
	 * 단말이 변경된 case의 경우 호출
	 */
	public void onSimChanged() {
	};

	/**
	 * 원넘버 서비스 가입이 필요한 경우 호출
	 */
	public void onNeedJoinOnenumber() {
	};

	/**
	 * T-Share 서비스 가입이 필요한 경우 호출
	 */
	public void onNeedJoinTshare() {
	};

	/**
	 * T-Share Mobile 서비스 가입이 필요한 경우 호출
	 */
	public void onNeedJoinTshareMobile() {
	};

	/**
	 * Cfork 서비스 가입이 필요한 경우 호출
	 */
	public void onNeedJoinTshareStateCfork() {
	};

	/**
	 * Watch 서비스 가입이 필요한 경우 호출
	 */
	public void onNeedJoinTshareWatch() {
	};

	/**
	 * Cfork (수신방법) 변경 처리 중 서비스가 종료된 경우 호출
	 */
	public void onCforkTerminationProcessing(String errorMessage) {
	}

	/**
	 * 서비스 신청(변경) 직후 최소 사용기간 내에 중지(해지)를 요청한 경우 호출
	 */
	public void onWithinToggleInterval(String errorMessage) {
	}

	/**
	 * 충전가능 상한금액을 초과한 경우 호출
	 */
	public void onExceedChangableLimit() {
	}

	/**
	 * invalid Request에 대한 처리를 담당
	 */
	public void invalidRequest() {
	}

	/**
	 * T-Share 에 대해 업데이트가 필요한 경우 호출
	 */
	public void onUpdateRequired() {
	}

	/**
	 * 서비스 관련하여, app 혹은 market 의 업데이트가 필요한 경우 관련 메시지를 표시하기 위한 Method<br>
	 * 일반적인 정보성 notice 는 {@link #onServiceNotice(String, String, String)} 참조
	 * 
	 * @param msg
	 *            표시 메시지
	 * @param type
	 *            정보 유형
	 * @param target_url
	 *            업데이트를 위한 action URL
	 */
	public void onServiceInfo(String msg, String type, String target_url) {
	}

	/**
	 * 서비스에 대해 공지처리하기 위한 Method
	 * 
	 * @param msg
	 *            표시메시지
	 * 
	 * @param type
	 *            공지 유형
	 * 
	 * @param target_url
	 *            action url
	 */
	public void onServiceNotice(String msg, String type, String target_url) {
	}

	/**
	 * T-Share서비스를 사용할 수 없는 경우 bulletin message 표시를 위해 호출
	 * 
	 * @param msg
	 *            표시메시지
	 * @param type
	 *            공지 유형
	 * @param target_url
	 *            action url
	 */
	public void onServiceUnavailable(String msg, String type, String target_url) {
	}

}
