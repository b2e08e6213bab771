/*
 * Shows a live camera preview under a card-shaped mask, crops a taken picture to the detected card
 * and uploads the crop. The launching intent's action picks the minimum edge ratio the scanner
 * accepts. A taken picture is cropped in onPictureTaken, shown in the result panel and kept in
 * cropBitmap. Confirm writes the crop to a PNG file and posts it, while cancel hides the panel and
 * resumes scanning. Preview and scanning start in onResume and stop in onPause.
 */
package com.example.user.tms1.UI;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms1.R;
import com.example.user.tms1.bean_cas.BaseBeanCas;
import com.example.user.tms1.conn.NetTool;
import com.example.user.tms1.utils.CallBack;
import com.example.user.tms1.utils.FileUtil;
import com.google.android.cameraview.CameraImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import me.pqpo.smartcameralib.MaskView;
import me.pqpo.smartcameralib.SmartCameraView;
import me.pqpo.smartcameralib.SmartScanner;

public class ScanCardActivity extends AppCompatActivity implements View.OnClickListener {
    SmartCameraView cameraView;
    private LinearLayout resultLl;
    private ImageView imageView;
    private Button confirmBtn;
    private Button cancelBtn;
    private MaskView maskView;
    /**
     * Last cropped picture. Each new crop replaces it, and onDestroy recycles it.
     */
    private Bitmap cropBitmap;
    /**
     * Intent action read once in onCreate, before the scanner parameters are set.
     */
    private String action = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On Lollipop and later, the content extends under a transparent status bar and a
        // translucent navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //清除透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //布局延伸到状态栏下方
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            //设置状态栏颜色为透明
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_card);
        cameraView = (SmartCameraView) findViewById(R.id.smart_camera_view);
        resultLl=(LinearLayout)findViewById(R.id.result_ll);
        imageView=(ImageView)findViewById(R.id.result_iv);
        confirmBtn=(Button)findViewById(R.id.confirm_btn);
        cancelBtn=(Button)findViewById(R.id.cancel_btn);
        maskView = (MaskView) cameraView.getMaskView();
        // Read before initScannerParams, which compares it against the card type strings.
        action=getIntent().getAction();
        initMaskView();
        initScannerParams();
        cameraView.getSmartScanner().setPreview(true);
        cameraView.setOnScanResultListener(new SmartCameraView.OnScanResultListener() {
            @Override
            public boolean onScanResult(final SmartCameraView view, int result, byte[] data) {
                if(view.getPreviewBitmap()!=null) {
                    // 当检测到连续相似的图片时会回调本方法，主动拍照时本方法不回调
                    Log.d("ScanCameraActivity", "onScanResult   Result:" + result);
                }
                return false;
            }
        });
        cameraView.addCallback(new CameraImpl.Callback() {
            @Override
            public void onCameraOpened(CameraImpl camera) {
                super.onCameraOpened(camera);
            }
            @Override
            public void onPictureTaken(CameraImpl camera, byte[] data) {
                super.onPictureTaken(camera, data);
                // 主动拍照时会回调
                cameraView.cropJpegImage(data, new SmartCameraView.CropCallback() {
                    @Override
                    public void onCropped(Bitmap bitmap) {
                        if(bitmap!=null){
                            Log.d("ScanCameraActivity","ShowPicture");
                            resultLl.setVisibility(View.VISIBLE);
                            imageView.setImageBitmap(bitmap);
                            cropBitmap=bitmap;
                        }
                    }
                });
            }
        });
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }
    /**
     * Writes the bitmap as a PNG into a new image file. PNG is lossless, so the quality argument
     * 10 does not change the output. Write errors are only printed, and the file is returned
     * either way.
     */
    public File saveBitmap(Bitmap bitmap) {
        File file = FileUtil.createImageFile();
        // Any file already at that path is deleted before writing.
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 10, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
    /**
     * 设置参数
     */
    private void initScannerParams() {
        // These are static fields shared by every scanner in the process. They are set in
        // onCreate, before onResume starts scanning.
        SmartScanner.DEBUG = true;              // 设置调试模式
        SmartScanner.cannyThreshold1 = 20;      // 边缘检测最小值
        SmartScanner.cannyThreshold2 = 50;      // 边缘检测最大值
        SmartScanner.houghLinesThreshold = 130; // 检测直线长度累计阀值
        SmartScanner.houghLinesMinLineLength = 80; // 检测线最小值
        SmartScanner.houghLinesMaxLineGap = 10; // 检测直线之间的间隔阀值
        SmartScanner.gaussianBlurRadius = 3;    // 高斯模糊半径
        SmartScanner.detectionRatio = 0.2f;     // 检测图片比例
        // "id_card" requires a ratio of 0.8; "drive_card" and every other action use 0.5.
        if(action.equals("id_card")){    SmartScanner.checkMinLengthRatio = 0.8f; // 有效边最小长度比例
        }
        else if(action.equals("drive_card")){        SmartScanner.checkMinLengthRatio=0.5f;
        }
        else{        SmartScanner.checkMinLengthRatio=0.5f;    }
        SmartScanner.maxSize = 300f;            // 最大尺寸，会自动从JNI层缩放图片
        SmartScanner.angleThreshold=5f;        // 图片角度
        SmartScanner.reloadParams();            // 重新加载参数到底层
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Starts the preview and then the scanner; onPause undoes both.
        cameraView.start();
        cameraView.startScan();
    }
    @Override
    protected void onPause() {
        cameraView.stop();
        super.onPause();
        cameraView.stopScan();
    }
    private void initMaskView() {
        maskView = (MaskView) cameraView.getMaskView();
        /*************属性设置*******/
        maskView.setShowScanLine(false);
        // 扫描线渐变色范围
        maskView.setScanLineGradient(0xff00adb5, 0x00adb5);
        maskView.setMaskLineWidth(2);
        maskView.setMaskRadius(5);
        maskView.setScanSpeed(10);
        maskView.setScanGradientSpread(80);
        /*************属性设置结束*******/
        cameraView.post(new Runnable() {
            @Override
            public void run() {
                int width = cameraView.getWidth();
                // Portrait: the mask is 0.7 of the width wide and that divided by 0.63 tall,
                // shifted down by a tenth of the width, so width 1080 gives about 756 by 1200 with
                // offset 108. Landscape: the mask is 0.6 of the width wide and 0.63 of that tall,
                // so width 1920 gives 1152 by 725.
                if (width < cameraView.getHeight()) {
                    maskView.setMaskSize((int) (width * 0.7f), (int) (width * 0.7f / 0.63));
                    maskView.setMaskOffset(0, (int) (width*0.1));
                } else {
                    maskView.setMaskSize((int) (width * 0.6f), (int) (width * 0.6f * 0.63));
                }
            }
        });
        cameraView.setMaskView(maskView);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the pixels of the last crop when the screen is destroyed.
        if(cropBitmap!=null){
            cropBitmap.recycle();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.confirm_btn:
                //裁剪后的图片在 cropBitmap 中
                if(cropBitmap!=null){
                    File file=saveBitmap(cropBitmap);
                    // Uploads the saved file with no extra parameters, and the outcome arrives
                    // through the callbacks below.
                    NetTool.getInstance().postFileWithOutParam("driBaseRestful2app/uploadFile",
                            file, BaseBeanCas.class, new CallBack<BaseBeanCas>() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(BaseBeanCas t) {
                                    Log.d("ScanCardActivity",t.status);
                                    cameraView.stop();
                                    cameraView.stopScan();
                                    // The result carries RESULT_OK and an empty "image" extra; the
                                    // activity closes in onEnd.
                                    Intent intent = new Intent();
                                    intent.putExtra("image", "");
                                    setResult(RESULT_OK, intent);

                                }

                                @Override
                                public void onFailed(Exception e) {
                                    // On failure the camera stops but no result is set, so the
                                    // caller sees the default canceled result once onEnd finishes.
                                    cameraView.stop();
                                    cameraView.stopScan();
                                }

                                @Override
                                public void onEnd() {
                                    finish();
                                }
                            });
                }
                break;
            case R.id.cancel_btn:
                // Cancel hides the shown crop and restarts preview and scanning. cropBitmap keeps
                // the old picture until the next crop.
                resultLl.setVisibility(View.GONE);
                cameraView.start();
                cameraView.startScan();
                break;
        }
    }
}
