// Stand-in for the jianjin camera widget (com.jianjin.camera.widget), a device library that isn't served by the registry.
package com.jianjin.camera.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** An empty preview area: there is no camera here, so taking a picture reports a failure. */
public class CameraContainer extends FrameLayout {

    public CameraContainer(Context context) {
        super(context);
    }

    public CameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindActivity(Activity activity) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void releaseCamera() {
    }

    public void takePicture(ISavePicCallback callback) {
        callback.saveFailure("no camera");
    }
}
