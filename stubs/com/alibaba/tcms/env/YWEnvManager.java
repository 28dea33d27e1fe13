// Stand-in for the OpenIM SDK's YWEnvManager: the environment in use, always ONLINE here.
package com.alibaba.tcms.env;

import android.content.Context;

public class YWEnvManager {

    public static YWEnvType getEnv(Context context) {
        return YWEnvType.ONLINE;
    }
}
