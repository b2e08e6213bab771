/*
 * Base activity whose permission check starts a system request when the permission has not been
 * granted.
 */
package com.example.user.tms1.casutils;

import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class BaseActivity extends AppCompatActivity {

    public static final int REQUEST_CALL_PERMISSION = 10111;//拨打电话的请求码

    //请求权限
    public boolean checkReadPermission(String premission, int requestCode) {
        boolean result = false;

        // Returns true only if the permission is already granted. Otherwise it starts the request
        // and returns false at once, and the answer arrives later in onRequestPermissionsResult
        // under requestCode.
        int permissionResult = ContextCompat.checkSelfPermission(this, premission);
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            // 如果没有授予该权限，就去提示用户请求
            ActivityCompat.requestPermissions(this, new String[]{premission}, requestCode);
        } else {
            result = true;
        }

        return result;
    }


}
