/*
 * Checks by class name whether a service is among the running services the system reports.
 */
package com.example.user.tms1.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppUtils {
    /**
     * Whether a service with this class name is running.
     */
    public static boolean isServiceWork(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at no more than 100 entries. On recent Android versions, only the caller's own
        // services are returned.
        List<ActivityManager.RunningServiceInfo> list = manager.getRunningServices(100);
        for (ActivityManager.RunningServiceInfo info : list) {
            // Matches the full class name exactly, so the package-qualified name must be passed.
            if (info.service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }
}
