// Stand-in for the OpenIM SDK's IYWContactHeadClickCallback: what a tap on a contact's avatar in
// the chat screen opens.
package com.alibaba.mobileim.contact;

import android.content.Context;
import android.content.Intent;

public interface IYWContactHeadClickCallback {

    Intent onShowProfileActivity(String userId, String appKey);

    Intent onDisposeProfileHeadClick(Context context, String userId, String appKey);
}
