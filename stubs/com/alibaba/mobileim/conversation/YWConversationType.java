// Stand-in for the OpenIM SDK's YWConversationType: one-to-one, group (tribe) or shop chat.
package com.alibaba.mobileim.conversation;

public enum YWConversationType {
    P2P, Tribe, SHOP
}
