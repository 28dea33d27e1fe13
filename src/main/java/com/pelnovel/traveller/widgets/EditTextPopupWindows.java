/*
 * A popup window holding an edit field. The field is filled with the given name plus a trailing
 * space, with the cursor at the end, and the soft keyboard is opened shortly after the view is
 * built.
 */
package com.pelnovel.traveller.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.pelnovel.traveller.R;

public class EditTextPopupWindows extends PopupWindow {
    Activity activity;
    String name;
    public EditTextPopupWindows(final Activity activity, String name) {
        this.activity = activity;
        this.name = name;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.edittext_popupwindow, null);
        setContentView(view);

        final EditText edit = (EditText)view.findViewById(R.id.edittext_dialog);
        edit.requestFocus();
        // The selection is set to the text length, so "Tom" becomes "Tom " with the cursor at
        // position 4, ready for typing.
        edit.setText(name+" ");
        edit.setSelection(edit.getText().length());
        //设置软件自动弹出
        new Handler().postDelayed(new Runnable() {
            public void run() {
                activity.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }
}
