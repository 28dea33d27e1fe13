package com.pelnovel.traveller.weight;

import android.content.Context;
import android.util.AttributeSet;

import com.pelnovel.traveller.loopview.LoopViewPager;

/**
 * The looping pager of the photography image viewer (photography_image_display).
 */
public class MyLoopViewPager extends LoopViewPager {

    public MyLoopViewPager(Context context) {
        super(context);
    }

    public MyLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
