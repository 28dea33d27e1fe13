package com.pelnovel.traveller.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * A row of a single-choice list: a title with a radio button that shows whether the list has
 * the row checked.
 */
public class SingleCheckView extends LinearLayout implements Checkable {

    private TextView titleView;
    private RadioButton radioButton;

    public SingleCheckView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        radioButton = new RadioButton(context);
        // The list handles the taps and checks the row.
        radioButton.setClickable(false);
        radioButton.setFocusable(false);
        addView(radioButton);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setChecked(boolean checked) {
        radioButton.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return radioButton.isChecked();
    }

    @Override
    public void toggle() {
        radioButton.toggle();
    }
}
