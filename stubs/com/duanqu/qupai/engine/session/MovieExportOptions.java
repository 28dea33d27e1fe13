// Stand-in for the Qupai video SDK's MovieExportOptions: how a recorded video is encoded.
package com.duanqu.qupai.engine.session;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings are only stored; this stub encodes no video with them.
 */
public class MovieExportOptions {

    private int videoBitrate;
    private final Map<String, String> muxerOptions = new HashMap<String, String>();

    public static class Builder {

        private final MovieExportOptions options = new MovieExportOptions();

        public Builder setVideoBitrate(int bitrate) {
            options.videoBitrate = bitrate;
            return this;
        }

        public Builder configureMuxer(String key, String value) {
            options.muxerOptions.put(key, value);
            return this;
        }

        public MovieExportOptions build() {
            return options;
        }
    }
}
