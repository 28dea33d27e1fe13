// Stand-in for the OpenIM SDK's YWTribeMember: a member of a chat group (named as a type only).
package com.alibaba.mobileim.gingko.model.tribe;

public abstract class YWTribeMember {
}
