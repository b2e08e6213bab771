/*
 * Robolectric tests of the vehicle check, key pickup and exit pass screens. Each test arranges the
 * server by editing server.state("keys") or overriding an endpoint with server.on, drives a
 * screen, then asserts on its views, its toasts and the server state again. Scans run the real
 * CaptureActivity: capture fires the preview surface callbacks and feeds the opened camera a
 * synthesized NV21 frame holding a QR code, and scan hands the scanner's result back to the screen
 * that asked for it. Both scan helpers take the intent the screen started, so the screen's scan
 * click must come first.
 */
package com.example.user.tms1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.user.tms1.UI.ChooseFunctionActivity;
import com.example.user.tms1.UI.DrawKeyActivity;
import com.example.user.tms1.UI.DrawKeyActivity2;
import com.example.user.tms1.UI.PassCardActivity;
import com.example.user.tms1.zxing.activity.CaptureActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tmsserver.TmsServer;

/** Real-vehicle check by VIN or scan, key pickup and the exit pass (screens.md 3.5, 3.7). */
public class KeysTest extends TmsTestBase {
    /**
     * The account signed in by most tests; the home-scan test signs in another one.
     */
    private static final String DRIVER = "13800000002";

    @Test
    public void checkCarByLastSixVinDigits() {
        signIn(DRIVER);
        DrawKeyActivity2 a = openCheckList();
        // The third car is already checked in the server data; the first two are not.
        assertEquals(Arrays.asList("LGWEF4A51NH100001 未核对", "LGWEF4A53NH100245 未核对", "LGWFF7A60NJ200318 已核对"), statusRows(a));
        // a car added to the task meanwhile shows up with the reload after the check
        JsonObject added = car("LGWEF4A51NH100001").deepCopy();
        added.addProperty("vin", "LGWEF4A55NH100777");
        server.state("keys").getAsJsonArray("goodCarTasks").get(0).getAsJsonObject().getAsJsonArray("vins").add(added);
        ((EditText) a.findViewById(R.id.dkedvin)).setText("100245");
        a.findViewById(R.id.dkbtncx).performClick();
        waitFor(() -> "已核对".equals(checkedRow(a, 1)));
        assertEquals(Arrays.asList("LGWEF4A51NH100001 未核对", "LGWEF4A53NH100245 已核对", "LGWFF7A60NJ200318 已核对",
                "LGWEF4A55NH100777 未核对"), statusRows(a));
        assertEquals(1, car("LGWEF4A53NH100245").get("isChecked").getAsInt());
        assertEquals("李明", car("LGWEF4A53NH100245").get("checkedBy").getAsString());
        // Row 0 belongs to an unchecked car, so its info block is hidden and checkedRow gives
        // null.
        assertNull(checkedRow(a, 0));
    }

