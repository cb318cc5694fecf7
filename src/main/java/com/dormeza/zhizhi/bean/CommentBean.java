/*
 * Holds one of the user's comments as plain strings. MyCommentAdapter shows comment, content with
 * a type prefix, and time.
 */
package com.dormeza.zhizhi.bean;

/**
 * 我的评论：pid 是帖子或创意的 id，cid 是评论 id
 */
public class CommentBean {
    private String comment;
    /**
     * Text of the post or idea being commented on, not the comment itself.
     */
    private String content;
    private String time;
    private String pid;
    private String cid;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

}
