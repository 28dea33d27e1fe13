/*
 * Supplies pages for a pager whose page count is the length of the StaticData title array; every
 * page shows the title at the index num fixed in the constructor and, when tapped, opens
 * GuideListActivity with that index and title. Each page is inflated in instantiateItem, added to
 * the container and returned as its own key, which isViewFromObject and destroyItem rely on.
 */
package com.pelnovel.traveller.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.loopview.PagerAdapter;
import com.pelnovel.traveller.statictestdata.StaticData;
import com.pelnovel.traveller.ui.activity.GuideListActivity;

public class HomeListPagerAdapter extends PagerAdapter {
    Context mContext;
    int num;

    /**
     * num must be a valid index into the title array, since instantiateItem reads it for each
     * page.
     */
    public HomeListPagerAdapter(int num) {
        this.num = num;
    }

    @Override
    public int getCount() {

        return StaticData.getTitle().length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View v = (View) object;
        container.removeView(v);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The context comes from the container on each instantiation; the click listener later
        // uses it to start the activity.
        mContext = container.getContext();
        // Inflated without a parent, then added to the container by hand below; destroyItem
        // removes that same view.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.home_fragment_addr_cell, null);
        ImageView img = (ImageView) view.findViewById(R.id.image);
        TextView title = (TextView) view.findViewById(R.id.region);
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.home_cell);

        title.setText(StaticData.getTitle()[num]);

		ll.setOnClickListener(new ThemeListClickListener(num,title.getText().toString().trim()));
        container.addView(view);
        return view;

    }

    private class ThemeListClickListener implements View.OnClickListener {
        private int position = 0;
        private String region = "";

        public ThemeListClickListener(int pos, String region) {
            this.position = pos;
            this.region = region;
        }
        @Override
        public void onClick(View arg0) {
            Log.i("ThemeListener", "------>HomeListClickListener");
            Intent intent = new Intent(mContext, GuideListActivity.class);
            Bundle data = new Bundle();
            // The title index is sent under POSITION together with the displayed title text,
            // trimmed when the page was built.
            data.putInt("POSITION", position);
            data.putString("region", region);
            intent.putExtras(data);
            mContext.startActivity(intent);

        }
    }
}
