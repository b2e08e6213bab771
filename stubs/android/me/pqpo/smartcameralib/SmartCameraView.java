// Stand-in for SmartCamera (me.pqpo.smartcameralib), a device library that isn't served by the registry.
package me.pqpo.smartcameralib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.cameraview.CameraImpl;

/**
 * The scanning camera view without a camera: it keeps the scan listener and the camera callback
 * the screen registers (a camera would call them with its scans and pictures), and crops a picture
 * by decoding it whole.
 */
public class SmartCameraView extends FrameLayout {

    public interface OnScanResultListener {
        boolean onScanResult(SmartCameraView smartCameraView, int result, byte[] yuvData);
    }

    public interface CropCallback {
        void onCropped(Bitmap cropBitmap);
    }

    public OnScanResultListener onScanResultListener;
    public CameraImpl.Callback callback;
    public Bitmap previewBitmap;
    private MaskView maskView;
    private final SmartScanner smartScanner = new SmartScanner();

    public SmartCameraView(Context context) {
        this(context, null);
    }

    public SmartCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaskView(new MaskView(context));
    }

    public MaskView getMaskView() {
        return maskView;
    }

    public void setMaskView(MaskView maskView) {
        if (this.maskView != null) {
            removeView(this.maskView);
        }
        this.maskView = maskView;
        addView(maskView);
    }

    public SmartScanner getSmartScanner() {
        return smartScanner;
    }

    public void setOnScanResultListener(OnScanResultListener listener) {
        onScanResultListener = listener;
    }

    public void addCallback(CameraImpl.Callback callback) {
        this.callback = callback;
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    public void cropJpegImage(byte[] data, CropCallback cropCallback) {
        cropCallback.onCropped(BitmapFactory.decodeByteArray(data, 0, data.length));
    }

    public void start() {
    }

    public void stop() {
    }

    public void startScan() {
    }

    public void stopScan() {
    }
}
