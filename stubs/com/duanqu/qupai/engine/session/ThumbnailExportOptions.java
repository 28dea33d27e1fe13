// Stand-in for the Qupai video SDK's ThumbnailExportOptions: how many thumbnails a recording gets.
package com.duanqu.qupai.engine.session;

public class ThumbnailExportOptions {

    private int count;

    public static class Builder {

        private final ThumbnailExportOptions options = new ThumbnailExportOptions();

        public Builder setCount(int count) {
            options.count = count;
            return this;
        }

        public ThumbnailExportOptions get() {
            return options;
        }
    }
}
