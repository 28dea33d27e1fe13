// Stand-in for the OpenIM SDK's AccountUtils: this stand-in's user ids carry no prefix, so the
// short id of an id is the id itself.
package com.alibaba.mobileim.channel.util;

public class AccountUtils {

    public static String getShortUserID(String userId) {
        return userId;
    }
}
