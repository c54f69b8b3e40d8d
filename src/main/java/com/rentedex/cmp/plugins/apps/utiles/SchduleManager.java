/*
 * Copies server calendar events into the first device calendar. It proceeds only when calendar
 * write permission is granted and the stored CalenderConfigInfo has auto sync on. Events since the
 * saved sync time are fetched, each is inserted as a new calendar row, and the time read before
 * the request becomes the next sync time. Every failure is logged, and the Realm instance is
 * closed on every path.
 */
package com.rentedex.cmp.plugins.apps.utiles;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;

import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.object.CalenderConfigInfo;

import java.util.TimeZone;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Copies the user's office events (schedule, meetings, tasks of the chosen apps) into the
 * device's calendar when the calendar sync setting is on: the events since the last sync are
 * fetched and inserted, then the sync time is kept.
 */
public class SchduleManager {

    /** Runs on a worker thread (the main screen's start-up work). */
    public static void checkScheduleSync(Context context) {
        // No permission means no request at all; nothing here asks the user for it.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Realm realm = Realm.getDefaultInstance();
        try {
            CalenderConfigInfo config = realm.where(CalenderConfigInfo.class).findFirst();
            // No config row, or auto sync switched off: nothing to do.
            if (config == null || !config.isAutoSync()) {
                return;
            }
            // Read before the request, so events created while the fetch and inserts run fall
            // after the stored time and come again next run.
            long now = System.currentTimeMillis();
            // from is the stored sync time, or "0" before the first sync, so the first run asks
            // for "&from=0".
            String url = M3UrlUtile.getRequestV5Path("/rest/m3/calendar/events?apps=" + config.getApps()
                    + "&from=" + (config.getSyncTime() == null ? "0" : config.getSyncTime()));
            // A body with no "data" array gives null events. A body that is not JSON throws, which
            // lands in the catch below with the sync time unchanged.
            JSONArray events = new JSONObject(OkHttpRequestUtil.getSyncString(url, 10000)).optJSONArray("data");
            // -1 means the device lists no calendar.
            long calendarId = firstCalendar(context);
            // Returning before the save keeps the old sync time, so the same events are asked for
            // next run.
            if (events == null || calendarId < 0) {
                return;
            }
            for (int i = 0; events != null && calendarId >= 0 && i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
                values.put(CalendarContract.Events.TITLE, event.optString("title"));
                values.put(CalendarContract.Events.EVENT_LOCATION, event.optString("location"));
                // optLong gives 0 for a missing beginDate or endDate; the values go in as they
                // arrive.
                values.put(CalendarContract.Events.DTSTART, event.optLong("beginDate"));
                values.put(CalendarContract.Events.DTEND, event.optLong("endDate"));
                // Every event gets the device's current time zone ID, which the calendar provider
                // requires for events that are not all-day.
                values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                // Each row is inserted as a new event; nothing here checks the calendar for an
                // event already there.
                context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
            }
            // The config object belongs to this Realm, so its setter must run inside a write
            // transaction.
            realm.beginTransaction();
            config.setSyncTime(String.valueOf(now));
            realm.commitTransaction();
        } catch (Exception e) {
            // The sync time is saved last, so a failure anywhere before it leaves the previous
            // value in place.
            LogUtils.e("SchduleManager", e.getMessage(), e);
        } finally {
            realm.close();
        }
    }

    /**
     * Returns the _ID of the first row the provider lists, or -1 when the query yields null or no
     * rows; try-with-resources closes the cursor and accepts a null one.
     */
    private static long firstCalendar(Context context) {
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }
}
