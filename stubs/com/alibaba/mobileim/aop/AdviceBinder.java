// Stand-in for the OpenIM SDK's AdviceBinder: records which class customises each point of the
// SDK's UI. The stand-in chat screen has no such points, so nothing instantiates them.
package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

public class AdviceBinder {

    private static final Map<PointCutEnum, Class<?>> advices = new EnumMap<PointCutEnum, Class<?>>(PointCutEnum.class);

    public static void bindAdvice(PointCutEnum pointCut, Class<?> advice) {
        advices.put(pointCut, advice);
    }
}
