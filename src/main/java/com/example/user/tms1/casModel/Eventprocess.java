/*
 * Holds one processing step of an event as three Strings: comments, processing date and abstract,
 * each with a getter and setter and no checks. EventProessAdapter shows the abstract and the date.
 */
package com.example.user.tms1.casModel;

/**
 * 事件流程
 */

public class Eventprocess {

    private String acci_comments;
    private String acci_processdate;
    private String acci_abstracts;

    public String getAcci_comments() {
        return acci_comments;
    }

    public void setAcci_comments(String acci_comments) {
        this.acci_comments = acci_comments;
    }

    public String getAcci_processdate() {
        return acci_processdate;
    }

    public void setAcci_processdate(String acci_processdate) {
        this.acci_processdate = acci_processdate;
    }

    public String getAcci_abstracts() {
        return acci_abstracts;
    }

    public void setAcci_abstracts(String acci_abstracts) {
        this.acci_abstracts = acci_abstracts;
    }
}
