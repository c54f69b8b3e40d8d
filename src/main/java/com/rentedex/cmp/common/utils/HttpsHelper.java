package com.rentedex.cmp.common.utils;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Whether HTTPS certificates are checked. While a server address is being tried (checkSSL false)
 * any certificate is taken, so that a server with its own certificate can be reached at all.
 */
public class HttpsHelper {
    public static boolean checkSSL = true;

    /** Lets the client take any certificate and host name when checkSSL is off. */
    public static void apply(OkHttpClient.Builder builder) {
        if (checkSSL) {
            return;
        }
        X509TrustManager trustAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustAll}, new SecureRandom());
            builder.sslSocketFactory(context.getSocketFactory(), trustAll);
            builder.hostnameVerifier((hostname, session) -> true);
        } catch (Exception e) {
            LogUtils.e("HttpsHelper", "SSL setup failed: " + e);
        }
    }
}
