/*
 * Plain bean for one navigation-bar button, filled and read through setters and getters, with
 * getLocatTitle picking the label to show. That method reads the app's language tag, falling back
 * to the device locale, and chooses among the English, Chinese and plain titles. The result is
 * never null. No Realm storage is involved; the object is an ordinary Java bean.
 */
package com.rentedex.cmp.m3_base.entity;

import android.text.TextUtils;

import com.rentedex.cmp.m3_base.utils.LanguageUtil;

import java.util.Locale;

/**
 * One button of the main screen's navigation bar: the app it opens (appId, appKey; app is the JSON
 * of a page to open through the transit page when loadMidPage), its titles and icons (a glyph of
 * the bar's icon font, image URLs, or the bundled placeholder drawables).
 */
public class BarInfo {
    private String appId;
    private String appKey;
    private String name;
    private String chTitle;
    private String chHansTitle;
    private String enTitle;
    private String sortNum;
    private String version;
    private String classType;
    private String app;
    private boolean loadMidPage;
    private String normalImage;
    private String selectedImage;
    private String normalImageUrl;
    private String selectedImageUrl;
    /**
     * Drawable resource IDs held as ints; a value that was never set reads 0.
     */
    private int defaultImagePath;
    private int defaultSelectImagePath;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChTitle(String chTitle) {
        this.chTitle = chTitle;
    }

    public void setChHansTitle(String chHansTitle) {
        this.chHansTitle = chHansTitle;
    }

    public void setEnTitle(String enTitle) {
        this.enTitle = enTitle;
    }

    public String getSortNum() {
        return sortNum;
    }

    public void setSortNum(String sortNum) {
        this.sortNum = sortNum;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public boolean isLoadMidPage() {
        return loadMidPage;
    }

    public void setLoadMidPage(boolean loadMidPage) {
        this.loadMidPage = loadMidPage;
    }

    public String getNormalImage() {
        return normalImage;
    }

    public void setNormalImage(String normalImage) {
        this.normalImage = normalImage;
    }

    public void setSelectedImage(String selectedImage) {
        this.selectedImage = selectedImage;
    }

    public String getNormalImageUrl() {
        return normalImageUrl;
    }

    public void setNormalImageUrl(String normalImageUrl) {
        this.normalImageUrl = normalImageUrl;
    }

    public String getSelectedImageUrl() {
        return selectedImageUrl;
    }

    public void setSelectedImageUrl(String selectedImageUrl) {
        this.selectedImageUrl = selectedImageUrl;
    }

    public int getDefaultImagePath() {
        return defaultImagePath;
    }

    public void setDefaultImagePath(int defaultImagePath) {
        this.defaultImagePath = defaultImagePath;
    }

    public int getDefaultSelectImagePath() {
        return defaultSelectImagePath;
    }

    public void setDefaultSelectImagePath(int defaultSelectImagePath) {
        this.defaultSelectImagePath = defaultSelectImagePath;
    }

    /** The title in the app's language: English or Chinese where given, else the name. */
    public String getLocatTitle() {
        // The app's language setting as a tag; only its first part is used below.
        String tag = LanguageUtil.getCurLanguageTag();
        // An empty tag falls back to the device locale. Otherwise the tag is split on '_' or '-',
        // so "zh-Hans-CN" and "zh_CN" both give "zh", and "en-US" gives "en".
        String language = tag.isEmpty() ? Locale.getDefault().getLanguage() : tag.split("[_-]")[0];
        String title = null;
        if ("en".equals(language)) {
            title = enTitle;
        } else if ("zh".equals(language)) {
            // Prefers chHansTitle and falls back to chTitle when it is null or empty; languages
            // other than en and zh leave title null at this point.
            title = TextUtils.isEmpty(chHansTitle) ? chTitle : chHansTitle;
        }
        // Fills an empty title from the first non-empty value of name, chTitle and enTitle, in
        // that order; once title is set, later values are skipped. Example: language "fr", name
        // empty and chTitle "Mail" gives "Mail"; language "en" with an empty enTitle and name
        // "Home" gives "Home".
        for (String other : new String[]{name, chTitle, enTitle}) {
            if (TextUtils.isEmpty(title)) {
                title = other;
            }
        }
        // If every candidate is empty, title ends up as enTitle, which may be null; a null becomes
        // "" so callers never get null.
        return title == null ? "" : title;
    }
}
