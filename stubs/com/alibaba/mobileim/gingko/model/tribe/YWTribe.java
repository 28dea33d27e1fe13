// Stand-in for the OpenIM SDK's YWTribe: a chat group.
package com.alibaba.mobileim.gingko.model.tribe;

public abstract class YWTribe {

    public abstract String getTribeName();
}
