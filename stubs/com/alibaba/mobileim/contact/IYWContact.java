// Stand-in for the OpenIM SDK's IYWContact: an IM account.
package com.alibaba.mobileim.contact;

public interface IYWContact {

    String getShowName();

    String getUserId();

    String getAppKey();
}
