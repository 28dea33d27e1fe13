/*
 * Drops filtered and duplicate strings, then passes the rest with the stored context to a native
 * command and returns its integer result.
 */
package com.taobao.wireless.security.adapter.a;

import android.content.Context;

import com.alibaba.wireless.security.open.SecException;
import com.taobao.wireless.security.adapter.JNICLibrary;

import java.util.HashSet;

public final class a {
    private JNICLibrary jniLibrary = JNICLibrary.a();
    private Context context;
    public a(Context context) {
        super();
        this.context = context;
    }

    public final int a(String... params) throws SecException {
        HashSet<String> temp = new HashSet<String>();
        // Null varargs give an empty array instead of an error.
        if (params != null) {
            for (String param : params) {
                // Strings for which common.a.a returns true are left out.
                if (!com.taobao.wireless.security.adapter.common.a.a(param)) {
                    temp.add(param);
                }
            }
        }
        String[] newParams = new String[temp.size()];
        temp.toArray(newParams);
        Object[] args = {newParams, context};
        // The int array carries the count of kept strings. HashSet order is arbitrary.
        return (Integer) jniLibrary.doCommandNative(1503, new int[]{newParams.length},
                null, null, args);
    }

}
