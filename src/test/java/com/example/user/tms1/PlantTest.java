/*
 * Tests exercise plant arrival, placing the device with a last-known GPS fix before opening the
 * sign screen. openSignScreen starts from the entry screen and checks the fence extras it passes
 * on. It then keeps the sign screen's controller in signScreen so a test can end its lifecycle.
 * Tests change the first plant task's required or check-in time before opening the screen, which
 * decides between on-time and late check-in and whether check-out is allowed. Penalties are read
 * back from the server's punishment list by id.
 */
package com.example.user.tms1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.user.tms1.UI.CarCommodityActivity;
import com.example.user.tms1.UI.CarEntryActivity;
import com.example.user.tms1.UI.CarSignActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tmsserver.TmsServer;

/** Plant arrival: the entry task, check-in and check-out inside the storage's geofence. */
public class PlantTest extends TmsTestBase {

    // 保定成品库's fence (plant.json): centre 38.8496,115.4846, radius 220 m.
    private static final double[] INSIDE = {38.8500, 115.4850};
    /**
     * INSIDE is about 0.0004 degrees off the centre on each axis, roughly 44 m north and 35 m
     * east, or about 56 m away. OUTSIDE is 0.0104 degrees of latitude off, about 1.16 km away.
     * These distances place the two points well inside and well outside the 220 m radius.
     */
    private static final double[] OUTSIDE = {38.8600, 115.4846};

    /**
     * Holds the sign screen's controller so a test can pause, stop and destroy it, as
     * checkCheckOut and the fence test do.
     */
    private ActivityController<CarSignActivity> signScreen;

    @Before
    public void setUp() {
        signIn("13800000001");
        // The sounds are real WAV files; Robolectric only needs to be told they can be played.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // Both location permissions are granted, so the sign screen can register for position
        // updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void entryShowsTaskAndGoodsCars() {
        CarEntryActivity entry = Robolectric.buildActivity(CarEntryActivity.class).setup().get();
        TextView carNumber = entry.findViewById(R.id.CarNumber);
        waitFor(() -> carNumber.getText().length() > 0);
        assertEquals("板车号：冀F12345", carNumber.getText().toString());
        assertEquals("装运任务库区：保定成品库", ((TextView) entry.findViewById(R.id.ship_task_depot)).getText().toString());
        assertEquals("商品车台数：3", ((TextView) entry.findViewById(R.id.commodity_carNum)).getText().toString());

        entry.findViewById(R.id.btn_commodity).performClick();
        Intent next = shadowOf(entry).getNextStartedActivity();
        CarCommodityActivity goods = Robolectric.buildActivity(CarCommodityActivity.class, next).setup().get();
        ListView list = goods.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // Row 2 is the third goods car. Its first line joins the car's fields with two spaces.
        TextView row = list.getAdapter().getView(2, null, list).findViewById(R.id.line1);
        assertEquals("LGWFF6A52MH000203  坦克300  灰", row.getText().toString());
    }

    @Test
    public void signButtonStaysUsableWhenTheEntryFailedToLoad() {
        // The entrance call answers with a failure message, so the entry screen has no task data.
        server.on("visualBoardZC/carEntrance", r -> TmsServer.fail("暂无进场任务"));
        CarEntryActivity entry = Robolectric.buildActivity(CarEntryActivity.class).setup().get();
        waitFor(() -> "暂无进场任务".equals(ShadowToast.getTextOfLatestToast()));
        entry.findViewById(R.id.car_sign_btn).performClick();
        // The sign button must still accept clicks after the failed load.
        assertTrue(entry.findViewById(R.id.car_sign_btn).isClickable());
    }

