/*
 * Holds one friend-circle post as strings, plus two arrays of picture URLs. Being Serializable
 * lets a whole post go into an Intent or Bundle extra. Counts and the mylike flag stay strings as
 * received, with no parsing.
 */
package com.dormeza.zhizhi.bean;

import java.io.Serializable;

/**
 * 朋友圈帖子：id 是作者的 mid，mid 是帖子的 pid，data 是发帖时间
 */
public class PengYouQuanBean implements Serializable {
    private String id;
    private String mid;
    private String mylike;
    private String nickname;
    private String content;
    private String data;
    /**
     * Kept as text; callers must parse it if they need arithmetic.
     */
    private String comment_count;
    private String like_count;
    private String avatar;
    /**
     * The setter stores the caller's array itself, so later changes to that array show through
     * getImg.
     */
    private String[] img;
    /**
     * Separate from img, so the two arrays can differ in length; nothing here keeps them paired.
     */
    private String[] thum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getMylike() {
        return mylike;
    }

    public void setMylike(String mylike) {
        this.mylike = mylike;
    }

    //名字就是昵称
    public String getName() {
        return nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getComment_count() {
        return comment_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public String getLike_count() {
        return like_count;
    }

    public void setLike_count(String like_count) {
        this.like_count = like_count;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String[] getImg() {
        return img;
    }

    public void setImg(String[] img) {
        this.img = img;
    }

    public String[] getThum() {
        return thum;
    }

    public void setThum(String[] thum) {
        this.thum = thum;
    }

}
