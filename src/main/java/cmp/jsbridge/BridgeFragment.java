package cmp.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.rentedex.cmp.common.base.LifecycleFragment;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.WebViewReady;
import org.json.JSONObject;

import java.util.Map;

/**
 * A fragment that shows one Cordova web view, set up from res/xml/config.xml, whose plugins reach
 * this fragment through cordova.getFragment(). Subclasses place the view in createViews().
 */
public class BridgeFragment extends LifecycleFragment {
    protected final String TAG = getClass().getSimpleName();

    protected CordovaWebView appView;
    protected CordovaInterfaceImpl cordovaInterface;
    protected CordovaPreferences preferences;
    protected Map<String, String> pluginEntries;
    protected String launchUrl;

    public interface WebViewIdCallback {
        void onWebViewId(String webViewId);
    }

    /**
     * The activity that the plugins of this fragment's page work with; set when the fragment is
     * attached, or before that by whoever creates it.
     */
    public void setActivity(Activity activity) {
        cordovaInterface = new CordovaInterfaceImpl(activity, this) {
            @Override
            public Object onMessage(String id, Object data) {
                return BridgeFragment.this.onMessage(id, data);
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (cordovaInterface == null || cordovaInterface.getActivity() != getActivity()) {
            setActivity(getActivity());
        }
    }

    public CordovaWebView getAppView() {
        return appView;
    }

    /**
     * Makes the web view and places it (createViews); a web view already made is kept. The view's
     * tag is the page's webview id: the "webViewId" extra of the activity, or a new one.
     */
    protected void init() {
        if (appView != null) {
            return;
        }
        if (preferences == null) {
            ConfigXmlParser parser = new ConfigXmlParser();
            parser.parse(cordovaInterface.getActivity());
            preferences = parser.getPreferences();
            pluginEntries = parser.getPluginEntries();
            if (launchUrl == null) {
                launchUrl = parser.getLaunchUrl();
            }
        }
        appView = new CordovaWebView(cordovaInterface.getActivity(), cordovaInterface, pluginEntries, preferences, launchUrl);
        String webViewId = cordovaInterface.getActivity().getIntent().getStringExtra("webViewId");
        appView.getView().setTag(webViewId != null ? webViewId : String.valueOf(System.nanoTime()));
        createViews();
    }

    protected void createViews() {
        if (getView() instanceof ViewGroup) {
            ((ViewGroup) getView()).addView(appView.getView());
        }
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

    /**
     * Opens the page an intent describes (its "url" extra).
     */
    public void loadIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        if (url != null) {
            loadUrl(url);
        }
    }

    /**
     * Hands the page's webview id over once the web view is ready and made.
     */
    public void getWebViewId(final WebViewIdCallback callback) {
        WebViewReady.listenOnUiThread(this, () -> {
            init();
            callback.onWebViewId(appView.getView().getTag().toString());
        });
    }

    /**
     * Messages of the web view that no plugin took.
     */
    public Object onMessage(String id, Object data) {
        if ("onReceivedError".equals(id)) {
            JSONObject d = (JSONObject) data;
            LOG.e(TAG, "Page failed (" + d.optInt("errorCode") + "): " + d.optString("url"));
            displayError(d.optString("description"), true);
        } else if ("exit".equals(id) && getActivity() != null) {
            getActivity().finish();
        }
        return null;
    }

    /**
     * A page could not be shown; finish: the page is to be closed.
     */
    public void displayError(String descrip, boolean finish) {
        LOG.e(TAG, descrip);
    }

    public void hideKeyboard() {
        if (getActivity() == null || getView() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (cordovaInterface != null) {
            cordovaInterface.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (appView != null) {
            appView.handleDestroy();
            appView = null;
        }
    }
}
