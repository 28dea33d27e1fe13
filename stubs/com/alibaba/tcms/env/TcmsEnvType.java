// Stand-in for the TCMS channel's TcmsEnvType: the channel's server environment.
package com.alibaba.tcms.env;

public enum TcmsEnvType {
    ONLINE, PRE
}
