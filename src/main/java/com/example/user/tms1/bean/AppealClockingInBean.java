/*
 * Holds the fields of one appeal-or-confirm request, and Gson turns each field name into a JSON
 * key.
 */
package com.example.user.tms1.bean;

/**
 * 签到超时申诉 / 确认的参数（visualBoardZC/appeal），由 Gson 按字段名序列化。
 * isAppeal：1 申诉，2 确认。
 */
public class AppealClockingInBean {

    private String guid;
    private String mobile;
    /**
     * This is an int, so if it is never set it is sent as 0, which is neither of the two
     * documented values.
     */
    private int isAppeal;
    /**
     * This is an int, so an unset id is sent as 0.
     */
    private int timeOutId;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getIsAppeal() {
        return isAppeal;
    }

    public void setIsAppeal(int isAppeal) {
        this.isAppeal = isAppeal;
    }

    public int getTimeOutId() {
        return timeOutId;
    }

    public void setTimeOutId(int timeOutId) {
        this.timeOutId = timeOutId;
    }
}
