/*
 * Handles the back, register and login buttons of an auth screen for the Activity it is given:
 * back finishes that Activity, and register and login start their screens for a result.
 */
package com.pelnovel.traveller.ui.listener;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.ui.activity.LoginActivity;
import com.pelnovel.traveller.ui.activity.RegisterActivity;

public class AuthClickListener implements View.OnClickListener {

    Activity activity;
    Handler handler;

    public AuthClickListener(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_back:
                activity.finish();
                break;
            // 注册，跳转到注册界面
            case R.id.normal_register:
                Intent intent = new Intent(activity, RegisterActivity.class);
                // Request code 2 marks the register screen and 1 the login screen; the Activity's
                // onActivityResult must tell the results apart by these codes.
                activity.startActivityForResult(intent, 2);
                break;
            case R.id.normal_login:
                Intent loginIntent = new Intent(activity, LoginActivity.class);
                activity.startActivityForResult(loginIntent, 1);
                break;
            default:
                break;
        }
    }
}
