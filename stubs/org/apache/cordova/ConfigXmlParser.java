// Stand-in for Apache Cordova's ConfigXmlParser (org.apache.cordova): reads res/xml/config.xml, i.e. each <feature>'s
// service name and android-package class, the <preference>s and the <content src>.
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigXmlParser {
    private static final String TAG = "ConfigXmlParser";

    private final Map<String, String> pluginEntries = new LinkedHashMap<>();
    private final CordovaPreferences preferences = new CordovaPreferences();
    private String launchUrl;

    /**
     * The real class returns a list of PluginEntry objects, with an onload flag; here a map from
     * service name to class.
     */
    public Map<String, String> getPluginEntries() {
        return pluginEntries;
    }

    public CordovaPreferences getPreferences() {
        return preferences;
    }

    public String getLaunchUrl() {
        return launchUrl;
    }

    public void parse(Context context) {
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) {
            LOG.e(TAG, "res/xml/config.xml is missing!");
            return;
        }
        XmlResourceParser xml = context.getResources().getXml(id);
        try {
            String service = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = xml.getName();
                if ("feature".equals(tag)) {
                    service = xml.getAttributeValue(null, "name");
                } else if ("param".equals(tag) && service != null
                        && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    pluginEntries.put(service, xml.getAttributeValue(null, "value"));
                } else if ("preference".equals(tag)) {
                    preferences.set(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                } else if ("content".equals(tag)) {
                    // Kept as written; the real class expands a relative src to a full address.
                    launchUrl = xml.getAttributeValue(null, "src");
                }
            }
        } catch (Exception e) {
            LOG.e(TAG, "Could not read res/xml/config.xml", e);
        } finally {
            xml.close();
        }
    }
}
