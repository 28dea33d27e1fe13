/*
 * Standalone screen for trying out avatar upload. Tapping the image opens the Crop library's
 * picker, and the picked image is cropped square into cropped.jpg in the cache directory. The
 * action bar submit button turns the cropped Uri into a file path, compresses it and uploads it on
 * a worker thread through AvatarUploader, while a progress dialog is closed through
 * progressHandler. On completion the compressed files are deleted and the returned avatar value is
 * sent back to the caller as the activity result.
 */
package com.pelnovel.traveller.ui.activity.avatar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.BitmapUtil;
import com.pelnovel.traveller.util.CommonUtil;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单独测试上传头像用的
 * 
 */
public class AvatarTestActivity extends Activity implements View.OnClickListener {
    String access_token;
    String portrait;
    Uri portraitUri;
    private ImageView resultView;
    Activity activity = this;
    ProgressDialog progressDialog = null;
    /**
     * Created on the UI thread, so a message sent from the upload thread runs handleMessage on the
     * UI thread, where the dialog can be dismissed.
     */
    final Handler progressHandler = new Handler() {

	@Override
	public void handleMessage(Message msg) {
	    if (progressDialog != null) {
		progressDialog.dismiss();
	    }
	    super.handleMessage(msg);
	}

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_avatar_test);
	ActionBarHelper.setupActionBar(this, "", this, "");
	resultView = (ImageView) findViewById(R.id.result_image);
	portrait = getIntent().getStringExtra("portrait");

	access_token = PreferenceUtil.getAccessToken(getApplicationContext());

	ImageLoaderHelper.displayImage(portrait, resultView);
	resultView.setOnClickListener(this);
    }

    private void beginCrop(Uri source) {
	// The same cache file name is reused, so each crop overwrites the previous one.
	Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped.jpg"));
	Crop.of(source, outputUri).asSquare().start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
	if (resultCode == RESULT_OK) {
	    resultView.setImageURI(Crop.getOutput(result));
	    // portraitUri is set only after a successful crop; the submit button reads it.
	    portraitUri = Crop.getOutput(result);
	} else if (resultCode == Crop.RESULT_ERROR) {
	    Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
	}
    }

    @Override
    public void onClick(View v) {
	if (v.getId() == R.id.simple_actionbar_submit) {
	    ArrayList<String> list = new ArrayList<String>();
	    list.add(BitmapUtil.getPathFromUri(this, portraitUri));
	    uploadAvatar(list);
	} else if (v.getId() == R.id.result_image) {
	    Crop.pickImage(this);
	}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
	// Two-step flow: a successful pick starts a crop, and any crop result is passed on, so a
	// Crop.RESULT_ERROR shows its error message.
	if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
	    beginCrop(result.getData());
	} else if (requestCode == Crop.REQUEST_CROP) {
	    handleCrop(resultCode, result);
	}
    }

    private void uploadAvatar(ArrayList<String> allBmps) {
	final ArrayList<String> compressedPaths = new ArrayList<String>();
	// Empty paths and images whose compression returns null are dropped; if none remain, a toast
	// is shown and no upload starts.
	for (String orgPath : allBmps) {
	    if (!CommonUtil.isEmpty(orgPath)) {
		String compressedPath = BitmapUtil.compressImage(orgPath);
		if (compressedPath != null) {
		    compressedPaths.add(compressedPath);
		}
	    }
	}

	if (compressedPaths.size() <= 0) {
	    UiHelper.showShortToast(activity, "");
	} else {
	    progressDialog = ProgressDialog.show(AvatarTestActivity.this, null, "", true);
	    new Thread() {

		@Override
		public void run() {
		    try {
			// Prepares a Looper on this worker thread before calling the uploader.
			Looper.prepare();
			AvatarUploader.upload(ApiUrls.travellerAvatarUrl, access_token, compressedPaths, new FileUploadProgressListener() {

			    @Override
			    public void transferred(long transferredBytes) {
			    }

			    @Override
			    public void onCompleted(JSONObject json) {
				try {
				    progressHandler.sendEmptyMessage(0);
				    for (String compressedPath : compressedPaths) {
					File file = new File(compressedPath);
					if (file.isFile() && file.exists()) {
					    file.delete();
					}
				    }
				    // Reuses the launching intent as the result intent and adds the server's
				    // avatar field under the "avatar" key.
				    Intent bkCall = getIntent();
				    String avatar = json.getString("avatar");
				    Bundle bundle = new Bundle();
				    bundle.putSerializable("avatar", avatar);
				    bkCall.putExtras(bundle);
				    setResult(RESULT_OK, bkCall);
				    activity.finish();
				} catch (JSONException e) {
				    e.printStackTrace();
				}
			    }
			});
			Looper.myLooper().quitSafely();
			Looper.loop();
		    } catch (Exception e) {
			e.printStackTrace();
			UiHelper.showServerErrorToast(activity);
		    }
		}
	    }.start();
	}
    }

    @Override
    public void onResume() {
	super.onResume();
	MobclickAgent.onPageStart("AvatarTestActivity");
	MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    public void onPause() {
	super.onPause();
	MobclickAgent.onPageEnd("AvatarTestActivity");
	MobclickAgent.onPause(this);
    }
}
