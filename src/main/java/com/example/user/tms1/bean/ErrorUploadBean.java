/*
 * Holds one fault report: the car, the driver's name and mobile, a guid, the fault type and
 * description, and the photos to send. Every field is text or a list of text, and any field that
 * is not set stays null.
 */
package com.example.user.tms1.bean;

import java.util.List;

/**
 * 故障上报参数（dispatch/carFault）。photos 为 "data:image/jpg;base64,..." 格式的图片。
 */
public class ErrorUploadBean {

    private String carName;
    private String mobile;
    private String driverName;
    private String guid;
    /**
     * The fault type is free text here, and no value is checked against a fixed set.
     */
    private String faultType;
    private String faultDescription;
    /**
     * setPhotos keeps the list it is given, so later changes to that list show in the request.
     * Each entry must carry the whole data-URI prefix, not only the base64 body.
     */
    private List<String> photos;

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getFaultType() {
        return faultType;
    }

    public void setFaultType(String faultType) {
        this.faultType = faultType;
    }

    public String getFaultDescription() {
        return faultDescription;
    }

    public void setFaultDescription(String faultDescription) {
        this.faultDescription = faultDescription;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }
}
