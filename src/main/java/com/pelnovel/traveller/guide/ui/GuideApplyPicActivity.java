/*
 * Lets a guide view and replace two pictures, an avatar and a certification image, and hands the
 * updated Guide back to the caller. The Guide arrives as the "guide" intent extra and fills the
 * image views. Tapping the avatar runs pick image, square crop, then upload through the Crop
 * library and onActivityResult. Tapping the certification image opens PickOrTakeImageActivity and
 * uploads the picked file. Each successful upload writes the returned URL into the shared guide
 * field, and setBackAction returns that object as the "data" extra.
 */
package com.pelnovel.traveller.guide.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.guidecallback.PhotoUploader;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.guide.ui.photo.PickOrTakeImageActivity;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.CommonUtil;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.pelnovel.traveller.util.BitmapUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideApplyPicActivity extends Activity implements View.OnClickListener {
    /**
     * Held so that the anonymous PhotoUploader subclasses and helper calls can use the Activity as
     * their context.
     */
    private Activity activity  = this;
    Guide guide;
    ImageView avatarIv;
    ImageView certIv;
    TextView certIvTv;
    FrameLayout certIvFl;
    /**
     * Set by handleCrop and read by uploadAvatar, so the REQUEST_CROP branch must call handleCrop
     * before uploadAvatar.
     */
    Uri portraitUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_apply_pic);

        ActionBarHelper.setupStyledActionBar(activity, "", null, null, R.mipmap.ic_arrow_back_white, R.color.bg_blue, R.color.color_white);

        // The extra must be present, because setContent dereferences guide and guide.getUser()
        // without null checks.
        guide = (Guide)getIntent().getSerializableExtra("guide");

        setContent();
    }

    private void setContent() {

        avatarIv = (ImageView) findViewById(R.id.apply_pic_avatar);
        certIv = (ImageView)findViewById(R.id.apply_pic_cert);
        certIvTv = (TextView)findViewById(R.id.apply_pic_cert_text);
        certIvFl = (FrameLayout)findViewById(R.id.apply_pic_cert_fl);
        LinearLayout backLl = (LinearLayout)findViewById(R.id.action_back);

        // A null URL leaves the placeholder from the layout in place.
        if (guide.getPelnovelImage() != null) {
            ImageLoaderHelper.displayImage(guide.getPelnovelImage(), avatarIv);
        }

        //导游认证
        if (guide.getiUrl() != null) {
            ImageLoaderHelper.displayImage(guide.getiUrl(), certIv);
        }

        //导游已经认证
        if (guide.getUser().getGuideVerified()) {
            certIvFl.setVisibility(View.GONE);
            certIvTv.setVisibility(View.GONE);
        }

        backLl.setOnClickListener(this);
        avatarIv.setOnClickListener(this);
        certIv.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.action_back:
                setBackAction();
                break;
            case R.id.apply_pic_avatar:
                // Opens the image picker with Crop.REQUEST_PICK, so the chosen image comes back
                // through the REQUEST_PICK branch of onActivityResult.
                Crop.pickImage(this);
                break;
            case R.id.apply_pic_cert:
                intent = new Intent(activity, PickOrTakeImageActivity.class);
                intent.putExtra("extra_nums", 1);
                // Request code 101 sends the picker's result to the identity upload branch.
                startActivityForResult(intent, 101);
                break;
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        switch (requestCode){
            case 100:
                if(resultCode == Activity.RESULT_OK){
                    // An empty value resets the placeholder icon and leaves guide unchanged;
                    // otherwise the URL is shown and stored.
                    String pelnovelImage = result.getStringExtra("pelnovelImage");
                    if(CommonUtil.isEmpty(pelnovelImage)){
                        avatarIv.setImageResource(R.mipmap.apply_head_icon);
                    }else{
                        ImageLoaderHelper.displayImage(pelnovelImage, avatarIv);
                        guide.setPelnovelImage(pelnovelImage);
                    }
                }
                break;
            case 101:
                if(resultCode == Activity.RESULT_OK){
                    // A RESULT_OK result is assumed to carry a non-null "data" list of local file
                    // paths; an empty list uploads nothing.
                    ArrayList<String> uploads= (ArrayList) result.getSerializableExtra("data");
                    if(uploads.size()>0){
                        PhotoUploader photoUploader = new PhotoUploader(activity){
                            @Override
                            public void onUploadFinished() {
                                try {
                                    JSONObject jobj = this.getResult();
                                    if (jobj == null) {
                                        return;
                                    }
                                    // A missing "identity" key throws JSONException, which is
                                    // caught, so neither the view nor the guide changes. An empty
                                    // value shows the default certification icon without touching
                                    // guide's iUrl.
                                    String identity=jobj.getString("identity");
                                    if(CommonUtil.isEmpty(identity)){
                                        certIv.setImageResource(R.mipmap.apply_certi_icon);
                                    }else{
                                        ImageLoaderHelper.displayImage(identity,certIv);
                                        guide.setiUrl(identity);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        photoUploader.uploadFiles(uploads, ApiUrls.guideIdentityUrl);
                    }
                }
                break;
            case Crop.REQUEST_PICK:
                if (resultCode == RESULT_OK) {
                    // The picked image's URI is passed on to the crop step, which reports back
                    // under REQUEST_CROP.
                    beginCrop(result.getData());
                }
                break;
            case Crop.REQUEST_CROP:
                handleCrop(resultCode, result);
                // Only a successful crop triggers the upload; on cancel or error portraitUri keeps
                // any earlier value and nothing is sent.
                if (resultCode == RESULT_OK) {
                    uploadAvatar();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setBackAction();
    }

    private void beginCrop(Uri source) {
        // Every crop writes to the same cache file, so each new crop overwrites the previous one.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped.jpg"));
        Crop.of(source, destination).asSquare().start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            portraitUri = Crop.getOutput(result);
        } else if (resultCode == Crop.RESULT_ERROR) {
            // Only RESULT_ERROR shows a message; a cancelled crop is silently ignored.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void uploadAvatar(){
        PhotoUploader photoUploader = new PhotoUploader(activity) {
            @Override
            public void onUploadFinished() {
                try {
                    if (this.getResult() != null) {
                        // A missing "pelnovelImage" key throws JSONException, which is caught,
                        // leaving guide and the view unchanged.
                        String url = this.getResult().getString("pelnovelImage");
                        guide.setPelnovelImage(url);
                        ImageLoaderHelper.displayImage(url, avatarIv);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
         ArrayList<String> uploads = new ArrayList<>();
         // The cropped image's URI is turned into a file path, because uploadFiles takes a list of
         // paths.
         uploads.add(BitmapUtil.getPathFromUri(activity, portraitUri));
         photoUploader.uploadFiles(uploads, ApiUrls.guideBrandImageUrl);
    }

    /**
     * Both the toolbar back view and the hardware back key end here. The incoming intent is
     * reused, so its original extras go back to the caller alongside "data". The result is always
     * RESULT_OK, even when nothing was changed.
     */
    void setBackAction(){
        Intent i = activity.getIntent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", guide);
        i.putExtras(bundle);
        activity.setResult(Activity.RESULT_OK, i);
        activity.finish();
    }

    @Override
    public void onResume() {  
        super.onResume();
        // Starts analytics page timing, which onPause ends.
        MobclickAgent.onPageStart("");
        MobclickAgent.onResume(this);
    }


    @Override
    public void onPause() {  
        super.onPause();
        MobclickAgent.onPageEnd("");
        MobclickAgent.onPause(this);
    }
}
