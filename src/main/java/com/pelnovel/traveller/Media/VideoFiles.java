/*
 * Builds timestamped .mp4 file paths inside a directory on external storage.
 */
package com.pelnovel.traveller.Media;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoFiles {
    public static String dirName = "pelnovel_video";
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd-HH-mm-ss-SSS");

    /**
     * The directory is pelnovel_video under external storage and is created on first use.
     */
    public static File getVideoDir() {
        File dir = new File(Environment.getExternalStorageDirectory()
                + File.separator + dirName);
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    /**
     * VideoConfig calls this once while its static fields initialize, so its outputPath keeps a
     * single name.
     */
    public static String getVideoPath() {
        // With millisecond resolution, two calls within the same millisecond return the same path.
        String time = dateFormat.format(new Date());
        return VideoFiles.getVideoDir() + File.separator
                + "pelnovel_" + time + ".mp4";
    }
}
