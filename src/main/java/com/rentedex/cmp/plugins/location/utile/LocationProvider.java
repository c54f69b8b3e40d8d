/*
 * Wraps Android's LocationManager for the app's callers. startLocation records a listener and
 * requests updates from the first enabled provider, trying GPS before network. Each fix is
 * delivered: the last known one at once if there is one, then updates on the main looper. A fix is
 * turned into JSON on a background thread, with address fields filled from Geocoder when it finds
 * an address, and posted back to the main thread. Two maps keyed by the caller's listener hold the
 * state: contexts marks started listeners, while running holds the system listener registered now.
 * Pausing clears only running; stopping clears both.
 */
package com.rentedex.cmp.plugins.location.utile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device's position for the app's callers, from the system location service: each started
 * listener gets a fix (the last known one at once, then every interval) with its address looked
 * up, until it is paused or stopped.
 */
public class LocationProvider {

    /**
     * A caller's answer: success/error with JSON (lbsLongitude, lbsLatitude, lbsAddr, lbsCity,
     * lbsProvince...) or with text ("LocationOff" when no location service is on). type 1 callers
     * get errors instead of dialogs; a listener that is not continuous stops after its first fix.
     */
    public abstract static class LocationListener {
        /**
         * type is only stored and returned here; callers such as AMapLocationUtiles branch on it.
         */
        private final int type;
        private final boolean continuous;
        /**
         * volatile, so a flag set on one thread is seen by reads on another.
         */
        private volatile boolean callBacked;

        public LocationListener(int type, boolean continuous) {
            this.type = type;
            this.continuous = continuous;
        }

        public int getType() {
            return type;
        }

        public boolean isContinuous() {
            return continuous;
        }

        /** Whether this listener already answered once. */
        public boolean getCallBacked() {
            return callBacked;
        }

        public void setCallBacked(boolean callBacked) {
            this.callBacked = callBacked;
        }

        public abstract void success(JSONObject result);

        public abstract void error(JSONObject data);

        public abstract void success(String info);

        public abstract void error(String msg);
    }

    /**
     * Passed as minTime to requestLocationUpdates with a minimum distance of 0; for example, 2000L
     * asks for a fix about every 2 s whether or not the device moves.
     */
    private final long interval;
    private final Map<LocationListener, android.location.LocationListener> running = new ConcurrentHashMap<>();
    /**
     * ConcurrentHashMap iterators are weakly consistent, so stopAll can remove entries while it
     * loops over keySet without a ConcurrentModificationException.
     */
    private final Map<LocationListener, Context> contexts = new ConcurrentHashMap<>();

    public LocationProvider(long interval) {
        this.interval = interval;
    }

    public void startLocation(Context context, LocationListener listener) {
        // The application context is stored, so the map keeps no reference to the calling
        // activity; starting the same listener again replaces its entry.
        contexts.put(listener, context.getApplicationContext());
        request(listener);
    }

    /** Stops the updates of a listener for now; onResume starts them again. */
    public void onPause(LocationListener listener) {
        // The contexts entry is kept, which is what lets onResume restart this listener later.
        cancel(listener);
    }

    public void onResume(LocationListener listener) {
        // Restarts only a listener that was started, not stopped, and is not registered now, so a
        // resume without a pause never registers twice.
        if (contexts.containsKey(listener) && !running.containsKey(listener)) {
            request(listener);
        }
    }

    public void stopLocation(LocationListener listener) {
        cancel(listener);
        // Once the entry is gone, onResume ignores this listener.
        contexts.remove(listener);
    }

    /** Stops every listener. */
    public void stopAll() {
        for (LocationListener listener : contexts.keySet()) {
            stopLocation(listener);
        }
    }

    @SuppressLint("MissingPermission")
    private void request(LocationListener listener) {
        // Relies on the contexts entry, which startLocation and onResume ensure before calling.
        Context context = contexts.get(listener);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        // Network is used only when GPS is off.
        for (String name : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.isProviderEnabled(name)) {
                provider = name;
                break;
            }
        }
        // Nothing is registered, but the contexts entry stays, so a later onResume tries again.
        if (provider == null) {
            listener.error("LocationOff");
            return;
        }
        try {
            Location last = manager.getLastKnownLocation(provider);
            // A non-continuous listener that gets a last known fix is answered from it and never
            // registers for updates.
            if (last != null) {
                deliver(context, listener, last);
                if (!listener.isContinuous()) {
                    stopLocation(listener);
                    return;
                }
            }
            // The system listener runs on the main looper; deliver only starts a thread, so
            // stopping right after it does not lose the answer.
            android.location.LocationListener systemListener = location -> {
                deliver(context, listener, location);
                if (!listener.isContinuous()) {
                    stopLocation(listener);
                }
            };
            // Stored before registering so cancel can find it for removeUpdates.
            running.put(listener, systemListener);
            manager.requestLocationUpdates(provider, interval, 0, systemListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            listener.error("get permissions error");
        }
    }

    private void cancel(LocationListener listener) {
        // Removing first makes cancel repeatable: a second call finds null and does nothing.
        android.location.LocationListener systemListener = running.remove(listener);
        Context context = contexts.get(listener);
        if (systemListener != null && context != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(systemListener);
        }
    }

    private static void deliver(Context context, LocationListener listener, Location location) {
        // Geocoder.getFromLocation blocks, so each fix gets its own thread and the answer is
        // posted back to the main looper.
        new Thread(() -> {
        JSONObject json = new JSONObject();
        try {
            json.put("lbsLongitude", location.getLongitude());
            json.put("lbsLatitude", location.getLatitude());
            json.put("lbsAccuracy", location.getAccuracy());
            // Empty defaults keep every key present when no geocoder or address is available.
            json.put("lbsAddr", "");
            json.put("lbsCity", "");
            json.put("lbsProvince", "");
            json.put("lbsCountry", "");
            json.put("lbsTown", "");
            if (Geocoder.isPresent()) {
                // Asks for at most one address and uses only the first.
                List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    StringBuilder line = new StringBuilder();
                    // Lines are joined without a separator, so "A" and "B" give "AB"; when there
                    // are no lines, the index is -1 and lbsAddr stays "".
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        line.append(address.getAddressLine(i));
                    }
                    json.put("lbsAddr", line.toString());
                    json.put("lbsCity", nonNull(address.getLocality()));
                    json.put("lbsProvince", nonNull(address.getAdminArea()));
                    json.put("lbsCountry", nonNull(address.getCountryName()));
                    json.put("lbsTown", nonNull(address.getSubLocality()));
                }
            }
        } catch (JSONException | java.io.IOException e) {
            // the coordinates alone are still an answer
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            // The flag is set before success runs, on the main thread.
            listener.setCallBacked(true);
            listener.success(json);
        });
        }).start();
    }

    private static String nonNull(String text) {
        // A null address part becomes "", so each lbs key holds a string.
        return text == null ? "" : text;
    }
}
