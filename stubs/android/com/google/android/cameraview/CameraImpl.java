// Stand-in for CameraImpl (com.google.android.cameraview, bundled with SmartCamera), a device library that isn't served by the registry.
package com.google.android.cameraview;

/** The camera behind SmartCameraView; only its Callback is used. */
public abstract class CameraImpl {

    /** Camera events; each does nothing unless overridden. */
    public abstract static class Callback {
        public void onCameraOpened(CameraImpl camera) {
        }

        public void onPictureTaken(CameraImpl camera, byte[] data) {
        }
    }
}
