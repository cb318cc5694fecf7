/*
 * Holds a chat user's mid, nickname and avatar as strings, plus an int id.
 */
package com.dormeza.zhizhi.bean;

/**
 * 融云用户信息，存在本地数据库 mydb 里
 */
public class RongUser {
    private int id;
    /**
     * The key other code uses to match a chat user, kept as a string.
     */
    private String mid;
    private String nickname;
    private String avatar;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

}
