/*
 * Routes clicks from a screen's back, register and login views. Back finishes the host activity.
 * Register and login open their screens for a result, so the host's onActivityResult receives
 * their outcome.
 */
package com.pelnovel.traveller.ui.listener;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.ui.activity.LoginActivity;
import com.pelnovel.traveller.ui.activity.RegisterActivity;

public class RegisterLoginClickListener implements View.OnClickListener {
    Activity activity;
    int tabIndex;
    Handler handler;

    public RegisterLoginClickListener(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        // Views with any other id fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.action_back:
                this.activity.finish();
                break;
            case R.id.normal_register:
                // Request code 2 lets the host tell a returning register screen from the login
                // screen, which uses 1.
                this.activity.startActivityForResult(new Intent(this.activity, RegisterActivity.class), 2);
                break;
            case R.id.normal_login:
                this.activity.startActivityForResult(new Intent(this.activity, LoginActivity.class), 1);
                break;
        }
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }
}
