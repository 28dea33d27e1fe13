/*
 * Loads the signed-in guide's daily prices and maximum counts from the server, shows them in five
 * input fields, and posts edited values back. onCreate binds the fields, then setContent starts a
 * background GET whose parsed result replaces the shared guide field before showPrice fills the
 * fields on the UI thread. savePrice checks two required fields, posts all five values with the
 * user id and access token, and on success copies the foot and car prices into guide. Leaving by
 * the back key or back button returns guide to the caller with RESULT_OK; with autoClose set, a
 * successful save closes the screen the same way.
 */
package com.pelnovel.traveller.guide.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向导修改价格资料Activity
 */
public class GuidePriceActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Lets the anonymous AsyncTask classes reach the activity for dialogs, toasts and preferences.
	 */
	Activity activity = this;
	
	/**
	 * Starts as an empty Guide, so if loading fails or has not finished, setBackAction returns
	 * this empty instance; replaced whole by loadPrice on status 200 and partly updated by
	 * handleSaveResult.
	 */
	Guide guide = new Guide();
	
	EditText footPrice;
	EditText carPrice;
	EditText hotelPrice;
	EditText maxFootCount;
	EditText maxCarCount;
	
	/**
	 * Read from the "autoClose" intent extra; when true, a successful save returns the guide and
	 * ends the activity, otherwise the screen stays open after saving.
	 */
	boolean autoClose = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the soft keyboard from opening when the screen first appears.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		
		// The activity is passed as the click listener argument, so action-bar taps given to that
		// listener arrive in onClick.
		ActionBarHelper.setupStyledActionBar(this, 
				getResources().getString(R.string.user_home_price),
				this, null, 
				R.mipmap.ic_arrow_back_white, R.color.bg_blue,
				R.color.color_white);
		
		setContentView(R.layout.user_home_price);
		this.autoClose = getIntent().getBooleanExtra("autoClose", false);
		// initView must run before setContent, because showPrice writes into the EditText fields
		// that initView binds.
		initView();
		setContent();
	}
	
	private void initView() {
		footPrice = (EditText)findViewById(R.id.user_home_price_foot);
		carPrice = (EditText)findViewById(R.id.user_home_price_car);
		hotelPrice = (EditText)findViewById(R.id.user_home_price_hotel);
		maxFootCount = (EditText)findViewById(R.id.user_home_foot_max);
		maxCarCount = (EditText)findViewById(R.id.user_home_car_max);
		((LinearLayout)findViewById(R.id.action_back)).setOnClickListener(this);
	}
	
	private void setContent() {
		// doInBackground runs off the UI thread while onPreExecute and onPostExecute run on it, so
		// the loading dialog is shown and dismissed on the UI thread.
		new AsyncTask<Void, Void, ResponseResult>() {
			
			Dialog progressDialog;
			
            @Override
            protected void onPreExecute() {
            	super.onPreExecute();
            	progressDialog = UiHelper.showLoadingDialog(activity);
            }
            
            @Override
            protected ResponseResult doInBackground(
            		Void... params) {
            	return loadPrice(params);
            }
            
            @Override
            protected void onPostExecute(final ResponseResult result) {
                showPrice(result);
            }
            
            protected void showPrice(final ResponseResult result) {
                super.onPostExecute(result);
                // On success the fields are filled from the guide field, not from result;
                // loadPrice stores the parsed guide there before returning. Each value above zero
                // becomes editable text, anything else only a hint, e.g. footPerDay 150.0 gives
                // the text "150.0" while 0.0 leaves the field empty with the hint "0.0".
                if (result.isOK()) {
                	if (guide.getFootPerDay() > 0) {
                		footPrice.setText(String.valueOf(guide.getFootPerDay()));
                	} else {
                		footPrice.setHint(String.valueOf(guide.getFootPerDay()));
                	}
                	
                	if (guide.getCarPerDay() > 0) {
                		carPrice.setText(String.valueOf(guide.getCarPerDay()));
                	} else {
                		carPrice.setHint(String.valueOf(guide.getCarPerDay()));
                	}
                	
                	// The null check comes first so an unset boxed hotel price is not unboxed for
                	// the comparison.
                	if (guide.getHotelPrice() != null && guide.getHotelPrice() > 0) {
                		hotelPrice.setText(String.valueOf(guide.getHotelPrice()));
                	} else {
                		hotelPrice.setHint(String.valueOf(guide.getHotelPrice()));
                	}
                	
                	if (guide.getMaxFoot() > 0) {
                		maxFootCount.setText(String.valueOf(guide.getMaxFoot()));
                	} else {
                		maxFootCount.setHint(String.valueOf(guide.getMaxFoot()));
                	}
                	
                	if (guide.getMaxCar() > 0) {
                		maxCarCount.setText(String.valueOf(guide.getMaxCar()));
                	} else {
                		maxCarCount.setHint(String.valueOf(guide.getMaxCar()));
                	}
                } else {
            		// On failure the server message, or the JSON-error message, is shown and the
            		// fields are left unchanged.
            		UiHelper.showShortToast(activity, result.getMessage());
                }
                // Reached on both branches, so the dialog closes whether or not loading succeeded.
                progressDialog.dismiss();
                
            }
            
            // Runs on the background thread. The shared guide is replaced only on status 200. If
            // the JSON cannot be read, the JSON-error result is returned.
            protected ResponseResult loadPrice(Void... params) {
                ResponseResult result = new ResponseResult();
                // The stored access token authorizes the request; the GET itself sends no
                // parameters.
                String token = PreferenceUtil.getAccessToken(activity);
                try {
                    JSONObject rep = HttpHelper.requestJson(
                    		ApiUrls.authGuideUrl, "GET", null, token, "UTF-8");
                    // getInt and getString throw JSONException when "status" or "message" is
                    // missing, which sends control to the catch block.
                    Integer status = rep.getInt("status");
                    String message = rep.getString("message");
                    result.setStatus(status);
                    result.setMessage(message);
                    if (status == 200) {
                        JSONObject guideJson = rep.getJSONObject("guide");
                        Gson gson = new Gson();
                        // Gson parses the "guide" object into a new Guide that is assigned to the
                        // activity field, replacing whatever it held.
                        guide = gson.fromJson(guideJson.toString(), 
                        		Guide.class);
                        result.setResultObject(guide);
                    }
                } catch (JSONException e) {
                    result = ResponseResult.handleJsonError();
                }
                return result;
            }
        }.execute();
	}
	
	/**
	 * Only the foot price and foot maximum are required; each check returns early with a toast, so
	 * no request starts until both have content, while empty car, hotel and car-max fields are
	 * sent as empty text.
	 */
	void savePrice() {
		final Map<String, Object> params = new HashMap<String, Object>();
		
		if (footPrice.length() <= 0) {
			UiHelper.showShortToast(activity, "\u8bf7\u8f93\u5165\u65e0\u8f66\u4ef7\u683c");
			return;
		}
		if (maxFootCount.length() <= 0) {
			UiHelper.showShortToast(activity, "\u8bf7\u8f93\u5165\u65e0\u8f66\u63a5\u5f85\u4e0a\u9650");
			return;
		}
		
		// The map holds each field's Editable object rather than a String copy.
		params.put("footPrice", footPrice.getText());
		params.put("carPrice", carPrice.getText());
		params.put("hotelPrice", hotelPrice.getText());
		params.put("maxFoot", maxFootCount.getText());
		params.put("maxCar", maxCarCount.getText());
		// userId comes from the stored "user_id" preference; the access token is added separately
		// in submitPrice.
		params.put("userId", PreferenceUtil.getString(this, "user_id"));
		
		new AsyncTask<Void, Void, ResponseResult>() {
			
			Dialog progressDialog;
			
	        @Override
	        protected void onPreExecute() {
	        	super.onPreExecute();
	        	progressDialog = UiHelper.showLoadingDialog(activity);
	        }
	        
	        @Override
	        protected ResponseResult doInBackground(
	        		Void... args) {
	        	return submitPrice(args);
	        }
	        
	        @Override
	        protected void onPostExecute(final ResponseResult result) {
	        	handleSaveResult(result);
	        }
	        
	        // The server message is shown whether the save succeeded or failed.
	        protected void handleSaveResult(final ResponseResult result) {
	            super.onPostExecute(result);
            	UiHelper.showShortToast(activity, result.getMessage());
            	if (result.isOK()) {
        			// Only the foot and car daily prices are written back into guide; the hotel
        			// price and maximum counts keep the values loaded when the screen opened. The
        			// length checks skip empty fields, e.g. an empty car field leaves carPerDay
        			// unchanged.
        			if (footPrice.length() > 0) {
        				guide.setFootPerDay(Double.valueOf(footPrice.getText().toString()));
        			}
        			if (carPrice.length() > 0) {
        				guide.setCarPerDay(Double.valueOf(carPrice.getText().toString()));
        			}
            		
            		if (autoClose) {
            			Bundle data = new Bundle();
    					data.putSerializable("data", guide);
    					// The guide is added to the activity's own launching intent, which is then
    					// returned as the result data.
    					getIntent().putExtras(data);
                        activity.setResult(Activity.RESULT_OK, getIntent());
                        activity.finish();
                    }
            	}
	            progressDialog.dismiss();
	        }
	        
	        // Same request pattern as loadPrice, but a POST of the params map; only status and
	        // message are read from the reply.
	        protected ResponseResult submitPrice(Void... args) {
	            ResponseResult result = new ResponseResult();
	            String token = PreferenceUtil.getAccessToken(activity);
	            try {
	                JSONObject rep = HttpHelper.requestJson(
	                		ApiUrls.guidePriceUrl, "POST", params, token, "UTF-8");
	                Integer status = rep.getInt("status");
	                String message = rep.getString("message");
	                result.setStatus(status);
	                result.setMessage(message);
	            } catch (JSONException e) {
	                result = ResponseResult.handleJsonError();
	            }
	            return result;
	        }
	    }.execute();
	}
	
	/**
	 * Returns RESULT_OK with the current guide under the "data" key and finishes. Both the
	 * action-bar back button and the system back key come here, so the caller gets a result even
	 * when nothing was saved.
	 */
	void setBackAction() {
		Intent intent = activity.getIntent();
		Bundle data = new Bundle();
		data.putSerializable("data", guide);
		intent.putExtras(data);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_back:
			setBackAction();
			break;
		// Not bound in initView; it is handled here only when a click from this id is delivered to
		// this listener.
		case R.id.simple_actionbar_submit:
			savePrice();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// Overridden so the system back key also returns the guide rather than just finishing.
		setBackAction();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics page tracking; the same page name is passed to onPageEnd in onPause so the
		// start and end pair up.
		MobclickAgent.onPageStart("\u5411\u5bfc\uff0d\u8d44\u6599\u4fee\u6539\uff0d\u6211\u7684\u4ef7\u683c");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause(); 
		MobclickAgent.onPageEnd("\u5411\u5bfc\uff0d\u8d44\u6599\u4fee\u6539\uff0d\u6211\u7684\u4ef7\u683c"); 
		MobclickAgent.onPause(this);
	}
	
}
