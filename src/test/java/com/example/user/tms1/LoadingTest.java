/*
 * Robolectric tests drive the loading screens against the base class's fake server and then read
 * back what it stored under its "loading" state. Each test runs as a signed-in driver. It builds a
 * real activity, taps views, and waits on toasts, list contents or finishing, because the server
 * answers off the main thread. The dispatch tests check the ship mode written to the first loading
 * task, and the done test checks the evaluation written there too. The fault-report tests play the
 * camera app: they answer the capture request by writing a JPEG to the URI that the screen put in
 * EXTRA_OUTPUT.
 */
package com.example.user.tms1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.user.tms1.UI.ErrorReportActivity;
import com.example.user.tms1.UI.FreightDoneActivity;
import com.example.user.tms1.UI.TakeCarDispatchActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import tmsserver.TmsServer;

/** Loading dispatch (pickup way), loading done with an evaluation, and the fault report with photos. */
public class LoadingTest extends TmsTestBase {

    /**
     * Runs before every test, so each one starts with playable sounds and the same signed-in
     * number, which the fault test later expects in the stored "mobile" field.
     */
    @Before
    public void device() {
        // the raw sounds play through the media player; any source is a short clip here
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // The phone number chosen here decides which driver's tasks and car the server serves.
        signIn("13800000002");
    }

    /**
     * Reads the live server state on every call, so an assertion made after a request sees what
     * that request changed.
     */
    private static JsonObject task() {
        return server.state("loading").getAsJsonArray("tasks").get(0).getAsJsonObject();
    }

    /**
     * setup() takes the screen through create, start and resume. The task number arrives
     * asynchronously, so the helper waits for non-empty text before checking the seeded task and
     * its car count.
     */
    private static TakeCarDispatchActivity openDispatch() {
        TakeCarDispatchActivity a = Robolectric.buildActivity(TakeCarDispatchActivity.class).setup().get();
        TextView taskNo = a.findViewById(R.id.task_no_tv);
        waitFor(() -> taskNo.getText().length() > 0);
        assertEquals("任务号 :ZY1", taskNo.getText().toString());
        assertEquals("商品车台数: 8 台", ((TextView) a.findViewById(R.id.commercial_vehicle_no_tv)).getText().toString());
        return a;
    }

