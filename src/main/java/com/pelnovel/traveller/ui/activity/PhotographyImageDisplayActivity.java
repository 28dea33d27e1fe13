/*
 * Shows the PelnovelFile list passed in the "images" extra in a looping pager, with an "n/total"
 * counter and the current image's description. Both the adapter's updateUI callback and the
 * pager's page-selected event post the position as Message.what to updateTitle, which makes every
 * text update.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.PelnovelFile;
import com.pelnovel.traveller.loopview.LoopViewPager;
import com.pelnovel.traveller.adapter.PhotographyImagePagerAdapter;
import com.pelnovel.traveller.weight.MyLoopViewPager;

import java.util.ArrayList;

public class PhotographyImageDisplayActivity extends Activity implements View.OnClickListener {

    LinearLayout back;
    TextView titleTx,description;
    Activity activity=this;

    String title;

    Long fileId;

    ArrayList<PelnovelFile> images;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.photography_image_display);
        // Must be set before the adapter and handler run, since both index into it.
        images=(ArrayList<PelnovelFile>) getIntent().getSerializableExtra("images");

        titleTx=(TextView) findViewById(R.id.photography_image_info);
        back=(LinearLayout) findViewById(R.id.photography_action_back);
        MyLoopViewPager loopPger=(MyLoopViewPager) findViewById(R.id.loop_view_pager);
        description=(TextView) findViewById(R.id.phtography_image_description_tx);

        // updateUI reports a position and an id, but only the position reaches the handler.
        PhotographyImagePagerAdapter imagePagerAdapter=new PhotographyImagePagerAdapter(images) {
            @Override
            protected void updateUI(int position,Long id) {
                Message message=new Message();
                message.what=position;
                updateTitle.sendMessage(message);
            }
        };
        loopPger.setOnPageChangeListener(new LoopViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Message message=new Message();
                message.what=position;
                updateTitle.sendMessage(message);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        loopPger.setAdapter(imagePagerAdapter);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.photography_action_back:
                activity.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Created during field initialization, so it is bound to the looper of the thread that builds
     * the activity, and handleMessage can touch the views. The position must lie within images, or
     * get throws.
     */
    final Handler updateTitle=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int position=msg.what;

            // The title is one-based. Position 2 of five images reads "3/5".
            title=(position+1)+"/"+images.size();
            String des =images.get(position).getFileDesc();
            fileId =images.get(position).getId();
            description.setText(des);
            titleTx.setText(title);
            super.handleMessage(msg);
        }
    };
}
