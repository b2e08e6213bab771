/*
 * Holds one event row's text fields: id, truck number, agent name, creation time and comment. Each
 * is a String with a getter and setter and no checks, and EventListAdapter reads every field
 * except the id.
 */
package com.example.user.tms1.casModel;

/**
 * 事件列表
 */

public class EventList {

    private String id;
    private String ad1_truck_num;
    private String acci_agent_name;
    /**
     * The creation time is kept as plain text, so no date parsing or ordering happens here.
     */
    private String acci_createtime;
    private String acci_comment;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAd1_truck_num() {
        return ad1_truck_num;
    }

    public void setAd1_truck_num(String ad1_truck_num) {
        this.ad1_truck_num = ad1_truck_num;
    }

    public String getAcci_agent_name() {
        return acci_agent_name;
    }

    public void setAcci_agent_name(String acci_agent_name) {
        this.acci_agent_name = acci_agent_name;
    }

    public String getAcci_createtime() {
        return acci_createtime;
    }

    public void setAcci_createtime(String acci_createtime) {
        this.acci_createtime = acci_createtime;
    }

    public String getAcci_comment() {
        return acci_comment;
    }

    public void setAcci_comment(String acci_comment) {
        this.acci_comment = acci_comment;
    }
}
