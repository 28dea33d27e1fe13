/*
 * Shows the chat SDK's conversation list inside this tab once the user is signed in. Whether to
 * attach it is checked on every view creation and each time the tab is unhidden. The SDK kit is
 * fetched only once, and its conversation fragment is added once as a child fragment. The root
 * view is cached and reused across recreations.
 */
package com.pelnovel.traveller.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页聊天
 */
public class HomeConversationFragment extends Fragment {

    Activity _activity;
    View _view;
    List<Fragment> fragmentList = new ArrayList<>();
    private Context mContext;
    /**
     * Stays null until the conversation list has been attached and then acts as the guard against
     * adding it again.
     */
    YWIMKit mIMKit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _activity = getActivity();
        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Detaches the reused view from its old parent, since a view cannot be added to two
        // parents.
        if (_view != null) {
            ViewGroup viewGroup = (ViewGroup) _view.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(_view);
            }
        } else {
            _view = inflater.inflate(R.layout.home_conversation_fragment, container, false);
        }
        // Called on every view creation, so a sign-in made while the view was gone is picked up.
        showConversations();
        return _view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when a transaction shows this fragment again, so signing in on another tab takes
        // effect on return.
        if (!hidden) {
            showConversations();
        }
    }

    /**
     * Once signed in, the tab shows the chat SDK's conversation list of the signed-in IM user.
     */
    private void showConversations() {
        // If not signed in, nothing happens and the check repeats on the next view creation or
        // show.
        if (mIMKit == null && SharedPreferencesHelper.readLoginStatus(mContext)) {
            mIMKit = YWAPI.getIMKitInstance(IMAutoLoginInfoStoreUtil.getLoginUserId(), IMAutoLoginInfoStoreUtil.getAppkey());
            getChildFragmentManager().beginTransaction()
                    .add(R.id.home_conversation_list, mIMKit.getConversationFragment()).commit();
        }
    }

}
