/*
 * Adds a storage code, a storage name and a car count to SignOutUploadBean's fields for a pickup
 * request.
 */
package com.example.user.tms1.bean;

/**
 * 自提 / 司机提车提交的参数（visualBoardZC/selfShipment、loadingDriverShipping）。
 * 车辆、任务和司机信息沿用 SignOutUploadBean，未设置的 truckOutDate 为 null，不会被序列化。
 */
public class UploadTakeCarBean extends SignOutUploadBean {

    private String storageCode;
    private String storageName;
    /**
     * This is an int, so it is sent as 0 when not set, while the storage strings stay null.
     * ReportBean.EntityBean has fields with the same three names.
     */
    private int carQuantity;

    public String getStorageCode() {
        return storageCode;
    }

    public void setStorageCode(String storageCode) {
        this.storageCode = storageCode;
    }

    public String getStorageName() {
        return storageName;
    }

    public void setStorageName(String storageName) {
        this.storageName = storageName;
    }

    public int getCarQuantity() {
        return carQuantity;
    }

    public void setCarQuantity(int carQuantity) {
        this.carQuantity = carQuantity;
    }
}
