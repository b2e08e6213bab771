package com.example.user.tms1.zxing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms1.R;
import com.example.user.tms1.UI.PassCardActivity;
import com.example.user.tms1.bean.PassCardScanResponseBean;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.OkhttpUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * The app's QR / barcode scanner. Shows the camera preview, decodes
 * preview frames with zxing and returns the text as "result" with RESULT_OK. Started with
 * ActivityName="PassCardActivity" (and no result wanted), it looks the scanned pass up and opens
 * that screen with it instead.
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The CAMERA permission is asked for at sign-in (LoginActivity).
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return; // no code in this frame yet
        }
        camera.setPreviewCallback(null);
        if ("PassCardActivity".equals(getIntent().getStringExtra("ActivityName"))) {
            lookUpPass(result.getText());
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
        finish();
    }

    /** Looks the scanned storage code up with PassCardActivity's scan body and opens the pass under "list". */
    private void lookUpPass(final String scanCode) {
        final AccessClass aClass = new AccessClass(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonStr = OkhttpUtils.okHttp_postFromParameters("epass/scanQRcode",
                        PassCardActivity.scanQRcodeJson(aClass, scanCode));
                PassCardScanResponseBean parsed = null;
                try {
                    parsed = new Gson().fromJson(jsonStr, PassCardScanResponseBean.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                // An error page, an empty body or other text that is not JSON leaves no bean.
                final PassCardScanResponseBean bean = parsed;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bean == null) {
                            Toast.makeText(CaptureActivity.this, "加载出错了", Toast.LENGTH_SHORT).show();
                        } else if (bean.getFlag() != 0) {
                            startActivity(new Intent(CaptureActivity.this, PassCardActivity.class).putExtra("list", bean));
                        } else {
                            Toast.makeText(CaptureActivity.this, bean.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                });
            }
        }).start();
    }
}
