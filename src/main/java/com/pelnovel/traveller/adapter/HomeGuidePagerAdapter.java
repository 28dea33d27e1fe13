/*
 * Builds a swipeable pager of guide cards in which each page shows up to three guides side by
 * side. getCount sets the number of pages from the guide count. instantiateItem inflates one page,
 * sizes its three images and fills each slot from the guide list at offset position*3,
 * position*3+1 and position*3+2. The isHotel flag, fixed at construction, picks which image each
 * guide shows and whether a tap adds a jump flag. Each filled slot gets its own click listener,
 * which opens the guide detail activity through the context saved by the latest instantiateItem
 * call.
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
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.ui.activity.GuideContentAcvitity;
import com.pelnovel.traveller.util.MathHelper;
import com.pelnovel.traveller.util.ScreenUtil;
import com.pelnovel.traveller.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

//  业务类: 首页攻略列表的适配与渲染
public class HomeGuidePagerAdapter extends PagerAdapter {

    /**
     * Set from the container each time instantiateItem runs and read later by
     * HomeGuideClickListener, so it stays null until the first page is built.
     */
    Context mContext;//context上下文

    //  攻略实体列表
    List<Guide> guides = new ArrayList<>();

    ImageLoaderHelper imageLoaderHelper;//  图片加载

    /**
     * Decides for every slot whether the hotel cover image or the other guide image is shown, and
     * whether taps add the ifJump flag.
     */
    boolean isHotel = false;

    Activity activity;

    /**
     * Keeps the caller's list itself rather than a copy; the activity is used only to measure the
     * screen width.
     */
    public HomeGuidePagerAdapter(Activity activity, List<Guide> guides, boolean isHotel) {
        this.guides = guides;
        this.activity = activity;
        this.isHotel = isHotel;
    }

    @Override
    public int getCount() {
        // Pages hold three guides each, matching the offsets read in instantiateItem, and
        // Math.ceil keeps a partly filled last page: if the quotient is 7/3.0, about 2.33, this
        // returns 3 pages, and an empty list gives 0.
        return (int) Math.ceil(MathHelper.divide(guides.size(), 3.0));
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the page view itself as its key object, so an identity check is
        // enough to match a view to its key.
        return view == obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page view added in instantiateItem, so it can be cast and removed
        // directly.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Must run before any listener fires, because every listener starts activities through
        // this field.
        mContext = container.getContext();
        //  infate的布局文件
        View pagerCell = LayoutInflater.from(mContext).inflate(R.layout.home_fragment_cell, null);
        //  定义控件对象
        ImageView cityImage1 = (ImageView) pagerCell.findViewById(R.id.home_fragment_city_image_1);
        ImageView cityImage2 = (ImageView) pagerCell.findViewById(R.id.home_fragment_city_image_2);
        ImageView cityImage3 = (ImageView) pagerCell.findViewById(R.id.home_fragment_city_image_3);

        TextView cityName1 = (TextView) pagerCell.findViewById(R.id.home_fragment_city_name_1);
        TextView cityName2 = (TextView) pagerCell.findViewById(R.id.home_fragment_city_name_2);
        TextView cityName3 = (TextView) pagerCell.findViewById(R.id.home_fragment_city_name_3);

        TextView cityDesc1 = (TextView) pagerCell.findViewById(R.id.home_fragment_city_desc_1);
        TextView cityDesc2 = (TextView) pagerCell.findViewById(R.id.home_fragment_city_desc_2);
        TextView cityDesc3 = (TextView) pagerCell.findViewById(R.id.home_fragment_city_desc_3);

        //  获取每个图片控件的宽度(屏幕宽度的1/3)
        int imgWidth = ScreenUtil.getScreenWidth(activity) / 3;
        //  获取图片控件的高度(宽度的3/4)
        int imgHeight = imgWidth * 3 / 4;

        // One LayoutParams object is shared by all three images, so they always get the same size:
        // on a 1080-pixel-wide screen each is 360 by 270, and multiplying before dividing keeps
        // the integer result exact.
        LinearLayout.LayoutParams cityImageParams = new LinearLayout.LayoutParams(imgWidth, imgHeight);


        //  set city image
        cityImage1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cityImage1.setLayoutParams(cityImageParams);

        cityImage2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cityImage2.setLayoutParams(cityImageParams);

        cityImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cityImage3.setLayoutParams(cityImageParams);

        //每页显示3个攻略，从第position * 3个开始
        int offset = position * 3;
        // Each slot is filled only if its index is inside the list: with 7 guides, page 2 has
        // offset 6, so only the first slot is filled and slots two and three take the else
        // branches.
        if (offset < guides.size()){
            Guide guide1 = guides.get(offset);
            cityName1.setText(guide1.getUser().getFullName());

            if (isHotel) {
                imageLoaderHelper.displayImage(guide1.getHotelCoverImage(), cityImage1);
            } else {
                imageLoaderHelper.displayImage(guide1.getPelnovelImage(), cityImage1);
            }

            cityDesc1.setVisibility(View.VISIBLE);
            cityDesc1.setText(guide1.getCity());
            cityImage1.setOnClickListener(new HomeGuideClickListener(guide1));
        } else {
            // Clearing the listener means an empty slot does nothing when tapped.
            cityImage1.setOnClickListener(null);
        }

        if ((offset + 1) < guides.size()){
            Guide guide2 = guides.get(offset + 1);
            cityName2.setText(guide2.getUser().getFullName());

            if (isHotel) {
                imageLoaderHelper.displayImage(guide2.getHotelCoverImage(), cityImage2);
            } else {
                imageLoaderHelper.displayImage(guide2.getPelnovelImage(), cityImage2);
            }

            cityDesc2.setVisibility(View.VISIBLE);
            cityDesc2.setText(guide2.getCity());
            cityImage2.setOnClickListener(new HomeGuideClickListener(guide2));
        } else {
            cityImage2.setOnClickListener(null);
        }

        if ((offset) + 2 < guides.size()){
            Guide guide3 = guides.get(offset + 2);
            cityName3.setText(guide3.getUser().getFullName());

            if (isHotel) {
                imageLoaderHelper.displayImage(guide3.getHotelCoverImage(), cityImage3);
            } else {
                imageLoaderHelper.displayImage(guide3.getPelnovelImage(), cityImage3);
            }

            cityDesc3.setVisibility(View.VISIBLE);
            cityDesc3.setText(guide3.getCity());
            cityImage3.setOnClickListener(new HomeGuideClickListener(guide3));
        } else {
            cityImage3.setOnClickListener(null);
        }

        // The page has to be added to the container and also returned, because the returned view
        // is the key that isViewFromObject and destroyItem work with.
        container.addView(pagerCell);
        return pagerCell;
    }

    //  自定义图片被点击后的监听器
    private class HomeGuideClickListener implements View.OnClickListener {

        /**
         * The guide bound to one slot, so a tap opens that guide even though all listeners share
         * the adapter's isHotel and mContext.
         */
        Guide guide;

        public HomeGuideClickListener(Guide guide) {
            this.guide = guide;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, GuideContentAcvitity.class);
            Bundle bundle = new Bundle();
            // The detail screen gets the guide id under "guideId"; the "ifJump" flag is added only
            // for hotel pages and is absent otherwise.
            bundle.putLong("guideId", guide.getId());

            if (isHotel) {
                //  标记位，Boolean值，判断跳转
                bundle.putBoolean("ifJump", true);
            }
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }
}
