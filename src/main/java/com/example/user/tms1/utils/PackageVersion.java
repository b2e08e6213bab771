package com.example.user.tms1.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageVersion {
    private Context context;

    public PackageVersion(Context context) {
        this.context = context;
    }

    public String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
