/*
 * Shows a swipeable full-screen gallery of the PelnovelFile list from the "images" extra, opening
 * at "position", with a "current/total" counter and the current file's description. Both page
 * selection and the adapter's updateUI callback post the page index to the updateTitle Handler,
 * which refreshes the labels and records the shown file's id in fileId. When "ifEditable" is set,
 * a delete icon asks for confirmation, submits a GuideLoader action for fileId and, on its result,
 * drops that entry, jumping back to page one or closing when nothing is left. Both exits go
 * through setResult(), and onResume/onPause report page start/end to MobclickAgent under names
 * chosen by the "type" extra.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.adapter.PhotographyImagePagerAdapter;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.bean.PelnovelFile;
import com.pelnovel.traveller.guidecallback.GuideLoader;
import com.pelnovel.traveller.util.ConfirmDialog;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Full-screen pager over the PelnovelFile list passed as "images". On close it hands the list,
 * minus any deletions, back to the caller under the same key.
 */
public class ImagesDisplayActivity extends Activity implements View.OnClickListener {
	Activity activity = this;
	String title;
	Context context;
	ArrayList<PelnovelFile> images;
	String name;
	PhotographyImagePagerAdapter imagePagerAdapter;
	/**
	 * Controls the delete icon's visibility and, for type "imagedetail", which analytics page name
	 * is logged.
	 */
	boolean ifEditable;
	ViewPager loopPger;
	int position = 0;
	LinearLayout back;
	boolean allowDel = false;
	TextView titleTx;
	TextView description;
	ImageView delIv;
	Guide guide_ = new Guide();
	/**
	 * Id of the file currently on screen; set by updateTitle and read by the delete flow, so a
	 * delete always targets the last page reported.
	 */
	Long fileId;
	String type;//页面类型，用于友盟页面统计
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.photography_image_display);
		// Must be present and non-empty: the adapter and updateTitle index into this list without
		// null or bounds checks.
		images = (ArrayList<PelnovelFile>)getIntent().getSerializableExtra("images");
		position = getIntent().getIntExtra("position", 0);
		allowDel = getIntent().getBooleanExtra("allowDel", false);
		type=getIntent().getStringExtra("type");
		ifEditable=getIntent().getBooleanExtra("ifEditable",false);
		titleTx = (TextView)findViewById(R.id.photography_image_info);
		back = (LinearLayout)findViewById(R.id.photography_action_back);
		delIv = (ImageView)findViewById(R.id.image_pager_cell_del);
		name = PreferenceUtil.getString(context, guide_.getFullName());
		if(ifEditable){
			delIv.setVisibility(View.VISIBLE);
		}else{
			delIv.setVisibility(View.GONE);
		}
		loopPger = (ViewPager)findViewById(R.id.loop_view_pager);
		description = (TextView)findViewById(R.id.phtography_image_description_tx);
		// The adapter's updateUI is routed into the same Handler as page changes, so both paths
		// update the labels the same way.
		imagePagerAdapter = new PhotographyImagePagerAdapter(images) {

			@Override
			protected void updateUI(int index,Long imageId) {
				Message msg = new Message();
				msg.what = index;
				updateTitle.sendMessage(msg);
			}
		};
		
		ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int index) {
				Message msg = new Message();
				msg.what = index;
				updateTitle.sendMessage(msg);
			}
		};
		loopPger.addOnPageChangeListener(onPageChangeListener);
		loopPger.setAdapter(imagePagerAdapter);
		back.setOnClickListener(this);
		delIv.setOnClickListener(this);
		loopPger.setCurrentItem(position);
		// Posted directly so the counter is filled even if no page-change callback fires for the
		// initial item.
		Message msg = new Message();
		msg.what = position;
		updateTitle.sendMessage(msg);

	}
	/**
	 * msg.what carries a zero-based index, e.g. item 2 in a list of 5 gives "3/5"; the index must
	 * be valid for images at the time the message is handled.
	 */
	final Handler updateTitle = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            final int item = msg.what;  
            title = (item + 1) + "/" + images.size();  
            String descStr = images.get(item).getFileDesc();
            fileId = images.get(item).getId();
            description.setText(descStr);
            titleTx.setText(title);
        }  
    };
    
    /**
     * Local no-arg overload of Activity.setResult: reuses the launching intent, puts the current
     * (possibly shortened) list back under "images", then finishes.
     */
    void setResult(){
    	Intent intent = activity.getIntent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("images", images);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
    }
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.photography_action_back:
			setResult();
			break;
		case R.id.image_pager_cell_del:
			new ConfirmDialog(){
				@Override
				public void onConfirm() {
					// Runs only after the user confirms, with fileId of the page shown at that
					// moment.
					new GuideLoader() {
						
						@Override
						public void onGuideResult(Guide resultGuide,
								ResponseResult result) {
							// Removes the entry whose id matches fileId; with items left it
							// reloads the adapter and returns to page 0, so deleting page 3 of 5
							// shows "1/4".
							for(int i = 0;i<images.size();i++){
								if(images.get(i).getId().equals(fileId)){
									images.remove(i);
									if(images.size()>0){
										imagePagerAdapter.setImageViews(images);
										imagePagerAdapter.notifyDataSetChanged();
										loopPger.setCurrentItem(0);
										fileId = images.get(0).getId();
										position = 0;
										Message msg = new Message();
										msg.what = position;
										updateTitle.sendMessage(msg);
									}else{
										// The last image was deleted, so an empty list is returned
										// and the screen closes.
										setResult();
									}
									
								}
							}
							
						}
						
						@Override
						public void onGuideLoadFailed(Guide arg0) {
						}
						
						@Override
						public void onLoadStart() {
							
						}
					}.submitGuideAction(fileId, activity);
				}

				@Override
				public void onCancel() {
					
				}
			}.showConfirmDialog(this.activity, delIv, "确认删除", "");
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		setResult();
	}
	/**
	 * umeng页面分类统计
	 */
	public void onResume() {
		super.onResume();
		if(type.equals("meishi")){
			MobclickAgent.onPageStart("游客－向导详情－吃");
		}else if(type.equals("minsu")){
			MobclickAgent.onPageStart("游客－向导详情－住");
		}else if(type.equals("jiaotong")){
			MobclickAgent.onPageStart("游客－向导详情－行");
		}else if(type.equals("jingdian")){
			MobclickAgent.onPageStart("游客－向导详情－游");
		}else if(type.equals("imagedetail")&&!ifEditable){
			MobclickAgent.onPageStart("游客－向导详情－相册详情");
		}else if(type.equals("guidemeishi")){
			MobclickAgent.onPageStart("向导－资料修改－美食");
		}else if(type.equals("guideminsu")){
			MobclickAgent.onPageStart("向导－资料修改－民宿");
		}else if(type.equals("guidejiaotong")){
			MobclickAgent.onPageStart("向导－资料修改－车");
		}else if(type.equals("guidejingdian")){
			MobclickAgent.onPageStart("向导－资料修改－风景");
		}else if(type.equals("imagedetail")&&ifEditable){
			MobclickAgent.onPageStart("向导－向导详情－相册详情");
		}
		MobclickAgent.onResume(this);
	}

	/**
	 * Mirrors the onResume chain so each onPageStart gets an onPageEnd with the same name.
	 */
	public void onPause() {
		super.onPause();
		if(type.equals("meishi")){
			MobclickAgent.onPageEnd("游客－向导详情－吃");
		}else if(type.equals("minsu")){
			MobclickAgent.onPageEnd("游客－向导详情－住");
		}else if(type.equals("jiaotong")){
			MobclickAgent.onPageEnd("游客－向导详情－行");
		}else if(type.equals("jingdian")){
			MobclickAgent.onPageEnd("游客－向导详情－游");
		}else if(type.equals("imagedetail")&&!ifEditable){
			MobclickAgent.onPageEnd("游客－向导详情－相册详情");
		}else if(type.equals("guidemeishi")){
			MobclickAgent.onPageEnd("向导－资料修改－美食");
		}else if(type.equals("guideminsu")){
			MobclickAgent.onPageEnd("向导－资料修改－民宿");
		}else if(type.equals("guidejiaotong")){
			MobclickAgent.onPageEnd("向导－资料修改－车");
		}else if(type.equals("guidejingdian")){
			MobclickAgent.onPageEnd("向导－资料修改－风景");
		}else if(type.equals("imagedetail")&&ifEditable){
			MobclickAgent.onPageEnd("向导－向导详情－相册详情");
		}
		MobclickAgent.onPause(this);
	}
}
