/*
 * Lists four optional sections (food, car, fengjing and home) and opens the picture uploader for
 * the one tapped, passing a title, an instruction text and a numeric type. The uploader is started
 * without a result, so nothing comes back here. The checklist screen that launches this one for a
 * result reloads the guide when it returns.
 */
package com.pelnovel.traveller.guide.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.umeng.analytics.MobclickAgent;

public class GuideApplyOptionsActivity extends Activity implements View.OnClickListener {

    LinearLayout foodLL;
    LinearLayout carLL;
    LinearLayout fengjingLL;
    LinearLayout homeLL;

    private Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarHelper.setupStyledActionBar(this, "", this,
                "", R.mipmap.ic_arrow_back_white, R.color.bg_blue, R.color.color_white);
        setContentView(R.layout.guide_apply_options);
        setContent();
    }

    private void setContent() {
        foodLL = (LinearLayout) findViewById(R.id.options_food);
        carLL = (LinearLayout) findViewById(R.id.options_car);
        fengjingLL = (LinearLayout) findViewById(R.id.options_fengjing);
        homeLL = (LinearLayout) findViewById(R.id.options_home);

        foodLL.setOnClickListener(this);
        carLL.setOnClickListener(this);
        fengjingLL.setOnClickListener(this);
        homeLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String title = "";
        String des = "";
        int type = 0;
        if (view.getId() == R.id.options_food) {
            type = 1;
            title = "上传推荐美食照片";
            des = "点击评论按钮可添加说明文字哦!\n注:可推荐当地的地道美食;上传整洁,完整的食物照片";
        } else if (view.getId() == R.id.options_car) {
            type = 3;
            title = "上传我的车照片";
            des = "点击评论按钮可添加说明文字哦!\n注:说明中可提到方便接待游客的人数";
        } else if (view.getId() == R.id.options_fengjing) {
            type = 4;
            title = "上传当地风景照片";
            des = "点击评论按钮可添加说明文字哦!\n注:可填写你所能提供的辐射区域,上传你的旅游风景照";
        } else if (view.getId() == R.id.options_home) {
            type = 2;
            title = "上传提供民宿的照片";
            des = "点击评论按钮可添加说明文字哦!\n注:如果可提供民宿,房间要求温馨简洁,不摆放无关杂物,拍好上传;室内设施可参照标间标准";
        }
        Intent intent = new Intent(activity, GuideApplyPicUploadActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("des", des);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("");
        MobclickAgent.onPause(this);
    }

}
