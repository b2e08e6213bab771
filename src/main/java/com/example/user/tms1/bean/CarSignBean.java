/*
 * Serializable record of one vehicle sign-in: task, plate, carrier, planned and actual times,
 * plant, unloading place, driver and lane identifiers. Every value is a String that its getter and
 * setter pass through unchanged, with no parsing or validation. Its fields match
 * SignUploadInfoBean's plus vehicleLaneNo. Implementing Serializable lets a whole record go into
 * an Intent extra or a Bundle.
 */
package com.example.user.tms1.bean;

import java.io.Serializable;

public class CarSignBean implements Serializable{

    /**
     * Fixed stream version id; changing it makes bytes written by an earlier build of this class
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 5231134212346077681L;
    /**
     * Distinct from truckLaneNo; each has its own accessors and setting one never fills the other.
     */
    private String vehicleLaneNo;
    /**
     * Kept exactly as supplied; nothing in the class generates or checks it.
     */
    private String guid;
    private String mobile;
    private String taskNo;//任务号
    private String carName;//车牌号
    private String carriersName;//承运商
    /**
     * The date fields hold raw text, so their format is whatever the producer sent, and callers
     * must parse them before comparing times.
     */
    private String enterPlantSendDate;//约发时间
    private String enterPlantRequireDate;//约到时间
    private String truckInDate;//签到时间
    private String storageName;//所属工厂
    private String clockPlace;//卸货地点
    private String driverName;
    private String truckLaneNo;
    private String driverCode;

    public String getVehicleLaneNo() {
        return vehicleLaneNo;
    }

    public void setVehicleLaneNo(String vehicleLaneNo) {
        this.vehicleLaneNo = vehicleLaneNo;
    }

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

    public String getTruckLaneNo() {
        return truckLaneNo;
    }

    public void setTruckLaneNo(String truckLaneNo) {
        this.truckLaneNo = truckLaneNo;
    }
}
