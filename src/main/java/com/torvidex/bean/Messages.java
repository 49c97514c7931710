/*
 * One notice sent to the member, with its id, title, content and creation date as text and its
 * read state as an int.
 */
package com.torvidex.bean;

import java.io.Serializable;

/**
 * 消息（公告）；status 为 2 表示已读
 */
public class Messages implements Serializable {
    private String id;
    private String title;
    private String content;
    private String createDate;
    private int status;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public int getStatus() {
        return status;
    }

    /**
     * This is the only setter, so status is the one field the app can change after parsing, for
     * example setting it to 2 to mark the message read.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
