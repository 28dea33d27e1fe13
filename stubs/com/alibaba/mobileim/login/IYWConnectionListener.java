// Stand-in for the OpenIM SDK's IYWConnectionListener: the IM connection's state changes
// (code -3 on onDisconnect: signed in elsewhere).
package com.alibaba.mobileim.login;

public interface IYWConnectionListener {

    void onDisconnect(int code, String info);

    void onReConnected();

    void onReConnecting();
}
