// Stand-in for the OpenIM SDK's YWPwdType: how the password of a login is given.
package com.alibaba.mobileim.login;

public enum YWPwdType {
    pwd
}
