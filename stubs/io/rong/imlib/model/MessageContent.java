// Stand-in for RongCloud IMLib 2.x (io.rong.imlib.model): MessageContent, the body of a message,
// optionally carrying the sender's UserInfo (RongIM.setMessageAttachedUserInfo).
package io.rong.imlib.model;

public abstract class MessageContent {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
