/*
 * Holds a school's id and name. Being Serializable lets it be passed as an Intent or Bundle extra.
 */
package com.dormeza.zhizhi.bean;

import java.io.Serializable;

/**
 * 学校
 */
public class SchoolBean implements Serializable {
    private String schoolId;
    private String schoolName;

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

}
