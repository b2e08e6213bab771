/*
 * Plain data holder for one task record. It has string and int fields for the truck, storage and
 * task, plus a list of per-vehicle VinsBean entries. Every field is read and written only through
 * getters and setters, with no checks or conversion.
 */
package com.example.user.tms1.UI;

import java.util.List;

public class DrawKayBean2 {

    private String carName;
    /**
     * Left unset it stays 0, and nothing here ties it to the size of vins.
     */
    private int carQuantity;
    private String storageName;
    private String taskNo;
    private String telphone;
    /**
     * Kept as text exactly as set; no date parsing happens here.
     */
    private String truckInDate;
    private String truckLaneNo;
    private String vehicleLaneNo;
    /**
     * setVins stores the given reference and getVins returns that same reference, so changes made
     * through either side show in both. It is null until set.
     */
    private List<VinsBean> vins;

    public String getStorageName() {
        return storageName;
    }

    public void setStorageName(String storageName) {
        this.storageName = storageName;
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

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getTaskNo() {
        return taskNo;
    }

    public void setTaskNo(String taskNo) {
        this.taskNo = taskNo;
    }

    public int getCarQuantity() {
        return carQuantity;
    }

    public void setCarQuantity(int carQuantity) {
        this.carQuantity = carQuantity;
    }

    public String getTruckInDate() {
        return truckInDate;
    }

    public void setTruckInDate(String truckInDate) {
        this.truckInDate = truckInDate;
    }

    public String getTelphone() {
        return telphone;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    public List<VinsBean> getVins() {
        return vins;
    }

    public void setVins(List<VinsBean> vins) {
        this.vins = vins;
    }

    /**
     * One vehicle entry; DrawKayAdapter shows its vin and picks a label from isChecked.
     */
    public static class VinsBean {

        private String carColor;
        private String carType;
        /**
         * DrawKayAdapter treats 0 as one state and every other value, for example 1, as the other.
         */
        private int isChecked;
        private int isOutStock;
        private String vin;

        public String getVin() {
            return vin;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }

        public int getIsChecked() {
            return isChecked;
        }

        public void setIsChecked(int isChecked) {
            this.isChecked = isChecked;
        }

        public String getCarType() {
            return carType;
        }

        public void setCarType(String carType) {
            this.carType = carType;
        }

        public String getCarColor() {
            return carColor;
        }

        public void setCarColor(String carColor) {
            this.carColor = carColor;
        }

        public int getIsOutStock() {
            return isOutStock;
        }

        public void setIsOutStock(int isOutStock) {
            this.isOutStock = isOutStock;
        }
    }
}
