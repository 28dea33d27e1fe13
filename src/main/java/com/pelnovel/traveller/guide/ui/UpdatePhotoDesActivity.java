/*
 * Lets the user page through images passed in the launching intent and edit the description of the
 * one on screen, then posts that description to the server. Page selection, adapter callbacks and
 * setup all send the current position through the updateTitle handler, which loads that image's
 * text into the editor and records its id in fileId. submit sends fileId with the edited text in a
 * background task, and on success the matching entry in images is updated. Both exit paths return
 * the whole images list to the caller with RESULT_OK.
 */
package com.pelnovel.traveller.guide.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.adapter.PhotographyImagePagerAdapter;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.bean.PelnovelFile;
import com.pelnovel.traveller.guide.listener.TouchEvent;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePhotoDesActivity extends Activity implements View.OnClickListener {
    Activity activity = this;
    EditText description;
    ArrayList<PelnovelFile> images;
    /**
     * Id of the image whose description is shown. Only updateTitle sets it, so submit always
     * targets the last position the handler received.
     */
    Long fileId;
    int index;
    int currentImagePosition;
    /**
     * Runs on the main thread, and msg.what carries a pager position. For example, swiping to
     * position 2 loads images.get(2)'s description into the editor and sets fileId to that image's
     * id.
     */
    final Handler updateTitle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int position = msg.what;
            String description = images.get(position).getFileDesc();
            fileId = images.get(position).getId();
            UpdatePhotoDesActivity.this.description.setText(description);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photography_image_des_update);
        ActionBarHelper.setupActionBar(activity, "", this, "");
        ImageView imageView = (ImageView) activity.findViewById(R.id.action_back_image);
        imageView.setOnClickListener(this);
        // This one list is given to the pager adapter, updated in place after a save and returned
        // as the result, so the caller receives the edited descriptions.
        images = (ArrayList) getIntent().getSerializableExtra("images");
        index = getIntent().getIntExtra("position", 0);
        currentImagePosition = index;
        description = (EditText) findViewById(R.id.phtography_image_description);
        description.setVisibility(View.VISIBLE);
        PhotographyImagePagerAdapter adapter;
        ViewPager viewPager = (ViewPager) findViewById(R.id.loop_view_pager);
        // Positions the adapter reports go through the same handler as page selection; the fileId
        // argument is ignored, and the id is looked up from images instead.
        adapter = new PhotographyImagePagerAdapter(images) {
            @Override
            protected void updateUI(int currentPosition,Long fileId) {
                Message m = new Message();
                m.what = currentPosition;
                updateTitle.sendMessage(m);

            }
        };
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Message m = new Message();
                m.what = position;
                updateTitle.sendMessage(m);
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(index);
        adapter.notifyDataSetChanged();
        // Sent explicitly because setCurrentItem(0) on a new pager does not fire onPageSelected;
        // without it a start at index 0 would leave the editor and fileId empty until the first
        // swipe.
        Message m = new Message();
        m.what = index;
        updateTitle.sendMessage(m);
    }

    /**
     * Only a non-empty editor is sent, and text made only of spaces still counts.
     */
    void submit() {

        if (description.length() > 0) {
            final Map<String, Object> params = new HashMap<String, Object>();
            params.put("description", description.getText());
            params.put("fileId", fileId);
            AsyncTask asyncTask = new AsyncTask() {

                Dialog progressDialog;

                @Override
                protected Object doInBackground(Object[] objects) {
                    return submitDescription((Void[]) objects);
                }

                @Override
                protected void onPostExecute(Object o) {
                    handleResult((ResponseResult) o);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog = UiHelper.showLoadingDialog(activity);
                }

                // Shows the server message. Only if the result is OK does it copy the text into
                // each image whose id equals fileId; for example, ids [5, 9] with fileId 9 change
                // only the second entry. The screen closes whether or not the save worked.
                protected void handleResult(ResponseResult result) {
                    super.onPostExecute(result);
                    UiHelper.showShortToast(activity, result.getMessage());
                    for (int i = 0; result.isOK() && i < images.size(); i++) {
                        if (images.get(i).getId().equals(fileId)) {
                            images.get(i).setFileDesc(description.getText().toString());
                        }

                    }
                    setBackAction();
                    progressDialog.dismiss();
                }

                // Runs off the main thread. A JSONException becomes parseFailed; otherwise status
                // and message are copied from the reply.
                protected ResponseResult submitDescription(Void... voids) {
                    ResponseResult responseResult = new ResponseResult();
                    String access_token = PreferenceUtil.getAccessToken(activity);
                    try {
                        String encodeUTF = "UTF-8";
                        JSONObject jsonObject = HttpHelper.requestJson(ApiUrls.guidePhotographyDesUrl, "POST", params, access_token, encodeUTF);
                        Integer status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        responseResult.setStatus(status);
                        responseResult.setMessage(message);
                    } catch (JSONException e) {
                        responseResult = ResponseResult.parseFailed();
                    }
                    return responseResult;
                }

            };
            asyncTask.execute(new Void[0]);

        } else {
            UiHelper.showShortToast(this, "");
        }
    }

    /**
     * Observers told of every touch on this screen. Because it is an ArrayList, a listener
     * registered twice is called twice, and remove drops one copy.
     */
    private ArrayList<TouchEvent> onTouchListeners = new ArrayList<TouchEvent>();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Listeners only observe; the event always goes on to the standard dispatch.
        for (TouchEvent listener : onTouchListeners) {

            listener.onTouch(ev);

        }

        return super.dispatchTouchEvent(ev);
    }

    public void registerMainOnTouchListener(TouchEvent mainOnTouchListener) {
        onTouchListeners.add(mainOnTouchListener);
    }

    public void unregisterMainOnTouchListener(TouchEvent mainOnTouchListener) {
        onTouchListeners.remove(mainOnTouchListener);
    }

    @Override
    public void onBackPressed() {
        setBackAction();

    }

    void setBackAction() {
        // Reuses the launching intent, so the result still carries the original extras next to the
        // new data entry.
        Intent returnIntent = activity.getIntent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", images);
        returnIntent.putExtras(bundle);
        activity.setResult(Activity.RESULT_OK, returnIntent);
        activity.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.simple_actionbar_submit:
                submit();
                break;
            case R.id.action_back_image:
                setBackAction();
                break;

        }
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("UpdatePhotoDesActivity");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UpdatePhotoDesActivity");
        MobclickAgent.onPause(this);
    }
}
