/*
 * Holds one notice's title, type name, creation time and abstract. Being Serializable lets
 * NoticeDetailActivity read it back from an Intent extra.
 */
package com.example.user.tms1.casModel;

import java.io.Serializable;

/**
 * 公告（noticeInfoRestFul/getNoticeList），作为 Serializable 传给公告详情
 */

public class Notice implements Serializable {

    private String title;
    private String typeName;
    /**
     * The creation time is text and is shown as is on the detail screen.
     */
    private String createtime;
    private String abstracts;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }
}
