/*
 * Pages a list of fragments in a ViewPager, using each fragment's root view as a page. The first
 * time a fragment is needed, instantiateItem adds it to the FragmentManager without a container,
 * runs the transaction at once so the view exists, and then attaches that view to the pager
 * itself. On each page selection the adapter pauses the page being left, resumes the new one if it
 * is added, and records the index. It forwards every page callback to an optional extra listener.
 */
package com.pelnovel.traveller.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class FragmentViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private List<Fragment> fragments;
    private FragmentManager fragmentManager;
    private int currentPageIndex = 0;
    private ViewPager viewPager;

    public FragmentViewPagerAdapter(FragmentManager fragmentManager, ViewPager mainThreadPager, List<Fragment> fragments) {
        this.fragments = fragments;
        this.fragmentManager = fragmentManager;
        this.viewPager = mainThreadPager;

        // This constructor makes the adapter both the pager's adapter and its page-change
        // listener; the two-argument constructor leaves viewPager null and leaves that wiring to
        // the caller.
        this.viewPager.setAdapter(this);
        this.viewPager.setOnPageChangeListener(this);
    }

    public FragmentViewPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        this.fragments = fragments;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public int getItemPosition(Object object) {
        for (int i = 0; i < fragments.size(); i++) {
            // Page keys are fragment root views, so a view that is no longer in the list returns
            // POSITION_NONE, and after notifyDataSetChanged the pager destroys that page.
            if (fragments.get(i).getView() == object) {
                return i;
            }
        }
        return POSITION_NONE;
    }
    public void replaceConversation(Fragment conversation){
        // Needs at least four fragments, or remove throws IndexOutOfBoundsException; the new
        // fragment is appended at the end, so it lands at index 3 only when there were exactly
        // four.
        Fragment old = fragments.remove(3);
        if (old.isAdded()) {
            fragmentManager.beginTransaction().remove(old).commit();
        }
        fragments.add(conversation);
        FragmentViewPagerAdapter.this.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        //防止解覆盖
        Fragment fragment = fragments.get(position);
        if(!fragment.isAdded()){
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(fragment,fragment.getClass().getSimpleName());
            ft.commit();
            // Runs the add immediately; otherwise the commit would run later and getView below
            // would still be null for a fragment that has not yet created its view.
            fragmentManager.executePendingTransactions();
        }
        // The view may still be in the container from an earlier call, and adding a view that
        // already has a parent throws, so it is added only when detached.
        if(fragment.getView().getParent() == null){
            container.addView(fragment.getView());
        }
        return fragment.getView();
    }
    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    private PageChangeListener onExtraPageChangeListener;

    public PageChangeListener getOnExtraPageChangeListener() {
        return onExtraPageChangeListener;
    }

    public void setOnExtraPageChangeListener(PageChangeListener onExtraPageChangeListener) {
        this.onExtraPageChangeListener = onExtraPageChangeListener;
    }

    public static class PageChangeListener {
        public void onPageSelected2(int position) {

        }
        public void onPageScrolled2(int position, float positionOffset,
                                    int positionOffsetPixels) {

        }
        public void onPageScrollStateChanged2(int state) {

        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        if(onExtraPageChangeListener != null) {
            onExtraPageChangeListener.onPageScrolled2(i, v, i2);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Uses the index recorded at the last selection, which starts at 0, so the first selection
        // pauses page 0.
        fragments.get(currentPageIndex).onPause();
        if(fragments.get(position).isAdded()){
            fragments.get(position).onResume();
        }
        currentPageIndex = position;
        if(onExtraPageChangeListener != null) {
            onExtraPageChangeListener.onPageSelected2(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        if(onExtraPageChangeListener != null) {
            onExtraPageChangeListener.onPageScrollStateChanged2(arg0);
        }
    }

}
