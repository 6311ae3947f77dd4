// Stand-in for Google Mobile Ads' com.google.android.gms.ads.VideoOptions (+Builder): options for
// native ad video, which never plays here, so they hold nothing.
package com.google.android.gms.ads;

public final class VideoOptions {
    private VideoOptions() {
    }

    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
