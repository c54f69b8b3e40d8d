// Stand-in for Apache Cordova's CordovaActivity (org.apache.cordova), on the support library's AppCompatActivity as the
// app's subclasses need: an activity that shows one Cordova web view, set up from res/xml/config.xml.
package org.apache.cordova;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONObject;

import java.util.Map;

public class CordovaActivity extends AppCompatActivity {
    public static String TAG = "CordovaActivity";

    protected CordovaWebView appView;
    protected CordovaPreferences preferences;
    protected String launchUrl;
    protected Map<String, String> pluginEntries;
    protected CordovaInterfaceImpl cordovaInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        loadConfig();
        cordovaInterface = new CordovaInterfaceImpl(this) {
            @Override
            public Object onMessage(String id, Object data) {
                return CordovaActivity.this.onMessage(id, data);
            }
        };
        super.onCreate(savedInstanceState);
    }

    protected void loadConfig() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        preferences = parser.getPreferences();
        launchUrl = parser.getLaunchUrl();
        pluginEntries = parser.getPluginEntries();
    }

    /**
     * Makes the web view and places it (createViews); a web view already made is kept.
     */
    protected void init() {
        if (appView != null) {
            return;
        }
        appView = makeWebView();
        createViews();
    }

    protected CordovaWebView makeWebView() {
        return new CordovaWebView(this, cordovaInterface, pluginEntries, preferences, launchUrl);
    }

    protected void createViews() {
        appView.getView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(appView.getView());
    }

    /**
     * The first page loaded becomes the launch URL when config.xml names none.
     */
    public void loadUrl(String url) {
        if (launchUrl == null) {
            launchUrl = url;
        }
        if (appView == null) {
            init();
        }
        appView.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (appView != null) {
            appView.handleDestroy();
        }
    }

    /**
     * Messages of the web view that no plugin took.
     */
    public Object onMessage(String id, Object data) {
        if ("onReceivedError".equals(id)) {
            JSONObject d = (JSONObject) data;
            onReceivedError(d.optInt("errorCode"), d.optString("description"), d.optString("url"));
        } else if ("exit".equals(id)) {
            finish();
        }
        return null;
    }

    public void onReceivedError(int errorCode, String description, String failingUrl) {
        LOG.e(TAG, "Page failed (" + errorCode + "): " + description + " " + failingUrl);
    }
}
