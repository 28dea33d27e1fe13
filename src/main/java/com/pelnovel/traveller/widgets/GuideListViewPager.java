package com.pelnovel.traveller.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of one row of a region's guide list (guide_list_item).
 */
public class GuideListViewPager extends ViewPager {

    public GuideListViewPager(Context context) {
        super(context);
    }

    public GuideListViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
