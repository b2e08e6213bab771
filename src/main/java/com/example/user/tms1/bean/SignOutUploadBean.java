/*
 * Sign-out counterpart of SignUploadInfoBean: it carries the same identifiers (guid, mobile, task,
 * plate, driver, truck lane) plus vehicleLaneNo, and a truck-out time in place of the sign-in
 * details. Getters and setters pass Strings through unchanged, and unlike CarSignBean it does not
 * implement Serializable.
 */
package com.example.user.tms1.bean;

public class SignOutUploadBean {

    private String guid;
    private String mobile;
    private String taskNo;
    private String carName;
    private String truckLaneNo;
    /**
     * Raw text; no format is enforced, so the sender decides how the time is written.
     */
    private String truckOutDate;
    private String driverName;
    /**
     * Separate from truckLaneNo; each is set on its own.
     */
    private String vehicleLaneNo;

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

    public String getTaskNo() {
        return taskNo;
    }

    public void setTaskNo(String taskNo) {
        this.taskNo = taskNo;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getTruckLaneNo() {
        return truckLaneNo;
    }

    public void setTruckLaneNo(String truckLaneNo) {
        this.truckLaneNo = truckLaneNo;
    }

    public String getVehicleLaneNo() {
        return vehicleLaneNo;
    }

    public void setVehicleLaneNo(String vehicleLaneNo) {
        this.vehicleLaneNo = vehicleLaneNo;
    }

    public String getTruckOutDate() {
        return truckOutDate;
    }

    public void setTruckOutDate(String truckOutDate) {
        this.truckOutDate = truckOutDate;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }
}
