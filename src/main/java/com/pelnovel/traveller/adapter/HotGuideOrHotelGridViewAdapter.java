/*
 * Fills a grid with one cell per guide, using the same cell layout as the hot city grid. Each cell
 * shows the author's full name, the guide's city and an image. The isHotel flag, fixed at
 * construction, picks the hotel cover image or the other guide image. A tap on the image opens the
 * guide detail activity with the guide id and, for hotel grids only, the ifJump flag. Cells are
 * reused through a holder stored in the view tag.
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
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.ui.activity.GuideContentAcvitity;
import com.pelnovel.traveller.util.ScreenUtil;
import com.pelnovel.traveller.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class HotGuideOrHotelGridViewAdapter extends BaseAdapter {

    List<Guide> guides = new ArrayList<>();
    /**
     * Applies to every cell: it chooses which image is loaded and whether taps add the jump flag.
     */
    boolean isHotel = false;
    Activity activity;

    private LayoutInflater inflater;

    /**
     * isHotel is a Boolean that gets unboxed into the primitive field, so passing null throws a
     * NullPointerException here.
     */
    public HotGuideOrHotelGridViewAdapter(Activity activity, List<Guide> guides, Boolean isHotel) {
        this.guides = guides;
        this.activity = activity;
        this.isHotel = isHotel;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return guides.size();
    }

    @Override
    public Object getItem(int i) {
        return guides.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotGuideViewHolder holder;
        Guide guide = guides.get(position);
        if (convertView == null) {
            // The view lookups run only when a new cell is inflated; recycled cells get the holder
            // back from the tag.
            convertView = inflater.inflate(R.layout.grid_view_item, null);
            holder = new HotGuideViewHolder();
            //  绑定相关界面组件
            holder.image = (ImageView) convertView.findViewById(R.id.grid_view_city_image);
            holder.name = (TextView) convertView.findViewById(R.id.grid_view_city_name);
            holder.desc = (TextView) convertView.findViewById(R.id.grid_view_city_desc);

            convertView.setTag(holder);
        } else {
            holder = (HotGuideViewHolder) convertView.getTag();
        }

        //  获取每个图片控件的宽度(屏幕宽度的1/3)
        int imgWidth = ScreenUtil.getScreenWidth(activity) / 3;
        //  获取图片控件的高度(宽度的3/4)
        int imgHeight = imgWidth * 3 / 4;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imgWidth, imgHeight);

        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.image.setLayoutParams(layoutParams);
        // The name line shows the guide author's full name, and the description line below shows
        // the city.
        holder.name.setText(guide.getUser().getFullName());

        if (isHotel){
            ImageLoaderHelper.displayImage(guide.getHotelCoverImage(), holder.image);
        } else {
            ImageLoaderHelper.displayImage(guide.getPelnovelImage(), holder.image);
        }

        // Every cell explicitly sets the description to visible before filling it.
        holder.desc.setVisibility(View.VISIBLE);
        holder.desc.setText(guide.getCity());

        holder.image.setOnClickListener(new HotGuideClickListener(guide));

        return convertView;
    }

    //  界面控件绑定
    public class HotGuideViewHolder {
        public ImageView image;
        public TextView name;
        public TextView desc;
    }

    //  自定义图片点击监听器
    private class HotGuideClickListener implements View.OnClickListener {
        /**
         * The guide bound when the cell was drawn; only its id is sent on.
         */
        Guide guide;

        public HotGuideClickListener(Guide guide) {
            this.guide = guide;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, GuideContentAcvitity.class);
            Bundle bundle = new Bundle();
            // The detail screen reads the id under "guideId"; "ifJump" is added only when isHotel
            // is set and is absent otherwise.
            bundle.putLong("guideId", guide.getId());
            if (isHotel){
                //  酒店攻略的跳转标识
                bundle.putBoolean("ifJump", true);
            }

            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }
}
