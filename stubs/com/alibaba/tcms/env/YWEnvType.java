// Stand-in for the OpenIM SDK's YWEnvType: the IM server environment; the stand-in has only one.
package com.alibaba.tcms.env;

public enum YWEnvType {
    ONLINE
}
