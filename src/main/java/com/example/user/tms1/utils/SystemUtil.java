package com.example.user.tms1.utils;

import android.os.Build;

public class SystemUtil {
    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
