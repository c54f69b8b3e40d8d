/*
 * Asks the location helper for a position fix on the main thread. When it succeeds, it posts the
 * fix's JSON to the server's location-update endpoint. The server's reply and every error are
 * ignored.
 */
package com.rentedex.cmp.ui.main.utile;

import android.app.Activity;

import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.plugins.location.utile.AMapLocationUtiles;
import com.rentedex.cmp.plugins.location.utile.LocationProvider;

import org.json.JSONObject;

/** After sign-in, with the location permission granted: reports one position fix to the server. */
public class UpdateLocationUtil {

    public static void update(Activity activity) {
        // The location request is started from the UI thread, whatever thread update is called on.
        activity.runOnUiThread(() -> AMapLocationUtiles.getLocation(activity, new LocationProvider.LocationListener(1, false) {
            @Override
            public void success(JSONObject result) {
                String url = M3UrlUtile.getRequestV5Path("/rest/m3/location/update");
                // Without a resolvable URL the fix is dropped and nothing is sent.
                if (url != null) {
                    OkHttpRequestUtil.postAsync(url, result.toString(), new CMPStringHttpResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                        }

                        @Override
                        public void onError(JSONObject error) {
                        }
                    });
                }
            }

            @Override
            public void error(JSONObject data) {
            }

            // The string-form callbacks do nothing; only the JSON success callback leads to a
            // request.
            @Override
            public void success(String info) {
            }

            @Override
            public void error(String msg) {
            }
        }));
    }
}
