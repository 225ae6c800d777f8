/*
 * Holds the settings a media passes to the SDK, filled through the nested Builder. Its fields are
 * package-private, so TapAdSdk and other code in this package read them directly. Only
 * getCustomController is public, and TapAdSdk.init hands its result to the environment host.
 */
package com.tapsdk.tapad;

public class TapAdConfig {
    /**
     * Unset fields keep Java defaults: mediaId 0, strings and customController null, debug and
     * shakeEnabled false.
     */
    long mediaId;
    String mediaName;
    String mediaKey;
    boolean debug;
    String mediaVersion;
    String gameChannel;
    String tapClientId;
    TapAdCustomController customController;
    String aggregationChannel;
    String data;
    boolean shakeEnabled;

    /**
     * Private, so the Builder is the only way to get an instance.
     */
    private TapAdConfig() {
    }

    /**
     * Null when the builder never set one. AndroidDeviceFacts treats a null controller as refusing
     * location and installed packages.
     */
    public TapAdCustomController getCustomController() {
        return customController;
    }

    public static class Builder {
        /**
         * Created with the builder. Every with... call writes into this one object.
         */
        private final TapAdConfig config = new TapAdConfig();

        public Builder withMediaId(long mediaId) {
            config.mediaId = mediaId;
            return this;
        }

        public Builder withMediaName(String mediaName) {
            config.mediaName = mediaName;
            return this;
        }

        public Builder withMediaKey(String mediaKey) {
            config.mediaKey = mediaKey;
            return this;
        }

        public Builder enableDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder withMediaVersion(String mediaVersion) {
            config.mediaVersion = mediaVersion;
            return this;
        }

        public Builder withGameChannel(String gameChannel) {
            config.gameChannel = gameChannel;
            return this;
        }

        public Builder withTapClientId(String tapClientId) {
            config.tapClientId = tapClientId;
            return this;
        }

        public Builder withCustomController(TapAdCustomController customController) {
            config.customController = customController;
            return this;
        }

        public Builder withAggregationChannel(String aggregationChannel) {
            config.aggregationChannel = aggregationChannel;
            return this;
        }

        public Builder withData(String data) {
            config.data = data;
            return this;
        }

        public Builder shakeEnabled(boolean shakeEnabled) {
            config.shakeEnabled = shakeEnabled;
            return this;
        }

        /**
         * Returns the builder's own object rather than a copy, so a setter called after build
         * still changes the returned config.
         */
        public TapAdConfig build() {
            return config;
        }
    }
}
