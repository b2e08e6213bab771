/*
 * Serializable row describing one schedule trip (number, dispatch time, truck, primary driver,
 * start and end city) together with a requested adjustment, its reason and the approval outcome.
 * All values are Strings moved through plain getters and setters with no checks, so times and
 * status arrive and leave as text.
 */
package com.example.user.tms1.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field changes it, and instances serialized earlier will no longer load.
 */
public class FakuanBean implements Serializable {

    private String scheduleno;
    private String dispatchtime;
    private String trucknum;
    private String primaryDriver;
    private String startcity;
    private String endcity;

    /**
     * Its accessors are getAdd and setAdd, so any mapper that matches bean properties or field
     * names expects the key add.
     */
    private String add;//调价原因
    private String reason;//原因

    /**
     * Status is kept as text rather than a boolean, so callers compare or show the string as
     * received.
     */
    private String isApprover_str;//审核状态

    private String createtime;//申请时间

    private String approver;//审批人

    private String approvelimit;//审批原因

    /**
     * This time, like createtime and dispatchtime, is an unparsed string.
     */
    private String approvetime;//审批时间

    public String getScheduleno() {
        return scheduleno;
    }

    public void setScheduleno(String scheduleno) {
        this.scheduleno = scheduleno;
    }

    public String getDispatchtime() {
        return dispatchtime;
    }

    public void setDispatchtime(String dispatchtime) {
        this.dispatchtime = dispatchtime;
    }

    public String getTrucknum() {
        return trucknum;
    }

    public void setTrucknum(String trucknum) {
        this.trucknum = trucknum;
    }

    public String getPrimaryDriver() {
        return primaryDriver;
    }

    public void setPrimaryDriver(String primaryDriver) {
        this.primaryDriver = primaryDriver;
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

    public String getAdd() {
        return add;
    }

    public void setAdd(String add) {
        this.add = add;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getIsApprover_str() {
        return isApprover_str;
    }

    public void setIsApprover_str(String isApprover_str) {
        this.isApprover_str = isApprover_str;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getApprover() {
        return approver;
    }

    public void setApprover(String approver) {
        this.approver = approver;
    }

    public String getApprovelimit() {
        return approvelimit;
    }

    public void setApprovelimit(String approvelimit) {
        this.approvelimit = approvelimit;
    }

    public String getApprovetime() {
        return approvetime;
    }

    public void setApprovetime(String approvetime) {
        this.approvetime = approvetime;
    }
}
