package com.example.user.tms1.utils;

import com.amap.api.location.AMapLocation;

public class GDUtils {
    /**
     * Gives "address,longitude,latitude".
     */
    public static String getLocationStr(AMapLocation location, int type) {
        return location.getAddress() + "," + location.getLongitude() + "," + location.getLatitude();
    }

    /**
     * Gives the address of the fix, or "666" when the fix failed.
     */
    public static String getLocationStr2(AMapLocation location, int type) {
        if (location == null || location.getErrorCode() != 0) {
            return "666";
        }
        return location.getAddress();
    }
}
