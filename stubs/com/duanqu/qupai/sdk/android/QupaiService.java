// Stand-in for the Qupai video SDK's QupaiService. The recorder is a device: this stand-in keeps
// the recording setup it is given and opens no record page; the recorder's result reaches the app
// through onActivityResult, as the device would deliver it.
package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;

import java.util.HashMap;
import java.util.Map;

public class QupaiService {

    private VideoSessionCreateInfo createInfo;
    private ProjectOptions projectOptions;
    private UISettings uiSettings;
    private final Map<Integer, String> musicPaths = new HashMap<Integer, String>();

    public void initRecord(VideoSessionCreateInfo info, ProjectOptions options, UISettings settings) {
        createInfo = info;
        projectOptions = options;
        uiSettings = settings;
    }

    public void addMusic(int index, String name, String assetPath) {
        musicPaths.put(index, assetPath);
    }

    public void showRecordPage(Activity activity, int requestCode, boolean hasVideoInList) {
        // The record page is the device's: nothing is started here.
    }

    public void deleteDraft(Context context, Intent data) {
        // The stand-in keeps no drafts.
    }
}
