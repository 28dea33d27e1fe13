/*
 * Compresses local images and uploads them through AvatarUploader.upload on a new worker thread
 * while a modal progress dialog is shown. When the upload reports completion, the compressed files
 * are deleted, the JSON response is stored in result, and an empty message goes to the handler. On
 * the constructing thread, the handler calls onUploadFinished and then dismisses the dialog. A
 * subclass reads the response with getResult inside onUploadFinished. The instance holds one
 * result and one dialog, both replaced by each upload call.
 */
package com.pelnovel.traveller.guidecallback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelnovel.traveller.bean.GuidePhotography;
import com.pelnovel.traveller.ui.activity.avatar.AvatarUploader;
import com.pelnovel.traveller.ui.activity.avatar.FileUploadProgressListener;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.BitmapUtil;
import com.pelnovel.traveller.util.CommonUtil;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public abstract class PhotoUploader {
    Activity activity;
    ProgressDialog progressDialog = null;
    Handler handler = null;
    JSONObject result = null;

    abstract public void onUploadFinished();

    /**
     * The no-argument Handler binds to the Looper of the thread running the constructor. The
     * object must therefore be built on a thread with a Looper, normally the main thread, which is
     * where the dialog gets dismissed.
     */
    public PhotoUploader(Activity activity) {
        this.activity = activity;
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // onUploadFinished runs before the dialog closes, and result is already set
                // because onCompleted assigns it before sending the message.
                onUploadFinished();
                progressDialog.dismiss();
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Null until the first upload completes, and each completion overwrites it.
     */
    public JSONObject getResult() {
        return result;
    }

    /**
     * Empty paths and images that could not be compressed are skipped. If none remain, no dialog
     * is shown, nothing is uploaded and onUploadFinished is never called.
     */
    public void uploadFiles(ArrayList<String> imagePathArr, String url) {
        final String token = PreferenceUtil.getAccessToken(activity);
        final ArrayList<String> files = new ArrayList<>();
        for (String imagePath : imagePathArr) {
            if (!CommonUtil.isEmpty(imagePath)) {
                // The compressed copy's path replaces the original in the list, and these copies
                // are the files deleted after the upload.
                imagePath = BitmapUtil.compressImage(imagePath);
                if (imagePath != null) {
                    files.add(imagePath);
                }
            }
        }

        if(files.size() > 0) {
            // Indeterminate and not cancelable, so it stays on screen until the handler dismisses
            // it.
            progressDialog = ProgressDialog.show(activity, null, "使劲上传中...", true);
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Gives the worker thread a Looper for the code it runs. After the upload,
                        // Looper.loop handles what that code posted to it and then ends.
                        Looper.prepare();
                        AvatarUploader.upload(url, token,
                                files, new FileUploadProgressListener() {
                                    @Override
                                    public void transferred(long size) {

                                    }

                                    @Override
                                    public void onCompleted(JSONObject jsonObject) {
                                        //remove the compressed copies
                                        for (String imagePath : files) {
                                            File file = new File(imagePath);
                                            if (file.isFile() && file.exists()) {
                                                file.delete();
                                            }
                                        }
                                        result = jsonObject;
                                        handler.sendEmptyMessage(0);
                                        // A failed upload leaves no result, a refused one another status.
                                        if (jsonObject != null && jsonObject.optInt(HttpHelper.STATUS_KEY) == HttpHelper.httpOk) {
                                            UiHelper.showShortToast(activity, "图片上传成功");
                                        }
                                    }
                                });
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    } catch (Exception e) {
                        // An exception from the upload is only printed and no message is sent, so
                        // onUploadFinished is not called for this upload.
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Uploads to guideCarUploadUrl when isCar is true, otherwise to guidePhotographUploadUrl with
     * the photography id as a query parameter, so id 7 gives ?photographyId=7. guidePhotography is
     * read only in the second case, so it may be null for car uploads.
     */
    public void uploadPhotography(ArrayList<String> imagePathArr, final GuidePhotography guidePhotography,
                                  final Boolean isCar) {
        final String token = PreferenceUtil.getAccessToken(activity);
        final ArrayList<String> files = new ArrayList<>();
        for (String imagePath : imagePathArr) {
            // No empty-path filter here. Every path is compressed, an image that could not be
            // compressed is skipped, and the dialog is always shown.
            imagePath = BitmapUtil.compressImage(imagePath);
            if (imagePath != null) {
                files.add(imagePath);
            }
        }
        progressDialog = ProgressDialog.show(activity, null, "使劲上传中...", true);
        new Thread() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    String url = isCar ? ApiUrls.guideCarUploadUrl :
                            ApiUrls.guidePhotographUploadUrl + "?photographyId=" + guidePhotography.getId();
                    AvatarUploader.upload(url, token,
                            files, new FileUploadProgressListener() {
                                @Override
                                public void transferred(long size) {

                                }

                                @Override
                                public void onCompleted(JSONObject jsonObject) {
                                    for (String imagePath : files) {
                                        File file = new File(imagePath);
                                        if (file.isFile() && file.exists()) {
                                            file.delete();
                                        }
                                    }
                                    result = jsonObject;
                                    // Same cleanup and handler signal as uploadFiles, but with no
                                    // success toast.
                                    handler.sendEmptyMessage(0);
                                }
                            });
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
