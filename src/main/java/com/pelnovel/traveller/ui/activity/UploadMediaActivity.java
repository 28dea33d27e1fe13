/*
 * Publishes a media file through App.mediaService and closes the screen once the upload completes.
 * The file path first comes from the "videoFile" extra and can be replaced by a file picked for
 * request code 4, which also shows a thumbnail. A listener created before any click receives
 * progress, failure, completion and cancellation. It clears the stored path and task id on
 * completion and cancellation, and clears only the task id on failure, so publish can be pressed
 * again.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadOptions;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.BitmapUtils;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.alibaba.sdk.android.media.utils.StringUtils;
import com.pelnovel.traveller.App;
import com.pelnovel.traveller.Media.FilePathResolver;
import com.pelnovel.traveller.Media.MediaStorage;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.util.UiHelper;

import java.io.File;

public class UploadMediaActivity extends Activity implements View.OnClickListener {
    public static final String TAG = "UploadMedia";

    public String mFilePath;

    public String mTaskId;

    public UploadListener mListener;

    Context mContext;

    LinearLayout backLayout;
    EditText videoTitleTxt;
    EditText videoSiteTxt;
    EditText videoDescriptionTxt;
    Button publishBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.upload_video_activity);
        // initUpload runs first so the listener exists before any click can start an upload.
        initUpload();
        initData();
        initView();
    }

    private void initData(){
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras, because getExtras() is used without a null
        // check.
        mFilePath = bundle.getString("videoFile");
    }

    private void initView(){
        backLayout = (LinearLayout)findViewById(R.id.upload_video_back);
        videoTitleTxt = (EditText)findViewById(R.id.upload_video_tag);
        videoSiteTxt = (EditText)findViewById(R.id.upload_video_site);
        videoDescriptionTxt = (EditText)findViewById(R.id.upload_video_description);
        publishBtn = (Button)findViewById(R.id.upload_video_publish);
        backLayout.setOnClickListener(this);
        publishBtn.setOnClickListener(this);
    }

    private void initUpload() {
        mListener = new UploadListener() {

            @Override
            public void onUploading(UploadTask task) {
                // Current and total byte counts reported by the upload task are handed to
                // updateProgress.
                final long current = task.getCurrent();
                final long totle = task.getTotal();
                UploadMediaActivity.this.updateProgress(current,totle);
            }

            @Override
            public void onUploadFailed(UploadTask task, FailReason reason) {
                // The file path stays, so publish can be pressed again to retry.
                mTaskId = null;
                UiHelper.showShortToast(UploadMediaActivity.this, reason.toString());
                final UploadTask.Result result = task.getResult();
                if (result != null) {
                    String requestId = result.requestId;

                }
            }

            @Override
            public void onUploadComplete(UploadTask task) {
                task.getResult();
                // Clearing the path also makes a later publish press a no-op, since uploadFile
                // skips empty paths.
                mFilePath = null;
                mTaskId = null;
                finish();
            }

            @Override
            public void onUploadCancelled(UploadTask task) {
                mFilePath = null;
                mTaskId = null;
            }
        };
    }

    public String getStr(int resId) {
        return getString(resId);
    }

    private void updateProgress(long cur, long total) {
        if (cur != total) {
            // For example, 512 of 2048 bytes gives 25; a finished upload where cur equals total is
            // skipped.
            int p = (int)(100.0 * cur / total);
        }
    }

    private Bitmap convertResToBm(String name) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        // Decodes at a reduced scale and then center-crops to 480 by 480; a null bitmap is handled
        // by the caller with a default image.
        option.inSampleSize = 5;
        option.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(name,option);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, 480, 480);
        return bitmap;
    }


    // /////// ui method
    @Override
    public void onClick(View view) {
        // While App.mediaService is null, every click except one whose id is imagescan_button is
        // ignored.
        if (R.id.imagescan_button != view.getId() && App.mediaService == null) {

            return;
        }

        switch (view.getId()) {

            case R.id.upload_video_publish:
                // Publish always uploads the stored path without compression.
                uploadFile(mFilePath, false);
                break;
        }
    }

    public void uploadFile(final String filePath, boolean compress) {
        if (!TextUtils.isEmpty(filePath)) {

            // A random alias and a tag from elapsed time since boot name the upload inside the
            // "/Pelnovel/Upload" directory.
            final String fileName = "file_" + StringUtils.getUUID();
            final File file = new File(filePath);
            final UploadOptions uploadOptions = new UploadOptions.Builder()
                    .tag(String.valueOf(SystemClock.elapsedRealtime())).dir("/Pelnovel/Upload")
                    .aliases(fileName).build();
            if (!compress) {
                // The uncompressed upload is started from the calling thread, and its task id is
                // kept until the listener clears it.
                mTaskId = App.mediaService.upload(file, "androidtest", uploadOptions, mListener);
            } else {
                // Compression runs on MediaStorage.executor; the log prints sizes in kilobytes, so
                // a 2,048,000-byte file shows as 2000 kb.
                MediaStorage.executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        byte[] data = BitmapUtils.getSmallBitmapBytes(filePath, 200, 200, 80);
                        if (data != null) {
                            Log.e(TAG, "compress  olderSize:" + (file.length() / 1024) + " kb    newSize:" + (data.length / 1024)
                                    + "");
                            mTaskId = App.mediaService.upload(data, fileName, "androidtest", uploadOptions,
                                    mListener);

                        } else {
                            Log.e(TAG, "getSmallBitmapBytes  fail");
                        }
                    }
                });
            }

        }

    }

    /**
     * 获取图片选择的路径
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4:
                    // mFilePath is overwritten before the checks, so a pick that is then rejected
                    // still replaces the previous path.
                    mFilePath = FilePathResolver.getPathFromIntent(data, this);
                    if (mFilePath == null || mFilePath.isEmpty()) {

                        return;
                    }
                    File file = new File(mFilePath);
                    if (!file.exists() || !file.isFile()) {

                        return;
                    }
                    // The thumbnail is shown only after the file is confirmed to exist as a
                    // regular file.
                    Bitmap bmp =  convertResToBm(mFilePath);
                    ImageView mImageView = (ImageView) findViewById(R.id.mImageView);
                    if (bmp != null) {
                        mImageView.setImageBitmap(bmp);
                    } else {
                        mImageView.setImageResource(R.mipmap.default_pelnovel);
                    }

                    break;
            }
        }
    }


}
