// Stand-in for the screen-casting SDK's settings (com.hpplay.sdk.source.browse.api.LelinkSetting):
// the app id and secret the casting service would be called with.
package com.hpplay.sdk.source.browse.api;

public class LelinkSetting {
    private final String appId;
    private final String appSecret;

    private LelinkSetting(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public static class LelinkSettingBuilder {
        private final String appId;
        private final String appSecret;

        public LelinkSettingBuilder(String appId, String appSecret) {
            this.appId = appId;
            this.appSecret = appSecret;
        }

        public LelinkSetting build() {
            return new LelinkSetting(appId, appSecret);
        }
    }
}
