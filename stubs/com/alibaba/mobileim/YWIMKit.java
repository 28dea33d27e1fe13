// Stand-in for the OpenIM SDK's YWIMKit: login accepts the account (there is no IM server),
// records it and reports success on the main thread; logout does the same; the conversation list
// is the stand-in standin.im.ConversationListFragment; a chat opens the stand-in chat screen
// standin.im.ChattingActivity with the other party's user id, whose head tap goes to the app's
// contact-head callback.
package com.alibaba.mobileim;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;

import standin.im.ChattingActivity;
import standin.im.ConversationListFragment;

public class YWIMKit {

    private final String appKey;
    private final YWIMCore imCore = new YWIMCore();
    private IYWContactHeadClickCallback contactHeadClickCallback;

    YWIMKit(String appKey) {
        this.appKey = appKey;
    }

    private final IYWLoginService loginService = new IYWLoginService() {
        @Override
        public void login(YWLoginParam param, IWxCallback callback) {
            imCore.setLoginState(YWLoginState.success);
            IMAutoLoginInfoStoreUtil.saveLoginInfo(param.userId, appKey);
            succeed(callback);
        }

        @Override
        public void logout(IWxCallback callback) {
            imCore.setLoginState(YWLoginState.idle);
            succeed(callback);
        }
    };

    private final IYWContactService contactService = new IYWContactService() {
        @Override
        public void setContactHeadClickCallback(IYWContactHeadClickCallback callback) {
            contactHeadClickCallback = callback;
        }
    };

    private static void succeed(final IWxCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public YWIMCore getIMCore() {
        return imCore;
    }

    public IYWLoginService getLoginService() {
        return loginService;
    }

    public IYWConversationService getConversationService() {
        return imCore.getConversationService();
    }

    public IYWContactService getContactService() {
        return contactService;
    }

    public Fragment getConversationFragment() {
        return new ConversationListFragment();
    }

    public Intent getChattingActivityIntent(String userId, String appKey) {
        Intent intent = new Intent(YWChannel.getApplication(), ChattingActivity.class);
        intent.putExtra(ChattingActivity.EXTRA_USER_ID, userId);
        return intent;
    }

    /**
     * The chat screen's tap on the other party's head: opens the profile screen that the app's
     * callback answers, if any.
     */
    public void onContactHeadClick(Context context, String userId) {
        Intent profile = contactHeadClickCallback == null ? null
                : contactHeadClickCallback.onShowProfileActivity(userId, appKey);
        if (profile != null) {
            context.startActivity(profile);
        }
    }

    public Intent getChattingActivityIntent(EServiceContact contact) {
        return getChattingActivityIntent(contact.getUserId(), appKey);
    }
}
