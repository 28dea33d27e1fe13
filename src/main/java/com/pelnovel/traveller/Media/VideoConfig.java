package com.pelnovel.traveller.Media;

/**
 *        watermarkPath  水印
 *        maxDuration  录制最长时间
 *        minDuration  最短录制时间
 *        bitrate  录制视频码率
 *        outputPath  输出视频路径
 *        thumbnailPath  输出缩略图路径
 */
public class VideoConfig {

    public static float maxDuration = 60;
    public static float minDuration = 2;
    /**
     * This is 2,000,000.
     */
    public static int bitrate = 2000*1000;
    /**
     * It is computed once when the class loads, so every recording reuses this path.
     */
    public static String outputPath = VideoFiles.getVideoPath();
    /**
     * ".jpg" is appended to the full path, giving a name ending in ".mp4.jpg".
     */
    public static String thumbnailPath = outputPath + ".jpg";

    public static String watermarkPath = "assets://Media/watermark/pelnovel_video_logo.png";
}
