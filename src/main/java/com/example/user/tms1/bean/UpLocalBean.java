/*
 * Holds one location report: the task, dispatch and car it belongs to, the uploading user,
 * coordinates, the address split into parts, and the guid and mobile. The same object is also
 * written as JSON to keep the last position, so adding or renaming a field changes both the
 * request and the stored form.
 */
package com.example.user.tms1.bean;

/**
 * 位置上传参数（tranapp/saveLoca），也以 JSON 形式保存为最近一次的位置。
 * 所有值都是字符串，经纬度也不例外。
 */
public class UpLocalBean {

    /**
     * Task and dispatch numbers are identifiers kept as text. They are null when not known.
     */
    private String taskNo;
    private String dispatchNo;
    private String carName;
    private String upUser;//司机编号+姓名
    /**
     * Because the coordinate is text, the caller's conversion decides the digits sent. For
     * example, String.valueOf(121.5) gives "121.5".
     */
    private String longitude;
    private String latitude;
    /**
     * Province, city, county and address are independent strings, and nothing here ties them to
     * the coordinates above.
     */
    private String province;
    private String city;
    private String county;
    private String address;
    /**
     * guid and mobile have the same names as in the other request beans here, such as
     * AppealClockingInBean and ErrorUploadBean.
     */
    private String guid;
    private String mobile;

    public String getTaskNo() {
        return taskNo;
    }

    public void setTaskNo(String taskNo) {
        this.taskNo = taskNo;
    }

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getUpUser() {
        return upUser;
    }

    public void setUpUser(String upUser) {
        this.upUser = upUser;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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
}
