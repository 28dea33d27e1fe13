// Stand-in for the OpenIM SDK's YWLoginState: the IM login state and its int value (success is 2,
// which the app reads as signed in).
package com.alibaba.mobileim.login;

public enum YWLoginState {
    idle(0), logining(1), success(2), fail(4), disconnect(5);

    private final int value;

    YWLoginState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
