/*
 * Process-wide singleton that wraps the IM SDK: it creates the YWIMKit, logs in and out, and
 * attaches listeners. init runs with the Application and creates the kit from stored auto-login
 * data when both stored values exist; login creates it again. Each initIMKit call registers the
 * connection, push and message-lifecycle listeners and the avatar-click callback on the new kit.
 * Those listeners turn SDK events into broadcasts, toasts, guide lookups on the server, or a
 * forced return to the login screen.
 */
package com.pelnovel.traveller.ui.chat;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.YWLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.IYWMessageLifeCycleListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.login.YWPwdType;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;
import com.alibaba.tcms.env.EnvManager;
import com.alibaba.tcms.env.TcmsEnvType;
import com.alibaba.tcms.env.YWEnvManager;
import com.alibaba.tcms.env.YWEnvType;
import com.google.gson.Gson;
import com.pelnovel.traveller.App;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.guidecallback.GuideLoader;
import com.pelnovel.traveller.ui.activity.GuideContentAcvitity;
import com.pelnovel.traveller.ui.activity.LoginActivity;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImManager {

	/**
	 * Created eagerly when the class loads and never reassigned, so getInstance never returns
	 * null.
	 */
	private static ImManager instance = new ImManager();

	public static ImManager getInstance() {
		return instance;
	}

	/**
	 * Starts as ONLINE and is overwritten in init with the environment stored for the application.
	 */
	public static YWEnvType env = YWEnvType.ONLINE;

	private YWIMKit imKit;

	public YWIMKit getIMKit() {
		return imKit;
	}

	private List<Map<YWTribe, YWTribeMember>> tribeMembers = new ArrayList<Map<YWTribe, YWTribeMember>>();

	private Application application;

	/**
	 * Updated through setLoginState, e.g. to disconnect on a forced logout.
	 */
	private YWLoginState loginState = YWLoginState.idle;

	/**
	 * Obtains the kit for this user and app key, then attaches the listeners. The connection and
	 * push listeners are removed before being added again, so repeated calls do not register those
	 * two twice.
	 */
	public void initIMKit(String userId, String appKey) {
		imKit = (YWIMKit) YWAPI.getIMKitInstance(userId, appKey);

		// 注册会话列表更新通知监听
		registerListeners();
		// 注册聊天界面消息生命周期监听器
		registerP2PListeners();
		// 注册联系人头像点击回调
		setContactClickCallback();
	}

	public void setLoginState(YWLoginState loginstate) {
		loginState = loginstate;
	}

	public void init(Application context) {
		this.application = context;

		// The environment is read before any kit is created.
		env = YWEnvManager.getEnv(application);

		String userid = IMAutoLoginInfoStoreUtil.getLoginUserId();

		String appkey = IMAutoLoginInfoStoreUtil.getAppkey();

		// The kit is built only when both the stored user id and the app key are non-empty;
		// otherwise it stays null until login.
		if ((!TextUtils.isEmpty(userid)) && (!TextUtils.isEmpty(appkey))) {
			ImManager.getInstance().initIMKit(userid, appkey);
		}

		TcmsEnvType envType = EnvManager.getInstance().getCurrentEnvType(
				application);
		// SDK init runs only in the ONLINE or PRE environments, after any kit creation above.
		if (envType == TcmsEnvType.ONLINE || envType == TcmsEnvType.PRE) {

			YWAPI.init(application, "");
		}
	}

	/**
	 * Sends the state's integer value under "state" through LocalBroadcastManager, so only
	 * receivers in this process get it.
	 */
	private void sendLoginStateBroadcast(
			com.alibaba.mobileim.login.YWLoginState state) {
		Intent intent = new Intent(
				"com.openim.autoLoginStateActionn");
		intent.putExtra("state", state.getValue());
		LocalBroadcastManager.getInstance(YWChannel.getApplication())
				.sendBroadcast(intent);
	}

	/**
	 * Creates the kit for the user, which attaches listeners, and falls back to creating one with
	 * the given app key if that gives null. The login outcome reaches loginCallback
	 * asynchronously.
	 */
	@SuppressWarnings("deprecation")
	public void login(final String userid, String password, String appKey,
			IWxCallback loginCallback) {

		ImManager.getInstance().initIMKit(userid, "");

		if (imKit == null) {
			imKit = (YWIMKit) YWAPI.getIMKitInstance(userid, appKey);
		}

		YWLoginParam loginParam = YWLoginParam.createLoginParam(userid,
				password);

		// A non-empty appKey leaves the login parameters untouched; an empty one sets server type
		// 0 and the plain password type.
		if (!TextUtils.isEmpty(appKey) && !appKey.equals("")
				&& !appKey.equals("")) {

		} else {

			loginParam.setServerType(0);
			loginParam.setPwdType(YWPwdType.pwd);
		}
		imKit.getLoginService().login(loginParam, loginCallback);
	}

	private ConnectionListener connectionListener = new ConnectionListener();

	/**
	 * Handles connection events; only onDisconnect takes any action.
	 */
	private class ConnectionListener implements IYWConnectionListener {

		@Override
		public void onDisconnect(int arg0, String arg1) {
			// Code -3 is the only one handled. It broadcasts and records the disconnect state,
			// clears stored user data and starts LoginActivity; FLAG_ACTIVITY_NEW_TASK is required
			// because the application context is not an Activity.
			if (arg0 == -3) {
				sendLoginStateBroadcast(YWLoginState.disconnect);
				ImManager.getInstance().setLoginState(YWLoginState.disconnect);
				Toast.makeText(App.getContext(), "", Toast.LENGTH_LONG)
						.show();
				YWLog.i("ImLoginHelper", "");
				PreferenceUtil.clearUserData(App.getContext());
				Intent intent = new Intent(App.getContext(), LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				App.getContext().startActivity(intent);
			}
		}

		@Override
		public void onReConnected() {
		}

		@Override
		public void onReConnecting() {
		}

	}

	/**
	 * Attaches the connection listener and a total-unread listener to the IM core; nothing is
	 * attached while imKit is null.
	 */
	private void registerListeners() {
		if (imKit != null) {
			final YWIMCore imCore = imKit.getIMCore();
			// Removing first keeps a single registration of the shared connection listener across
			// repeated initIMKit calls.
			imCore.removeConnectionListener(connectionListener);
			imCore.addConnectionListener(connectionListener);
			imCore
					.getConversationService()
					.addTotalUnreadChangeListener(
							new IYWConversationUnreadChangeListener() {
								@Override
								public void onUnreadChange() {
									// 总未读数变化时通知
									int unreadCount = imCore
											.getConversationService()
											.getAllUnreadCount();
									Intent intent = new Intent();
									intent.setAction("com.pelnovel.sms.broadcast.number");
									intent.putExtra("number", unreadCount);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									App.getContext().sendBroadcast(intent);
								}

							});
		}
	}

	/**
	 * Logs out asynchronously. Only on success does it broadcast BROADCAST_MAIN_RECEIVER with type
	 * 3 through the given context; progress and errors are only logged. Nothing happens when no
	 * kit exists.
	 */
	public void logout(final Context context) {
		if (imKit != null) {
			imKit.getLoginService().logout(new IWxCallback() {
				@Override
				public void onSuccess(Object... arg0) {
					Log.d("logout", "onSuccess: ");
					Intent intent = new Intent();
					intent.setAction("BROADCAST_MAIN_RECEIVER");
					intent.putExtra("type", 3);
					context.sendBroadcast(intent);
				}

				@Override
				public void onProgress(int arg0) {
					Log.d("logout", "fail: " + arg0);

				}

				@Override
				public void onError(int arg0, String arg1) {
					Log.d("logout", "fail: " + arg0 + ";error:" + arg1);

				}
			});
		}
	}

	/**
	 * 接收到单聊推送
	 */
	private IYWP2PPushListener p2pPushListener = new IYWP2PPushListener() {

		@Override
		public void onPushMessage(IYWContact iywContact, YWMessage ywMessage) {

			// Only push messages with sub type 66 trigger a sender lookup through
			// GuideLoader.checkUsername. A result shows a toast, and a failed load is ignored.
			if (ywMessage.getSubType() == 66) {
				GuideLoader loader = new GuideLoader() {

					@Override
					public void onLoadStart() {
					}

					@Override
					public void onGuideLoadFailed(Guide guide) {

					}

					@Override
					public void onGuideResult(Guide guide, ResponseResult result) {
						UiHelper.showShortToast(App.getContext(),"");
					}
				};
				loader.checkUsername(iywContact.getUserId(), App.getContext());
			}

		}
	};

	/**
	 * 注册聊天界面消息生命周期监听器
	 */
	private void registerP2PListeners() {
		// Nothing is registered without a kit.
		if (imKit != null) {
			IYWConversationService conversationService = imKit
					.getConversationService();
			/**
			 * 注册单聊推送消息监听器。当收到消息后进行处理。
			 */
			conversationService.removeP2PPushListener(p2pPushListener);
			conversationService.addP2PPushListener(p2pPushListener);
			/**
			 * 注册聊天界面消息生命周期监听器。可以在sendmessage之前对消息进行处理。
			 */
			conversationService.setMessageLifeCycleListener(lifeCycleListener);
		}
	}

	/**
	 * 注册消息生命周期的监听
	 */
	private IYWMessageLifeCycleListener lifeCycleListener = new IYWMessageLifeCycleListener() {

		// Runs before each send and returns the message that is actually sent. For sub type 0,
		// content "55" is rewritten in place, "66" is swapped for a new text message and "77"
		// returns null. Other sub types pass through unchanged.
		@Override
		public YWMessage onMessageLifeBeforeSend(YWConversation conv,
				YWMessage msg) {
			if (conv.getConversationType() == YWConversationType.Tribe) {
				// 发送群消息前可在这里修改消息，返回 null 表示不发送
			}
			if (msg.getSubType() == 1 || msg.getSubType() == 8
					|| msg.getSubType() == 2) {
				// 可以根据消息子类型来判断,发送的是什么类型的消息,进行对应的逻辑处理
			} else if (msg.getSubType() == 66
					|| msg.getSubType() == 17) {

			} else if (msg.getSubType() == 0) {
				String msgString= msg.getContent();
				if (msgString.equals("55")) {
					msg.setContent("我修改了消息内容, 原始内容：55");
				} else if (msgString.equals("66")) {
					msg = YWMessageChannel.createTextMessage("我创建了一条新消息, 原始消息内容：66");
				} else if (msgString.equals("77")) {
					msg = null;
				}
			}
			return msg;
		}

		// After each send, the message content is shown as a short toast, whatever the send state.
		@Override
		public void onMessageLifeFinishSend(YWMessage msg,
				YWMessageType.SendState sendstate) {
			UiHelper.showShortToast(App.getContext(),
					msg.getContent());
		}

	};

	/**
	 * 设置头像点击回调
	 */
	private void setContactClickCallback() {
		// Unlike the other register methods, this one dereferences imKit directly, so the kit must
		// already exist.
		imKit.getContactService().setContactHeadClickCallback(
				new IYWContactHeadClickCallback() {

					// Starts a background lookup of the tapped user and returns null at once, so
					// the SDK gets no profile Intent here. Any navigation happens later in
					// handleResult.
					@Override
					public Intent onShowProfileActivity(final String userId,
							String appkey) {
						new AsyncTask<Void, Void, ResponseResult>() {

							@Override
							protected ResponseResult doInBackground(
									Void... params) {
								return loadGuide(params);
							}

							@Override
							protected void onPostExecute(ResponseResult result) {
								handleResult(result);
							}

							@Override
							protected void onPreExecute() {
								super.onPreExecute();
							}

							// On OK, GuideContentAcvitity opens with "guideId" only for a non-null
							// guide whose user is guide-verified; any other guide does nothing. A
							// failed result shows the server message as a toast.
							protected void handleResult(ResponseResult result) {
								super.onPostExecute(result);
								if (result.isOK()) {
									final Guide guide = (Guide) result
											.getResultObject();
									if (guide != null
											&& guide.getUser()
													.getGuideVerified()) {

										Intent intent = new Intent(
												App.getContext(),
												GuideContentAcvitity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("guideId",
												guide.getId());
										intent.putExtras(bundle);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										App.getContext().startActivity(intent);
									}
								} else {
									UiHelper.showShortToast(App.getContext(),
											result.getMessage());
								}
							}

							// Queries guidePhoneUrl with the user id as "username" and the stored
							// access token. Status and message are recorded for every status, but
							// the "guide" object is parsed only on 200. Malformed JSON gives
							// ResponseResult.parseError().
							protected ResponseResult loadGuide(Void... params) {
								ResponseResult result = new ResponseResult();
								String tokenkey = PreferenceUtil
										.getAccessToken(App.getContext());
								try {

									Map<String, Object> paramMap = new HashMap<String, Object>();
									paramMap.put("username", userId);

									JSONObject jsonObject = HttpHelper
											.requestJson(
													ApiUrls.guidePhoneUrl,
													"GET", paramMap, tokenkey,
													null);

									Integer status = jsonObject
											.getInt("status");
									String message = jsonObject
											.getString("message");

									result.setStatus(status);
									result.setMessage(message);

									if (status == 200) {
										JSONObject model = jsonObject
												.getJSONObject("guide");
										Gson gson = new Gson();
										Guide gu = gson.fromJson(
												model.toString(), Guide.class);
										result.setResultObject(gu);
									}

								} catch (JSONException e) {
									result = ResponseResult.parseError();
								}

								return result;
							}

						}.execute();

						return null;
					}

					@Override
					public Intent onDisposeProfileHeadClick(Context context,
							String userId, String appKey) {
						return null;

					}

				});
	}

}