    @Test
    public void lateCheckInInsideFenceIsRecordedWithPenaltyAndAppeal() {
        // The required time is 45 * 60000 = 2700000 ms before now, so the check-in is 45 minutes
        // late.
        task().addProperty("enterPlantRequireDate", date(System.currentTimeMillis() - 45 * 60000L));
        CarSignActivity sign = openSignScreen(INSIDE);

        sign.findViewById(R.id.sign_in_btn).performClick();
        waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(task().get("truckInDate").getAsString().isEmpty());
        JsonObject penalty = punishment(2);
        assertEquals("到位超时45分钟", penalty.get("content").getAsString());

        Dialog billing = ShadowDialog.getLatestDialog();
        // The billing dialog shows the 45 minutes and a penalty of 50 for that lateness.
        assertEquals("45", ((TextView) billing.findViewById(R.id.tv_timeout_value)).getText().toString());
        assertEquals("50", ((TextView) billing.findViewById(R.id.tv_timeout_penalty)).getText().toString());
        billing.findViewById(R.id.tv_appeal).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> punishment(2).get("isAppeal").getAsInt() == 1);
    }

    @Test
    public void checkInOutsideFenceIsRefused() {
        CarSignActivity sign = openSignScreen(OUTSIDE);

        sign.findViewById(R.id.sign_in_btn).performClick();
        // The refusal toast appears synchronously on the tap, before any request.
        assertEquals("到场后方可签到", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // Check-in time stays the empty string, so no check-in was recorded.
        assertEquals("", task().get("truckInDate").getAsString());

        // leaving the screen stops the fence watch and the position requests
        sign.onBackPressed();
        assertTrue(sign.isFinishing());
        // The controller finishes the lifecycle, because onBackPressed alone only marks the screen
        // as finishing.
        signScreen.pause().stop().destroy();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // After destroy, no listener may remain registered with the location manager.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void checkOutListsOpenPenaltyAndAppealMarksIt() {
        // Check-in is set one hour back (3600000 ms), so check-out is allowed.
        task().addProperty("truckInDate", date(System.currentTimeMillis() - 3600000L));
        CarSignActivity sign = openSignScreen(INSIDE);

        sign.findViewById(R.id.sign_out_btn).performClick();
        // The test waits for a dialog that contains the fine list, not just any dialog, since the
        // fines are fetched before the dialog is filled.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.lv_content) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lv_content);
        assertEquals(1, list.getAdapter().getCount());
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_fine_content);
        assertEquals("1.未按指定板车道停车,罚款50元；", row.getText().toString());

        dialog.findViewById(R.id.tv_appeal).performClick();
        waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // The appeal in the check-out dialog marks penalty 1 and also records the check-out time.
        assertEquals(1, punishment(1).get("isAppeal").getAsInt());
        assertFalse(task().get("truckOutDate").getAsString().isEmpty());
    }

    @Test
    public void secondQuickTapOnCheckInIsDropped() {
        // The required time is an hour ahead, so the check-in is on time and no penalty dialog
        // appears.
        task().addProperty("enterPlantRequireDate", date(System.currentTimeMillis() + 3600000L));
        CarSignActivity sign = openSignScreen(INSIDE);

        sign.findViewById(R.id.sign_in_btn).performClick();
        // The second tap comes at once and gets the throttle toast instead of a request.
        sign.findViewById(R.id.sign_in_btn).performClick();
        assertEquals("别着急，点慢点", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        // The duplicate check-in toast never appears, so only one check-in reached the server.
        assertFalse(ShadowToast.showedToast("已签到，请勿重复签到"));
    }

    /** Puts the device at the position, then goes from the entry screen through its sign button as the driver does. */
    private CarSignActivity openSignScreen(double[] position) {
        // A GPS fix at the given position is made the last known location, so the sign screen's
        // one-shot fix reads it.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(position[0]);
        location.setLongitude(position[1]);
        location.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        CarEntryActivity entry = Robolectric.buildActivity(CarEntryActivity.class).setup().get();
        TextView carNumber = entry.findViewById(R.id.CarNumber);
        waitFor(() -> carNumber.getText().length() > 0);
        entry.findViewById(R.id.car_sign_btn).performClick();
        // The sign button's start of the next screen may arrive after a wait, so the test polls
        // with peek before taking the intent.
        waitFor(() -> shadowOf(entry).peekNextStartedActivity() != null);
        Intent next = shadowOf(entry).getNextStartedActivity();
        // The entry screen passes the fence centre latitude as a string and the radius as a float.
        assertEquals("38.8496", next.getStringExtra("latitude"));
        assertEquals(220f, next.getFloatExtra("radius", 0f), 0f);
        // The controller is kept in the field for tests that later drive the lifecycle.
        signScreen = Robolectric.buildActivity(CarSignActivity.class, next).setup();
        CarSignActivity sign = signScreen.get();
        // The one-shot fix has arrived when the screen toasts its address.
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        return sign;
    }

    private static JsonObject task() {
        return server.state("plant").getAsJsonArray("tasks").get(0).getAsJsonObject();
    }

    /**
     * Searches the server's penalty list linearly by punishId and fails the test if no penalty has
     * that id.
     */
    private static JsonObject punishment(int id) {
        for (JsonElement e : server.state("plant").getAsJsonArray("punishments")) {
            if (e.getAsJsonObject().get("punishId").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no penalty " + id);
    }

    /**
     * Formats the time in the default time zone and locale with the pattern the task's time fields
     * use.
     */
    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }
}
