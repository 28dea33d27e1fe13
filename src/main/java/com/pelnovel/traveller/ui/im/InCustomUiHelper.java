/*
 * Binds ChattingUICustom to the chat fragment pointcut and ConversationListUICustom to the
 * conversation list pointcut. ImInitHelper runs it before the SDK is initialized.
 */
package com.pelnovel.traveller.ui.im;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;

/**
 * <p>
 *     云旺页面定制帮助类
 * </p>
 */

public class InCustomUiHelper {

    private static String TAG = InCustomUiHelper.class.getSimpleName();

    /**
     * 绑定ui定制
     */
    public static void initCustom() {
        AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, ChattingUICustom.class);
        AdviceBinder.bindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT, ConversationListUICustom.class);
    }
}
