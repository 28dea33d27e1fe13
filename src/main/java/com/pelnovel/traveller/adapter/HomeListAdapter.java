/*
 * Turns a list of regions into full-width list rows. Each row shows the region's image, its name
 * and its English name. getView reuses rows through a view holder kept in the row's tag and sizes
 * each row to the screen width. It then binds a fresh click listener that opens the guide list
 * activity for that region, passing its id, name and image URL as extras.
 */
package com.pelnovel.traveller.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Region;
import com.pelnovel.traveller.ui.activity.GuideListActivity;
import com.pelnovel.traveller.util.ScreenUtil;
import com.pelnovel.traveller.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter extends BaseAdapter {
    /**
     * Holds the caller's list by reference; getCount and getView read it directly.
     */
    List<Region> regionList = new ArrayList<>();
    Activity mContext;
    /**
     * Created in the constructor from the activity and used by getView to load each region's
     * image.
     */
    ImageLoaderHelper imageLoaderHelper;

    public HomeListAdapter(Activity mContext, List<Region> regionList) {
        this.mContext = mContext;
        this.regionList = regionList;
        imageLoaderHelper = new ImageLoaderHelper(mContext);
    }

    @Override
    public int getCount() {
        return regionList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null instead of a region, so row data is read from regionList by position in
        // getView.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeListViewHolder viewHolder;
        Region region = regionList.get(position);
        // A new row is inflated against the parent without attaching it, and its child views are
        // looked up once and kept in a holder in the tag, so a recycled row skips the lookups.
        if (convertView == null){
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.home_fragment_addr_cell, parent, false);

            viewHolder = new HomeListViewHolder();
            viewHolder.addrCell = (FrameLayout) convertView.findViewById(R.id.home_fragment_addr_cell);
            viewHolder.homeCell = (LinearLayout) convertView.findViewById(R.id.home_cell);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.region = (TextView) convertView.findViewById(R.id.region);
            viewHolder.regionEnglish = (TextView) convertView.findViewById(R.id.region_english);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HomeListViewHolder) convertView.getTag();
        }

        //图片
        int width = ScreenUtil.getScreenWidth(mContext);
        // Each row keeps a 4:3 shape across the full screen width: on a 1080-pixel screen the row
        // is 1080 by 810.
        int height = width * 3 / 4;
        // AbsListView.LayoutParams is the type a list row needs because its parent is the list
        // view.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
        viewHolder.addrCell.setLayoutParams(params);
        imageLoaderHelper.displayImage(region.getImageUrl(), viewHolder.image);

        //文字
        viewHolder.region.setText(region.getText());
        viewHolder.regionEnglish.setText(region.getEnglish());

        //  条目被点击后的监听器
        viewHolder.homeCell.setOnClickListener(new HomeRegionClickListener(region.getId(), region.getText(), region.getImageUrl()));
        return convertView;
    }

    public class HomeListViewHolder{
        public FrameLayout addrCell;
        public LinearLayout homeCell;
        public ImageView image;
        public TextView region;
        public TextView regionEnglish;
    }

    //  自定义监听器
    private class HomeRegionClickListener implements View.OnClickListener {
        /**
         * A snapshot of the region's id, name and image URL, taken when the row was bound.
         */
        private Long regionId = 0L;
        private String regionName = "";
        private String imageUrl;

        public HomeRegionClickListener(long id, String region, String imageUrl) {
            regionId = id;
            regionName = region;
            this.imageUrl = imageUrl;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, GuideListActivity.class);
            Bundle bundle = new Bundle();
            // The guide list screen reads these under the keys "id", "region" and "imageUrl".
            bundle.putLong("id", regionId);
            bundle.putString("region", regionName);
            bundle.putString("imageUrl", imageUrl);

            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }
}
