/*
 * Fills the travel detail layout from a Travel passed as the "travel" extra. The cover goes into a
 * HeadTravelFragment placed in detail_travel_head. The text fields are set directly, and the
 * author icon is loaded through ImageLoaderHelper.
 */
package com.pelnovel.traveller.ui.activity.notes;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.notes.Travel;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows one travel note from the Serializable "travel" extra: its cover, title, author and text.
 */
public class DetailTravelActivity extends FragmentActivity {

    Travel travel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is required and must be read before setupActionBar, which takes the travel's
        // name as the title.
        travel = (Travel) getIntent().getSerializableExtra("travel");
        ActionBarHelper.setupActionBar(this, travel.getName(), null, null);
        setContentView(R.layout.detail_travel_activity);
        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        // The cover is shown by HeadTravelFragment, which reads its URL from the "imgUrl" argument.
        HeadTravelFragment head = new HeadTravelFragment();
        Bundle args = new Bundle();
        args.putString("imgUrl", travel.getFrontCoverPhotoUrl());
        head.setArguments(args);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the earlier one with its saved arguments, and the instance built above is left
        // unused.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.detail_travel_head, head).commit();
        }

        ((TextView) findViewById(R.id.detail_travel_title)).setText(travel.getName());
        ((TextView) findViewById(R.id.detail_travel_date)).setText(travel.getStartDate());
        ((TextView) findViewById(R.id.detail_travel_location)).setText(travel.getLocation());
        ((TextView) findViewById(R.id.detail_travel_author)).setText(travel.getFullName());
        ImageLoaderHelper.displayImage(travel.getUserIcon(), (ImageView) findViewById(R.id.detail_travel_user_icon));
        ((TextView) findViewById(R.id.detail_travel_description)).setText(travel.getDescription());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the Umeng page and session records; onPause ends them under the same page name.
        MobclickAgent.onPageStart("DetailTravelActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DetailTravelActivity");
        MobclickAgent.onPause(this);
    }
}
