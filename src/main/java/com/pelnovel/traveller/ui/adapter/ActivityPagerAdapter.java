/*
 * Pages through activity beans, one view per page showing the cover image, and a tap on a page
 * opens the detail screen for that activity. instantiateItem inflates a cell, adds it to the
 * pager's container and returns the view itself as the page key. That is why isViewFromObject can
 * compare by identity and destroyItem can remove the page by casting the key back to a View.
 */
package com.pelnovel.traveller.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Activity;
import com.pelnovel.traveller.ui.activity.ActivityDetailActivity;
import com.pelnovel.traveller.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityPagerAdapter extends PagerAdapter {
    List<Activity> activities = new ArrayList<Activity>();
    Context mContext;

    public ActivityPagerAdapter( List<Activity> activities, Context context) {
        this.activities = activities;
        mContext = context;
    }

    @Override
    public int getCount() {
        return activities.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View v = (View) object;
        container.removeView(v);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The container's context replaces the one given to the constructor, and the click
        // listener below uses whichever was stored last.
        mContext = container.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.image_pager_cell, null);
        ImageView image = (ImageView) view.findViewById(R.id.image_pager_background);
        TextView textView = (TextView) view.findViewById(R.id.image_pager_text);
        // The title is still filled in below, but this view stays hidden, so only the image shows.
        textView.setVisibility(View.GONE);
        ImageLoaderHelper imageLoaderHelper = new ImageLoaderHelper(mContext);
        imageLoaderHelper.displayImage(activities.get(position).getCoverImg(), image);
        textView.setText(activities.get(position).getTitle());
        container.addView(view);
        //点击单个图片壳
        LinearLayout wrap = (LinearLayout) view.findViewById(R.id.image_pager_wrap);
        wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ActivityDetailActivity.class);
                Bundle data = new Bundle();
                // The bean is looked up at click time by the captured position and travels as a
                // Serializable extra under the key "activity".
                data.putSerializable("activity", ActivityPagerAdapter.this.activities.get(position));
                intent.putExtras(data);
                mContext.startActivity(intent);
            }
        });
        return view;
    }
}
