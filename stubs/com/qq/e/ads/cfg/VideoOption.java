// Stand-in for the GDT partner ad SDK's video options, which no registry serves: it keeps them.
package com.qq.e.ads.cfg;

public class VideoOption {
    /**
     * Unset options stay false here. In the GDT SDK, muted autoplay, the cover image and the
     * progress bar default to on.
     */
    public boolean autoPlayMuted;
    public int autoPlayPolicy;
    public boolean needCoverImage;
    public boolean needProgressBar;
    public boolean enableUserControl;

    public static class Builder {
        private final VideoOption option = new VideoOption();

        public Builder setAutoPlayMuted(boolean value) {
            option.autoPlayMuted = value;
            return this;
        }

        public Builder setAutoPlayPolicy(int value) {
            option.autoPlayPolicy = value;
            return this;
        }

        public Builder setNeedCoverImage(boolean value) {
            option.needCoverImage = value;
            return this;
        }

        public Builder setNeedProgressBar(boolean value) {
            option.needProgressBar = value;
            return this;
        }

        public Builder setEnableUserControl(boolean value) {
            option.enableUserControl = value;
            return this;
        }

        public VideoOption build() {
            return option;
        }
    }
}
