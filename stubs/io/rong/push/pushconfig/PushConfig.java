// Stand-in for RongCloud push's settings (io.rong.push.pushconfig.PushConfig): which phone makers'
// channels are on, with their app keys.
package io.rong.push.pushconfig;

public class PushConfig {
    private boolean miPush;
    private String miAppId;
    private String miAppKey;
    private boolean hwPush;
    private boolean oppoPush;
    private String oppoAppKey;
    private String oppoAppSecret;
    private boolean vivoPush;
    private boolean meizuPush;
    private String meizuAppId;
    private String meizuAppKey;

    public static class Builder {
        private final PushConfig config = new PushConfig();

        public Builder enableMiPush(String appId, String appKey) {
            config.miPush = true;
            config.miAppId = appId;
            config.miAppKey = appKey;
            return this;
        }

        public Builder enableHWPush(boolean enable) {
            config.hwPush = enable;
            return this;
        }

        public Builder enableOppoPush(String appKey, String appSecret) {
            config.oppoPush = true;
            config.oppoAppKey = appKey;
            config.oppoAppSecret = appSecret;
            return this;
        }

        public Builder enableVivoPush(boolean enable) {
            config.vivoPush = enable;
            return this;
        }

        public Builder enableMeiZuPush(String appId, String appKey) {
            config.meizuPush = true;
            config.meizuAppId = appId;
            config.meizuAppKey = appKey;
            return this;
        }

        public PushConfig build() {
            return config;
        }
    }
}
