package com.pelnovel.traveller.bean;

/**
 * App settings from /app/home: the SMS code interval and the recorder's video length limits.
 */
public class System {

    Long smsInterval;
    int videoMin;
    int videoMax;
    String video;

    public Long getSmsInterval() {
        return smsInterval;
    }

    public String getVideo() {
        return video;
    }

    public int getVideoMax() {
        return videoMax;
    }

    public int getVideoMin() {
        return videoMin;
    }
}
