// Stand-in for the jianjin camera widget (com.jianjin.camera.widget), a device library that isn't served by the registry.
package com.jianjin.camera.widget;

import android.content.Context;
import android.widget.TextView;

/** The option menu (flash, size) is not shown, so binding and unbinding its views do nothing. */
public class CameraManager {

    private static CameraManager instance;

    public static CameraManager getInstance(Context context) {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    public void bindOptionMenuView(TextView flashView, TextView sizeView, String[] flashTexts, String[] sizeTexts) {
    }

    public void unbindView() {
    }
}
