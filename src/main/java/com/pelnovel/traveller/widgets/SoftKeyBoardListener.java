/*
 * Watches the decor view's global layouts and compares each visible frame height with the last
 * height kept. A drop of more than 200 pixels reports the keyboard shown and a rise of more than
 * 200 reports it hidden; each report moves the kept height on. The static method is the only way
 * in, and the registered layout listener holds the instance, so callers keep no reference.
 */
package com.pelnovel.traveller.widgets;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, from the change of the window's visible height.
 */
public class SoftKeyBoardListener {

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    private View rootView;
    /**
     * Zero until the first layout, which only records the height and reports nothing.
     */
    private int visibleHeight;
    private OnSoftKeyBoardChangeListener listener;

    private SoftKeyBoardListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        this.listener = listener;
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                // Suppose 1800 is kept and the height then drops to 1700: nothing happens and 1800
                // stays kept. If it drops to 1000 it reports keyBoardShow(800), and a later 1800
                // reports keyBoardHide(800).
                int height = r.height();
                if (visibleHeight == 0) {
                    visibleHeight = height;
                } else if (visibleHeight - height > 200) {
                    // The visible part shrank by more than a bar: the keyboard came up.
                    listener.keyBoardShow(visibleHeight - height);
                    visibleHeight = height;
                } else if (height - visibleHeight > 200) {
                    listener.keyBoardHide(height - visibleHeight);
                    visibleHeight = height;
                }
            }
        });
    }

    public static void setOnSoftKeyBoardChangeListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        new SoftKeyBoardListener(activity, listener);
    }
}
