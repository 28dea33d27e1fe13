/*
 * Launches the video recording page of the recording service from a single button and keeps the
 * returned video path and thumbnail paths in fields. A shared flag, true until the first launch,
 * is passed to the recorder and then saved as false.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.duanqu.qupai.utils.AppGlobalSetting;
import com.pelnovel.traveller.App;
import com.pelnovel.traveller.Media.EditResult;
import com.pelnovel.traveller.Media.VideoRequest;
import com.pelnovel.traveller.R;

public class TakePhotoActivity extends Activity {

    Button takephoto ;
    String videoFile;
    String[] thum;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super .onCreate(savedInstanceState);
        setContentView(R.layout.take_photo_activity);
        takephoto = (Button)findViewById(R.id.button);
        takephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.qupaiService == null) {
                    Toast.makeText(TakePhotoActivity.this, "插件没有初始化，无法获取 QupaiService", Toast.LENGTH_LONG).show();
                } else {
                    AppGlobalSetting sp = new AppGlobalSetting(
                            TakePhotoActivity.this.getApplicationContext());
                    // Defaults to true when never saved, and is written as false after the first
                    // launch, so only the first launch passes true.
                    Boolean hasVideoExistinUserList = sp.getBooleanGlobalItem("Qupai_has_video_exist_in_user_list_pref",true);
                    App.qupaiService.showRecordPage(TakePhotoActivity.this, VideoRequest.requestCode,hasVideoExistinUserList);
                    sp.saveGlobalConfigItem("Qupai_has_video_exist_in_user_list_pref", false);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            EditResult result = new EditResult(data);
            videoFile = result.getPath();
            thum = result.getThumbnails();
            result.getDuration();
            // After the path and thumbnails are copied out, the service's draft is deleted using
            // the returned intent.
            App.qupaiService.deleteDraft(getApplicationContext(), data);
        } else if (resultCode == RESULT_CANCELED) {
            Toast.makeText(TakePhotoActivity.this, "RESULT_CANCELED", Toast.LENGTH_LONG).show();
        }
    }
}
