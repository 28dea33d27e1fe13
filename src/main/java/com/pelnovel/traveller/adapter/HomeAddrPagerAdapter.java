/*
 * Splits the regions into pages of three for a horizontal pager. instantiateItem inflates one page
 * of three slots, sizes each image from the screen width, and fills the slots in order from
 * regions, starting at position times three. A slot past the end of the list gets no click
 * listener. Tapping a filled slot opens GuideListActivity with that region's id, name and image
 * URL, using the context captured from the container when the page was built.
 */
package com.pelnovel.traveller.adapter;

import android.app.Activity;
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
import com.pelnovel.traveller.bean.Region;
import com.pelnovel.traveller.ui.activity.GuideListActivity;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.pelnovel.traveller.util.MathHelper;
import com.pelnovel.traveller.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeAddrPagerAdapter extends PagerAdapter {
    /**
     * Used only to measure the screen width; clicks go through mContext.
     */
    Activity activity;
    /**
     * Captured from the container in instantiateItem and read later by RegionClickListener.
     */
    Context mContext;
    List<Region> regions = new ArrayList<>();
    public HomeAddrPagerAdapter(Activity activity, List<Region> regions) {
        this.regions = regions;
        this.activity = activity;
    }

    // Each page shows three regions.
    @Override
    public int getCount() {
        // Rounds the quotient up so that a last, partial page still counts: 7 regions give
        // ceil(2.33) = 3 pages, and 0 regions give 0.
        return (int)Math.ceil(MathHelper.divide(regions.size(), 3.0));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        mContext = container.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.home_fragment_cell, null);
        ImageView cityImage1 = (ImageView)view.findViewById(R.id.home_fragment_city_image_1);
        ImageView cityImage2 = (ImageView)view.findViewById(R.id.home_fragment_city_image_2);
        ImageView cityImage3 = (ImageView)view.findViewById(R.id.home_fragment_city_image_3);
        TextView cityName1 = (TextView)view.findViewById(R.id.home_fragment_city_name_1);
        TextView cityName2 = (TextView)view.findViewById(R.id.home_fragment_city_name_2);
        TextView cityName3 = (TextView)view.findViewById(R.id.home_fragment_city_name_3);
        TextView  cityDesc1 = (TextView) view.findViewById(R.id.home_fragment_city_desc_1);
        TextView  cityDesc2 = (TextView) view.findViewById(R.id.home_fragment_city_desc_2);
        TextView  cityDesc3 = (TextView) view.findViewById(R.id.home_fragment_city_desc_3);
        int screenWidth = ScreenUtil.getScreenWidth(this.activity);
        int cellWidth = screenWidth / 3;
        // Each image takes a third of the screen width at a 4:3 ratio, so a 1080 px wide screen
        // gives 360 by 270.
        int cellHeight = cellWidth * 3 / 4;
        // One LayoutParams object is shared by all three images, so all three get the same size.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(cellWidth, cellHeight);
        cityImage1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cityImage1.setLayoutParams(layoutParams);
        cityImage2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cityImage2.setLayoutParams(layoutParams);
        cityImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cityImage3.setLayoutParams(layoutParams);
        // First region index for this page: page 2 starts at 6, so with 7 regions only its first
        // slot is filled.
        int index = position * 3;
        // index++ advances after each filled slot, so the three checks walk indices 3p, 3p+1 and
        // 3p+2 in order.
        if (index < regions.size()) {
            Region region = regions.get(index++);
            cityName1.setText(region.getText());
            ImageLoaderHelper.displayImage(region.getImageUrl(), cityImage1);
            cityImage1.setOnClickListener(new RegionClickListener(region));
            cityDesc1.setText(region.getGuideCount()+"位向导");
        } else {
            // An empty slot keeps whatever the layout shows and only loses its click handler.
            cityImage1.setOnClickListener(null);
        }
        if (index < regions.size()) {
            Region region = regions.get(index++);
            cityName2.setText(region.getText());
            ImageLoaderHelper.displayImage(region.getImageUrl(), cityImage2);
            cityImage2.setOnClickListener(new RegionClickListener(region));
            cityDesc2.setText(region.getGuideCount()+"位向导");
        } else {
            cityImage2.setOnClickListener(null);
        }
        if (index < regions.size()) {
            Region region = regions.get(index++);
            cityName3.setText(region.getText());
            ImageLoaderHelper.displayImage(region.getImageUrl(), cityImage3);
            cityImage3.setOnClickListener(new RegionClickListener(region));
            cityDesc3.setText(region.getGuideCount()+"位向导");
        } else {
            cityImage3.setOnClickListener(null);
        }
        container.addView(view);
        return view;
    }
    private class RegionClickListener implements View.OnClickListener {
        private Region region;
        public RegionClickListener(Region r) {
            this.region = r;
        }
        @Override
        public void onClick(View v) {
            Intent intent =new Intent(mContext, GuideListActivity.class);
            Bundle bundle=new Bundle();
            // The region id goes as a long under id, together with the name and image URL, as the
            // extras GuideListActivity receives.
            bundle.putLong("id", region.getId());
            bundle.putString("region", region.getText());
            bundle.putString("imageUrl", region.getImageUrl());
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }
}
