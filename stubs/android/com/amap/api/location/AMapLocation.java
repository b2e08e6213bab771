// Stand-in for the AMap location SDK (com.amap.api.location), which isn't served by the registry.
package com.amap.api.location;

import android.location.Location;

/**
 * A position fix with the address fields the app reads. Latitude, longitude and the rest come
 * from android.location.Location.
 */
public class AMapLocation extends Location {

    private int errorCode;
    private String errorInfo = "";
    private String address = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private String locationDetail = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    /** Never null: "" when no address is known. */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address == null ? "" : address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province == null ? "" : province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city == null ? "" : city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district == null ? "" : district;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public void setLocationDetail(String locationDetail) {
        this.locationDetail = locationDetail;
    }
}
