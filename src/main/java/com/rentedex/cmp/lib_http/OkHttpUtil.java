package com.rentedex.cmp.lib_http;

import com.rentedex.cmp.common.utils.HttpsHelper;

import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * The app's OkHttp client. clientt is built on first use and again after it is set to null (for
 * instance when HttpsHelper.checkSSL changes). All clients share one dispatcher, so one call can
 * cancel every request.
 */
public class OkHttpUtil {
    private static final long DEFAULT_TIMEOUT = 30000L;
    private static final Dispatcher DISPATCHER = new Dispatcher();
    public static volatile OkHttpClient clientt;

    private static OkHttpClient base() {
        OkHttpClient client = clientt;
        if (client == null) {
            synchronized (OkHttpUtil.class) {
                if (clientt == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .dispatcher(DISPATCHER)
                            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
                    HttpsHelper.apply(builder);
                    clientt = builder.build();
                }
                client = clientt;
            }
        }
        return client;
    }

    /**
     * A client for one request: whether redirects are followed, an interceptor (may be null), the
     * timeout in ms (30 s when not positive) and whether a failed connection is tried again.
     */
    public static OkHttpClient getClient(boolean followRedirects, Interceptor interceptor, long timeoutMs, boolean retryOnConnectionFailure) {
        OkHttpClient.Builder builder = base().newBuilder()
                .followRedirects(followRedirects)
                .followSslRedirects(followRedirects)
                .retryOnConnectionFailure(retryOnConnectionFailure);
        if (timeoutMs > 0) {
            builder.connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        }
        if (interceptor != null) {
            builder.addInterceptor(interceptor);
        }
        return builder.build();
    }
}
