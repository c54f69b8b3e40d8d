// Stand-in for Apache Cordova's SystemWebView (org.apache.cordova.engine): the android WebView that shows a Cordova page.
package org.apache.cordova.engine;

import android.content.Context;
import android.webkit.WebView;

public class SystemWebView extends WebView {

    public SystemWebView(Context context) {
        super(context);
    }
}
