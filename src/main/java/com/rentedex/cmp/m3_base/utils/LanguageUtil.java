package com.rentedex.cmp.m3_base.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.common.utils.GsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The app's language setting. Tags look like "zh_CN" or "en". The languages the user can use are
 * those of the app that the current server also offers (all of the app's while the server's list
 * is unknown).
 */
public class LanguageUtil {
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_SERVER_LANGUAGES = "serverLanguages";
    private static final String KEY_SUPPORT_LANGUAGES = "supportLanguages";
    /** The languages the app has texts in. */
    private static final List<String> LOCAL_LANGUAGES = Arrays.asList("zh_CN", "en");

    /** The language the user chose in the app, e.g. "zh_CN" or "en"; empty when the app follows the device. */
    public static String getCurLanguageTag() {
        String tag = LocalDataUtile.getDataForKey(KEY_LANGUAGE);
        return tag == null ? "" : tag;
    }

    /** Chooses the app's language (a tag as above). */
    public static void setCurLanguageTag(String tag) {
        LocalDataUtile.saveDataForKey(KEY_LANGUAGE, tag, true);
    }

    /** Whether the app keeps to the few languages an old server knows; this version offers its full list. */
    public static boolean isLowSupport() {
        return false;
    }

    /** The language code in use: the chosen language while it is supported, else the device's. */
    public static String getFixedCurLanguageTag() {
        String tag = getCurLanguageTag();
        if (tag.isEmpty() || !isLanguageTagInSupportList(tag)) {
            return Locale.getDefault().getLanguage();
        }
        return toLocale(tag).getLanguage();
    }

    /** The context with the chosen language; the context itself when the app follows the device. */
    public static Context attachBaseContext(Context context) {
        String tag = getCurLanguageTag();
        if (tag.isEmpty()) {
            return context;
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(toLocale(tag));
        return context.createConfigurationContext(configuration);
    }

    /** The languages the current server offers, as last given to reFreshLocalServerIntersectionLanguages. */
    public static List<String> getServerLanguageList() {
        List<String> list = GsonUtil.fromJson(LocalDataUtile.getDataForKey(KEY_SERVER_LANGUAGES, true),
                new TypeToken<List<String>>() {}.getType());
        return list == null ? new ArrayList<String>() : list;
    }

    /** Keeps the current server's languages and, as supported, those of them the app has. */
    public static void reFreshLocalServerIntersectionLanguages(List<String> serverLanguages) {
        List<String> support = new ArrayList<>();
        for (String local : LOCAL_LANGUAGES) {
            if (serverLanguages == null || serverLanguages.isEmpty() || indexOf(serverLanguages, local) >= 0) {
                support.add(local);
            }
        }
        LocalDataUtile.saveDataForKey(KEY_SERVER_LANGUAGES, serverLanguages == null ? null : GsonUtil.toJson(serverLanguages), true, true);
        LocalDataUtile.saveDataForKey(KEY_SUPPORT_LANGUAGES, GsonUtil.toJson(support), true);
    }

    /** Forgets the supported languages, so that all of the app's count until the next refresh. */
    public static void clear() {
        LocalDataUtile.saveDataForKey(KEY_SUPPORT_LANGUAGES, null, true);
    }

    public static boolean isLanguageTagInSupportList(String tag) {
        List<String> support = GsonUtil.fromJson(LocalDataUtile.getDataForKey(KEY_SUPPORT_LANGUAGES),
                new TypeToken<List<String>>() {}.getType());
        return indexOf(support == null ? LOCAL_LANGUAGES : support, tag) >= 0;
    }

    /** Whether a language was chosen and is supported. */
    public static boolean isLocalSaveLanguageInSupportList(Context context) {
        String tag = getCurLanguageTag();
        return !tag.isEmpty() && isLanguageTagInSupportList(tag);
    }

    /** "zh-cn" matches "zh_CN". */
    private static int indexOf(List<String> tags, String tag) {
        for (int i = 0; tag != null && i < tags.size(); i++) {
            if (tag.replace('-', '_').equalsIgnoreCase(String.valueOf(tags.get(i)).replace('-', '_'))) {
                return i;
            }
        }
        return -1;
    }

    private static Locale toLocale(String tag) {
        String[] parts = tag.replace('-', '_').split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }
}
