/*
 * Shows a swipeable gallery of the PelnovelFile list passed in the "images" extra. The adapter's
 * updateUI callback and the pager's page selection both post the position to the updateTitle
 * handler. That handler sets the "n/total" title, the image description and the current file id.
 * The back control finishes the screen, and resume/pause report to Umeng.
 */
package com.pelnovel.traveller.ui.activity.refresh;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.adapter.PhotographyImagePagerAdapter;
import com.pelnovel.traveller.bean.PelnovelFile;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 大图显示页面
 * <p/>
 * 展示大图的界面,大图通过ViewPager显示
 */

public class ImagesDisplaysActivity extends Activity implements View.OnClickListener {

    Activity activity = this;

    LinearLayout back;

    TextView titleTx;

    ArrayList<PelnovelFile> images;

    TextView description;

    String title;

    Long fileId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photography_image_display);
        // The list must be present, because the handler indexes it by position and uses its size.
        images = (ArrayList<PelnovelFile>) getIntent().getSerializableExtra("images");
        titleTx = (TextView) findViewById(R.id.photography_image_info);
        back = (LinearLayout)findViewById(R.id.photography_action_back);
        ViewPager viewPager = (ViewPager) findViewById(R.id.loop_view_pager);
        description = (TextView) findViewById(R.id.phtography_image_description_tx);
        PhotographyImagePagerAdapter adapter = new PhotographyImagePagerAdapter(images) {
            @Override
            protected void updateUI(int position, Long id) {
                // The id supplied by the adapter is not forwarded; only the position travels in
                // msg.what.
                Message msg = new Message();
                msg.what = position;
                updateTitle.sendMessage(msg);
            }
        };

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {

                // Page changes are posted rather than applied directly, so the text updates run
                // later on the handler's thread.
                Message msg = new Message();
                msg.what = position;
                updateTitle.sendMessage(msg);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The page listener is registered before the adapter is set, so selection callbacks that
        // follow the adapter attachment are not missed.
        viewPager.setAdapter(adapter);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photography_action_back:
                activity.finish();
                break;
        }
    }

    /**
     * This handler is created during field initialisation, so it binds to the looper of the thread
     * that builds the activity.
     */
    final Handler updateTitle=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int position = msg.what;
            // Positions are zero-based, so position 0 of five images shows "1/5".
            title = (position+1)+"/"+images.size();
            String descriptionTxt = images.get(position).getFileDesc();
            fileId = images.get(position).getId();
            description.setText(descriptionTxt);
            titleTx.setText(title);
            super.handleMessage(msg);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ImagesDisplaysActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ImagesDisplaysActivity");
        MobclickAgent.onPause(this);
    }
}
