/*
 * Holds one job listing, shared by the full-time and part-time lists. Being Serializable lets a
 * whole listing be passed as an Intent or Bundle extra.
 */
package com.dormeza.zhizhi.bean;

import java.io.Serializable;

/**
 * 工作信息，iconColor 是颜色资源 id
 */
public class GongZuoBean implements Serializable {
    private String title;
    private String date;
    /**
     * Stored as text, so any unit or formatting is kept exactly as received.
     */
    private String price;
    private String id;
    private String key;
    private String desc;
    /**
     * An int that stays 0 until setIconColor is called.
     */
    private int iconColor;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getIconColor() {
        return iconColor;
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

}
