/*
 * Holds one task path leg as strings: its endpoints, several mileages, vehicle type, vehicle count
 * and loaded/empty state. MyTaskPathActivity fills a list of these with Gson from the server's
 * ROOT array. It passes the chosen one to MyTaskPathDetailActivity as a Serializable intent extra,
 * where each getter's value is shown after a label.
 */
package com.example.user.tms1.casBaozhang;

import java.io.Serializable;

/**
 * Being Serializable is what lets Intent.putExtra and getSerializableExtra carry an instance
 * between the two activities.
 */
public class MyTaskPath
implements Serializable {


    private String sort;//序号
    /**
     * By default Gson matches JSON keys to field names exactly as written, so this field and
     * EndAddname are filled only from keys spelled with a capital first letter.
     */
    private String StartAddname;//起始地
    private String EndAddname;//目的地
    /**
     * Mileages are kept as text and shown unchanged; no arithmetic is done on them here.
     */
    private String standardMileage;//标准里程
    private String detourMileage;//绕路里程
    private String manyMileage;//多地里程
    private String totalMileage;//总里程
    private String carType;//车型
    private String carCount;//台数
    private String heavyEmpty;//重空驶
    private String insideMileage;//公司内加油行驶里程
    private String outsideMileage;//公司外加油行驶里程

    /**
     * The no-argument constructor lets Gson create an instance before it sets the fields.
     */
    public MyTaskPath() {
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getStartAddname() {
        return StartAddname;
    }

    public void setStartAddname(String startAddname) {
        StartAddname = startAddname;
    }

    public String getEndAddname() {
        return EndAddname;
    }

    public void setEndAddname(String endAddname) {
        EndAddname = endAddname;
    }

    public String getStandardMileage() {
        return standardMileage;
    }

    public void setStandardMileage(String standardMileage) {
        this.standardMileage = standardMileage;
    }

    public String getDetourMileage() {
        return detourMileage;
    }

    public void setDetourMileage(String detourMileage) {
        this.detourMileage = detourMileage;
    }

    public String getManyMileage() {
        return manyMileage;
    }

    public void setManyMileage(String manyMileage) {
        this.manyMileage = manyMileage;
    }

    public String getTotalMileage() {
        return totalMileage;
    }

    public void setTotalMileage(String totalMileage) {
        this.totalMileage = totalMileage;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getCarCount() {
        return carCount;
    }

    public void setCarCount(String carCount) {
        this.carCount = carCount;
    }

    public String getHeavyEmpty() {
        return heavyEmpty;
    }

    public void setHeavyEmpty(String heavyEmpty) {
        this.heavyEmpty = heavyEmpty;
    }

    public String getInsideMileage() {
        return insideMileage;
    }

    public void setInsideMileage(String insideMileage) {
        this.insideMileage = insideMileage;
    }

    public String getOutsideMileage() {
        return outsideMileage;
    }

    public void setOutsideMileage(String outsideMileage) {
        this.outsideMileage = outsideMileage;
    }
}
