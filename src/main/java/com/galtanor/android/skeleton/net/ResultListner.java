/*
 * Routes a successful Volley reply by its parsed result code: result "0" calls onSuccess, any
 * other value calls onFail, and onResponseEnd(isSuccess) runs afterwards in every case. T must be
 * a GaltanorResultParser subclass; any other type raises a ClassCastException with an added
 * message, after onResponseEnd(false) has run.
 */
package com.galtanor.android.skeleton.net;

import com.android.volley.Response;

@SuppressWarnings("unchecked")
public abstract class ResultListner<T> implements Response.Listener<T> {

    public void onResponse(T response) {
        boolean isSuccess = false;
        try {
            if (((GaltanorResultParser) response).is("0")) {
                onSuccess(response);
                isSuccess = true;
            } else {
                isSuccess = false;
                onFail(response);
            }
        } catch (ClassCastException e) {
            // This also catches a ClassCastException thrown inside onSuccess or onFail and
            // rethrows it with the same message prefix.
            throw new ClassCastException("response type must be ResultBean.\n" + e.getMessage());
        } finally {
            // isSuccess is true only if onSuccess returned normally.
            onResponseEnd(isSuccess);
        }
    }

    public void onResponseEnd(boolean isSuccess) {
    }

    public abstract void onSuccess(T response);

    public abstract void onFail(T response);
}
