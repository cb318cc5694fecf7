/*
 * Holds the logged-in user's profile fields. Most are strings, and sex is an int that stays 0
 * until set.
 */
package com.dormeza.zhizhi.bean;

/**
 * 登录用户的资料
 */
public class User {
    private String plum_session_api;
    private String nickname;
    /**
     * An int code, not text; unset means 0.
     */
    private int sex;
    private String school;
    private String depart;
    private String prof;
    private String year;
    /**
     * Read through getDes, and assigned only by reflection or other code, since this class has no
     * setter for it.
     */
    private String des;

    public void setPlum_session_api(String plum_session_api) {
        this.plum_session_api = plum_session_api;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getDepart() {
        return depart;
    }

    public void setDepart(String depart) {
        this.depart = depart;
    }

    public String getProf() {
        return prof;
    }

    public void setProf(String prof) {
        this.prof = prof;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getDes() {
        return des;
    }

}
