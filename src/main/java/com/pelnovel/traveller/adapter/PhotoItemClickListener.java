/*
 * Handles taps inside one photo cell of an upload grid and picks the action from the id of the
 * tapped view. Tapping the image opens the picker screen for request code 100. Tapping delete asks
 * for confirmation, then submits a guide action with the file's id; on an OK result it removes the
 * file from the list passed in and tells the adapter to redraw. Tapping the description opens the
 * description editor for request code 101 with only the type-2 files. The listener keeps the list
 * and adapter it was given, so its removals change what the grid shows.
 */
package com.pelnovel.traveller.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.bean.PelnovelFile;
import com.pelnovel.traveller.guide.ui.UpdatePhotoDesActivity;
import com.pelnovel.traveller.guide.ui.photo.PickOrTakeImageActivity;
import com.pelnovel.traveller.guidecallback.GuideLoader;

import java.util.ArrayList;

class PhotoItemClickListener implements View.OnClickListener {
    
    /**
     * Fixed when the listener is built and used as an index into files for both delete and
     * description.
     */
    int position;               //position item index
    Activity activity;
    ArrayList<PelnovelFile> files;
    UploadPhotoAdapter adapter;

    public PhotoItemClickListener(Activity activity,
                                  int position,
                                  ArrayList<PelnovelFile> files,
                                  UploadPhotoAdapter adapter){
        this.activity = activity;
        this.position = position;
        this.files = files;
        this.adapter = adapter;
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.upload_photo_image:

                Intent intent = new Intent(activity, PickOrTakeImageActivity.class);
                intent.putExtra("extra_nums", 6);
                // The calling activity receives the picked images in onActivityResult under
                // request code 100.
                activity.startActivityForResult(intent, 100);
                break;

            case R.id.upload_photo_delete:
                AlertDialog.Builder builder=new AlertDialog.Builder(activity);
                builder.setMessage("确认删除?");
                builder.setTitle("删除图片");
                builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // onLoadStart and onGuideLoadFailed do nothing, so a failed delete leaves
                        // the list and grid unchanged with no message.
                        new GuideLoader() {
                            @Override
                            public void onLoadStart() {

                            }
                            @Override
                            public void onGuideResult(Guide guide, ResponseResult result) {
                                // The file is removed only after the reply is OK, and the adapter
                                // is redrawn right after so the grid matches the shortened list.
                                if(result.isOK()){
                                    files.remove(position);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onGuideLoadFailed(Guide guide) {

                            }
                        }.submitGuideAction(files.get(position).getId(),activity);

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case R.id.upload_photo_desc:
                // Only files of type 2 go to the description screen; the position passed along is
                // the index in that filtered list.
                ArrayList<PelnovelFile> cacheFiles = new ArrayList<PelnovelFile>();
                int index = 0;
                int cachePosition = 0;
                // Example: with file types [1,2,1,2,2] and position 3, the type-2 files sit at
                // indices 1, 3 and 4; only index 1 is below 3, so cachePosition is 1, which is the
                // tapped file's slot in cacheFiles. If the tapped file is not type 2,
                // cachePosition is the count of type-2 files before it.
                for(PelnovelFile file: files){
                    if(file.getType()==2){
                        if(index < position){
                            cachePosition++;
                        }
                        cacheFiles.add(file);
                    }
                    index++;
                }

                intent = new Intent(activity, UpdatePhotoDesActivity.class);
                Bundle data = new Bundle();
                data.putSerializable("images", cacheFiles);
                intent.putExtra("position", cachePosition);
                intent.putExtras(data);
                // The editor's result comes back to the activity under request code 101.
                activity.startActivityForResult(intent, 101);
                break;
        }
    }
}
