/*
 * Sorts a Volley failure into one of four callbacks and then calls onResponseEnd after the chosen
 * callback returns. A failure with a cause goes to onSSLException when the cause is an
 * SSLException and to onException otherwise. A failure without a cause goes to onServerError when
 * the server sent a response and to onUnknownError when it did not.
 */
package com.galtanor.android.skeleton.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galtanor.android.skeleton.util.LogTag;

import javax.net.ssl.SSLException;

public abstract class ResultErrorListener implements Response.ErrorListener {
	protected final LogTag TAG = new LogTag("com.galtanor.android.skeleton.net.ResultErrorListener", "ResultErrorListener",
			Thread.currentThread());
	
	@Override
	public void onErrorResponse(VolleyError error) {
		Throwable ex = error.getCause();
		if (ex != null) {
			if (ex instanceof SSLException) {
				onSSLException(ex);
			} else {
				onException(ex);
			}
		} else {
			if (error.networkResponse != null) {
				onServerError(error.networkResponse);
			} else {
				onUnknownError(error);
			}
		}
		onResponseEnd();
	}

	public abstract void onException(Throwable ex);

	public abstract void onSSLException(Throwable ex);

	public abstract void onUnknownError(VolleyError error);

	public abstract void onServerError(NetworkResponse networkResponse);

	/**
	 * Hook that runs after whichever callback was chosen; it does nothing by default.
	 */
	public void onResponseEnd() {
	}
}
