/*
 * Sign-in record holding task, plate, carrier, planned send and arrival times, sign-in time,
 * plant, unloading place, driver and truck lane, all as Strings. The accessors only store and
 * return values and set no defaults, so an unset field reads back as null. It has the same fields
 * as CarSignBean except vehicleLaneNo, and unlike CarSignBean it is not Serializable.
 */
package com.example.user.tms1.bean;

public class SignUploadInfoBean {
    /**
     * Copied as given; the class neither generates nor checks it.
     */
    private String guid;
    private String mobile;
    private String taskNo;//任务号
    private String carName;//车牌号
    private String carriersName;//承运商
    /**
     * All three times are unparsed text, so comparing or sorting needs parsing first. String order
     * matches time order only when every value uses the same zero-padded format; for example,
     * "9:05" sorts after "10:00" as text.
     */
    private String enterPlantSendDate;//约发时间
    private String enterPlantRequireDate;//约到时间
    private String truckInDate;//签到时间
    private String storageName;//所属工厂
    private String clockPlace;//卸货地点
    private String driverName;
    /**
     * driverCode sits beside driverName; each is set on its own and neither is derived from the
     * other.
     */
    private String driverCode;
    private String truckLaneNo;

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

    public String getCarriersName() {
        return carriersName;
    }

    public void setCarriersName(String carriersName) {
        this.carriersName = carriersName;
    }

    public String getEnterPlantSendDate() {
        return enterPlantSendDate;
    }

    public void setEnterPlantSendDate(String enterPlantSendDate) {
        this.enterPlantSendDate = enterPlantSendDate;
    }

    public String getEnterPlantRequireDate() {
        return enterPlantRequireDate;
    }

    public void setEnterPlantRequireDate(String enterPlantRequireDate) {
        this.enterPlantRequireDate = enterPlantRequireDate;
    }

    public String getTruckInDate() {
        return truckInDate;
    }

    public void setTruckInDate(String truckInDate) {
        this.truckInDate = truckInDate;
    }

    public String getStorageName() {
        return storageName;
    }

    public void setStorageName(String storageName) {
        this.storageName = storageName;
    }

    public String getClockPlace() {
        return clockPlace;
    }

    public void setClockPlace(String clockPlace) {
        this.clockPlace = clockPlace;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverCode() {
        return driverCode;
    }

    public void setDriverCode(String driverCode) {
        this.driverCode = driverCode;
    }

    public String getTruckLaneNo() {
        return truckLaneNo;
    }

    public void setTruckLaneNo(String truckLaneNo) {
        this.truckLaneNo = truckLaneNo;
    }
}
