/*
 * Supplies the single page of the pager inside each guide card: the guide's cover image, which
 * opens the guide's detail screen when tapped. GuideListAdapter creates one instance per card with
 * the row position and Guide. instantiateItem inflates and attaches the page, and destroyItem
 * detaches it; isViewFromObject matches the page view against itself as the key object.
 */
package com.pelnovel.traveller.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.ui.activity.GuideContentAcvitity;
import com.pelnovel.traveller.util.ImageLoaderHelper;

public class GuideListCellAdapter extends PagerAdapter {
    Context mContext;
    /**
     * Row position handed in by GuideListAdapter and passed on to the click listener; the click
     * itself sends the guide's id.
     */
    int num;
    Guide guide;
    public GuideListCellAdapter(int num, Guide guide) {
       this.num = num;this.guide = guide;
    }

    @Override
    public int getCount() {
        // Exactly one page per card.
        return 1;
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
        // The context is taken from the container, since the constructor receives none, and it is
        // set before the listener is built.
        mContext = container.getContext();
        // Inflated without a parent and added to the container explicitly; this same view is
        // returned as the page's key.
        View view  = LayoutInflater.from(mContext).inflate(R.layout.guide_list_pager_cell, null);
        LinearLayout layout = (LinearLayout)view.findViewById(R.id.pager_layout);
        layout.setOnClickListener(new CellClickListener(mContext, this.num));
        ImageView userImage = (ImageView) view.findViewById(R.id.user_image);
        ImageLoaderHelper.displayImage(guide.getCoverImage(), userImage);
        container.addView(view);
        return view;
    }
    private class CellClickListener implements View.OnClickListener {
        int position;
        Context context;
        public CellClickListener(Context context, int position) {
            this.context = context; this.position = position;
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.pager_layout:
                    Intent intent =new Intent(context, GuideContentAcvitity.class);
                    Bundle bundle=new Bundle();
                    // Only the guide's id is passed to the detail screen, as a long under guideId.
                    bundle.putLong("guideId", guide.getId());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    break;
            }

        }
    }
}
