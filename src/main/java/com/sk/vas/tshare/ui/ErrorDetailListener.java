package com.sk.vas.tshare.ui;

import com.sk.vas.tshare.common.net.ResultErrorDetailListner;

/**
 * @class class ErrorDetailListener
 * @brief 에러 처리 
 */
class ErrorDetailListener extends ResultErrorDetailListner {

	final TshareMainSyncCallback callback ;

	ErrorDetailListener(TshareMainSyncCallback activity) {
		this.callback = activity ;
	}

	/**
	 * Server errors for the token request are ignored here.
	 */
	@Override
	public void onServerError() {
		// 처리할 작업이 있다면 여기에 추가한다.
	}

	/**
	 * SSL failures are ignored here as well.
	 */
	@Override
	public void onSSLException(Throwable t) {
		// 처리할 작업이 있다면 여기에 추가한다.
	}
	
}
