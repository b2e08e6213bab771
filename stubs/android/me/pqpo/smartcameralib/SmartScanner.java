// Stand-in for SmartCamera (me.pqpo.smartcameralib), a device library that isn't served by the registry;
// the real one loads a native edge detector.
package me.pqpo.smartcameralib;

/** Edge detection parameters; with no native detector here they are only kept. */
public class SmartScanner {

    public static boolean DEBUG;
    public static int cannyThreshold1;
    public static int cannyThreshold2;
    public static int houghLinesThreshold;
    public static int houghLinesMinLineLength;
    public static int houghLinesMaxLineGap;
    public static int gaussianBlurRadius;
    public static float detectionRatio;
    public static float checkMinLengthRatio;
    public static float maxSize;
    public static float angleThreshold;

    public static void reloadParams() {
    }

    public void setPreview(boolean preview) {
    }
}
