/*
 * Volley transport that sends each request as a POST through one lazily built Apache HttpClient,
 * and also exposes that client's session cookie and a multipart file upload. performRequest and
 * operateFile both build the client through getHttpClient on first use and then reuse it, so its
 * cookie store and connection parameters are shared by all calls. getCookieString and getSessionID
 * read that same cookie store and return null before any request has built the client. Form bodies
 * come from the Volley request's own parameters, read by GaltanorRequest.getBasicNameValuePair,
 * and are encoded as EUC-KR.
 */
package com.galtanor.android.skeleton.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;
import com.galtanor.android.skeleton.util.Log;
import com.galtanor.android.skeleton.util.LogTag;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

class GaltanorHttpStack implements HttpStack {
    protected LogTag TAG = new LogTag("com.galtanor.android.skeleton.net.GaltanorHttpStack", "GaltanorHttpStack",
            Thread.currentThread());
    /**
     * Connect timeout in milliseconds for every request. SO_TIMEOUT is the read timeout in
     * operateFile and the starting timeout of the retry policy set in GaltanorRequest.send.
     */
    public final static int CONN_TIMEOUT = 20000;
    public final static int SO_TIMEOUT = 12000;
    private static GaltanorHttpStack galtanorHttpStack;
    /**
     * Stays null until performRequest or operateFile first builds it, and the cookie accessors
     * return null until then.
     */
    private HttpClient httpClient;

    GaltanorHttpStack() {}

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static GaltanorHttpStack getInstance() {
        if (galtanorHttpStack == null) {
            galtanorHttpStack = new GaltanorHttpStack();
        }
        return galtanorHttpStack;
    }

