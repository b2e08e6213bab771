/*
 * Holds one in-transit position report: schedule number, key point text, upload time and location.
 * All four are Strings with getters and setters and no checks, and LocationAdapter displays every
 * field except the schedule number.
 */
package com.example.user.tms1.casModel;

/**
 * 在途位置实体类
 */

public class Location {

    private String ScheduleNum;
    private String KeyPoint;
    private String Uptime;
    private String Location;

    public String getScheduleNum() {
        return ScheduleNum;
    }

    public void setScheduleNum(String scheduleNum) {
        ScheduleNum = scheduleNum;
    }

    public String getKeyPoint() {
        return KeyPoint;
    }

    public void setKeyPoint(String keyPoint) {
        KeyPoint = keyPoint;
    }

    public String getUptime() {
        return Uptime;
    }

    public void setUptime(String uptime) {
        Uptime = uptime;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }
}
