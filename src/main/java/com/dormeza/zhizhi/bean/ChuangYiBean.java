/*
 * Holds one idea work as string fields, and adds them on top of the VideoBean type. The only
 * constructor takes the link, so every other field stays null until its setter is called.
 * MyChuangYiAdapter reads the title, type note, date, like and comment counts and the cover.
 */
package com.dormeza.zhizhi.bean;

import com.dormeza.zhizhi.vedio.VideoBean;

/**
 * 创意作品
 */
public class ChuangYiBean extends VideoBean {
    private String mid;
    private String name;
    private String avatar;
    private String cr_id;
    private String title;
    private String link;
    /**
     * May be null or empty, and MyChuangYiAdapter then loads no image.
     */
    private String cover;
    /**
     * Kept as a string and shown after a label, with no numeric parsing.
     */
    private String like;
    private String nolike;
    private String commnents;
    private String date;
    private String detail;
    private String path;
    private String typeNote;
    private String type;
    private int hasMore;

    /**
     * Only link is set here; other fields are filled afterwards through setters.
     */
    public ChuangYiBean(String link) {
        this.link = link;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCr_id() {
        return cr_id;
    }

    public void setCr_id(String cr_id) {
        this.cr_id = cr_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getNolike() {
        return nolike;
    }

    public void setNolike(String nolike) {
        this.nolike = nolike;
    }

    public String getCommnents() {
        return commnents;
    }

    public void setCommnents(String commnents) {
        this.commnents = commnents;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTypeNote() {
        return typeNote;
    }

    public void setTypeNote(String typeNote) {
        this.typeNote = typeNote;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setHasMore(int hasMore) {
        this.hasMore = hasMore;
    }

}
