// Stand-in for the OpenIM SDK's PointCutEnum: the customisable points of the SDK's UI.
package com.alibaba.mobileim.aop;

public enum PointCutEnum {
    CHATTING_FRAGMENT_UI_POINTCUT, CONVERSATION_FRAGMENT_UI_POINTCUT
}
