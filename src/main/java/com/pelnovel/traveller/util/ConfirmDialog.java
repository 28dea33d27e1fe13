/*
 * Builds dialogs for an Activity. The two static methods show the custom simple_dialog layout with
 * an image, title and text, and differ only in what its button does. Subclasses supply onConfirm
 * and onCancel, which showConfirmDialog wires to an OK/Cancel alert. That alert is shown at once
 * and again on each tap of an anchor view.
 */
package com.pelnovel.traveller.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnovel.traveller.R;

public abstract class ConfirmDialog {

    public static void showSimpleDialog(Activity activity, int img,
                                          String title, String text) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // show() comes before setContentView because an AlertDialog installs its own layout when
        // first shown; setting the content afterwards replaces that layout with simple_dialog.
        dialog.show();
        dialog.getWindow().setContentView(R.layout.simple_dialog);

        ImageView imageViewBackgroundMydialog = (ImageView) dialog
                .getWindow().findViewById(R.id.imageView_background_mydialog);
        imageViewBackgroundMydialog.setImageResource(img);
        TextView textViewTitleMydialog = (TextView) dialog.getWindow()
                .findViewById(R.id.textView_title_mydialog);
        textViewTitleMydialog.setText(title);
        TextView textViewMydialog = (TextView) dialog.getWindow()
                .findViewById(R.id.textView_mydialog);
        textViewMydialog.setText(text);
        View buttonBackMydialog = dialog.getWindow()
                .findViewById(R.id.button_back_mydialog);
        buttonBackMydialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    public static void showSimpleDialogWithListener(Activity activity, int img,
                                        String title, String text, View.OnClickListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.simple_dialog);

        ImageView imageViewBackgroundMydialog = (ImageView) dialog
                .getWindow().findViewById(R.id.imageView_background_mydialog);
        imageViewBackgroundMydialog.setImageResource(img);
        TextView textViewTitleMydialog = (TextView) dialog.getWindow()
                .findViewById(R.id.textView_title_mydialog);
        textViewTitleMydialog.setText(title);
        TextView textViewMydialog = (TextView) dialog.getWindow()
                .findViewById(R.id.textView_mydialog);
        textViewMydialog.setText(text);
        View buttonBackMydialog = dialog.getWindow()
                .findViewById(R.id.button_back_mydialog);
        // The caller's listener takes the place of the close action, and this method gets it no
        // reference to the dialog, so the dialog stays open unless that code closes it some other
        // way.
        buttonBackMydialog.setOnClickListener(listener);
    }

    /**
     * @param activity 上下文
     * @param anchor 锚
     * @param title 标题
     * @param message 信息
     */
    public void showConfirmDialog(final Activity activity, View anchor, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setTitle(title);
        // The positive button calls onConfirm and the negative one onCancel; the builder's buttons
        // also close the dialog after either click.
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm();
                    }

                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onCancel();
            }
        });

        final AlertDialog confirmDialog = builder.create();
        // Any earlier click listener on the anchor is replaced, so each later tap reopens this
        // same dialog; calling the method again builds a new dialog and rebinds the anchor to it.
        anchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.show();
            }
        });
        // A dialog that was just created is not yet showing, so this shows it right away on each
        // call.
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }

    }

    /**
     * 确认执行方法
     */
    public abstract void onConfirm();

    /**
     * 取消执行方法
     */
    public abstract void onCancel();
}