    @Test
    public void selfPickupIsRecordedOnTheTask() {
        TakeCarDispatchActivity a = openDispatch();
        a.findViewById(R.id.take_my_oneself_tv).performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("自提", TmsServer.str(task(), "shipMode"));
        // The close is checked only after two seconds of main-looper time have run. Without this
        // idle, isFinishing is still false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(a.isFinishing());

        // the demand is settled: opening the screen again shows there is nothing to report
        Robolectric.buildActivity(TakeCarDispatchActivity.class).setup();
        waitFor(() -> "暂无提报装车信息".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void driverPickupIsRecordedOnTheTask() {
        TakeCarDispatchActivity a = openDispatch();
        a.findViewById(R.id.take_by_driver_tv).performClick();
        // Here the test waits for the close first and checks the toast afterwards, which is the
        // reverse of the self-pickup test.
        waitFor(a::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("司机提车", TmsServer.str(task(), "shipMode"));
    }

    @Test
    public void secondDriverPickupTapWhileTheFirstIsSentSendsNothing() throws Exception {
        TakeCarDispatchActivity a = openDispatch();
        AtomicInteger sent = new AtomicInteger();
        CountDownLatch answer = new CountDownLatch(1);
        // The handler counts each request and then blocks on the latch. That keeps the first
        // request in flight while the second tap happens.
        server.on("visualBoardZC/loadingDriverShipping", r -> {
            sent.incrementAndGet();
            answer.await();
            return TmsServer.ok();
        });
        try {
            a.findViewById(R.id.take_by_driver_tv).performClick();
            // Idling lets the first tap's work leave the main thread before the second tap.
            shadowOf(Looper.getMainLooper()).idle();
            a.findViewById(R.id.take_by_driver_tv).performClick();
            assertEquals("后台正在处理，请等待。。", ShadowToast.getTextOfLatestToast());
        } finally {
            answer.countDown();
        }
        waitFor(a::isFinishing);
        // A count of exactly one shows that the second tap never reached the server.
        assertEquals(1, sent.get());
    }

    @Test
    public void loadingDoneStoresTheEvaluation() {
        FreightDoneActivity a = Robolectric.buildActivity(FreightDoneActivity.class).setup().get();
        TextView time = a.findViewById(R.id.done_time);
        waitFor(() -> time.getText().length() > 0);
        assertEquals("冀F67890", ((TextView) a.findViewById(R.id.done_carname)).getText().toString());

        Spinner spinner = a.findViewById(R.id.spinner_attention);
        // Index 1 is the rating asserted at 140. That rating is also the one that makes the list
        // of three check items appear.
        spinner.setSelection(1);
        ListView items = a.findViewById(R.id.list_LookList);
        // The check-item list fills asynchronously. Waiting for three children means the row views
        // exist before the test reads child 0.
        waitFor(() -> items.getAdapter() != null && items.getChildCount() == 3);
        assertEquals("不合格", spinner.getSelectedItem());
        CheckBox scratch = (CheckBox) items.getChildAt(0).findViewById(R.id.freight_done_cb);
        assertEquals("车辆划伤", scratch.getText().toString());
        scratch.performClick();
        ((EditText) a.findViewById(R.id.done_number)).setText("左后门凹陷");

        // The enter button only opens a confirmation dialog. Nothing is sent until its positive
        // button is clicked.
        a.findViewById(R.id.btn_enter).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(a::isFinishing);
        assertEquals("确认装车完毕", ShadowToast.getTextOfLatestToast());
        JsonObject e = task().getAsJsonObject("evaluation");
        assertEquals("不合格", TmsServer.str(e, "evaluate"));
        // The stored content joins the checked item's text and the typed note with '&', for
        // example the scratch item plus "&" plus the dent note.
        assertEquals("车辆划伤&左后门凹陷", TmsServer.str(e, "eContent"));
        assertTrue(e.get("confirmed").getAsBoolean());
    }

    /**
     * Native graphics mode gives real bitmap decoding and encoding, so the screen's compression
     * yields an image with real dimensions that ImageIO can read back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void faultReportArrivesWithBothPhotos() throws Exception {
        ErrorReportActivity a = openFaultReport();
        select(a, "刹车故障");
        ((EditText) a.findViewById(R.id.error_report_edt)).setText("刹车发软");
        // A 16 by 12 single-colour JPEG stays small. It is compared byte for byte at 182, which
        // shows it is uploaded unchanged.
        byte[] first = takePhoto(a, Color.RED, 16, 12);
        // a camera-size photo is over the 200 KB limit and is compressed before the upload
        byte[] second = takePhoto(a, null, 2400, 1800);
        // Noise at 2400 by 1800 pixels must exceed 200 * 1024 = 204800 bytes, or this test would
        // not exercise compression at all.
        assertTrue(second.length > 200 * 1024);

        a.findViewById(R.id.commit_tv).performClick();
        // The commit button opens a custom dialog. Its confirm_tv starts the upload.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        waitFor(a::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        // Exactly one fault record means one commit produced one request.
        JsonArray faults = server.state("loading").getAsJsonArray("faults");
        assertEquals(1, faults.size());
        JsonObject f = faults.get(0).getAsJsonObject();
        assertEquals("13800000002", TmsServer.str(f, "mobile"));
        assertEquals("D002", TmsServer.str(f, "carName"));
        assertEquals("刹车故障", TmsServer.str(f, "faultType"));
        assertEquals("刹车发软", TmsServer.str(f, "faultDescription"));
        JsonArray photos = f.getAsJsonArray("photos");
        assertEquals(2, photos.size());
        assertTrue(Arrays.equals(first, photo(photos.get(0).getAsString())));
        // The second photo comes back at 1200 by 900, which is half of 2400 by 1800 on each side.
        BufferedImage compressed = ImageIO.read(new ByteArrayInputStream(photo(photos.get(1).getAsString())));
        assertEquals(1200, compressed.getWidth());
        assertEquals(900, compressed.getHeight());
    }

    @Test
    public void faultReportWithoutTypeIsRefused() {
        // A description is entered but no fault type is chosen.
        ErrorReportActivity a = openFaultReport();
        ((EditText) a.findViewById(R.id.error_report_edt)).setText("刹车发软");

        a.findViewById(R.id.commit_tv).performClick();
        // The refusal happens synchronously on the tap. No confirmation dialog appears and the
        // server's fault list stays empty.
        assertEquals("请选择故障类型", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(0, server.state("loading").getAsJsonArray("faults").size());
    }

    @Test
    public void faultPhotosSurviveTheScreenRecreatedWhileTheCameraIsOpen() throws Exception {
        ActivityController<ErrorReportActivity> screen = faultReportScreen();
        // The first photo goes through the full camera round trip before the screen is recreated.
        takePhoto(screen.get(), Color.RED, 16, 12);
        ErrorReportActivity before = screen.get();
        // The second capture is requested and its file is written, but the result is held back
        // until after recreation, as when the camera app is in front during a configuration
        // change.
        Intent camera = openCamera(before);
        shoot(before, camera, Color.BLUE, 16, 12);

        // recreate() destroys this instance and builds a new one through the same controller. The
        // result must then be handled by an instance that never sent the request.
        screen.recreate();
        ErrorReportActivity a = screen.get();
        // The result goes to the new instance with request code 6 and no data intent. The photo
        // can therefore be found only through state the screen carried across recreation.
        shadowOf(a).callOnActivityResult(6, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // both photos and the add tile
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.photo_rv)).getAdapter().getItemCount());
    }

    /**
     * Returns just the activity for tests that do not drive the lifecycle.
     */
    private static ErrorReportActivity openFaultReport() {
        return faultReportScreen().get();
    }

    /**
     * Registers a camera activity for ACTION_IMAGE_CAPTURE in the shadow package manager, so the
     * capture intent resolves when the add tile is tapped. The screen is then set up and the main
     * looper idled until its initial work has run.
     */
    private static ActivityController<ErrorReportActivity> faultReportScreen() {
        // a camera app that answers ACTION_IMAGE_CAPTURE
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ActivityController<ErrorReportActivity> screen = Robolectric.buildActivity(ErrorReportActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Selects the item whose text equals the given type. If several match, the last one wins. If
     * none matches, nothing is selected and the assertion at 240 fails.
     */
    private static void select(ErrorReportActivity a, String type) {
        Spinner spinner = a.findViewById(R.id.error_select_spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(type)) {
                spinner.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(type, spinner.getSelectedItem());
    }

    /** Taps the add tile and answers the camera request as the camera app would: a JPEG in EXTRA_OUTPUT. */
    private static byte[] takePhoto(ErrorReportActivity a, Color color, int width, int height) throws Exception {
        RecyclerView rv = a.findViewById(R.id.photo_rv);
        // The item count before the shot is recorded, because each accepted photo adds exactly one
        // tile.
        int before = rv.getAdapter().getItemCount();
        Intent request = openCamera(a);
        byte[] jpeg = shoot(a, request, color, width, height);
        // The result is returned against the same intent object, so the shadow delivers it with
        // the request code the screen used.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, rv.getAdapter().getItemCount());
        return jpeg;
    }

    /** Taps the add tile: the camera request. */
    private static Intent openCamera(ErrorReportActivity a) {
        RecyclerView rv = a.findViewById(R.id.photo_rv);
        // Child 0 of the photo list is expected to hold the add tile.
        rv.getChildAt(0).findViewById(R.id.add_pic_iv).performClick();
        // This consumes the started request and asserts that it is a camera capture.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        return request.intent;
    }

    /** Writes the JPEG the camera app would put in the request's EXTRA_OUTPUT. */
    private static byte[] shoot(ErrorReportActivity a, Intent request, Color color, int width, int height) throws Exception {
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // one colour, or noise (null) that no JPEG squeezes small
        Random noise = new Random(1);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, color != null ? color.getRGB() : noise.nextInt());
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        // the file the screen named: FileUtil.createImageFile() puts it in the app's external Pictures directory
        File file = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        // The assertion requires the URI to be the file-provider path ending in this file's name.
        // That guarantees the screen reads the exact file written next.
        assertEquals("content://com.example.user.tms1.fileProvider/pictures/" + file.getName(), output.toString());
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(jpeg.toByteArray());
        }
        // Returns the bytes exactly as written, so a caller can compare them with what was
        // uploaded.
        return jpeg.toByteArray();
    }

    /**
     * Photos are stored as data URIs. This strips the JPEG base64 prefix, which must be present,
     * and decodes the remainder.
     */
    private static byte[] photo(String data) {
        assertTrue(data.startsWith("data:image/jpg;base64,"));
        return Base64.decode(data.substring("data:image/jpg;base64,".length()), Base64.DEFAULT);
    }
}
