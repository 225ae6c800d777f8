// Stand-in for the CSJ partner ad SDK's config, which no registry serves: it keeps the values.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    public String appId;
    public String appName;
    public int titleBarTheme;
    public boolean allowShowNotify;
    public boolean debug;
    public String data;
    public int[] directDownloadNetworkType;
    public boolean supportMultiProcess;
    public TTCustomController customController;

    public String getAppId() {
        return appId;
    }

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String value) {
            config.appId = value;
            return this;
        }

        public Builder appName(String value) {
            config.appName = value;
            return this;
        }

        public Builder titleBarTheme(int value) {
            config.titleBarTheme = value;
            return this;
        }

        public Builder allowShowNotify(boolean value) {
            config.allowShowNotify = value;
            return this;
        }

        public Builder debug(boolean value) {
            config.debug = value;
            return this;
        }

        public Builder data(String value) {
            config.data = value;
            return this;
        }

        public Builder directDownloadNetworkType(int... value) {
            config.directDownloadNetworkType = value;
            return this;
        }

        public Builder supportMultiProcess(boolean value) {
            config.supportMultiProcess = value;
            return this;
        }

        public Builder customController(TTCustomController value) {
            config.customController = value;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
