/*
 * Fills a read-only profile screen from the Serializable "guide" extra, one TextView per field.
 * Gender is reduced to one of two fixed labels by substring checks on the stored value. A null
 * stay-years value shows as empty text. The other getters go straight to setText.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * A guide's basic info for a traveller, read only: the fields the guide fills in GuideInfoActivity,
 * taken from the "guide" extra.
 */
public class GuideDetailActivity extends Activity {

    Activity activity = this;
    Guide guide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarHelper.setupActionBar(activity, getResources().getString(R.string.basic_user_info), null, null);
        setContentView(R.layout.guide_detail_activity);
        // The extra is required, since every line below dereferences guide.
        guide = (Guide) getIntent().getSerializableExtra("guide");

        String genderStr = "";
        // "female" contains "male", so it is checked first.
        if (guide.getGender() != null) {
            // contains matches keywords anywhere in the stored text. A value matching neither
            // keyword leaves the field empty, as does a null value.
            if (guide.getGender().contains("female") || guide.getGender().contains("女")) {
                genderStr = "女";
            } else if (guide.getGender().contains("male") || guide.getGender().contains("男")) {
                genderStr = "男";
            }
        }
        ((TextView) findViewById(R.id.guide_detail_fullname)).setText(guide.getFullName());
        ((TextView) findViewById(R.id.guide_detail_city)).setText(guide.getCity());
        ((TextView) findViewById(R.id.guide_detail_gender)).setText(genderStr);
        ((TextView) findViewById(R.id.guide_detail_stayYears)).setText(guide.getStayYears() == null ? "" : guide.getStayYears().toString());
        ((TextView) findViewById(R.id.guide_detail_job)).setText(guide.getJob());
        ((TextView) findViewById(R.id.guide_detail_born)).setText(guide.getBorn());
        ((TextView) findViewById(R.id.guide_detail_degree)).setText(guide.getDegree());
        ((TextView) findViewById(R.id.guide_detail_school)).setText(guide.getSchool());
        ((TextView) findViewById(R.id.guide_detail_major)).setText(guide.getMajor());
        ((TextView) findViewById(R.id.guide_detail_language)).setText(guide.getLanguage());
        ((TextView) findViewById(R.id.guide_detail_car)).setText(guide.getCarBrand());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the Umeng page and session records; onPause ends them under the same page name.
        MobclickAgent.onPageStart("GuideDetailActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GuideDetailActivity");
        MobclickAgent.onPause(this);
    }
}
