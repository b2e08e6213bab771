/*
 * Holds a driver's route as a start city and an end city, both plain strings that stay null until
 * set.
 */
package com.example.user.tms1.casModel;

/**
 * 司机的线路（scheduleRestful2app/getSchedulePath）
 */

public class ContactsPath {

    private String startcity;
    private String endcity;

    public String getStartcity() {
        return startcity;
    }

    public void setStartcity(String startcity) {
        this.startcity = startcity;
    }

    public String getEndcity() {
        return endcity;
    }

    public void setEndcity(String endcity) {
        this.endcity = endcity;
    }
}
