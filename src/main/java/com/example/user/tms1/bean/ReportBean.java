/*
 * Models the loading-demand reply. It has BaseBean's flag and error text plus one entity
 * describing the driver's task: car, driver, storage, task and lane numbers, car quantity, queue
 * figures, and whether self pickup is allowed. Most figures arrive as strings and are shown as
 * sent.
 */
package com.example.user.tms1.bean;

/**
 * 装车提报信息（visualBoardZC/loadingDemand 的返回值）
 */
public class ReportBean extends BaseBean {

    /**
     * This stays null when the reply carries no entity, so check it before reading any field.
     */
    private EntityBean entity;

    public EntityBean getEntity() {
        return entity;
    }

    public void setEntity(EntityBean entity) {
        this.entity = entity;
    }

    public static class EntityBean {

        private String carName;
        private String driverName;
        /**
         * UploadTakeCarBean has fields with the same names for storage name, storage code and car
         * quantity, so these values can be copied across one by one.
         */
        private String storageName;
        private String storageCode;
        /**
         * Task and lane numbers are identifiers kept as text. Leading zeros or letters survive
         * because they are never parsed.
         */
        private String taskNo;
        private String truckLaneNo;
        private String vehicleLaneNo;
        /**
         * This is an int, unlike the queue figures below, so a missing value reads as 0 instead of
         * null.
         */
        private int carQuantity;
        /**
         * Like the three fields after it, this is held as a String, so a missing value is null and
         * any arithmetic must parse it first.
         */
        private String noLoadingCarNum;//待装运板数
        private String noLoadingGoodCarNum;//待装运台数
        /**
         * For example, "30" is shown as is. Comparing two of these values as text would put "100"
         * before "30".
         */
        private String remainingTime;//预计等待时间（分钟）
        private String freeNum;//当前空闲组数
        /**
         * Only 0 is given a meaning here. A field missing from the reply also reads as 0, so an
         * absent value means no self pickup.
         */
        private int isNightPush;//0 不可自提

        public String getCarName() {
            return carName;
        }

        public void setCarName(String carName) {
            this.carName = carName;
        }

        public String getDriverName() {
            return driverName;
        }

        public void setDriverName(String driverName) {
            this.driverName = driverName;
        }

        public String getStorageName() {
            return storageName;
        }

        public void setStorageName(String storageName) {
            this.storageName = storageName;
        }

        public String getStorageCode() {
            return storageCode;
        }

        public void setStorageCode(String storageCode) {
            this.storageCode = storageCode;
        }

        public String getTaskNo() {
            return taskNo;
        }

        public void setTaskNo(String taskNo) {
            this.taskNo = taskNo;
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

        public int getCarQuantity() {
            return carQuantity;
        }

        public void setCarQuantity(int carQuantity) {
            this.carQuantity = carQuantity;
        }

        public String getNoLoadingCarNum() {
            return noLoadingCarNum;
        }

        public void setNoLoadingCarNum(String noLoadingCarNum) {
            this.noLoadingCarNum = noLoadingCarNum;
        }

        public String getNoLoadingGoodCarNum() {
            return noLoadingGoodCarNum;
        }

        public void setNoLoadingGoodCarNum(String noLoadingGoodCarNum) {
            this.noLoadingGoodCarNum = noLoadingGoodCarNum;
        }

        public String getRemainingTime() {
            return remainingTime;
        }

        public void setRemainingTime(String remainingTime) {
            this.remainingTime = remainingTime;
        }

        public String getFreeNum() {
            return freeNum;
        }

        public void setFreeNum(String freeNum) {
            this.freeNum = freeNum;
        }

        public int getIsNightPush() {
            return isNightPush;
        }

        public void setIsNightPush(int isNightPush) {
            this.isNightPush = isNightPush;
        }
    }
}
