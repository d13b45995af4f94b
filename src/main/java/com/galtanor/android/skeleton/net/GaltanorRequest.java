package com.galtanor.android.skeleton.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galtanor.android.skeleton.util.LogTag;

public abstract class GaltanorRequest {
    protected LogTag TAG = new LogTag("com.galtanor.android.skeleton.net.GaltanorRequest", "GaltanorRequest",
            Thread.currentThread());
    protected static DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(GaltanorHttpStack.SO_TIMEOUT,
            3, 1.0f) {};

    public GaltanorRequest() {
    }

    public boolean getShouldCache() {
        return true;
    }

    protected boolean isDirty() {
        return true;
    }

    protected void clearDirty() {
    }

    protected abstract void notifyRelatedDirty();

    public void send() {
        send(false);
    }

    public void send(boolean force) {
        String url = getUrl();
        if (isDirty() || force || !getShouldCache()) {
            getGaltanorVolley().getRequestQueue(getContext()).getCache().remove(url);
            clearDirty();
            notifyRelatedDirty();
        }
        JsonObjectRequest jr = getJsonObjectRequest();
        jr.setRetryPolicy(retryPolicy);
        jr.setShouldCache(getShouldCache());
        jr.setTag(TAG);
        getGaltanorVolley().getRequestQueue(getContext()).add(jr);
    }

    protected abstract String getUrl();

    public abstract Response.Listener getListener();

    public abstract Response.ErrorListener getErrorListener();

    public abstract Context getContext();

    protected abstract GaltanorVolley getGaltanorVolley();

    protected abstract JsonObjectRequest getJsonObjectRequest();
}
