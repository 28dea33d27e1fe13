package com.pelnovel.traveller.loopview;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager whose pages go round: after the last page comes the first again. The adapter is
 * shown between a copy of its last page and a copy of its first; the listener is told, and
 * setCurrentItem(int) takes, the adapter's own positions.
 */
public class LoopViewPager extends ViewPager {

    private PagerAdapter adapter;
    private OnPageChangeListener outerListener;

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private int toRealPosition(int position) {
        int count = adapter.getCount();
        return count == 0 ? 0 : (position - 1 + count) % count;
    }

    private void init() {
        super.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (outerListener != null) {
                    outerListener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (outerListener != null) {
                    outerListener.onPageSelected(toRealPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Resting on a copy, jump to the page it copies.
                int count = adapter.getCount();
                int current = getCurrentItem();
                if (state == SCROLL_STATE_IDLE && count > 0 && (current == 0 || current == count + 1)) {
                    setCurrentItem(toRealPosition(current) + 1, false);
                }
                if (outerListener != null) {
                    outerListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        outerListener = listener;
    }

    /** Like setOnPageChangeListener (ImagesDisplayActivity adds its one listener): told real positions. */
    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        outerListener = listener;
    }

    /** item is the adapter's own position. */
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item + 1);
    }

    /** The pager is told when the adapter's data change, and then makes every page anew. */
    @Override
    public void setAdapter(final PagerAdapter adapter) {
        this.adapter = adapter;
        final PagerAdapter loop = new PagerAdapter() {
            @Override
            public int getCount() {
                int count = adapter.getCount();
                return count == 0 ? 0 : count + 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return adapter.isViewFromObject(view, object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return adapter.instantiateItem(container, toRealPosition(position));
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                adapter.destroyItem(container, toRealPosition(position), object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        };
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                loop.notifyDataSetChanged();
            }
        });
        super.setAdapter(loop);
        setCurrentItem(1, false);
    }
}
