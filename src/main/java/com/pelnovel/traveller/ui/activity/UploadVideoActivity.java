/*
 * Publishes a recorded travel video once the user is signed in and has entered a title and a
 * place. The video file is uploaded through App.mediaService, then the first thumbnail path from
 * the launch intent is compressed and uploaded, and finally the resulting URLs and the form text
 * are POSTed to the notes video endpoint. One UploadListener serves both uploads, and the ifImage
 * flag tells its callbacks which phase they belong to. The listener moves from one phase to the
 * next by calling UploadVideoBroadcastReceiver.onReceive directly. A successful submit sends a
 * refresh_video broadcast within the package and finishes the activity.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadOptions;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.BitmapUtils;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.alibaba.sdk.android.media.utils.StringUtils;
import com.pelnovel.traveller.App;
import com.pelnovel.traveller.Media.MediaStorage;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.ConfirmDialog;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadVideoActivity extends Activity implements OnClickListener {
    Context mContext;
    LinearLayout backLayout;
    EditText videoTitleTxt, videoSiteTxt, videoDescriptionTxt;
    Button publishBtn;
    LinearLayout progressLayout;
    TextView prigressTxt,progressTxtin;
    Animation operatingAnim;
    IntentFilter intentFilter;
    UploadVideoBroadcastReceiver uploadVideoBroadcastReceiver;
    Dialog dialog;
    /**
     * True while the thumbnail upload is in flight; every listener callback branches on it to pick
     * its image or video handling.
     */
    Boolean ifImage=false;
    /**
     * Thumbnail file paths from the launch intent; only the first one is read, into thumImageUrl.
     */
    String[] thums;
    public static final String TAG = "UploadMedia";
    String title,location,description;
    /**
     * mFilePath is the local video path and is cleared once the video upload completes or is
     * cancelled; mTaskId holds the id the media service returned for the latest upload.
     */
    String mFilePath, mTaskId;
    UploadListener mListener;
    /**
     * Remote URLs of the finished video and thumbnail uploads, read by submit(); the image URL
     * stays null when the thumbnail is skipped.
     */
    String uploadVideoResultUrl,uploadImageResultUrl;
    /**
     * Local path of the thumbnail still to upload; null or empty means the video is submitted
     * without an image.
     */
    String thumImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.upload_video_activity);
        mContext = this;
        // initUpload runs before any upload can start, because uploadFile hands mListener to the
        // media service.
        initUpload();
        initData();
        initView();
        intentFilter = new IntentFilter();
        intentFilter.addAction("upload_video_url");
        // The receiver object must exist before the first upload completes, since onUploadComplete
        // calls its onReceive directly to move to the next phase.
        uploadVideoBroadcastReceiver=new UploadVideoBroadcastReceiver();
        //loadingAnimation
        operatingAnim =  AnimationUtils.loadAnimation(this, R.anim.rotate_tip);  
        // A linear interpolator keeps the spinner turning at a constant speed instead of easing in
        // and out on each turn.
        LinearInterpolator lin = new LinearInterpolator();  
        operatingAnim.setInterpolator(lin);  
    }
    /**
     * Expects the intent to carry a bundle with videoFile and a non-empty thum array, because
     * thums[0] is read unconditionally.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        mFilePath = bundle.getString("videoFile");
        thums = bundle.getStringArray("thum");
        thumImageUrl=thums[0];
    }
    private void initView() {
        backLayout = (LinearLayout) findViewById(R.id.upload_video_back);
        videoTitleTxt = (EditText) findViewById(R.id.upload_video_tag);
        videoSiteTxt = (EditText) findViewById(R.id.upload_video_site);
        videoDescriptionTxt = (EditText) findViewById(R.id.upload_video_description);
        publishBtn = (Button) findViewById(R.id.upload_video_publish);
        progressLayout = (LinearLayout) findViewById(R.id.upload_video_progress_layout);
        prigressTxt = (TextView) findViewById(R.id.upload_video_progress_txt);
        progressTxtin = (TextView) findViewById(R.id.upload_video_progress_txt_in);
        backLayout.setOnClickListener(this);
        publishBtn.setOnClickListener(this);
    }
    private boolean isSigned() {
        return PreferenceUtil.isLoggedInStatus(mContext);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.upload_video_back:
            // Leaving asks for confirmation first; only confirming finishes the activity, and
            // cancelling leaves the form as it is.
            new ConfirmDialog() {
                @Override
                public void onConfirm() {
                    finish();
                }
                @Override
                public void onCancel() {
                }
            }.showConfirmDialog(UploadVideoActivity.this, backLayout, "\u786e\u8ba4",
                    "\u786e\u5b9a\u653e\u5f03\u7f16\u8f91\u5185\u5bb9\u5417?");
            
            break;
        case R.id.upload_video_publish:
            if(!isSigned()){
                // The button is not disabled in this branch, so publish can be pressed again after
                // signing in.
                startActivity(new Intent(mContext,LoginActivity.class));
            }else{
                // Disabled for the whole upload, and re-enabled when validation or the video upload
                // fails. The activity finishes after submit, so the button is not re-enabled on success.
                publishBtn.setClickable(false);
                title=videoTitleTxt.getText().toString().trim();
                location=videoSiteTxt.getText().toString().trim();
                description=videoDescriptionTxt.getText().toString().trim();
                // Title and place are checked after trimming, so input made only of spaces counts
                // as empty; the description may be blank.
                if(TextUtils.isEmpty(title)){
                    publishBtn.setClickable(true);
                    UiHelper.showShortToast(this, getResources().getString(R.string.please_input_video_title));
                    break;
                }
                if(TextUtils.isEmpty(location)){
                    publishBtn.setClickable(true);
                    UiHelper.showShortToast(this, getResources().getString(R.string.please_input_video_site));
                    break;
                }
                // Starts the video phase; the thumbnail upload and the submit follow from the
                // listener's completion callback.
                uploadFile(mFilePath, false);
            }
            

            break;

        default:
            break;
        }

    }

    // custom methods

    private void initUpload() {
        // One listener serves both uploads: each callback branches on ifImage, and
        // onUploadComplete drives the chain from video to thumbnail to submit.
        mListener = new UploadListener() {

            @Override
            public void onUploading(UploadTask task) {
                // if transfer of image,not upload to layout and prigress
                if(!ifImage){
                    progressLayout.setVisibility(View.VISIBLE);
                    if(operatingAnim!=null){
                        prigressTxt.startAnimation(operatingAnim);
                    }
                    updateProgress(task.getCurrent(), task.getTotal());
                }
            }

            @Override
            public void onUploadFailed(UploadTask task, FailReason reason) {
                if(!ifImage){
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(mContext,
                            "2131231695" + reason.toString(),
                            Toast.LENGTH_SHORT).show();
                    // Only the video branch shows the failure toast. Publish can be pressed again
                    // to retry, since mFilePath is kept.
                    publishBtn.setClickable(true);
                    UploadTask.Result result = task.getResult();
                    if (result != null) {
                        String requestId = result.requestId;
                    }
                }else{
                    // The video is up: it is submitted without a thumbnail.
                    ifImage=false;
                    submit();
                }
                // Stops the spinner in both phases; clearAnimation has no effect if the animation
                // was never started.
                if(operatingAnim!=null){
                    prigressTxt.clearAnimation();
                } 
            }

            @Override
            public void onUploadComplete(UploadTask task) {
                // result.url is the remote address of the uploaded file; an empty video URL ends
                // the chain here, with nothing submitted.
                UploadTask.Result result = task.getResult();
                if(!ifImage){
                    progressLayout.setVisibility(View.GONE);
                    uploadVideoResultUrl=result.url;
                    // Once cleared, a later publish press uploads nothing, because uploadFile
                    // ignores an empty path.
                    mFilePath=null;
                    mTaskId=null;
                  //upload Image
                    if(!TextUtils.isEmpty(uploadVideoResultUrl)){
                        Intent intent=new Intent();
                        intent.setAction("upload_video_url");
                        intent.putExtra("type", 1);
                        // Type 1 tells the receiver the video is up, so it either starts the
                        // thumbnail upload or submits straight away.
                        uploadVideoBroadcastReceiver.onReceive(mContext, intent);
                    }
                }else{
                    ifImage=false;
                    uploadImageResultUrl=result.url;
                    // The thumbnail is done, so submit uses uploadImageResultUrl from here on.
                    thumImageUrl=null;
                    if(!TextUtils.isEmpty(uploadVideoResultUrl)){
                        Intent intent=new Intent();
                        intent.setAction("upload_video_url");
                        intent.putExtra("type", 0);
                        // Type 0 goes straight to submit, with both URLs set.
                        uploadVideoBroadcastReceiver.onReceive(mContext, intent);
                    }
                }
                if(operatingAnim!=null){
                    prigressTxt.clearAnimation();
                } 

            }

            @Override
            public void onUploadCancelled(UploadTask task) {
                if(!ifImage){
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(mContext, R.string.upload_stop_text,Toast.LENGTH_SHORT).show();
                    // A cancelled video ends the flow: nothing is submitted afterwards.
                    mFilePath=null;
                    mTaskId=null;
                }else{
                    // Cancelling the thumbnail clears its path, and the video is submitted without it.
                    ifImage=false;
                    thumImageUrl=null;
                    submit();
                }
                if(operatingAnim!=null){
                    prigressTxt.clearAnimation();
                } 
            }
        };
    }
    
    /**
     * Thin wrapper over getString for a resource id.
     */
    public String getStr(int id) {
        return this.getString(id);
    }
    /**
     * Decodes the file downsampled by inSampleSize 5, so the full-size image is not held in
     * memory, then crops the centre to a 480 by 480 bitmap with extractThumbnail.
     */
    private Bitmap convertResToBm(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 5;
        options.inJustDecodeBounds = false;
        Bitmap bit = BitmapFactory.decodeFile(filePath,
                options);
        Bitmap newBit = ThumbnailUtils.extractThumbnail(bit, 480, 480);
        return newBit;

    }
    /**
     * Uploads a local file into the /Pelnovel directory under a random file_ alias, tagged with
     * the time since boot; a null or empty path does nothing. A video is uploaded from the file
     * directly, while an image is first shrunk on MediaStorage.executor and uploaded as bytes.
     */
    public void uploadFile(final String filePath, boolean isImage) {
        if (!TextUtils.isEmpty(filePath)) {

            final String aliases = "file_" + StringUtils.getUUID();
            final File file = new File(filePath);
            final UploadOptions options = new UploadOptions.Builder().tag(String.valueOf(SystemClock.elapsedRealtime())).dir("/Pelnovel").aliases(aliases).build();
            if (!isImage) {
                final String callback = "androidtest";
                mTaskId = App.mediaService.upload(file, callback, options,
                        mListener);
            } else {
            //异步压缩图片的大小,压缩完成后开始上传
            	MediaStorage.executor.submit(new Runnable(){
                public void run() {
                    // Runs on the executor thread, off the UI thread; a null byte array takes the
                    // fallback branch below.
                    byte[] data = BitmapUtils.getSmallBitmapBytes(
                            filePath, 200, 200, 80);
                    String callback = "androidtest";
                    if (data != null) {
                        Log.e(TAG, "compress " + " olderSize:"
                                + file.length() / 1024 + " kb    newSize:"
                                + data.length / 1024 + "  kb");
                        // mTaskId is written from the executor thread here, unlike in the video
                        // branch.
                        mTaskId = App.mediaService.upload(data,
                                aliases, callback, options, mListener);
                    } else {
                        // With no bytes, nothing is uploaded, and the video is submitted without
                        // a thumbnail.
                        Log.e(TAG, "getSmallBitmapBytes" + "  fail");
                        // submit changes ifImage and starts an AsyncTask, so it is posted back to
                        // the UI thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                ifImage=false;
                                submit();
                            }
                        });
                    }
                }});
            }
        }
    }
    /**
     * Turns byte counts into a whole percentage. current == total gives 100 directly, which also
     * covers a total of zero; otherwise the double division is truncated, e.g. 3,000 of 8,000
     * bytes gives 37.5 and shows 37%.
     */
    private void updateProgress(final long current, final long total) {
        int progress = 0;
        if (current == total) {
            progress = 100;
        } else {
            progress = (int) (current * 100d / total);
        }
        progressTxtin.setText(String.valueOf(progress)+"%");
    }
    public void submit(){
        // params is final so that the AsyncTask's background method can read it.
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("url",uploadVideoResultUrl);
        params.put("title", title);
        params.put("location", location);
        params.put("des", description);
        // Left out when the thumbnail was skipped or its upload did not complete, as the request
        // cannot carry a null value.
        if (uploadImageResultUrl != null) {
            params.put("image", uploadImageResultUrl);
        }
        new AsyncTask<Void, Void, ResponseResult>() {
            Dialog progressDialog;

            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = UiHelper.showLoadingDialog(mContext);
            }

            @Override
            protected ResponseResult doInBackground(Void... voids) {
                return submitUpload(voids);
            }

            @Override
            protected void onPostExecute(ResponseResult result) {
                showUploadResult(result);
            }

            // A refused or unreadable submit shows its message and stays; an accepted one shows
            // the toast, sends the refresh broadcast and finishes.
            protected void showUploadResult(ResponseResult result) {
                // progressDialog was created in onPreExecute, which runs on the UI thread before
                // onPostExecute.
                super.onPostExecute(result);
                progressDialog.dismiss();
                if (!result.isOK()) {
                    UiHelper.showShortToast(mContext, result.getMessage());
                    return;
                }
                Toast.makeText(mContext, R.string.upload_complete,
                        Toast.LENGTH_SHORT).show();
                Intent intent=new Intent();
                intent.setAction("refresh_video");
                // Setting the package keeps the refresh broadcast inside the app.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                finish();
            }

            // Runs on the worker thread. A missing status key makes getInt throw JSONException,
            // which is turned into an internal server error result carrying the exception text. A
            // reply with a status but no message returns the default ResponseResult, and a status
            // with a message becomes the result shown to the user.
            protected ResponseResult submitUpload(Void... voids) {
                ResponseResult responseResult = new ResponseResult();
                try {
                    String userAccessToken = PreferenceUtil.getAccessToken(mContext);
                    // POSTs with the stored access token; params carries url, title, location, des
                    // and, when set, image.
                    JSONObject json = HttpHelper.requestJson(ApiUrls.notesVideoUrl,
                            "POST", params, userAccessToken,
                            "UTF-8");
                    Integer statusCode = Integer.valueOf(json
                            .getInt(HttpHelper.STATUS_KEY));
                    if (json.has(HttpHelper.MESSAGE_KEY)) {
                        if (json.has(HttpHelper.STATUS_KEY)
                                && json.has(HttpHelper.MESSAGE_KEY)) {
                            responseResult = new ResponseResult(
                                    json.getInt(HttpHelper.STATUS_KEY),
                                    json.getString(HttpHelper.MESSAGE_KEY));
                        } else {
                            responseResult = ResponseResult.failure();
                        }
                        
                    }
                } catch (JSONException e) {
                    responseResult = new ResponseResult( HttpHelper.httpInternalServerError,e.toString());
                }
                return responseResult;
            }
        }.execute();
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dialog is dismissed only when it has been set.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    /**
     * Moves the upload chain forward; a missing type extra reads as 0, which submits.
     */
    public class UploadVideoBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            int type=intent.getIntExtra("type", 0);
            if(type==1){
                //flag how to upload
                if(!TextUtils.isEmpty(thumImageUrl)){
                    uploadFile(thumImageUrl, true);
                    // Switches the shared listener to its thumbnail branches for the upload that
                    // uploadFile just queued.
                    ifImage=true;
                }else{
                    submit();
                }
                
            }else if(type==0){
                submit();
            }
            
        }
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause use the same page name, so each visible
        // stretch is tracked as one page view.
        MobclickAgent.onPageStart("\u53d1\u5e03\u65c5\u62cd\u89c6\u9891");
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("\u53d1\u5e03\u65c5\u62cd\u89c6\u9891");
        MobclickAgent.onPause(this);
    }
  
}
