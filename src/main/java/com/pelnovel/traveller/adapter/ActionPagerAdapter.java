/*
 * Shows a list of Action items as swipeable banner pages and turns a tap on a page into navigation
 * to another screen. For each page the pager needs, instantiateItem inflates a fresh cell, loads
 * the action's cover image into it and attaches a click listener bound to that action; destroyItem
 * later detaches the same view. On a click, the action's type value picks the target activity and
 * decides which action fields go along as intent extras.
 */
package com.pelnovel.traveller.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Action;
import com.pelnovel.traveller.ui.activity.ActivityDetailActivity;
import com.pelnovel.traveller.ui.activity.ActivityListActivity;
import com.pelnovel.traveller.ui.activity.GuideContentAcvitity;
import com.pelnovel.traveller.ui.activity.GuideListActivity;
import com.pelnovel.traveller.ui.activity.WebViewActivity;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.pelnovel.traveller.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class ActionPagerAdapter extends PagerAdapter{

    /**
     * The constructor replaces this with the caller's list by reference, not a copy, and getCount
     * and instantiateItem read it directly.
     */
    List<Action> actions = new ArrayList<Action>();

    Activity activity;
    public ActionPagerAdapter(List<Action> actions, Activity activity){
        this.actions = actions;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key object, so a page matches only
        // its own view.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The height is three quarters of the screen width, which gives a 4:3 image; a 1080-pixel
        // width gives 3*1080/4 = 810. Multiplying before dividing means integer rounding happens
        // only once, so 1081 gives 3243/4 = 810.
        int deviceWidth = ScreenUtil.getScreenWidth(activity);
        int deviceHeight = 3*deviceWidth/4;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(deviceWidth, deviceHeight);

        // The cell is inflated with no parent, so the container applies its own layout params when
        // the view is added below.
        View imageLayout = LayoutInflater.from(activity).inflate(R.layout.image_pager_cell, null);
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image_pager_background);
        imageView.setLayoutParams(layoutParams);

        TextView textView = (TextView) imageLayout.findViewById(R.id.image_pager_text);
        // The title is still set below, but the label stays hidden, so only the image shows.
        textView.setVisibility(View.GONE);

        String url = actions.get(position).getCoverImage();
        ImageLoaderHelper.displayImage(url, imageView);
        textView.setText(actions.get(position).getTitle());

        container.addView(imageLayout);

        LinearLayout actionLayout = (LinearLayout)imageLayout.findViewById(R.id.image_pager_wrap);
        // The listener holds the action at this position, so a tap acts on the item the page was
        // built for.
        actionLayout.setOnClickListener(new ActionClickListener(actions.get(position)));

        return imageLayout;
    }

    /**
     * Routes a tap by the numeric value of the action's type: each value from 1 to 5 starts one
     * activity, and any other value starts nothing.
     */
    class ActionClickListener implements View.OnClickListener {
        Action action;
        ActionClickListener(Action action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            if (action.getActionType().getValue() == 1) {
                //open webview
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", action.getUrl());
                intent.putExtra("title", action.getTitle());
                intent.putExtra("bottomBtnShow", action.getBottomBtnShow());
                activity.startActivity(intent);
            } else if (action.getActionType().getValue() == 2) {
                //open activity list
                Intent intent = new Intent(activity, ActivityListActivity.class);
                intent.putExtra("title", action.getTitle());
                intent.putExtra("url", action.getUrl());
                activity.startActivity(intent);
            } else if (action.getActionType().getValue() == 3) {
                //open guide list
                Intent intent = new Intent(activity, GuideListActivity.class);
                intent.putExtra("title", action.getTitle());
                // The title is sent both as the title and as the region name, along with the cover
                // image, address and region id.
                intent.putExtra("region", action.getTitle());
                intent.putExtra("imageUrl", action.getCoverImage());
                intent.putExtra("url", action.getUrl());
                intent.putExtra("id", action.getRegionId());
                activity.startActivity(intent);
            } else if (action.getActionType().getValue() == 4) {
                //open activity detail
                Intent intent = new Intent(activity, ActivityDetailActivity.class);
                intent.putExtra("title", action.getTitle());
                intent.putExtra("url", action.getUrl());
                intent.putExtra("activityId", action.getActivityId());
                activity.startActivity(intent);
            } else if (action.getActionType().getValue() == 5) {
                //open guide content
                Intent intent = new Intent(activity, GuideContentAcvitity.class);
                intent.putExtra("title", action.getTitle());
                // The guide content screen gets only the title and the guide id.
                intent.putExtra("guideId", action.getGuideId());
                activity.startActivity(intent);
            } else if (action.getActionType().getValue() == 6) {
            }
        }
    }

}
