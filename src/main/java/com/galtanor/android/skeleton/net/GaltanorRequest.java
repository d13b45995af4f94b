/*
 * Base for JSON calls sent through the shared Volley queue. A subclass supplies the URL, context,
 * GaltanorVolley instance and JsonObjectRequest, and send() decides whether to drop the cached
 * response before queuing the request. Because the queue runs on GaltanorHttpStack, each queued
 * request is sent as a POST whose body is read back from the request through
 * getBasicNameValuePair.
 */
package com.galtanor.android.skeleton.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galtanor.android.skeleton.util.LogTag;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class GaltanorRequest {
    protected LogTag TAG = new LogTag("com.galtanor.android.skeleton.net.GaltanorRequest", "GaltanorRequest",
            Thread.currentThread());

    public GaltanorRequest() {
    }

    /**
     * Defaults to true. A subclass returning false makes send() clear the cache entry on every
     * call and queue the request with caching off.
     */
    public boolean getShouldCache() {
        return true;
    }

    /**
     * Defaults to true, so unless this is overridden, every send() drops the cached entry for the
     * URL and calls clearDirty and notifyRelatedDirty.
     */
    protected boolean isDirty() {
        return true;
    }

    protected void clearDirty() {
    }

    protected abstract void notifyRelatedDirty();

    public void send() {
        send(false);
    }

    /**
     * When the request is dirty, forced or not cacheable, this removes the cached entry, marks the
     * request clean and notifies related requests, in that order, and then queues the request. The
     * retry policy starts at SO_TIMEOUT with up to three retries and a multiplier of 1.0. Volley
     * adds timeout × multiplier on each retry, so the attempts get 12000, 24000, 48000 and 96000
     * ms.
     */
    public void send(boolean force) {
        String url = getUrl();
        if (isDirty() || force || !getShouldCache()) {
            getGaltanorVolley().getRequestQueue(getContext()).getCache().remove(url);
            clearDirty();
            notifyRelatedDirty();
        }
        JsonObjectRequest jr = getJsonObjectRequest();
        jr.setRetryPolicy(new DefaultRetryPolicy(GaltanorHttpStack.SO_TIMEOUT, 3, 1.0f));
        jr.setShouldCache(getShouldCache());
        // The tag is this object's own LogTag, so cancelling by it reaches only requests sent
        // through this object.
        jr.setTag(TAG);
        getGaltanorVolley().getRequestQueue(getContext()).add(jr);
    }

    protected abstract String getUrl();

    public abstract Response.Listener getListener();

    public abstract Response.ErrorListener getErrorListener();

    public abstract Context getContext();

    protected abstract GaltanorVolley getGaltanorVolley();

    protected abstract JsonObjectRequest getJsonObjectRequest();

    /**
     * The form parameters the request's getParams() builds, for the POST body.
     */
    @SuppressWarnings("unchecked")
    static List<NameValuePair> getBasicNameValuePair(Request<?> request) throws Exception {
        // getParams is protected in Volley's Request, so it is looked up on Request and made
        // accessible, and invoke still dispatches to the subclass override. A null map from the
        // default implementation throws here, and performRequest catches that.
        Method getParams = Request.class.getDeclaredMethod("getParams");
        getParams.setAccessible(true);
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> param : ((Map<String, String>) getParams.invoke(request)).entrySet()) {
            pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
        }
        return pairs;
    }
}
