/*
 * Static helpers that show toasts and dialogs for a given Context; the dialog helpers return the
 * shown dialog so the caller can close it later.
 */
package com.pelnovel.traveller.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.pelnovel.traveller.R;

public class UiHelper {
    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showServerErrorToast(Context context) {
        Toast.makeText(context, context.getResources().getString(R.string.internal_server_error), Toast.LENGTH_LONG).show();
    }

    /**
     * 显示加载等待的dialog
     */
    public static Dialog showLoadingDialog(Context context) {
        // Uses the app's loading style and layout and allows back to cancel it. The caller keeps
        // the returned dialog and passes it to dismissDialog.
        final Dialog dialog = new Dialog(context, R.style.loading);
        dialog.setContentView(R.layout.loading_layout);
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }

    /**
     * Accepts null, so callers can pass a dialog that was never created.
     */
    public static void dismissDialog(Dialog progressDlg) {
        if (progressDlg != null) {
            progressDlg.dismiss();
        }
    }

    /**
     * Shows a spinner that the user cannot cancel, so the caller must dismiss the returned dialog
     * itself.
     */
    public static ProgressDialog showProgressDialog(Context context, String message) {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
