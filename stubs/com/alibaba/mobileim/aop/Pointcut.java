// Stand-in for the OpenIM SDK's Pointcut: the point of the SDK's UI a customisation is bound to.
package com.alibaba.mobileim.aop;

public class Pointcut {
}
