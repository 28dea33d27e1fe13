/*
 * Shows the user-service menu and routes taps on its rows through one shared click listener: the
 * customer row opens ContactUsActivity and the description row opens OrderRemindActivity. The
 * inflated view is kept in _view and returned again on later onCreateView calls instead of being
 * inflated anew. onResume and onPause mark the page for Umeng analytics.
 */
package com.pelnovel.traveller.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.ui.activity.ContactUsActivity;
import com.pelnovel.traveller.ui.activity.OrderRemindActivity;
import com.umeng.analytics.MobclickAgent;

public class UserServiceFragment extends Fragment {
    /**
     * Captured in onCreate and used by the listener to start OrderRemindActivity.
     */
    private Activity _activity;
    View _view;
    LinearLayout customerLayout;
    LinearLayout descriptionLayout;
    LinearLayout notificationLayout;
    private ServiceClickListener userServiceListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 复用已创建的视图，先从原父布局中移除
        if (null != _view) {
            // A View can have only one parent, so the cached view is detached from its previous
            // container before being handed back; adding it again while still attached would throw
            // IllegalStateException.
            ViewGroup vg = (ViewGroup) _view.getParent();
            if (null != vg) {
                vg.removeView(_view);
            }
            return _view;
        }
        _view = inflater
                .inflate(R.layout.user_service_fragment, container, false);

        customerLayout = (LinearLayout) _view.findViewById(R.id.service_customer);
        descriptionLayout = (LinearLayout) _view.findViewById(R.id.service_description);
        notificationLayout = (LinearLayout) _view.findViewById(R.id.service_notification);

        // One listener serves all three rows and branches on the clicked view's id; ids without a
        // case fall through to default and do nothing.
        userServiceListener  = new ServiceClickListener(getActivity());

        customerLayout.setOnClickListener(userServiceListener);
        descriptionLayout.setOnClickListener(userServiceListener);
        notificationLayout.setOnClickListener(userServiceListener);

        return _view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("UserServiceFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserServiceFragment");
    }

    private class ServiceClickListener implements View.OnClickListener{
        Activity activity;

        private ServiceClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The customer case starts the activity through the fragment's own startActivity,
            // while the description case calls startActivity on the Activity saved in onCreate.
            switch (v.getId()){
                case R.id.service_customer :
                    Intent intent = new Intent(activity, ContactUsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.service_description :
                    Intent intent1 = new Intent(_activity, OrderRemindActivity.class);
                    _activity.startActivity(intent1);
                    break;
                default:
                    break;
            }
        }
    }
}
