/*
 * Global IM SDK configuration that turns off read receipts and the peer typing indicator by
 * returning false from both hooks.
 */
package com.pelnovel.traveller.ui.chat;

import com.alibaba.mobileim.aop.custom.YWSDKGlobalConfig;

public class ChatGlobalConfig extends YWSDKGlobalConfig {

    protected ChatGlobalConfig() {
        super(null);
    }


    public static volatile ChatGlobalConfig instance;

    /**
     * 不开启已读未读状态
     */
    @Override
    public boolean enableMsgReadStatus() {
        return false;
    }

    /**
     * 不开启对方正在输入状态
     */
    @Override
    public boolean enableInputStatus() {
        return false;
    }


}
