package com.pelnovel.traveller.ui.im;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;

/**
 * The conversation list's UI customisation, bound beside ChattingUICustom; it keeps the SDK's
 * defaults. The SDK constructs it with a Pointcut.
 */
public class ConversationListUICustom extends IMChattingPageUI {
    public ConversationListUICustom(Pointcut pointcut) {
        super(pointcut);
    }
}
