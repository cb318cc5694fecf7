/*
 * Holds one contact for the sorted friend list. Being Serializable lets it be passed as an Intent
 * or Bundle extra.
 */
package com.dormeza.zhizhi.bean;

import java.io.Serializable;

/**
 * 通讯录里的一个人，sortLetters 是拼音首字母
 */
public class SortModel implements Serializable {
    private String name;
    private String mid;
    private String desc;
    private String school;
    /**
     * SortAdapter loads this only when it is non-null and non-empty.
     */
    private String avatar;
    /**
     * SortAdapter groups rows by exact string equality on this field, so every member of a group
     * must carry an identical value. A null value never starts a group.
     */
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

}
