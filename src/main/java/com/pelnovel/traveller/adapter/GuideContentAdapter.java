/*
 * Shows a guide's two personal portraits as two swipeable pages. Each page inflates
 * guide_list_cell and, through the ImageLoaderHelper passed to the constructor, loads the first
 * portrait at position 0 and the second portrait at any other position.
 */
package com.pelnovel.traveller.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.util.ImageLoaderHelper;

public class GuideContentAdapter extends PagerAdapter{
    Context mContext;
    int num;
    private Guide guide;
    private ImageLoaderHelper imageLoaderHelper;



    public GuideContentAdapter(Guide guide,ImageLoaderHelper imageLoaderHelper){

        this.guide = guide;
        this.imageLoaderHelper = imageLoaderHelper;
    }
    @Override
    public int getCount() {
        // The count is fixed at two, whatever the guide holds, to match the two portrait getters
        // used below.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The context comes from the container on each call, because the constructor receives
        // none.
        mContext = container.getContext();

        View view = LayoutInflater.from(mContext).inflate(
                R.layout.guide_list_cell, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.activity_images);
        if(position==0){
            imageLoaderHelper.displayImage(guide.getPersonalOnePortrait(), imageView);
        }else{
            imageLoaderHelper.displayImage(guide.getPersonalTwoPortrait(), imageView);
        }
        container.addView(view);
        return view;
    }
}
