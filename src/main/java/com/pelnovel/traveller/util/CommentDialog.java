/*
 * Shows a comment dialog with reply, copy and cancel texts, built from the comment_dialog layout
 * in onCreate. A tap on any of those texts is passed to every listener supplied through the
 * five-argument constructor. The back key simply dismisses the dialog.
 */
package com.pelnovel.traveller.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelnovel.traveller.R;

import java.util.HashMap;

public class CommentDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private ReplyTxtListener replyTxtListener;
    private CopyTxtListener copyTxtListener;
    private CancleTxtListener cancleTxtListener;

    private TextView replyTxt;
    private TextView copyTxt;
    private TextView cancleTxt;

    public HashMap<String, String> mHashMap;

    public interface ReplyTxtListener{
        public void onClick(View v);
    }

    public interface CopyTxtListener{
        public void onClick(View v);
    }

    public interface CancleTxtListener{
        public void onClick(View v);
    }

    public CommentDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CommentDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_dialog);

        replyTxt = (TextView)findViewById(R.id.comment_dialog_reply);
        copyTxt = (TextView)findViewById(R.id.comment_dialog_copy);
        cancleTxt = (TextView)findViewById(R.id.comment_dialog_cancle);

        replyTxt.setOnClickListener(this);
        copyTxt.setOnClickListener(this);
        cancleTxt.setOnClickListener(this);
    }

    /**
     * Only this constructor sets the listeners. The other constructors leave them null, and
     * onClick skips any listener that is null.
     */
    public CommentDialog(Context context, int theme, ReplyTxtListener replyListener,CopyTxtListener copyListener, CancleTxtListener cancelListener)
    {
        super(context, theme);

        this.context = context;
        this.replyTxtListener = replyListener;
        this.copyTxtListener = copyListener;
        this.cancleTxtListener = cancelListener;
    }

    /**
     * Calling dismiss directly skips the default cancel path, so a cancel listener set on the
     * dialog is not triggered by the back key.
     */
    @Override
    public void onBackPressed() {
        this.dismiss();
    }

    /**
     * Each non-null listener receives every tap, in the order reply, copy, cancel, so each
     * listener must check v.getId() itself. Example: tapping the copy text calls all three
     * listeners with the copy view.
     */
    @Override
    public void onClick(View v) {
        if (replyTxtListener != null) replyTxtListener.onClick(v);
        if (copyTxtListener != null) copyTxtListener.onClick(v);
        if (cancleTxtListener != null) cancleTxtListener.onClick(v);
    }
}
