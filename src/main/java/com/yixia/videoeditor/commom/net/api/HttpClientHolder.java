/*
 * Creates one OkHttpClient when the class loads and hands that same object to every getClient
 * caller. Its TLS socket factory trusts the platform's default certificate store, hostnames go
 * through the platform's default verifier, and connect, read and write timeouts are fixed.
 * getInstance lazily makes a holder object, yet the client lives in a static field and needs no
 * holder.
 */
package com.yixia.videoeditor.commom.net.api;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;

/**
 * 一个项目一个okhttpCLient
 */

public class HttpClientHolder {


    private static OkHttpClient client;


    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.sslSocketFactory(
                createSslSocketFactory());
        builder.hostnameVerifier(new PlatformHostnameVerifier());
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        client = builder.build();
    }

    /**
     * No initializer here, so the value the static block above stored through
     * createSslSocketFactory survives; adding one would reset it after the block ran.
     */
    static SSLSocketFactory sslSocketFactory;

    protected static HttpClientHolder instance;

    public static HttpClientHolder getInstance() {
        if (instance == null) {
            synchronized (ApiCallFactory.class) {
                if (instance == null) {
                    instance = new HttpClientHolder();
                }
            }
        }
        return instance;
    }

    private static SSLSocketFactory createSslSocketFactory() {
        if (sslSocketFactory == null) {
            SSLContext sslContext;
            try {
                // 使用系统默认的证书校验
                TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // The cast picks the KeyStore overload; null means the system's default store.
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] tm = trustManagerFactory.getTrustManagers();
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, tm, new SecureRandom());
                sslSocketFactory = sslContext.getSocketFactory();
            } catch (Exception e) {
            }
        }
        return sslSocketFactory;
    }

    public static OkHttpClient getClient() {
        return client;
    }

    private static class PlatformHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Fetched on each check, so a later change to the HttpsURLConnection default applies
            // to later handshakes.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
