// Stand-in for the OpenIM SDK's IMUtility: this stand-in keeps no contact profiles, so none is
// found.
package com.alibaba.mobileim.kit.common;

import com.alibaba.mobileim.contact.IYWContact;

public class IMUtility {

    public static IYWContact getContactProfileInfo(String userId, String appKey) {
        return null;
    }
}
