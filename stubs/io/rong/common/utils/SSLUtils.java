// Stand-in for the IM SDK's SSL settings (io.rong.common.utils.SSLUtils): keeps the context and
// host-name verifier the app hands in for the SDK's own connections.
package io.rong.common.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

public class SSLUtils {
    private static SSLContext sslContext;
    private static HostnameVerifier hostnameVerifier;

    public static void setSSLContext(SSLContext context) {
        sslContext = context;
    }

    public static void setHostnameVerifier(HostnameVerifier verifier) {
        hostnameVerifier = verifier;
    }
}