    /**
     * Builds an HTTP/1.1 client with UTF-8 protocol charsets. Port 80 uses plain sockets and port
     * 443 uses GaltanorSocketFactory with strict host-name checking, behind a thread-safe
     * connection manager so Volley's worker threads can share the client. If any step throws, the
     * same construction runs once more, and if that also throws, a DefaultHttpClient with library
     * defaults is returned, so the result is never null.
     */
    private static HttpClient getHttpClient() {
        SSLSocketFactory sslSF = null;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A key store must be loaded before use, and loading with a null stream and password
            // initializes it as an empty store.
            trustStore.load(null, null);
            sslSF = new GaltanorSocketFactory(trustStore);
            sslSF.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            HttpProtocolParams.setHttpElementCharset(params, "UTF-8");
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sslSF, 443));
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            try {
                // This replaces the process-wide default verifier used by HttpsURLConnection, not
                // the one used by this client. A host passes only if it matches one of the four
                // listed names, ignoring case, and the previous default verifier also accepts it.
                // A failure here is only printed, and the client is still returned.
                final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                    public boolean verify(String hostname, SSLSession session) {
                        return (hostname.equalsIgnoreCase("appdb-0000.firebaseio.example")
                                || hostname.equalsIgnoreCase("service.carrier.example")
                                || hostname.equalsIgnoreCase("fcm.googleapis.com")
                                || hostname.equalsIgnoreCase("firebase.google.com"))
                                && defaultVerifier.verify(hostname, session);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            try {
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);
                sslSF = new GaltanorSocketFactory(trustStore);
                sslSF.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
                HttpParams params = new BasicHttpParams();
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, "UTF-8");
                HttpProtocolParams.setHttpElementCharset(params, "UTF-8");
                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                registry.register(new Scheme("https", sslSF, 443));
                ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
                try {
                    final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                    HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                        public boolean verify(String hostname, SSLSession session) {
                            return (hostname.equalsIgnoreCase("appdb-0000.firebaseio.example")
                                    || hostname.equalsIgnoreCase("service.carrier.example")
                                    || hostname.equalsIgnoreCase("fcm.googleapis.com")
                                    || hostname.equalsIgnoreCase("firebase.google.com"))
                                    && defaultVerifier.verify(hostname, session);
                        }
                    });
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return new DefaultHttpClient(ccm, params);
            } catch (Exception e2) {
                // This last resort has no custom scheme registry, charsets or socket factory.
                return new DefaultHttpClient();
            }
        }
    }

    /**
     * Posts the Volley request whatever method it declares, with its getParams() entries as the
     * form body, and returns the raw Apache response for Volley to read.
     */
    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        if (httpClient == null) {
            httpClient = GaltanorHttpStack.getHttpClient();
        }
        URI uri;
        try {
            uri = new URI(request.getUrl());
        } catch (URISyntaxException e) {
            // Rethrown as an IOException so Volley handles a malformed URL as a network error.
            throw new IOException("URISyntaxException : " + e.toString());
        }

        HttpPost httpPost = new HttpPost(uri);
        httpPost.setHeader("Connection", "Keep-Alive");
        httpPost.setHeader("Accept-Charset", "UTF-8");
        httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=EUC-KR");
        try {
            // If the parameters cannot be read, for example when getParams() returns null, the
            // error is only logged and the POST goes out with no body.
            httpPost.setEntity(new UrlEncodedFormEntity(GaltanorRequest.getBasicNameValuePair(request), "EUC-KR"));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        // These parameters belong to the shared client, so the values set here stay until they are
        // overwritten. The read timeout comes from the request's retry policy, so it grows on each
        // Volley retry.
        HttpParams params = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, CONN_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, request.getTimeoutMs());
        try {
            ((DefaultHttpClient) httpClient).setCookieStore(((DefaultHttpClient) httpClient).getCookieStore());
        } catch (Exception e) {
            Log.d(TAG, "[dev][GaltanorHttpStack][getSessionID] ###LOG### Error ");
        }

        // The client keeps cookies the server sets in its cookie store, so a session cookie is
        // sent again on later calls through this client.
        return httpClient.execute(httpPost);
    }

    /**
     * Returns the first cookie named JSESSIONID, in any letter case, in the form "name=value;
     * domain=host". For example, JSESSIONID=abc on domain d gives "JSESSIONID=abc; domain=d".
     * Returns null when there is no such cookie or anything throws, which includes calls made
     * before the client exists.
     */
    String getCookieString() {
        String retval = null;
        try {
            List<Cookie> cookies = ((DefaultHttpClient) httpClient).getCookieStore().getCookies();
            if (cookies != null) {
                for (Cookie cookie : cookies) {
                    String cookieString = cookie.getName() + "=" + cookie.getValue() + "; " + "domain=" + cookie.getDomain();
                    if ("JSESSIONID".equals(cookie.getName().toUpperCase())) {
                        retval = cookieString;
                        break;
                    }
                }
            }
        } catch (Exception cause) {
        }
        return retval;
    }

    /**
     * Returns the first 24 characters of the JSESSIONID cookie value. A value shorter than 24
     * characters makes substring throw, the exception is swallowed and the result is null, as it
     * is when there is no client or no such cookie.
     */
    String getSessionID() {
        String retval = null;
        try {
            List<Cookie> cookies = ((DefaultHttpClient) httpClient).getCookieStore().getCookies();
            if (cookies != null) {
                for (Cookie cookie : cookies) {
                    String name = cookie.getName();
                    String value = cookie.getValue();
                    String domain = cookie.getDomain();
                    if ("JSESSIONID".equals(cookie.getName().toUpperCase())) {
                        retval = value.substring(0, 24);
                        break;
                    }
                }
            }
        } catch (Exception cause) {
        }
        return retval;
    }

    /**
     * Uploads a file as a browser-compatible multipart POST and returns the response body as a
     * string. The parameter list must have at least two entries, and entry 1 must hold the file
     * path; with fewer entries the lookup throws to the caller. Each entry, the path included, is
     * also sent as a text/plain part in EUC-KR, and the file follows under the part name "file".
     */
    String operateFile(String url, List<BasicNameValuePair> parameter) throws Throwable {
        if (httpClient == null) {
            httpClient = GaltanorHttpStack.getHttpClient();
        }

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        File f = new File(parameter.get(1).getValue());
        FileBody bin = new FileBody(f);

        StringBody sb = null;

        Charset utf8 = null;

        utf8 = Charset.forName("euc-kr");

        for (BasicNameValuePair bnv : parameter) {
            try {
                sb = new StringBody(bnv.getValue(), "text/plain", utf8);
                builder.addPart(bnv.getName(), sb);
                continue;
            } catch (UnsupportedEncodingException e) {
                continue;
            } finally {
                sb = null;
            }
        }

        builder.addPart("file", bin);

        HttpResponse res = null;

        HttpPost httpPost = new HttpPost(new URI(url));

        httpPost.setEntity(builder.build());

        // The fixed 20000 ms connect and 12000 ms read timeouts are set on the shared client
        // parameters, so they stay until the next performRequest resets them.
        HttpParams params = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, CONN_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);

        res = httpClient.execute(httpPost);
        return EntityUtils.toString(res.getEntity());
    }
}
