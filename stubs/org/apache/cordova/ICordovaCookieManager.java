// Stand-in for Apache Cordova's ICordovaCookieManager (org.apache.cordova): the web view's cookie store.
package org.apache.cordova;

public interface ICordovaCookieManager {

    void setCookie(String url, String value);

    String getCookie(String url);

    void flush();
}
