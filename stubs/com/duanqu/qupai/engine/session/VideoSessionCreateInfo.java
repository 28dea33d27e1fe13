// Stand-in for the Qupai video SDK's VideoSessionCreateInfo: the recorder's setup (watermark,
// camera, beauty filter, export options).
package com.duanqu.qupai.engine.session;

/**
 * The settings are only stored: this stub opens no watermark file and sets up no camera or beauty
 * filter, since no recorder runs.
 */
public class VideoSessionCreateInfo {

    private String waterMarkPath;
    private int waterMarkPosition;
    private int cameraFacing;
    private int beautyProgress;
    private boolean beautySkinOn;
    private MovieExportOptions movieExportOptions;
    private ThumbnailExportOptions thumbnailExportOptions;

    public static class Builder {

        private final VideoSessionCreateInfo info = new VideoSessionCreateInfo();

        public Builder setWaterMarkPath(String path) {
            info.waterMarkPath = path;
            return this;
        }

        public Builder setWaterMarkPosition(int position) {
            info.waterMarkPosition = position;
            return this;
        }

        public Builder setCameraFacing(int facing) {
            info.cameraFacing = facing;
            return this;
        }

        public Builder setBeautyProgress(int progress) {
            info.beautyProgress = progress;
            return this;
        }

        public Builder setBeautySkinOn(boolean on) {
            info.beautySkinOn = on;
            return this;
        }

        public Builder setMovieExportOptions(MovieExportOptions options) {
            info.movieExportOptions = options;
            return this;
        }

        public Builder setThumbnailExportOptions(ThumbnailExportOptions options) {
            info.thumbnailExportOptions = options;
            return this;
        }

        public VideoSessionCreateInfo build() {
            return info;
        }
    }
}
