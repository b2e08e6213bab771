// Stand-in for SmartCamera (me.pqpo.smartcameralib), a device library that isn't served by the registry.
package me.pqpo.smartcameralib;

import android.content.Context;
import android.view.View;

/** The frame drawn over the preview; the look settings are accepted and not drawn. */
public class MaskView extends View {

    public MaskView(Context context) {
        super(context);
    }

    public void setShowScanLine(boolean show) {
    }

    public void setScanLineGradient(int startColor, int endColor) {
    }

    public void setMaskLineWidth(int width) {
    }

    public void setMaskRadius(int radius) {
    }

    public void setScanSpeed(int speed) {
    }

    public void setScanGradientSpread(int spread) {
    }

    public void setMaskSize(int width, int height) {
    }

    public void setMaskOffset(int offsetX, int offsetY) {
    }
}
