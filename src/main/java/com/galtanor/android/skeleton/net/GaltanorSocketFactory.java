/*
 * Builds the TLS sockets for GaltanorHttpStack from a trust store. An empty store means the
 * platform's trusted authorities are used, and a non-empty one means only its own entries are
 * trusted. The constructor prepares one SSLContext, and both socket methods take their sockets
 * from that context instead of the parent's. The parent class still supplies the hostname
 * verifier.
 */
package com.galtanor.android.skeleton.net;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * TLS sockets for GaltanorHttpStack: an empty KeyStore means the platform's trusted authorities,
 * otherwise the KeyStore's own entries are trusted.
 */
public class GaltanorSocketFactory extends SSLSocketFactory {
    private final SSLContext sslContext;

    public GaltanorSocketFactory(KeyStore truststore) throws Exception {
        // The parent builds its own context from the same store, but the overridden methods below
        // never use it.
        super(truststore);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Passing null makes the factory fall back to the platform's default trust anchors.
        tmf.init(truststore.size() > 0 ? truststore : null);
        sslContext = SSLContext.getInstance("TLS");
        // No key managers are given, so no client certificate is offered; a null random source
        // selects the default.
        sslContext.init(null, tmf.getTrustManagers(), null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // A host name that does not match the certificate throws here, so no socket is returned
        // for it.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
