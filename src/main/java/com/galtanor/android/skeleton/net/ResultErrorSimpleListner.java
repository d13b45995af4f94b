/*
 * Collapses the general-exception, server and unknown failure cases into the single
 * onServerError() hook and calls that hook before logging the details. SSL failures still go to
 * the subclass's own onSSLException.
 */
package com.galtanor.android.skeleton.net;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.galtanor.android.skeleton.util.Log;

public abstract class ResultErrorSimpleListner extends ResultErrorListener {

    @Override
    public void onException(Throwable ex) {
        onServerError();
        Log.printStackTrace(ex);
    }

    @Override
    public void onServerError(NetworkResponse networkResponse) {
        onServerError();
        Log.e(TAG, networkResponse.toString());
    }

    @Override
    public void onUnknownError(VolleyError error) {
        onServerError();
        Log.e(TAG, error.toString());
    }

    public abstract void onServerError();
}
