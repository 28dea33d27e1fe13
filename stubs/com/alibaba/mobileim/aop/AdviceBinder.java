// Stand-in for the OpenIM SDK's AdviceBinder: records which class customises each point of the
// SDK's UI, and builds it with a Pointcut when the stand-in chat screen shows that point.
package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

public class AdviceBinder {

    private static final Map<PointCutEnum, Class<?>> advices = new EnumMap<PointCutEnum, Class<?>>(PointCutEnum.class);

    public static void bindAdvice(PointCutEnum pointCut, Class<?> advice) {
        advices.put(pointCut, advice);
    }

    /** A new instance of the class bound to pointCut, built with a Pointcut; null if none is bound. */
    public static Object newAdvice(PointCutEnum pointCut) {
        Class<?> advice = advices.get(pointCut);
        if (advice == null) {
            return null;
        }
        try {
            return advice.getConstructor(Pointcut.class).newInstance(new Pointcut());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
