/*
 * Shows the detail screen for one travel video: it reads a Travel object from the launching
 * intent, puts the video player and its counters in a list header, and pages the server's comments
 * into the ListView below. Likes, not-likes, comments and replies all go through someOperation, an
 * AsyncTask that posts to the server and then updates the counters and icons on the UI thread. A
 * new comment and a keyboard-show event are both sent as "refresh_trip_shoot_detail_list"
 * broadcasts to the inner receiver. That receiver either puts the comment at the top of the list
 * or places the input popup above the keyboard. Sharing, commenting and voting each send a
 * signed-out user to LoginActivity first.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pelnovel.traveller.Media.CommonVideoView;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.adapter.TripShootDetailAdapter;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.bean.SocialComment;
import com.pelnovel.traveller.bean.SocialFeel;
import com.pelnovel.traveller.bean.notes.Travel;
import com.pelnovel.traveller.util.CommentDialog;
import com.pelnovel.traveller.util.CommonUtil;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.pelnovel.traveller.widgets.SoftKeyBoardListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that the header buttons and the SharePopupWindow buttons (which
 * get this activity as their listener) all reach onClick.
 */
public class TripShootDetailActivity extends Activity implements
		View.OnClickListener {
	LinearLayout backLayout,openLayout;

	ImageView shareImg, likeImg, notlikeImg,imageViewBg;

	ListView listView;

	TextView commentTxt;

	ImageView headSculptureImg; // 作者头像

	TextView commentCountTxt, authorTxt, createTimeTxt, titleTxt,
			countryRegionTxt, contentTxt, likeCountTxt, notlikeCountTxt;

	TextView textMore;

	ProgressBar progressBar;

	ImageView collectionImg;

	Context mContext;

	Activity mActivity;

	CommonVideoView videoView;

	View footerView;

	IntentFilter intentFilter;

	RefreshTripShootDetailBroadcastReceiver refreshTripShootDetailBroadcastReceiver;

	/**
	 * Set in onCreate. onDestroy clears it only while it still points at this instance, so closing
	 * an old instance does not wipe a newer one's reference.
	 */
	public static TripShootDetailActivity tripShootDetailActivity;

	/**
	 * commentUserId comes from the last tapped comment and is sent as targetUserId of a reply.
	 * targetId comes from Travel.getnId and is sent as targetUserId of votes and top-level
	 * comments.
	 */
	Long commentUserId,targetId; // 评论者id

	/**
	 * Whether the current user has already given a not-like. It is loaded from page 1 of the
	 * comment list and flipped by the vote handlers, which never leave both this and goodFeel
	 * true.
	 */
	Boolean shitFeel = false;

	/**
	 * Whether the current user has already liked. It picks the icon pair and decides whether a
	 * like tap adds to or takes from likecount.
	 */
	Boolean goodFeel = false;

	IWXAPI api;

	/**
	 * Seeded from the Travel extra, then overwritten by the first comment page and adjusted
	 * locally after each vote.
	 */
	int likecount = 0, shitcount = 0;// 鄙视赞的个数

	int commentCount = 0; // 评论的个数

	/**
	 * Video id, used in the comment-list URL path and sent as "id" in every POST.
	 */
	int id;// 视频id

	String frontCoverPhotoUrl, videoUrl, userIcon, athur, createtime, name,
			description, location, type, commentContent; // 视频的相关信息

	String userId; // 用户Id

	/**
	 * Author name of the last tapped comment; sent as targetFullName when replying.
	 */
	String fullName = "";

	/**
	 * Text of the last tapped comment; the copy button puts it on the clipboard.
	 */
	String content = "";

	String url; // 分享链接

	int startContentL = 0;

	Travel travel;

	TripShootDetailAdapter tripShootDetailAdapter;

	/**
	 * One-based page number of the comment list. The "more" footer increments it, and only page 1
	 * clears the list and refreshes the counters.
	 */
	int page = 1;

	List<SocialFeel> socialLikesList = new ArrayList<SocialFeel>();

	List<SocialComment> socialCommentsList = new ArrayList<SocialComment>();

	View popupview;

	int screenHeight = 0;// 屏幕高度
	
	/**
	 * Set when the keyboard appears and reset to 0 when it hides; the receiver uses it as the
	 * popup's offset from the bottom.
	 */
	int keyBoardHeight = 0;// 键盘高度
	
	Dialog commentDialog;
	
	/**
	 * Rebuilt on each editTextPopupWindow call, so it is null until the input box has been opened
	 * once.
	 */
	PopupWindow editTextPop;

	/**
	 * Tracks keyboard visibility, so the popup's dismiss listener toggles the input method only
	 * while the keyboard is shown.
	 */
	Boolean ifshowKeyBoard = false;
	
	RelativeLayout layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
		// 将该app注册到微信
		api.registerApp("YOUR_WEIXIN_APP_ID");
		setContentView(R.layout.trip_shoot_detail_activity);
		tripShootDetailActivity = this;
		// One action carries two kinds of message: type 0 brings a newly posted comment, type 1
		// means the keyboard has appeared.
		intentFilter = new IntentFilter();
		intentFilter.addAction("refresh_trip_shoot_detail_list");
		refreshTripShootDetailBroadcastReceiver = new RefreshTripShootDetailBroadcastReceiver();
		CommonUtil.registerAppReceiver(this, refreshTripShootDetailBroadcastReceiver, intentFilter);
		// Screen height in pixels, read once at creation.
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenHeight = outMetrics.heightPixels;
		// initData must run before initView, because initView reads the fields and the Travel
		// object that initData fills.
		initData();
		initView();
		// When the keyboard shows, its height is stored and a type 1 broadcast makes the receiver
		// show the popup above it. When it hides, the popup is closed, the dim background is
		// removed and the vote and comment buttons are enabled again.
		SoftKeyBoardListener.setOnSoftKeyBoardChangeListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
            	keyBoardHeight = height;
            	ifshowKeyBoard = true;
            	Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				intent.putExtras(bundle);
				intent.setAction("refresh_trip_shoot_detail_list");
				sendBroadcast(intent);
            }
            @Override
            public void keyBoardHide(int height) {
            	keyBoardHeight = 0;
            	ifshowKeyBoard = false;
            	if(editTextPop != null){
            		setBtnClickable();
            		editTextPop.dismiss();
            		imageViewBg.setVisibility(View.GONE);
            	}
            }
        });
	}

	/**
	 * Copies the Travel extra into fields. The share url is the web prefix plus the id; for
	 * example, id 42 gives the prefix followed by "42".
	 */
	private void initData() {
		travel = (Travel) getIntent().getSerializableExtra("travel");
		if (travel != null) {
		    id = travel.getId();
			targetId = travel.getnId();
			videoUrl = travel.getVideoUrl();
			frontCoverPhotoUrl = travel.getFrontCoverPhotoUrl();
			type = travel.getType();
			name = travel.getName();
			createtime = travel.getShortDate();
			athur = travel.getFullName();
			location = travel.getLocation();
			commentCount = travel.getCommentsCount();
			description = travel.getDescription();
			likecount = travel.getLikesCount();
			shitcount = travel.getShitCount();
			userIcon = travel.getUserIcon();
			url = ApiUrls.webviewVideoUrlPrefix+String.valueOf(id);
		}
		// userId is only read while signed in; requestComments reads it again before each request.
		if (isSigned()) {
			userId = PreferenceUtil.getString(mContext, "user_id");
		}
	}

	/**
	 * Builds the header (video, author, counters, vote buttons) and the "more" footer, and
	 * attaches them and the adapter to the list. It then starts the first page load and the video
	 * and wires up the click handlers.
	 */
	private void initView() {
		layout = (RelativeLayout)findViewById(R.id.trip_shoot_detail_listview_layout);
		listView = (ListView) findViewById(R.id.trip_shoot_detail_listview);
		commentTxt = (TextView) findViewById(R.id.trip_shoot_detail_comment_txt);
		backLayout = (LinearLayout) findViewById(R.id.trip_shoot_detail_back);
		shareImg = (ImageView) findViewById(R.id.trip_shoot_detail_share_img);
		imageViewBg = (ImageView) findViewById(R.id.trip_shoot_detail_listview_bg);
		imageViewBg.setVisibility(View.GONE);
		WindowManager winManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = winManager.getDefaultDisplay().getWidth();
		int screenHeight = winManager.getDefaultDisplay().getHeight();
		// The adapter shares socialCommentsList, so every change to that list must be followed by
		// notifyDataSetChanged.
		tripShootDetailAdapter = new TripShootDetailAdapter(mContext,
				socialCommentsList,id,targetId);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		View headerView = getLayoutInflater().inflate(
				R.layout.trip_shoot_detail_listview_header, null);
		headerView.setLayoutParams(layoutParams);
		videoView = (CommonVideoView) headerView
				.findViewById(R.id.trip_shoot_detail_videoView);// 视频
		headSculptureImg = (ImageView) headerView
				.findViewById(R.id.trip_shoot_detail_head_sculpture);
		authorTxt = (TextView) headerView
				.findViewById(R.id.trip_shoot_detail_author);
		createTimeTxt = (TextView) headerView
				.findViewById(R.id.trip_shoot_detail_create_time);
		titleTxt = (TextView) headerView
				.findViewById(R.id.trip_shoot_detail_title);
		countryRegionTxt = (TextView) headerView
				.findViewById(R.id.trip_shoot_detail_country_and_region);
		contentTxt = (TextView) headerView
				.findViewById(R.id.trip_shoot_detail_content);
		openLayout=(LinearLayout)headerView.findViewById(R.id.trip_shoot_detail_open_layout);
		likeImg = (ImageView) headerView
				.findViewById(R.id.trip_shoot_detail_like_img);
		likeCountTxt = (TextView) headerView
				.findViewById(R.id.trip_shoot_detail_like_count_txt);
		notlikeImg = (ImageView) headerView
				.findViewById(R.id.trip_shoot_detail_notlike_img);
		notlikeCountTxt = (TextView) headerView
				.findViewById(R.id.trip_shoot_detail_notlike_count_txt);
		commentCountTxt = (TextView) headerView
				.findViewById(R.id.trip_shoot_detail_comment_count);
		/** 判断屏幕是否为竖屏 **/
		int orientation = getResources().getConfiguration().orientation;
		// Portrait makes the video square at screen width (1080 px wide gives 1080×1080).
		// Landscape gives it the full screen width and height.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			RelativeLayout.LayoutParams videoViewParams = (RelativeLayout.LayoutParams) videoView
					.getLayoutParams();
			videoViewParams.width = screenWidth;
			videoViewParams.height = screenWidth;
			videoView.setLayoutParams(videoViewParams);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			RelativeLayout.LayoutParams videoViewParams = (RelativeLayout.LayoutParams) videoView
					.getLayoutParams();
			videoViewParams.width = screenWidth;
			videoViewParams.height = screenHeight;
			videoView.setLayoutParams(videoViewParams);
		}

		ImageLoaderHelper.displayImage(userIcon, headSculptureImg);
		authorTxt.setText("\u4f5c\u8005\uff1a" + athur);
		createTimeTxt.setText(createtime);
		titleTxt.setText(name);
		countryRegionTxt.setText(location);
		commentCountTxt.setText(String.valueOf(commentCount));
		contentTxt.setText(travel.getDescription());
		likeCountTxt.setText(String.valueOf(likecount));
		notlikeCountTxt.setText(String.valueOf(shitcount));
		footerView = getLayoutInflater().inflate(R.layout.load_more_footer,
				null);
		textMore = (TextView) footerView.findViewById(R.id.text_more);
		progressBar = (ProgressBar) footerView
				.findViewById(R.id.load_progress_bar);
		// Advances the page before loading, so each tap fetches the next page and appends it.
		textMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				page++;
				loadData(textMore, page, "");
			}
		});
		// Header and footer are added before setAdapter, which older ListView versions require.
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);
		listView.setAdapter(tripShootDetailAdapter);
		// Loads page 1, which also refreshes the counters and vote icons from the server.
		loadData(textMore, page, "");
		videoView.start(videoUrl, frontCoverPhotoUrl);
		shareImg.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		likeImg.setOnClickListener(this);
		notlikeImg.setOnClickListener(this);
		commentTxt.setOnClickListener(this);
		// Position 0 is the header and comments occupy positions 1 through size, at index
		// position-1. With 3 comments, positions 1–3 map to indexes 0–2 and position 4 is the
		// footer, which is ignored.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 头部和底部不是评论
				if (position < 1 || position > socialCommentsList.size()) {
					return;
				}
				final SocialComment comment = socialCommentsList
						.get(position - 1);
				// Stored in fields because the copy listener and a later reply submission read
				// them after this handler returns.
				content = comment.getContent();
				fullName = comment.getFullName();
				commentUserId = comment.getUserId();
				// Offers reply (after a login check it opens the input popup prefilled with "@name
				// "), copy to clipboard, and cancel; each button dismisses the dialog.
				commentDialog = new CommentDialog(mContext, R.style.XzDialogs,
						new CommentDialog.ReplyTxtListener() {
							@Override
							public void onClick(View view) {
								switch (view.getId()) {
								case R.id.comment_dialog_reply: // 回复
									commentDialog.dismiss();
									if (!isSigned()) {
										mContext.startActivity(new Intent(
												mContext, LoginActivity.class));
									} else {
										editTextPopupWindow(view, true,
												comment.getFullName());
									}
									break;
								default:
									break;
								}
							}
						}, new CommentDialog.CopyTxtListener() {
							@Override
							public void onClick(View view) {
								switch (view.getId()) {
								case R.id.comment_dialog_copy: // 複製
									ClipboardManager cmb = (ClipboardManager) mContext
											.getSystemService(Context.CLIPBOARD_SERVICE);
									cmb.setText(content);
									UiHelper.showShortToast(
											mContext,
											mContext.getResources().getString(
													R.string.copy_success));
									commentDialog.dismiss();
									break;
								default:
									break;
								}
							}
						}, new CommentDialog.CancleTxtListener() {
							@Override
							public void onClick(View view) {
								switch (view.getId()) {
								case R.id.comment_dialog_cancle:
									commentDialog.dismiss();
									break;
								default:
									break;
								}
							}
						});
				// Not cancelable, so only its three buttons close the dialog.
				commentDialog.setCancelable(false);
				commentDialog.show();
			}
		});
	}

	/**
	 * Disables the vote and comment buttons while a vote request is in flight. A repeat tap
	 * therefore cannot send a second request before the counters update.
	 */
	private void setBtnUnClickable() {
		likeImg.setClickable(false);
		notlikeImg.setClickable(false);
		commentTxt.setClickable(false);
	}

	/**
	 * Called at the end of every someOperation result and whenever the input popup closes by an
	 * outside touch or by the keyboard hiding.
	 */
	private void setBtnClickable() {
		likeImg.setClickable(true);
		notlikeImg.setClickable(true);
		commentTxt.setClickable(true);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The two share buttons pass 0 and 1 to shareweixin; the first uses the video name as
		// title, the second uses the description for both texts.
		case R.id.share_pop_weixin_friend:
			SharePopupWindow.shareweixin(mActivity, 0, url, name,
					description, api);
			break;
		case R.id.share_pop_weixin:
			SharePopupWindow.shareweixin(mActivity, 1, url, description,
					description, api);
			break;
		case R.id.trip_shoot_detail_back:
			finish();
			break;
		case R.id.trip_shoot_detail_share_img: // 分享
			if (!isSigned()) {
				startActivity(new Intent(mContext, LoginActivity.class));
			} else {
				popShareWindow();
			}
			break;
		case R.id.trip_shoot_detail_comment_txt: // 评论
			if (isSigned()) {
				editTextPopupWindow(view, false, "");
			} else {
				mContext.startActivity(new Intent(mContext, LoginActivity.class));
			}
			break;
		case R.id.trip_shoot_detail_like_img: // 赞
			if (!isSigned()) {
				startActivity(new Intent(mContext, LoginActivity.class));
			} else {
				// Buttons are disabled before the request; handleResult in someOperation enables
				// them again.
				setBtnUnClickable();
				someOperation("clickLike", "");
			}
			break;
		case R.id.trip_shoot_detail_notlike_img: // 鄙视
			if (!isSigned()) {
				startActivity(new Intent(mContext, LoginActivity.class));
			} else {
				setBtnUnClickable();
				someOperation("clickNotLike", "");
			}
			break;
		}
	}

	private boolean isSigned() {
		return PreferenceUtil.isLoggedInStatus(mContext);
	}

	public class RefreshTripShootDetailBroadcastReceiver extends
			BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "type" extra defaults to 0 and is treated as a new comment.
			int type = intent.getIntExtra("type", 0);
			if (type == 0) { // 刷新评论列表
				// Closes the input box, puts the posted comment at the top of the list and raises
				// the shown comment count by one.
				editTextPop.dismiss();
				SocialComment comment = (SocialComment) intent
						.getSerializableExtra("comment");
				socialCommentsList.add(0, comment);
				tripShootDetailAdapter.notifyDataSetChanged();
				commentCount = commentCount + 1;
				commentCountTxt.setText(String.valueOf(commentCount));
			} else if(type == 1){//刷新屏幕
				// Shows the input popup at the bottom of the screen, lifted by the keyboard
				// height, and sets a transparent background on it.
				editTextPop.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.bg_transparent));
				editTextPop.showAtLocation(popupview, Gravity.BOTTOM, 0, keyBoardHeight); 
				editTextPop.showAsDropDown(popupview);
			}
		}
	}
	
	/** 请求评论列表 **/
	public void loadData(final TextView textMore, final int page,
			final String fullName) {
		new AsyncTask<Void, Void, ResponseResult>() {
			@Override
			protected ResponseResult doInBackground(Void... params) {
				return requestComments();
			}

			@Override
			protected void onPostExecute(ResponseResult responseResult) {
				handleResult(responseResult);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Clearing before a page-1 load makes a refresh replace the list instead of
				// duplicating it.
				if (page == 1 && socialCommentsList != null&& socialCommentsList.size() > 0) {
					socialCommentsList.clear();
				}
				// Hidden while loading so the footer cannot start an overlapping request; it is
				// shown again only if the page had comments.
				textMore.setVisibility(View.GONE);
			}

			protected void handleResult(ResponseResult responseResult) {
				super.onPostExecute(responseResult);
				if (responseResult.isOK()) {
					Map<String, Object> mapResponse = responseResult.getMapResponse();
					JSONArray commentsList = (JSONArray) mapResponse.get("comment_list");
					Gson gson = new Gson();
					try {
						// Only the page-1 response carries the counters and the user's vote flags,
						// so later pages leave them unchanged.
						if (page == 1) {
							likecount = (Integer) mapResponse.get("good");
							shitcount = (Integer) mapResponse.get("shit");
							shitFeel = (Boolean) mapResponse.get("shitFeel");
							goodFeel = (Boolean) mapResponse.get("goodFeel");
							commentCount = (Integer) mapResponse.get("commentCount");
							likeCountTxt.setText(String.valueOf(likecount));
							notlikeCountTxt.setText(String.valueOf(shitcount));
							commentCountTxt.setText(String.valueOf(commentCount));
							// goodFeel takes priority: if both flags were true, the liked icon
							// would show.
							if (goodFeel) {
								likeImg.setImageDrawable(getResources().getDrawable(R.mipmap.liked));
								notlikeImg.setImageDrawable(getResources().getDrawable(R.mipmap.shit));
							} else if (shitFeel) {
								likeImg.setImageDrawable(getResources().getDrawable(R.mipmap.like));
								notlikeImg.setImageDrawable(getResources().getDrawable(R.mipmap.shited));
							} else {
								likeImg.setImageDrawable(getResources().getDrawable(R.mipmap.like));
								notlikeImg.setImageDrawable(getResources().getDrawable(R.mipmap.shit));
							}
						}
						// An empty page hides the "more" footer, which marks the end of the
						// comments.
						if (commentsList.length() > 0) {
							final int length = commentsList.length();
							if (length > 0) {
								for (int i = 0; i < length; i++) {
									String attrs = ((JSONObject) commentsList.get(i)).toString();
									SocialComment comment = gson.fromJson(attrs, SocialComment.class);
									socialCommentsList.add(comment);
								}
							}
							textMore.setVisibility(View.VISIBLE);
							tripShootDetailAdapter.notifyDataSetChanged();
						} else {
							textMore.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					UiHelper.showShortToast(mContext, responseResult.getMessage());
				}
			}

			// GETs notesVideoUrl/id with the page and, when signed in, the userId. A non-200
			// status leaves the default result, and a JSON error gives createError; both are
			// toasted.
			protected ResponseResult requestComments(Void... params) {
				ResponseResult responseResult = new ResponseResult();
				String apiUrl = ApiUrls.notesVideoUrl+ "/"+id;
				Map<String, Object> attrs = new HashMap<String, Object>();
				attrs.put("page", page);
				if (isSigned()) {
					userId = PreferenceUtil.getString(mContext,"user_id");
					attrs.put("userId", userId);
				}
				try {
					JSONObject jsonObject = HttpHelper.requestJson(apiUrl,"GET", attrs, null,"UTF-8");
					Integer status = jsonObject.getInt("status");
					String message = jsonObject.getString("message");
					if (status == 200) {
						Map<String, Object> mapResponse = new HashMap<String, Object>();
						JSONArray comments = jsonObject.getJSONArray("comments");
						// The "good", "shit" and "commentCount" numbers and both flags are read
						// only for page 1, matching what handleResult reads.
						if (page == 1) {
							int likeses = jsonObject.getInt("good");
							int commentctn = jsonObject.getInt("shit");
							int bodyCount = jsonObject.getInt("commentCount");
							Boolean shitFeel = jsonObject.getBoolean("shitFeel");
							Boolean goodFeel = jsonObject.getBoolean("goodFeel");
							mapResponse.put("good", likeses);
							mapResponse.put("shit", commentctn);
							mapResponse.put("commentCount", bodyCount);
							mapResponse.put("shitFeel", shitFeel);
							mapResponse.put("goodFeel", goodFeel);
						}
						mapResponse.put("comment_list",comments);
						responseResult.setMapResponse(mapResponse);
						responseResult.setStatus(status);
						responseResult.setMessage(message);
					}
				} catch (JSONException e) {
					responseResult = ResponseResult.createError();
				}
				return responseResult;
			}
		}.execute();
	}

	/** 视频详情相关操作 **/
	public void someOperation(final String action, final String str) {
		final Map<String, Object> attrs = new HashMap<String, Object>();
	
		new AsyncTask<Void, Void, ResponseResult>() {
			Dialog progressDialog;
	
			@Override
			protected ResponseResult doInBackground(Void... params) {
				return sendRequest();
			}
	
			@Override
			protected void onPostExecute(ResponseResult responseResult) {
				handleResult(responseResult);
			}
	
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Only comment submissions show a loading dialog; handleResult dismisses it under
				// the same condition.
				if (action.equals("submitComment")|| action.equals("submitCommentComment")) {
					progressDialog = UiHelper.showLoadingDialog(mContext);
				}
			}
	
			protected void handleResult(ResponseResult responseResult) {
				super.onPostExecute(responseResult);
				if (action.equals("submitComment")|| action.equals("submitCommentComment")) {
					progressDialog.dismiss();
					// A posted comment goes back as a type 0 broadcast, and the receiver closes
					// the popup and adds it to the list.
					if (responseResult.isOK() && responseResult.getResultObject() != null) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("comment", (SocialComment) responseResult.getResultObject());
						bundle.putInt("type", 0);
						intent.putExtras(bundle);
						intent.setAction("refresh_trip_shoot_detail_list");
						mContext.sendBroadcast(intent);
					} else {
						UiHelper.showShortToast(mContext, responseResult.getMessage());
					}
				} else if (!responseResult.isOK()) {
					UiHelper.showShortToast(mContext, responseResult.getMessage());
				} else if (action.equals("clickLike")) { // 赞
					// Toggles the like. Example: with goodFeel false, shitFeel true, likes 5 and
					// not-likes 3, the result is not-likes 2, likes 6 and goodFeel true. A second
					// tap then gives likes 5 and goodFeel false.
					if(goodFeel){
						likecount = likecount - 1;
						likeCountTxt.setText(String.valueOf(likecount));
						goodFeel = false;
					}else{
						if (shitFeel) {
							shitcount = shitcount - 1;
							notlikeCountTxt.setText(String.valueOf(shitcount));
							shitFeel = false;
						}
						likecount = likecount + 1;
						likeCountTxt.setText(String.valueOf(likecount));
						goodFeel = true;
					}
					if (goodFeel) {
						likeImg.setImageDrawable(getResources().getDrawable(R.mipmap.liked));
						notlikeImg.setImageDrawable(getResources().getDrawable(R.mipmap.shit));
					} else if (shitFeel) {
						likeImg.setImageDrawable(getResources().getDrawable(R.mipmap.like));
						notlikeImg.setImageDrawable(getResources().getDrawable(R.mipmap.shited));
					} else {
						likeImg.setImageDrawable(getResources().getDrawable(R.mipmap.like));
						notlikeImg.setImageDrawable(getResources().getDrawable(R.mipmap.shit));
					}
				} else if (action.equals("clickNotLike")) { // 鄙视
					// Mirror of the like branch: a not-like removes any existing like first, and a
					// second tap withdraws the not-like.
					if (shitFeel) {
						shitcount = shitcount - 1;
						notlikeCountTxt.setText(String.valueOf(shitcount));
						shitFeel = false;
					} else {
						if(goodFeel){
							likecount = likecount - 1;
							likeCountTxt.setText(String.valueOf(likecount));
							goodFeel = false;
						}
						shitcount = shitcount + 1;
						notlikeCountTxt.setText(String.valueOf(shitcount));
						shitFeel = true;
					}
					if (goodFeel) {
						likeImg.setImageDrawable(getResources().getDrawable(R.mipmap.liked));
						notlikeImg.setImageDrawable(getResources().getDrawable(R.mipmap.shit));
					} else if (shitFeel) {
						likeImg.setImageDrawable(getResources().getDrawable(R.mipmap.like));
						notlikeImg.setImageDrawable(getResources().getDrawable(R.mipmap.shited));
					} else {
						likeImg.setImageDrawable(getResources().getDrawable(R.mipmap.like));
						notlikeImg.setImageDrawable(getResources().getDrawable(R.mipmap.shit));
					}
				}
				// Runs after every branch, failures included, so the buttons disabled in onClick
				// always become usable again.
				setBtnClickable();
			}
	
			// Likes and not-likes both POST to notesLikeUrl, with type 1 and type 2. Comments and
			// replies POST to notesCommentUrl; a reply also sends targetFullName and targets the
			// tapped comment's user.
			protected ResponseResult sendRequest(Void... params) {
				ResponseResult responseResult = new ResponseResult();
				try {
					String accessToken = PreferenceUtil.getAccessToken(mContext);
					JSONObject jsonObject = new JSONObject();
					if (action.equals("collection")) { // 收藏
						attrs.put("id", id);
						jsonObject = HttpHelper.requestJson(ApiUrls.notesWishlistUrl, "POST",
								attrs, accessToken, "UTF-8");
					} else if (action.equals("clickLike")) {// 赞
						attrs.put("id", id);
						attrs.put("type", 1);
						attrs.put("targetUserId", targetId);
						jsonObject = HttpHelper.requestJson(ApiUrls.notesLikeUrl,
								"POST", attrs, accessToken,
								"UTF-8");
					} else if (action.equals("submitComment")) { // 评论
						attrs.put("content", str);
						attrs.put("id", id);
						attrs.put("targetUserId", targetId);
						jsonObject = HttpHelper.requestJson(ApiUrls.notesCommentUrl,
								"POST", attrs, accessToken,
								"UTF-8");
					} else if (action.equals("submitCommentComment")) { // 评论评论
						attrs.put("content", str);
						attrs.put("id", id);
						attrs.put("targetFullName", fullName);
						attrs.put("targetUserId", commentUserId);
						jsonObject = HttpHelper.requestJson(ApiUrls.notesCommentUrl,
								"POST", attrs, accessToken,
								"UTF-8");
					} else if (action.equals("clickNotLike")) {// 鄙视
						attrs.put("id", id);
						attrs.put("type", 2);
						attrs.put("targetUserId", targetId);
						jsonObject = HttpHelper.requestJson(ApiUrls.notesLikeUrl,
								"POST", attrs, accessToken,
								"UTF-8");
					}
					// Any action not matched above leaves an empty JSONObject; getInt then throws
					// JSONException, and the result becomes createError.
					Integer status = jsonObject.getInt("status");
					String message = jsonObject.getString("message");
					responseResult.setMessage(message);
					responseResult.setStatus(status);
					if (status == 200) {
						Gson gson = new Gson();
						// On success a comment action returns the created comment, which is parsed
						// into a SocialComment for the list.
						if (action.equals("submitComment")|| action.equals("submitCommentComment")) {
							SocialComment comment = gson.fromJson(jsonObject.get("comment").toString(),SocialComment.class);
							responseResult.setResultObject(comment);
						}
					}
				} catch (JSONException e) {
					responseResult = ResponseResult.createError();
				}
				return responseResult;
			}
		}.execute();
	}
	
	/** 评论弹框 **/
	public void editTextPopupWindow(View view,final Boolean select,String fullName) {
		popupview = view;
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.edittext_popupwindow, null);
		final EditText mEditText = (EditText) contentView.findViewById(R.id.edittext_dialog);
		TextView send = (TextView) contentView.findViewById(R.id.edittext_dialog_send);
		imageViewBg.setVisibility(View.VISIBLE);
		// Creating the PopupWindow
		editTextPop = new PopupWindow(contentView,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		editTextPop.setTouchable(true);
		editTextPop.setFocusable(true);
		editTextPop.setOutsideTouchable(true);
		editTextPop.setAnimationStyle(R.style.PopupAnimation);
		
		// Puts the cursor after the prefix; its length is kept for stripping on send.
		if(select){
			mEditText.setText("@"+fullName+" ");
			startContentL =  mEditText.getText().length();
			mEditText.setSelection(startContentL);
		}
		mEditText.requestFocus();
		// Shows the keyboard after a short delay, once the EditText has taken focus.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 10);
		
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String comment = mEditText.getText().toString().trim();
				if(TextUtils.isEmpty(comment)){
					UiHelper.showShortToast(mContext, getResources().getString(R.string.please_input_comment_content));
				}else{
					if (select) {
						// Cuts off the prefix: "@Ann hello" with startContentL 5 sends "hello".
						// Math.min keeps substring in range when text was deleted; "hi" gives an
						// empty string and the prompt toast.
						commentContent = comment.substring(Math.min(startContentL, comment.length()), comment.length());
						if (TextUtils.isEmpty(commentContent)) {
							UiHelper.showShortToast(mContext, getResources().getString(R.string.please_input_comment_content));
						} else {
							someOperation("submitCommentComment", commentContent);
						}
					} else {
						someOperation("submitComment", comment);
					}
				}
			}
		});
		// Toggles the input method only while the keyboard is shown, so that dismissing the popup
		// hides the keyboard.
		editTextPop.setOnDismissListener(new PopupWindow.OnDismissListener() {  
	            @Override  
	             public void onDismiss() {
	            	if(ifshowKeyBoard){
	            		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	                 	imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
	            	}
	             }  
	        });
		
		// A touch outside the popup enables the buttons again, hides the keyboard and the dim
		// background, and closes the popup; returning true consumes the touch.
		editTextPop.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					setBtnClickable();
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					imageViewBg.setVisibility(View.GONE);
					editTextPop.dismiss();
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * Shows the share popup at the bottom centre of the edittext_Relayout view; its buttons call
	 * back into onClick.
	 */
	private void popShareWindow() {
		SharePopupWindow share = new SharePopupWindow(mActivity, this);
		share.showAtLocation((View) findViewById(R.id.edittext_Relayout), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate.
		unregisterReceiver(refreshTripShootDetailBroadcastReceiver);
		if (tripShootDetailActivity == this) {
			tripShootDetailActivity = null;
		}
	}

	/**
	 * Starts analytics page and session timing; onPause ends both with the same page name.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("\u65c5\u62cd\u8be6\u60c5\u9875"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("\u65c5\u62cd\u8be6\u60c5\u9875");
		MobclickAgent.onPause(this);
	}

}
