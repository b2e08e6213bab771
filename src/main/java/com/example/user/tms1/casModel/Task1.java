/*
 * Records one vehicle route task for the task lists in fifteen String fields, with getters and
 * setters and no other logic. Every field is a String, so default Java serialization covers the
 * whole object without extra code. Task1Adapter and TaskHisAdapter each read a subset of the
 * fields. Task1Adapter also uses dispatchno as the key for a row's checked state.
 */
package com.example.user.tms1.casModel;

import java.io.Serializable;

/**
 * 车辆线路（列表缩略图）实体
 */

public class Task1 implements Serializable{

    private String plateno;
    private String num;
    private String type;
    private String startcity;
    private String endcity;
    private String time;
    /**
     * Task1Adapter keys each row's checkbox state on this value, so two tasks with the same
     * dispatchno share one checked state.
     */
    private String dispatchno;
    private String chakan;
    private String statusName;
    private String check;
    /**
     * This may be null; Task1Adapter then shows its label followed by an empty value.
     */
    private String taskNum;
    private String isEnd;
    private String status;
    private String astDriver;
    private String schedulenum;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAstDriver() {
        return astDriver;
    }

    public void setAstDriver(String astDriver) {
        this.astDriver = astDriver;
    }

    public String getPlateno() {
        return plateno;
    }

    public void setPlateno(String plateno) {
        this.plateno = plateno;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDispatchno() {
        return dispatchno;
    }

    public void setDispatchno(String dispatchno) {
        this.dispatchno = dispatchno;
    }

    public String getChakan() {
        return chakan;
    }

    public void setChakan(String chakan) {
        this.chakan = chakan;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public String getIsEnd() {
        return isEnd;
    }

    public void setIsEnd(String isEnd) {
        this.isEnd = isEnd;
    }

    public String getTaskNum() {
        return taskNum;
    }

    public void setTaskNum(String taskNum) {
        this.taskNum = taskNum;
    }

    public String getSchedulenum() {
        return schedulenum;
    }

    public void setSchedulenum(String schedulenum) {
        this.schedulenum = schedulenum;
    }
}
