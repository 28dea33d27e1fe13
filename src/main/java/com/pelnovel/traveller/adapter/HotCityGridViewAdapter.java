/*
 * Fills a grid with one cell per region. Each cell shows the region's image and its text as both
 * the name and the description. getView reuses cells through a holder kept in the view tag and
 * sizes each image to a third of the screen width at a 4:3 ratio. A tap on the image starts the
 * guide list activity, passing the region's id, name and image URL under the same extra keys that
 * the home region list uses.
 */
package com.pelnovel.traveller.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

//  业务类:GridView的适配器，为GridView加载城市数据
public class HotCityGridViewAdapter extends BaseAdapter {

    //  Region实体列表
    List<Region> regions = new ArrayList<>();
    //  activity界面对象
    Activity activity;
    //  布局加载器
    private LayoutInflater inflater;

    //  构造函数
    public HotCityGridViewAdapter(Activity activity, List<Region> regions) {
        // Keeps the caller's list by reference and builds the inflater once for all cells.
        this.regions = regions;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return regions.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the region at that position; an index outside the list throws, just as the list
        // itself would.
        return regions.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotCityViewHolder holder;
        Region region = regions.get(position);
        if (convertView == null) {
            // The cell is inflated without a parent, and its three child views are looked up once
            // and cached in the tag.
            convertView = inflater.inflate(R.layout.grid_view_item, null);
            holder = new HotCityViewHolder();
            //  绑定相关界面组件
            holder.image = (ImageView) convertView.findViewById(R.id.grid_view_city_image);
            holder.name = (TextView) convertView.findViewById(R.id.grid_view_city_name);
            holder.desc = (TextView) convertView.findViewById(R.id.grid_view_city_desc);

            convertView.setTag(holder);
        } else {
            holder = (HotCityViewHolder) convertView.getTag();
        }

        //  获取每个图片控件的宽度(屏幕宽度的1/3)
        int imgWidth = ScreenUtil.getScreenWidth(activity) / 3;
        //  获取图片控件的高度(宽度的3/4)
        int imgHeight = imgWidth * 3 / 4;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imgWidth, imgHeight);

        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.image.setLayoutParams(layoutParams);
        // The name and the description are both set from the same region text.
        holder.name.setText(region.getText());

        ImageLoaderHelper.displayImage(region.getImageUrl(), holder.image);
        holder.desc.setText(region.getText());

        // A new listener is bound each time, so a recycled cell opens the region it shows now.
        holder.image.setOnClickListener(new HotCityRegionClickListener(region));

        return convertView;
    }

    //  缓存界面控件
    public class HotCityViewHolder {
        public ImageView image;
        public TextView name;
        public TextView desc;
    }

    private class HotCityRegionClickListener implements View.OnClickListener {
        /**
         * The region captured when the cell was bound; onClick reads its id, text and image URL.
         */
        Region region;

        public HotCityRegionClickListener(Region region) {
            this.region = region;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, GuideListActivity.class);

            Bundle bundle = new Bundle();
            // These extras use the same keys, "id", "region" and "imageUrl", that the guide list
            // activity gets from the home region list.
            bundle.putLong("id", region.getId());
            bundle.putString("region", region.getText());
            bundle.putString("imageUrl", region.getImageUrl());

            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }
}
