// Stand-in for the jianjin camera widget (com.jianjin.camera.widget), a device library that isn't served by the registry.
package com.jianjin.camera.widget;

public interface ISavePicCallback {
    void saveComplete(String path);

    void saveFailure(String msg);
}
