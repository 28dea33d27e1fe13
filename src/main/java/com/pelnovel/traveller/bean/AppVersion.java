/*
 * Holds the server's newest version info: the version code to compare, whether the update is
 * forced, the release notes and the APK download address.
 */
package com.pelnovel.traveller.bean;

/**
 * The newest app version the server offers.
 */
public class AppVersion {

    int versionCode;
    boolean forceUpdate;
    String notes;
    String apkFileURL;

    public String getApkFileURL() {
        return apkFileURL;
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }

    public String getNotes() {
        return notes;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
