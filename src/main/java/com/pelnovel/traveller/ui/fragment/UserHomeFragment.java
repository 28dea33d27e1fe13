/*
 * Shows the user's profile hub, with the avatar, the name and six menu rows, and sends each tap to
 * the right screen. The layout is inflated once and kept in _view, so later onCreateView calls
 * reuse it without rebinding. The avatar and name are read from shared preferences when the views
 * are bound and again on every onResume. One click listener first checks the stored login state
 * and opens LoginActivity for any tap when the user is logged out. The avatar screen is started
 * for a result, and onActivityResult saves the new portrait URL to shared preferences, where the
 * next refresh reads it.
 */
package com.pelnovel.traveller.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.ui.activity.LoginActivity;
import com.pelnovel.traveller.ui.activity.MainActivity;
import com.pelnovel.traveller.ui.activity.UserCommentsActivity;
import com.pelnovel.traveller.ui.activity.UserInfoActivity;
import com.pelnovel.traveller.ui.activity.UserOrderMainActivity;
import com.pelnovel.traveller.ui.activity.UserSettingActivity;
import com.pelnovel.traveller.ui.activity.UserWishlistActivity;
import com.pelnovel.traveller.ui.activity.avatar.AvatarTestActivity;
import com.pelnovel.traveller.util.Constants;
import com.pelnovel.traveller.util.HttpUtil;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.pelnovel.traveller.util.SharedPreferencesHelper;

public class UserHomeFragment extends Fragment {
    public static String TAG = "UserHomeFragment";
    /**
     * This root view is cached across onCreateView calls, so the fragment keeps one view tree for
     * its whole life.
     */
    View _view;
    String access_token;
    private MainActivity _activity;
    LinearLayout contactLL, goGuideLL, orderLL, commentLL, wishlistLL, settingLL;
    ImageView avatar;
    TextView name;
    String portrait;
    UserHomeClickListener _listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MainActivity, or this cast throws; it runs before onCreateView, which
        // needs _activity to read preferences.
        _activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the cached view is detached from its old container
        // before it is returned again.
        if (_view != null) {
            ViewGroup parent = (ViewGroup) _view.getParent();
            if (parent != null)
                parent.removeView(_view);
        } else {
            _view = inflater.inflate(R.layout.user_home_fragment, container, false);
            // The views are bound and listeners attached only on the first inflate; reused views
            // keep their existing bindings.
            setContent();
        }
        return _view;
    }

    private void bindViews() {
        contactLL = (LinearLayout) _view.findViewById(R.id.user_home_contact);
        goGuideLL = (LinearLayout) _view.findViewById(R.id.user_home_go_guide);
        orderLL = (LinearLayout) _view.findViewById(R.id.user_home_orders);
        commentLL = (LinearLayout) _view.findViewById(R.id.user_home_comment);
        wishlistLL = (LinearLayout) _view.findViewById(R.id.user_home_wishlist);
        settingLL = (LinearLayout) _view.findViewById(R.id.user_home_setting);
        avatar = (ImageView) _view.findViewById(R.id.user_home_user_icon);
        name = (TextView) _view.findViewById(R.id.user_home_name);
        // This is called only after avatar and name are found, since it writes into both views.
        updateNameAndPortrait();
    }

    private void setContent() {
        bindViews();
        setData();
        setListener();
    }

    private void setData() {
        access_token = SharedPreferencesHelper.getAccessToken(_activity);
    }

    private void setListener() {
        // One listener serves all seven views and tells them apart by view id.
        _listener = new UserHomeClickListener(_activity, getFragmentManager());
        contactLL.setOnClickListener(_listener);
        goGuideLL.setOnClickListener(_listener);
        orderLL.setOnClickListener(_listener);
        commentLL.setOnClickListener(_listener);
        wishlistLL.setOnClickListener(_listener);
        settingLL.setOnClickListener(_listener);
        avatar.setOnClickListener(_listener);
    }

    private void goGuide() {
        HttpUtil.isAppInstalled(_activity, "com.pelnovel.guide");
        // The web page gets the stored user name as a URL-encoded username query parameter and is
        // opened as a browsable VIEW intent.
        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.MIKECRM_GUIDE + "?username=" + Uri.encode(SharedPreferencesHelper.readSharedPreferences(_activity, "user_name"))));
        intent2.addCategory(Intent.CATEGORY_BROWSABLE);
        startActivity(intent2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume shows name or portrait changes made on other screens.
        updateNameAndPortrait();
    }

    void updateNameAndPortrait() {
        portrait = SharedPreferencesHelper.readSharedPreferences(_activity, "user_portrait");
        ImageLoaderHelper iml = new ImageLoaderHelper(_activity);
        iml.displayImage(portrait, avatar);
        String name_ = SharedPreferencesHelper.readSharedPreferences(_activity, "user_name");
        name.setText(name_);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the avatar screen launch; a cancelled screen that returns no data
        // is ignored.
        if (requestCode == 1 && data != null) {
            String avatar_ = data.getStringExtra("avatar");
            ImageLoaderHelper iml = new ImageLoaderHelper(_activity);
            iml.displayImage(avatar_, avatar);
            // If no avatar URL comes back, the previous portrait is kept and written back
            // unchanged.
            if (avatar_ != null) {
                this.portrait = avatar_;
            }
            SharedPreferencesHelper.writeSharedPreferences(_activity, "user_portrait", this.portrait);
        }
    }

    private class UserHomeClickListener implements View.OnClickListener {
        /**
         * These fields shadow the outer ones, so the Intents here use the activity passed to the
         * constructor.
         */
        MainActivity _activity;
        FragmentManager _fragmentManager;

        public UserHomeClickListener(MainActivity activity, FragmentManager fragmentManager) {
            this._activity = activity;
            this._fragmentManager = fragmentManager;
        }

        @Override
        public void onClick(View v) {
            // Login is checked on every click, so logging out takes effect on the next tap without
            // rebinding.
            Boolean login = SharedPreferencesHelper.readLoginStatus(_activity);
            if (!login) {
                Intent intent = new Intent(_activity, LoginActivity.class);
                startActivity(intent);
            } else {
                switch (v.getId()) {
                    case R.id.user_home_user_icon:
                        Intent alinent = new Intent(_activity, AvatarTestActivity.class);
                        alinent.putExtra("portrait", portrait);
                        // The launch goes through the fragment, not the activity, so the result
                        // comes back to this fragment's onActivityResult with request code 1.
                        startActivityForResult(alinent, 1);
                        break;
                    case R.id.user_home_contact:
                        Intent intentC = new Intent(_activity, UserInfoActivity.class);
                        startActivity(intentC);
                        break;
                    case R.id.user_home_go_guide:
                        goGuide();
                        break;
                    case R.id.user_home_orders:
                        Intent intentO = new Intent(_activity, UserOrderMainActivity.class);
                        startActivity(intentO);
                        break;
                    case R.id.user_home_comment:
                        Intent intentCo = new Intent(_activity, UserCommentsActivity.class);
                        startActivity(intentCo);
                        break;
                    case R.id.user_home_wishlist:
                        Intent intentW = new Intent(_activity, UserWishlistActivity.class);
                        startActivity(intentW);
                        break;
                    case R.id.user_home_setting:
                        Intent intentS = new Intent(_activity, UserSettingActivity.class);
                        startActivity(intentS);
                        break;
                }
            }
        }
    }
}
