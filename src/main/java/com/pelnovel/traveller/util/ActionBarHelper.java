/*
 * Replaces an Activity's action bar with the custom title layout, shows the given title and makes
 * the back area finish the Activity. When a listener is given, it also shows a submit text that
 * calls that listener. The styled variant also sets the bar background, back icon and text colors
 * from resource ids. Both methods call getActionBar() directly, so they must run after the
 * Activity has an action bar.
 */
package com.pelnovel.traveller.util;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnovel.traveller.R;

public class ActionBarHelper {
    public static void setupActionBar(final Activity activity, String title, View.OnClickListener listener, String saveText) {
        ActionBar actionBar = activity.getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // setDisplayOptions replaces the whole option set, so after this call only the custom view
        // flag is on.
        actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.simple_actionbar_custom_title);
        LinearLayout actionBack = (LinearLayout) actionBar.getCustomView().findViewById(R.id.action_back);
        TextView abcTitle = (TextView) actionBar.getCustomView().findViewById(R.id.abc_title);
        abcTitle.setText(title);
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        // Looked up through the Activity because the action bar's custom view is part of its
        // window; a null saveText keeps the layout's default text.
        TextView actionBarSave = (TextView) activity.findViewById(R.id.simple_actionbar_submit);
        if(saveText != null) {
            actionBarSave.setText(saveText);
        }
        // Without a listener, the visibility is left as the layout defines it.
        if (listener != null) {
            actionBarSave.setVisibility(TextView.VISIBLE);
            actionBarSave.setOnClickListener(listener);
        }
    }

    /**
     * backIcon and barColor are resource ids for the back image and the bar background; textColor
     * is a color resource id applied to both the title and the submit text.
     */
    public static void setupStyledActionBar(final Activity activity, String title,
           View.OnClickListener listener, String saveText, int backIcon, int barColor, int textColor) {
        ActionBar actionBar = activity.getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.simple_actionbar_custom_title);
        RelativeLayout relativeLayout = (RelativeLayout)activity.findViewById(R.id.simple_actionbar);
        relativeLayout.setBackgroundResource(barColor);
        LinearLayout actionBack = (LinearLayout) actionBar.getCustomView().findViewById(R.id.action_back);
        ImageView actionBackImage = (ImageView) activity.findViewById(R.id.action_back_image);
        actionBackImage.setImageResource(backIcon);
        TextView abcTitle = (TextView) actionBar.getCustomView().findViewById(R.id.abc_title);
        abcTitle.setText(title);
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        TextView actionBarSave = (TextView) activity.findViewById(R.id.simple_actionbar_submit);
        abcTitle.setTextColor(activity.getResources().getColor(textColor));
        actionBarSave.setTextColor(activity.getResources().getColor(textColor));
        if(saveText != null) {
            actionBarSave.setText(saveText);
        }
        if (listener != null) {
            actionBarSave.setVisibility(TextView.VISIBLE);
            actionBarSave.setOnClickListener(listener);
        }
    }
}
