// Stand-in for the Qupai video SDK's ProjectOptions: the size, frame rate and length range of a
// recording.
package com.duanqu.qupai.engine.session;

/**
 * The values are only stored; this stub records nothing with them.
 */
public class ProjectOptions {

    private int videoWidth;
    private int videoHeight;
    private int videoFrameRate;
    private double durationMin;
    private double durationMax;

    public static class Builder {

        private final ProjectOptions options = new ProjectOptions();

        public Builder setVideoSize(int width, int height) {
            options.videoWidth = width;
            options.videoHeight = height;
            return this;
        }

        public Builder setVideoFrameRate(int frameRate) {
            options.videoFrameRate = frameRate;
            return this;
        }

        public Builder setDurationRange(double min, double max) {
            options.durationMin = min;
            options.durationMax = max;
            return this;
        }

        public ProjectOptions get() {
            return options;
        }
    }
}
