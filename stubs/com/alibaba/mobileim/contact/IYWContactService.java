// Stand-in for the OpenIM SDK's contact service, as YWIMKit.getContactService returns it.
package com.alibaba.mobileim.contact;

public interface IYWContactService {

    void setContactHeadClickCallback(IYWContactHeadClickCallback callback);
}
