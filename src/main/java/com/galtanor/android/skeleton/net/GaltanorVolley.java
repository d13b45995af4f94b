/*
 * Holds one Volley RequestQueue for the whole process, built on GaltanorHttpStack, and one
 * ImageLoader that uses the same queue. The first getInstance call creates both and fixes the
 * debug flag, and later calls ignore their arguments. Session-id lookup and file upload pass
 * straight through to the GaltanorHttpStack singleton, whose HTTP client and cookies are also used
 * by the queue.
 */
package com.galtanor.android.skeleton.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.galtanor.android.skeleton.util.LogTag;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class GaltanorVolley {
    protected LogTag TAG = new LogTag("com.galtanor.android.skeleton.net.GaltanorVolley", "GaltanorVolley",
            Thread.currentThread());
    private static GaltanorVolley galtanorVolley;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private GaltanorVolley(Context context, boolean isDebug) {
        // VolleyLog.DEBUG is static, so this value applies to all Volley logging in the process.
        VolleyLog.DEBUG = isDebug;
        getRequestQueue(context);
        getImageLoader(context);
    }

    public static GaltanorVolley getInstance(Context context, boolean isDebug) {
        if (galtanorVolley == null) {
            galtanorVolley = new GaltanorVolley(context, isDebug);
        }
        return galtanorVolley;
    }

    /**
     * Returns the queue without creating it. It is non-null once getInstance has run, because the
     * constructor builds it.
     */
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // Volley wraps the given stack in its network layer and starts the queue's dispatcher
            // threads.
            requestQueue = Volley.newRequestQueue(context, GaltanorHttpStack.getInstance());
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader(Context context) {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(context), new LRUBitmapCache());
        }
        return imageLoader;
    }

    /**
     * Cancels every queued or in-flight request, whatever its tag. Does nothing before the queue
     * exists.
     */
    public void cancelAll() {
        if (requestQueue != null) {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }

    public void clearAllCache() {
        if (requestQueue != null) {
            requestQueue.getCache().clear();
        }
    }

    public String getSessionID() {
        return GaltanorHttpStack.getInstance().getSessionID();
    }

    /**
     * Synchronized on this singleton, so uploads started through it run one at a time.
     */
    public synchronized String operateFile(String url, List<BasicNameValuePair> parameter) throws Throwable {
        return GaltanorHttpStack.getInstance().operateFile(url, parameter);
    }
}
