/*
 * Shows a grid of photos for one category of a guide application, using a title and description
 * passed in the intent. The shared photos list starts with one entry of type 1 and no file, and
 * the same list is given to UploadPhotoAdapter. When type is non-zero, existing images for that
 * type are loaded in the background. When photographyId is non-zero, that photography's images are
 * loaded the same way. Both loads prepend results as type 2 entries. Result code 100 uploads
 * chosen files and inserts the returned files before the last entry, while result code 101 hands a
 * new list to the adapter.
 */
package com.pelnovel.traveller.guide.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.guidecallback.PhotoUploader;
import com.pelnovel.traveller.adapter.UploadPhotoAdapter;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.bean.PelnovelFile;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideApplyPicUploadActivity extends Activity implements View.OnClickListener {
    private Activity activity = this;
    String title;
    String des;
    /**
     * Zero means no category, so initData skips the category image load.
     */
    int type;
    TextView titleTx;
    TextView descTx;
    GridView gridView;
    ArrayList<PelnovelFile> photos;
    UploadPhotoAdapter uploadPhotoAdapter;
    Dialog dialog;
    /**
     * Zero means no photography record, so initData skips the second load.
     */
    long photographyId = 0L;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        des = getIntent().getStringExtra("des");
        title = getIntent().getStringExtra("title");
        type = getIntent().getIntExtra("type",0);
        photographyId = getIntent().getLongExtra("photographyId",0L);
        setContentView(R.layout.guide_apply_pic_upload);
        ActionBarHelper.setupStyledActionBar(activity, title, this, "", R.mipmap.ic_arrow_back_white, R.color.bg_blue, R.color.color_white);

        setContent();
    }

    void setContent(){
        titleTx = (TextView)findViewById(R.id.pic_upload_title);
        descTx = (TextView)findViewById(R.id.pic_upload_desc);
        gridView = (GridView)findViewById(R.id.pic_upload_gradview);
        titleTx.setText(title);
        descTx.setText(des);
        photos = new ArrayList<>();
        // The type 1 entry stays last: loaded images are inserted at index 0 and uploaded images
        // at size()-1, always in front of it.
        PelnovelFile uplod = new PelnovelFile(1,null);
        photos.add(uplod);
        uploadPhotoAdapter = new UploadPhotoAdapter(activity,photos);
        gridView.setAdapter(uploadPhotoAdapter);
        initData();
    }

    private void initData(){
        // Both tasks can run when type and photographyId are non-zero. Each prepends into the same
        // photos list, so the one that finishes last ends up at the front of the grid.
        if(type != 0) {
            new AsyncTask<Void, Void, ResponseResult>() {
                Dialog loadingDialog;
                // The token is read when the task object is built on the UI thread, before
                // doInBackground runs.
                String accessToken = PreferenceUtil.getAccessToken(activity );
                @Override
                protected ResponseResult doInBackground(Void... params) {
                    return loadData(params);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // This dialog belongs to the task alone, so onDestroy, which dismisses only
                    // the dialog field, cannot close it.
                    loadingDialog =UiHelper.showLoadingDialog(activity);
                }

                @Override
                protected void onPostExecute(ResponseResult responseResult) {
                    handleResult(responseResult);
                }

                protected void handleResult(ResponseResult responseResult) {
                    super.onPostExecute(responseResult);
                    // Each element is inserted at index 0, which reverses the server order. For
                    // example, images [A, B] after the loop give [B, A, placeholder].
                    if(HttpHelper.httpOk==responseResult.getStatus()){
                        JSONArray jsonArray = (JSONArray) responseResult.getResultObject() ;
                        try {
                            for(int i=0; jsonArray != null && i <jsonArray.length(); ++i){
                                PelnovelFile pelnovelFile = new Gson().fromJson(jsonArray.get(i).toString(), PelnovelFile.class);
                                pelnovelFile.setType(2);
                                photos.add(0,pelnovelFile);
                            }
                            uploadPhotoAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        UiHelper.showShortToast(activity,responseResult.getMessage());
                    }
                    loadingDialog.dismiss();
                }

                protected ResponseResult loadData(Void... params) {
                    ResponseResult responseResult = new ResponseResult();
                    try {
                        // Loads the existing images for the category through an HTTP GET with type
                        // as the query parameter.
                        JSONObject jobj = HttpHelper.requestJson(ApiUrls.guideImagesUrl + "?type=" + type, "GET", null, accessToken, "UTF-8");
                        responseResult.setStatus(jobj.getInt("status"));
                        responseResult.setMessage(jobj.getString("message"));
                        if (responseResult.getStatus() == 200) {
                            // Without an "images" key the result object stays null, the loop's
                            // null check skips it, and only notifyDataSetChanged runs.
                            if(jobj.has("images")) {
                                responseResult.setResultObject(jobj.getJSONArray("images"));
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed response is turned into an error result by the helper, so
                        // onPostExecute takes the toast branch as long as the helper sets a status
                        // other than httpOk.
                        HttpHelper.setInternalServerError(responseResult,activity);
                    }
                    return responseResult;
                }
            }.execute();
        }
        if(photographyId !=0) {
            new AsyncTask<Void, Void, ResponseResult>() {
                String accessToken = PreferenceUtil.getAccessToken(activity );
                @Override
                protected ResponseResult doInBackground(Void... params) {
                    return loadData(params);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Unlike the first task, this one stores its dialog in the field, which
                    // handleResult and onDestroy both dismiss.
                    dialog =UiHelper.showLoadingDialog(activity);
                }

                @Override
                protected void onPostExecute(ResponseResult responseResult) {
                    handleResult(responseResult);
                }

                protected void handleResult(ResponseResult responseResult) {
                    super.onPostExecute(responseResult);
                    if(HttpHelper.httpOk==responseResult.getStatus()){
                        JSONArray jsonArray = (JSONArray) responseResult.getResultObject() ;
                        try {
                            for(int i=0; jsonArray != null && i <jsonArray.length(); ++i){
                                PelnovelFile pelnovelFile = new Gson().fromJson(jsonArray.get(i).toString(), PelnovelFile.class);
                                pelnovelFile.setType(2);
                                photos.add(0,pelnovelFile);
                            }
                            uploadPhotoAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        UiHelper.showShortToast(activity,responseResult.getMessage());
                    }
                    dialog.dismiss();
                }

                protected ResponseResult loadData(Void... params) {
                    ResponseResult responseResult = new ResponseResult();
                    try {
                        // The photography id is added as a path segment rather than a query
                        // parameter.
                        JSONObject jobj = HttpHelper.requestJson(ApiUrls.guidePhotographyUrl +"/"+ photographyId, "GET", null, accessToken, "UTF-8");
                        responseResult.setStatus(jobj.getInt("status"));
                        responseResult.setMessage(jobj.getString("message"));
                        if (responseResult.getStatus() == 200) {
                            if(jobj.has("images")) {
                                responseResult.setResultObject(jobj.getJSONArray("images"));
                            }
                        }
                    } catch (JSONException e) {
                        HttpHelper.setInternalServerError(responseResult,activity);
                    }
                    return responseResult;
                }
            }.execute();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the field dialog is dismissed here; the first task's loadingDialog is closed only
        // by its own handleResult.
        if(dialog!=null){
            dialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    if (result != null) {
                        // The "data" extra is expected to list local file paths; an empty list
                        // uploads nothing.
                        ArrayList<String> uploads = (ArrayList) result.getSerializableExtra("data");
                        if(uploads.size()>0){
                            PhotoUploader photoUploader = new PhotoUploader(activity){
                                @Override
                                public void onUploadFinished() {
                                    try {
                                        JSONObject jobj = this.getResult();
                                        if (jobj == null) {
                                            return;
                                        }
                                        // A missing "pelnovelFiles" key throws JSONException,
                                        // which is caught, so the grid stays as it was.
                                        JSONArray jsonArray = jobj.getJSONArray("pelnovelFiles");
                                        int len = jsonArray.length();
                                        Gson g = new Gson();
                                        for(int i=0; i< len; i++){
                                            JSONObject obj = (JSONObject)jsonArray.get(i);
                                            PelnovelFile pelnovelFile = g.fromJson(obj.toString(),PelnovelFile.class);
                                            pelnovelFile.setType(2);
                                            // Inserting at size()-1 keeps upload order and the
                                            // trailing placeholder. For example, [X, P] plus
                                            // uploads U1 and U2 becomes [X, U1, P], then [X, U1,
                                            // U2, P].
                                            photos.add(photos.size()-1,pelnovelFile);
                                        }
                                        uploadPhotoAdapter.notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            // Both type and photographyId are always sent, even when either is 0.
                            photoUploader.uploadFiles(uploads, ApiUrls.guideImagesUrl + "?type=" + type + "&photographyId=" + photographyId );
                        }
                    }
                }
                break;
            case 101:
                if (result != null) {
                    // This local list shadows the photos field; only the adapter receives it.
                    ArrayList<PelnovelFile> photos= (ArrayList) result.getSerializableExtra("data");
                    uploadPhotoAdapter.setPhotos(photos);
                }
                break;
        }
    }

    @Override
    public void onResume() {  
        super.onResume();
        // Starts analytics page timing under this screen's name, paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("GuideApplyPicUploadActivity");
        MobclickAgent.onResume(this);
    }


    @Override
    public void onPause() {  
        super.onPause();
        MobclickAgent.onPageEnd("GuideApplyPicUploadActivity");
        MobclickAgent.onPause(this);
    }
}
