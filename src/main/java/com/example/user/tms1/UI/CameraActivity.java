/*
 * Shows a full-screen camera preview with a shutter button and a back button. Setup methods from
 * the base activity find the views, fetch the shared CameraManager, turn off its option menu and
 * check permissions. The CameraContainer is bound to the activity only once camera, write-storage
 * and read-storage access are all granted, either at once or in the permission callback. onResume
 * and onPause start and stop the preview, and onDestroy unbinds the manager and releases the
 * camera.
 */
package com.example.user.tms1.UI;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.user.tms1.MyBaseActivity;
import com.example.user.tms1.R;
import com.jianjin.camera.widget.CameraContainer;
import com.jianjin.camera.widget.CameraManager;
import com.jianjin.camera.widget.ISavePicCallback;

public class CameraActivity extends MyBaseActivity implements View.OnClickListener {
    private CameraContainer container;
    private ImageView takePicIv;

    private FrameLayout backFl;
    private CameraManager cameraManager;
    /**
     * One code is used for every permission request this screen makes.
     */
    private static final int CAMERA_REQUEST_CODE=1010;

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        container= (CameraContainer) findViewById(R.id.camera_container);
        takePicIv= (ImageView) findViewById(R.id.take_pic_iv);
        backFl= (FrameLayout) findViewById(R.id.back_fl);

        // The manager comes from getInstance, so one shared CameraManager is used. It is unbound
        // again in onDestroy.
        cameraManager=CameraManager.getInstance(context);
        //no menu
        cameraManager.bindOptionMenuView(null,null,null,null);

        // This runs last because the permission check may bind the container, which needs
        // container to be assigned already.
        checkPermission();
    }

    @Override
    public void bindEvent() {
        takePicIv.setOnClickListener(this);
        backFl.setOnClickListener(this);
    }

    private void checkPermission(){

        // All three permissions must be granted before the container is bound. If any one is
        // missing, the request path is taken instead.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
                &&ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED
                &&ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED){
            container.bindActivity(this);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            // Either branch asks for the same three permissions in the same order. That order
            // (camera, write, read) is what indexes 0, 1 and 2 of grantResults refer to in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},
                    CAMERA_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},
                   CAMERA_REQUEST_CODE);
        }
    }
    /**
     * The container is bound only when at least three results come back and all three are granted.
     * If any permission is denied, nothing happens and the container stays unbound. The request
     * code is not examined.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // results are empty when the request was interrupted
        if (grantResults.length >= 3
                &&grantResults[0] == PackageManager.PERMISSION_GRANTED
                &&grantResults[1] == PackageManager.PERMISSION_GRANTED
                &&grantResults[2] == PackageManager.PERMISSION_GRANTED) {
            container.bindActivity(this);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The null check skips the call while container has not been assigned.
        if(container!=null){
            container.onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(container!=null){
            container.onStop();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared manager is unbound before the camera is released.
        cameraManager.unbindView();
        if(container!=null){
            container.releaseCamera();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.take_pic_iv:
                // The outcome of the capture is only logged: the saved file path on success, or
                // the failure message otherwise.
                container.takePicture(new ISavePicCallback() {
                    @Override
                    public void saveComplete(String path) {
                        Log.d("CameraActivity",path);
                    }

                    @Override
                    public void saveFailure(String msg) {
                        Log.d("CameraActivity",msg);
                    }
                });
                break;
            case R.id.back_fl:
                finish();
                break;
            default:
                break;
        }
    }
}
