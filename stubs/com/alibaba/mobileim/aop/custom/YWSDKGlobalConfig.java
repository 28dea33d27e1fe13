// Stand-in for the OpenIM SDK's YWSDKGlobalConfig: chat-wide switches, both on by default.
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.Pointcut;

public class YWSDKGlobalConfig {

    public YWSDKGlobalConfig(Pointcut pointcut) {
    }

    public boolean enableMsgReadStatus() {
        return true;
    }

    public boolean enableInputStatus() {
        return true;
    }
}
