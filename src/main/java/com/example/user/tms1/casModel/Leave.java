/*
 * Holds one leave record: its start and end time as text and the value of is_check_name.
 */
package com.example.user.tms1.casModel;

/**
 * 请假记录（driInFactoryRestFul/attendanceList_app）
 */

public class Leave {

    /**
     * Times are strings, so ordering them as text is only correct when every value uses the same
     * fixed-width format.
     */
    private String starttime;
    private String endtime;
    private String is_check_name;

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getIs_check_name() {
        return is_check_name;
    }

    public void setIs_check_name(String is_check_name) {
        this.is_check_name = is_check_name;
    }
}
