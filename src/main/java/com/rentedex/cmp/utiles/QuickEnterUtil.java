package com.rentedex.cmp.utiles;

import android.app.Activity;
import android.content.Intent;

import com.rentedex.cmp.m3_base.entity.StackPageInfo;
import com.rentedex.cmp.m3_base.utils.UrlInterceptParserUtil;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;

import java.util.List;

/** The quick-entry row of the message list: its entries and opening one through the transit page. */
public class QuickEnterUtil {

    /** Gson form of the server's answer: data[]{iconUrl, appName, unread, appId, gotoParam}. */
    public static class QuickData {
        private List<Data> data;

        public List<Data> getData() {
            return data;
        }

        public static class Data {
            private String iconUrl;
            private String appName;
            private int unread;
            private String appId;
            private String gotoParam;

            public String getIconUrl() {
                return iconUrl;
            }

            public String getAppName() {
                return appName;
            }

            public int getUnread() {
                return unread;
            }

            public String getAppId() {
                return appId;
            }

            public String getGotoParam() {
                return gotoParam;
            }
        }
    }

    /** Opens the app's transit page, which reads json ({appId, gotoParams}) as its parameters. */
    public static void gotoTransfer(Activity activity, String appId, String json) {
        String url = "http://application.m3.cmp/v1.0.0/layout/m3-transit-page.html?id=" + appId;
        try {
            if (UrlInterceptParserUtil.shouldRepalceLoadUrl(url)) {
                url = UrlInterceptParserUtil.ReplaceLoadUrl(url);
            }
        } catch (Exception e) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("pageInfo", new StackPageInfo(url, json, "", true, true, false));
        CMPIntentUtil.startWebViewActivity(activity, intent);
    }
}
