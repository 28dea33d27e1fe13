/*
 * Lays an indicator ImageView under one content child and shifts the content down by currentOffset
 * at each layout. A downward drag is intercepted only while the content is at its top. Finger
 * travel is turned into an offset at half rate, and the ratio of that offset to finalOffset goes
 * to the drawable as progress. While refreshing, touches are ignored.
 */
package com.pelnovel.traveller.ui.activity.refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pull-to-refresh around one content view: pulling the content down from its top past
 * getFinalOffset() and letting go calls the OnRefreshListener; the indicator stays until
 * setRefreshing(false).
 */
public class PullRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Content movement per pixel of finger travel: a 300 px drag moves the content 150 px.
     */
    private static final float DRAG_RATE = 0.5f;

    private final int[] colors = {Color.rgb(0xC9, 0x34, 0x37), Color.rgb(0x37, 0x5B, 0xF1),
            Color.rgb(0xF7, 0xD2, 0x3E), Color.rgb(0x34, 0xA3, 0x50)};
    private ImageView refreshView;
    private RefreshIndicatorDrawable drawable;
    private View target;
    /**
     * The trigger distance, 64 dp in pixels (128 px at density 2). The content rests here while
     * refreshing and can be pulled to twice this.
     */
    private int finalOffset;
    /**
     * moveTo is the only place this changes.
     */
    private int currentOffset;
    private int touchSlop;
    private float initialY;
    private boolean beingDragged;
    private boolean refreshing;
    private OnRefreshListener listener;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        finalOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
                getResources().getDisplayMetrics());
        refreshView = new ImageView(context);
        refreshView.setVisibility(INVISIBLE);
        // Must come after refreshView is created, because setRefreshStyle puts the drawable on it.
        setRefreshStyle(0);
        addView(refreshView);
    }

    /**
     * 0 is the coloured arc, any other value the grey arrows.
     */
    public void setRefreshStyle(int style) {
        drawable = style == 0 ? new ArcProgressDrawable(getContext(), this)
                : new ArrowProgressDrawable(getContext(), this);
        drawable.setColors(colors);
        refreshView.setImageDrawable(drawable);
    }

    public int getFinalOffset() {
        return finalOffset;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            drawable.setProgress(1f);
            moveTo(finalOffset);
            drawable.start();
        } else {
            drawable.stop();
            moveTo(0);
        }
    }

    /**
     * Keeps the last child that is not the indicator and caches it, so children added later are
     * not picked up.
     */
    private View getTarget() {
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != refreshView) {
                    target = getChildAt(i);
                }
            }
        }
        return target;
    }

    private void moveTo(int offset) {
        // The drawable is told only the change in offset, so currentOffset must follow every move.
        drawable.offsetBy(offset - currentOffset);
        currentOffset = offset;
        // The indicator shows only while the content is pulled down or refreshing.
        refreshView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child, the indicator included, is measured to exactly the padded size.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();
        refreshView.layout(left, top, right, bottom);
        if (getTarget() != null) {
            // The content keeps its full height and moves down, so its bottom extends past the
            // layout by the offset.
            target.layout(left, top + currentOffset, right, bottom + currentOffset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the content can still scroll up, the gesture is left to it.
        if (!isEnabled() || refreshing || getTarget() == null || target.canScrollVertically(-1)) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Intercepts once the finger has moved down by more than touch slop; a move upward
                // clears the flag.
                beingDragged = ev.getY() - initialY > touchSlop;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        // Computed before the switch and not used on ACTION_DOWN; upward travel clamps to 0.
        int offset = (int) Math.max(0, (ev.getY() - initialY) * DRAG_RATE);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                beingDragged = beingDragged || ev.getY() - initialY > touchSlop;
                if (beingDragged) {
                    // With finalOffset at 128 px, a 200 px drag gives offset 100 and progress
                    // about 0.78. A 300 px drag gives offset 150 with progress capped at 1.
                    // Movement is capped at 256 px.
                    drawable.setProgress(Math.min(1f, offset / (float) finalOffset));
                    moveTo(Math.min(offset, finalOffset * 2));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing after the 300 px drag refreshes (150 ≥ 128), while the 200 px drag
                // snaps back. With no listener, every release snaps back.
                if (beingDragged && offset >= finalOffset && listener != null) {
                    setRefreshing(true);
                    listener.onRefresh();
                } else {
                    setRefreshing(false);
                }
                beingDragged = false;
                break;
        }
        // Consumes each event while enabled and idle, so the rest of the gesture keeps arriving
        // here.
        return true;
    }
}
