package com.pelnovel.traveller.ui.activity.refresh;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * The indicator that a PullRefreshLayout draws above its content: it follows the pull through
 * setProgress and offsetBy, and runs (start/stop) while the layout is refreshing.
 */
public abstract class RefreshIndicatorDrawable extends Drawable implements Animatable {

    private Context context;
    private PullRefreshLayout refreshLayout;

    public RefreshIndicatorDrawable(Context context, PullRefreshLayout layout) {
        this.context = context;
        this.refreshLayout = layout;
    }

    public Context getContext() {
        return context;
    }

    public PullRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * progress runs from 0 (not pulled) to 1 (pulled as far as the refresh offset).
     */
    public abstract void setProgress(float progress);

    public abstract void setColors(int[] colors);

    /**
     * The content moved by delta pixels.
     */
    public abstract void offsetBy(int delta);

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