    @Test
    public void checkCarByScanningItsVin() {
        signIn(DRIVER);
        DrawKeyActivity2 a = openCheckList();
        // The scan button starts CaptureActivity for a result, and the result of scanning the
        // first car's full VIN is delivered back through receiveResult.
        a.findViewById(R.id.dkbtnsm).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, scan(scan.intent, "LGWEF4A51NH100001"));
        waitFor(() -> "已核对".equals(checkedRow(a, 0)));
        assertEquals(1, car("LGWEF4A51NH100001").get("isChecked").getAsInt());
    }

    @Test
    public void unknownVinIsRefused() {
        signIn(DRIVER);
        DrawKeyActivity2 a = openCheckList();
        EditText vin = a.findViewById(R.id.dkedvin);
        // Six digits that end no loaded VIN are refused on the device, so the toast is there at
        // once without waiting.
        vin.setText("999999");
        a.findViewById(R.id.dkbtncx).performClick();
        assertEquals("输入的VIN错误", ShadowToast.getTextOfLatestToast());
        // a car taken off the task after the list was loaded is refused by the server
        server.state("keys").getAsJsonArray("goodCarTasks").get(0).getAsJsonObject().getAsJsonArray("vins").remove(1);
        vin.setText("100245");
        a.findViewById(R.id.dkbtncx).performClick();
        waitFor(() -> "VIN不存在：LGWEF4A53NH100245".equals(ShadowToast.getTextOfLatestToast()));
        // The first car stays unchecked, so neither refused query marked another car.
        assertEquals(0, car("LGWEF4A51NH100001").get("isChecked").getAsInt());
    }

    @Test
    public void checkBeforeTheListLoadedSaysNoData() {
        signIn(DRIVER);
        // The list request is answered with a failure, so the screen has no list to match the
        // digits against and answers without a server call.
        server.on("visualBoardZC/goodCarCheck", r -> TmsServer.fail("暂无实车核对任务"));
        DrawKeyActivity2 a = Robolectric.buildActivity(DrawKeyActivity2.class).setup().get();
        waitFor(() -> "暂无实车核对任务".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) a.findViewById(R.id.dkedvin)).setText("100245");
        a.findViewById(R.id.dkbtncx).performClick();
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
    }

    /** A player that does not yet report playing right after start; from then on, as on a device, a released one refuses calls. */
    @Implements(MediaPlayer.class)
    public static class NotYetPlayingPlayer extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected boolean isPlaying() {
            // Always false, so the player never reports that it has started.
            return false;
        }

        @Implementation
        @Override
        protected void _release() {
            super._release();
            // After release the shadow switches to emulated invalid-state behaviour, so a later
            // call on the released player is handled as on a device instead of silently.
            setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
        }
    }

    @Test
    @Config(shadows = NotYetPlayingPlayer.class)
    public void allCheckedSoundNotYetPlayingThenScreenClosed() {
        signIn(DRIVER);
        // Every data source reports a 200 ms duration and no preparation delay, so the player can
        // be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // Marking every car checked before the screen opens makes the loaded list all checked.
        for (JsonElement v : server.state("keys").getAsJsonArray("goodCarTasks").get(0).getAsJsonObject().getAsJsonArray("vins")) {
            v.getAsJsonObject().addProperty("isChecked", 1);
        }
        ActivityController<DrawKeyActivity2> screen = Robolectric.buildActivity(DrawKeyActivity2.class).setup();
        TextView carName = screen.get().findViewById(R.id.dkbanchehao);
        waitFor(() -> "冀F67890".equals(carName.getText().toString()));
        // The screen is torn down while the player still reports not playing; the test passes if
        // pause, stop and destroy throw nothing.
        screen.pause().stop().destroy();
    }

    @Test
    public void confirmKeyPickup() {
        signIn(DRIVER);
        DrawKeyActivity a = Robolectric.buildActivity(DrawKeyActivity.class).setup().get();
        ListView list = a.findViewById(R.id.list_drawKey);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("板车号：冀F67890", ((TextView) a.findViewById(R.id.key_CarNumber)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        a.findViewById(R.id.btn_entry).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "您确认领取钥匙完成".equals(ShadowToast.getTextOfLatestToast()));
        // Every car of the first key record must now be handed over in the server state.
        for (JsonElement v : server.state("keys").getAsJsonArray("keys").get(0).getAsJsonObject().getAsJsonArray("vins")) {
            assertEquals(1, v.getAsJsonObject().get("handedOver").getAsInt());
        }
        // After confirming, the screen finishes and starts a new DrawKeyActivity.
        assertTrue(a.isFinishing());
        assertEquals(DrawKeyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showExitPassForAChosenStorage() {
        signIn(DRIVER);
        PassCardActivity a = openPassCard();
        Spinner storages = a.findViewById(R.id.sp_repository_area);
        storages.setSelection(1);
        // Running the main looper delivers the spinner selection before the search is clicked, so
        // the search uses storage 1.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btn_search).performClick();
        waitFor(() -> a.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        assertEquals("天津成品库", ((TextView) a.findViewById(R.id.tv_out_repository)).getText().toString());
        assertEquals("1台", ((TextView) a.findViewById(R.id.tv_sum_number)).getText().toString());
        assertEquals(1, ((ListView) a.findViewById(R.id.lv_content)).getAdapter().getCount());
    }

    @Test
    public void showExitPassByScanningItsCode() {
        signIn(DRIVER);
        PassCardActivity a = openPassCard();
        a.findViewById(R.id.btn_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        // Scanning the storage code BD01 loads the pass without using the spinner.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, scan(scan.intent, "BD01"));
        waitFor(() -> a.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        assertEquals("保定成品库", ((TextView) a.findViewById(R.id.tv_out_repository)).getText().toString());
        assertEquals("李明", ((TextView) a.findViewById(R.id.tv_driver_name)).getText().toString());
        assertEquals(2, ((ListView) a.findViewById(R.id.lv_content)).getAdapter().getCount());
    }

    @Test
    public void homeScanShowsTheScannedExitPass() {
        signIn("13800000001");
        // the own driver holds passes in two storages, so the screen alone would load no pass
        for (JsonElement p : server.state("keys").getAsJsonArray("epasses").deepCopy()) {
            p.getAsJsonObject().addProperty("mobile", "13800000001");
            server.state("keys").getAsJsonArray("epasses").add(p);
        }
        ChooseFunctionActivity home = Robolectric.buildActivity(ChooseFunctionActivity.class,
                new Intent().putExtra("driverType", "自有司机")).setup().get();
        home.findViewById(R.id.ll_add_round_trip).performClick();
        // This scanner intent is reused for three scans: an unknown code, a known code, and a
        // known code whose reply is not JSON.
        Intent toScan = shadowOf(home).getNextStartedActivity();

        CaptureActivity unknown = capture(toScan, "XX99");
        waitFor(unknown::isFinishing);
        assertEquals("未找到该库区的出门证", ShadowToast.getTextOfLatestToast());
        // A failed scan finishes the scanner with a toast and starts no screen.
        assertNull(shadowOf(unknown).getNextStartedActivity());

        CaptureActivity c = capture(toScan, "BD01");
        waitFor(c::isFinishing);
        // A found pass makes the scanner start PassCardActivity; built from that intent, it shows
        // the pass right after setup, so no wait comes before the asserts.
        PassCardActivity a = Robolectric.buildActivity(PassCardActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_content).getVisibility());
        assertEquals("保定成品库", ((TextView) a.findViewById(R.id.tv_out_repository)).getText().toString());
        assertEquals(2, ((ListView) a.findViewById(R.id.lv_content)).getAdapter().getCount());

        server.on("epass/scanQRcode", r -> "<html>502 Bad Gateway</html>");
        CaptureActivity failed = capture(toScan, "BD01");
        waitFor(failed::isFinishing);
        assertEquals("加载出错了", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(failed).getNextStartedActivity());
    }

    @Test
    public void keyPickupReplyThatIsNotJsonShowsLoadError() {
        signIn(DRIVER);
        // Besides the toast, a reply that is not JSON leaves the confirm button disabled.
        server.on("keyManager/getKey", r -> "<html>502 Bad Gateway</html>");
        DrawKeyActivity a = Robolectric.buildActivity(DrawKeyActivity.class).setup().get();
        waitFor(() -> "加载出错了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.findViewById(R.id.btn_entry).isEnabled());
    }

    @Test
    public void exitPassReplyThatIsNotJsonShowsLoadError() {
        signIn(DRIVER);
        server.on("epass/intoEpass", r -> "<html>502 Bad Gateway</html>");
        server.on("epass/scanQRcode", r -> "");
        PassCardActivity a = Robolectric.buildActivity(PassCardActivity.class).setup().get();
        waitFor(() -> "加载出错了".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.btn_search).performClick();
        // Both toasts have the same text, so waiting for a count of two tells the search's toast
        // apart from the load toast.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("加载出错了", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.ll_content).getVisibility());
    }

    private static DrawKeyActivity2 openCheckList() {
        DrawKeyActivity2 a = Robolectric.buildActivity(DrawKeyActivity2.class).setup().get();
        // The plate number appears once the check list has loaded, so waiting on it makes the
        // lists ready.
        waitFor(() -> "冀F67890".equals(((TextView) a.findViewById(R.id.dkbanchehao)).getText().toString()));
        return a;
    }

    private static PassCardActivity openPassCard() {
        PassCardActivity a = Robolectric.buildActivity(PassCardActivity.class).setup().get();
        Spinner storages = a.findViewById(R.id.sp_repository_area);
        waitFor(() -> storages.getAdapter() != null);
        // The screen must offer two storages, since the search test selects index 1.
        assertEquals(2, storages.getAdapter().getCount());
        return a;
    }

    /** The VIN and check state that each row of the VIN status list shows. */
    private static List<String> statusRows(DrawKeyActivity2 a) {
        ListView list = a.findViewById(R.id.lv_vin_status);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row is made fresh by getView, and its VIN and state texts are joined with one
            // space, as in the expected lists above.
            rows.add(((TextView) row.findViewById(R.id.dkitemvin)).getText() + " " + ((TextView) row.findViewById(R.id.dkitemstate)).getText());
        }
        return rows;
    }

    /** The check state a row of the checked list shows, or null when the row is hidden. */
    private static String checkedRow(DrawKeyActivity2 a, int position) {
        ListView list = a.findViewById(R.id.lv_had_checked_vin);
        // Rows of unchecked cars still exist but hide their info block.
        View row = list.getAdapter().getView(position, null, list);
        return row.findViewById(R.id.ll_vin_info).getVisibility() == View.VISIBLE
                ? ((TextView) row.findViewById(R.id.tv_car_check_state)).getText().toString() : null;
    }

    private static JsonObject car(String vin) {
        // Searches the first task's cars in the live server state, so it sees cars a test added or
        // removed; a VIN not there gives null.
        for (JsonElement v : server.state("keys").getAsJsonArray("goodCarTasks").get(0).getAsJsonObject().getAsJsonArray("vins")) {
            if (vin.equals(v.getAsJsonObject().get("vin").getAsString())) {
                return v.getAsJsonObject();
            }
        }
        return null;
    }

    /** The result of a scan of a QR code of the text. */
    private static Intent scan(Intent intent, String text) {
        CaptureActivity c = capture(intent, text);
        // Decoding happens inside capture, so the scanner must already have finished with
        // RESULT_OK; its result intent is what the asking screen receives.
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        return shadowOf(c).getResultIntent();
    }

    /** Runs the scanner started with this intent and shows its camera a QR code of the text. */
    private static CaptureActivity capture(Intent intent, String text) {
        CaptureActivity c = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        // The fake holder does not call its callbacks by itself; calling surfaceCreated on each
        // lets the scanner open its camera.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) c.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        // The camera is read from the scanner's private field camera, and its preview size sets
        // the frame size.
        Camera camera = ReflectionHelpers.getField(c, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(qrFrame(text, size.width, size.height));
        return c;
    }

    /** An NV21 preview frame: white, with a QR code of the text in its left square. */
    private static byte[] qrFrame(String text, int width, int height) {
        BitMatrix qr;
        try {
            // The code is drawn as a height-by-height square so that it fits the frame's height.
            qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // NV21 is a full-size luma plane followed by a half-size interleaved chroma plane: for
        // 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 leaves the chroma neutral; the luma plane is overwritten below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Luma is 0 for a set module inside the left square and 255 elsewhere; at 640x480,
                // columns 0 to 479 hold the code and 480 to 639 stay white.
                frame[y * width + x] = (byte) (x < height && qr.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }
}
