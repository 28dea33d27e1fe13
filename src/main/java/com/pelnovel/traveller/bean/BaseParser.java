/*
 * Base class for parsers that produce T. It gives subclasses a helper that turns a raw reply into
 * a user-facing error message, or into null when the reply shows no error.
 */
package com.pelnovel.traveller.bean;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParser<T> {

    /* 从json数据中解析出error */
    protected String extractErrorMessage(final String content) {
        // Returns null when the text has no "status" key or the status is 0 or 200. Empty text
        // gets a fixed message. Any other status gets the server message, and text that cannot be
        // parsed gets a message that includes the raw content.
        String errorMessage = null;
        if (TextUtils.isEmpty(content)) {
            errorMessage = "接口空数据";
        } else {
            // 若包含错误消息，则解析出错误消息
            if (content.contains("status")) {
                try {
                    JSONObject json = new JSONObject(content);
                    // optInt gives 0 for a missing or non-numeric status, which is treated as
                    // success.
                    int errorCode = json.optInt("status");
                    if (errorCode == 0 || errorCode == 200) {
                    } else {
                        errorMessage = json.optString("message");
                        // The literal text "null" counts as no message, so the generic
                        // server-error text is used instead.
                        if(TextUtils.isEmpty(errorMessage)||errorMessage.equals("null")){
                            errorMessage = "服务器内部错误";
                        }
                    }
                } catch (JSONException e) {
                    Log.e(getClass().getName(), e.getMessage());
                    errorMessage = "返回json数据错误：[" + content + "]";
                }
            }

        }

        return errorMessage;
    }

}
