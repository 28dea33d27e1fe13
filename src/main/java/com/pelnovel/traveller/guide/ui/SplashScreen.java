/*
 * Shows a splash layout and, if the network is available, routes the user after 2.5 seconds;
 * offline it only shows a toast and stays. With the "guides" extra true, a logged-in user has the
 * current guide fetched through GuideLoader and goes to the application form or guide home
 * depending on whether guide details were submitted, and the verified flag is saved. A failed
 * fetch clears stored user data and opens login, as does not being logged in. Without the extra it
 * opens MainActivity and finishes any open guide home. onDestroy cancels the pending delay.
 */
package com.pelnovel.traveller.guide.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.guidecallback.GuideLoader;
import com.pelnovel.traveller.ui.activity.LoginActivity;
import com.pelnovel.traveller.ui.activity.MainActivity;
import com.pelnovel.traveller.util.CommonUtil;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * Splash闪屏页面
 * 
 */
public class SplashScreen extends Activity {

    private Activity activity = this;
    private Boolean guides;
    /**
     * Created on the main thread, so the delayed routing runs on it.
     */
    private final Handler handler = new Handler();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        setContentView(R.layout.splash_screen);
        // When offline nothing is scheduled, so the splash stays until the user leaves.
        if(!CommonUtil.isNetworkAvailable(activity)){
        	UiHelper.showLongToast(activity, getResources().getString(R.string.string_net_error));
        }else{
        	// Assigned before the Runnable is posted, so the boxed value is set when the callback
        	// reads it.
        	guides = getIntent().getBooleanExtra("guides", false);
		    // Routing waits 2500 ms so the splash stays visible; the callback is cancelled in
		    // onDestroy.
		    handler.postDelayed(new Runnable() {
		        @Override
		        public void run() {
		        	if(guides){
				        if (PreferenceUtil.isLoggedIn(activity)) {
				        	GuideLoader guideLoader = new GuideLoader() {
				    			
				    			@Override
				    			public void onLoadStart() {
				    				
				    			}
				    			
				    			@Override
				    			public void onGuideResult(Guide guide, ResponseResult result) {
				    				// Not yet submitted goes to the application form; otherwise
				    				// guide home opens with the guide as the "guide" extra.
				    				if(!guide.getUser().getGuideDetailSubmitted()){
				    					startActivity(new Intent(activity, GuideApplyInfoActivity.class));
				    				}else{
				    					Intent intent2 = new Intent(activity,
				    							GuideHomeActivity.class);	
				    					Bundle bundle = new Bundle();
				    					bundle.putSerializable("guide", guide);
				    					intent2.putExtras(bundle);
				    					startActivity(intent2);
				    				}
				    				
				    				// Stored as text via String.valueOf under the "verified" key.
				    				PreferenceUtil.saveString(activity, "verified", 
				    				        String.valueOf(guide.getUser().getGuideVerified()));
				    				activity.finish();
				    			}
				    			
				    			@Override
				    			public void onGuideLoadFailed(Guide guide) {
				    				// A failed fetch is treated as an expired login: stored user
				    				// data is cleared before login opens.
				    				PreferenceUtil.clearUserData(activity);
				    				UiHelper.showLongToast(activity, "\u767b\u5f55\u7f13\u5b58\u5931\u6548,\u8bf7\u91cd\u65b0\u767b\u5f55");
				    				startActivity(new Intent(activity, LoginActivity.class));
				    				activity.finish();
				    			}
				    		};
				    		guideLoader.fetchCurrentGuide(activity);
				        } else {
				        	Intent intent = new Intent(SplashScreen.this, LoginActivity.class);
				        	startActivity(intent);
				        	SplashScreen.this.finish();
				        }
		        	}else{
		        		startActivity(new Intent(activity, MainActivity.class));
		        		activity.finish();	
		        		// Closes the guide home when coming back from the guide side; on a cold
		        		// start there is none.
		        		if (GuideHomeActivity.instance != null) GuideHomeActivity.instance.finish();
		        	}
		        }
		    }, 2500);
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("guide-SplashScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause(); 
		MobclickAgent.onPageEnd("guide-SplashScreen"); 
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Drops the pending routing Runnable; without this, leaving the splash early would still
		// start the next screen after the delay.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
