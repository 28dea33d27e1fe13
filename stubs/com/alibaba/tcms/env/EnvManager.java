// Stand-in for the TCMS channel's EnvManager: the environment in use, always ONLINE here.
package com.alibaba.tcms.env;

import android.content.Context;

public class EnvManager {

    private static final EnvManager instance = new EnvManager();

    public static EnvManager getInstance() {
        return instance;
    }

    public TcmsEnvType getCurrentEnvType(Context context) {
        return TcmsEnvType.ONLINE;
    }
}
