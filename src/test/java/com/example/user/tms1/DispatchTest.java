/*
 * Robolectric tests drive the driver's dispatch screens against the in-process test server and
 * check two things: what the screens show, and the server's "dispatch" state, meaning task isOpen
 * values and uploaded points. Tests that need location grant fine-location permission, enable the
 * GPS provider on the shadow LocationManager, feed it a fixed Location, and fill the shadow
 * geocoder's static address list so reverse geocoding yields a known line. The helpers missions,
 * row and status are used together: missions waits until the list has loaded, and row forces a
 * layout before any row view is read.
 */
package com.example.user.tms1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.user.tms1.UI.MyFunctionActivity;
import com.example.user.tms1.UI.MyMissionActivity;
import com.example.user.tms1.UI.MyTrajectoryActivity;
import com.example.user.tms1.UI.TaskDatiledActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import tmsserver.TmsServer;

/** Dispatch tasks (open, close, vehicles) and location tracking, for the carrier driver 李明. */
@Config(shadows = DispatchTest.AddressGeocoder.class)
public class DispatchTest extends TmsTestBase {
    /**
     * Mobile number passed to signIn at the start of every test to pick the driver account.
     */
    private static final String MOBILE = "13800000002";
    private static final String EXPORT_CHECK = "robolectric.validateReceiverExportFlags";

    /**
     * Runs after each test so that a property set by one test does not switch the export check on
     * for later tests in the same JVM.
     */
    @After
    public void dropExportCheck() {
        System.clearProperty(EXPORT_CHECK);
    }

    /** Robolectric keeps geocoder answers per Geocoder instance; the location stand-in makes a new one per fix. */
    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        /**
         * Static so that every Geocoder instance created during a test returns the same answer; it
         * starts empty, so a test that sets nothing gets no address.
         */
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as available regardless of the emulated device.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults and returns the shared list as it stands.
            return addresses;
        }
    }

    /**
     * Linear search of the server's dispatch tasks by taskNo; it returns the stored JsonObject
     * itself, so callers can read it or change server state through it, and an unknown number
     * fails the test with an AssertionError carrying that number.
     */
    private static JsonObject task(String taskNo) {
        for (JsonElement e : server.state("dispatch").getAsJsonArray("tasks")) {
            if (TmsServer.str(e.getAsJsonObject(), "taskNo").equals(taskNo)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(taskNo);
    }

    private static MyMissionActivity missions() {
        MyMissionActivity a = Robolectric.buildActivity(MyMissionActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.mission_rv);
        // The load is asynchronous; three rows is the task count this account's dispatch state
        // gives, and the later row positions 0 and 1 rely on it.
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        return a;
    }

    /** The row view at this position, after a layout pass. */
    private static View row(MyMissionActivity a, int position) {
        RecyclerView rv = a.findViewById(R.id.mission_rv);
        // Without an explicit measure and layout the RecyclerView creates no children here, so
        // findViewByPosition would return null; 1080 by 4000 exact pixels leaves room for all
        // three rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    private static String status(MyMissionActivity a, int position) {
        // Reads the row's status label, whose text is compared with the open and closed labels
        // below.
        return ((TextView) row(a, position).findViewById(R.id.task_status_tv)).getText().toString();
    }

    @Test
    public void tickTaskOpenItThenCloseIt() {
        signIn(MOBILE);
        MyMissionActivity a = missions();
        assertEquals("任务状态: 正常", status(a, 0));

        row(a, 0).findViewById(R.id.checkbox_fl).performClick();
        a.findViewById(R.id.start_mission_tv).performClick();
        waitFor(() -> "任务状态: 开启".equals(status(a, 0)));
        // Only the ticked first task opens (isOpen 1); the unticked second stays 0, so 0, 1 and 2
        // line up with the normal, open and closed labels.
        assertEquals(1, task("T2026121801").get("isOpen").getAsInt());
        assertEquals(0, task("T2026121802").get("isOpen").getAsInt());
        assertEquals("任务开启成功", ShadowToast.getTextOfLatestToast());
        // Opening a task also starts the tracking service, recorded by the activity shadow.
        assertEquals(MyLocalService.class.getName(),
                shadowOf(a).getNextStartedService().getComponent().getClassName());

        row(a, 0).findViewById(R.id.checkbox_fl).performClick();
        a.findViewById(R.id.finish_mission_tv).performClick();
        // Finishing asks for confirmation first; nothing changes until confirm_tv is clicked in
        // the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        waitFor(() -> "任务状态: 关闭".equals(status(a, 0)));
        assertEquals(2, task("T2026121801").get("isOpen").getAsInt());
        assertEquals(MyLocalService.class.getName(),
                shadowOf(a).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void tapTaskShowsItsVehicles() {
        signIn(MOBILE);
        MyMissionActivity a = missions();
        // Tapping the task body, not its checkbox, opens the detail screen.
        row(a, 0).findViewById(R.id.task_ll).performClick();

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TaskDatiledActivity.class.getName(), next.getComponent().getClassName());
        // The detail activity is built from the captured intent so it receives whatever extras the
        // list put there.
        TaskDatiledActivity d = Robolectric.buildActivity(TaskDatiledActivity.class, next).setup().get();
        ListView list = d.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // The line shows a number and a model joined by four spaces.
        assertEquals("LGWEF4A50RH000201    哈弗H9",
                ((TextView) first.findViewById(R.id.task_batholithNo)).getText().toString());
        assertEquals("签收状态:  已签收", ((TextView) first.findViewById(R.id.is_sign_tv)).getText().toString());
    }

    @Test
    public void serviceUploadsPositionTaggedWithOpenTaskAndTrajectoryListsIt() {
        // Robolectric checks the receiver export flag (required at targetSdk 34) only when asked to.
        System.setProperty(EXPORT_CHECK, "true");
        signIn(MOBILE);
        Context app = RuntimeEnvironment.getApplication();
        // Permission and an enabled GPS provider are set before the service starts, so its
        // location request can succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "天津市滨海新区港城大道88号");
        address.setAdminArea("天津市");
        address.setLocality("天津市");
        address.setSubLocality("滨海新区");
        // Set before any fix is geocoded, so the uploaded point carries this address line.
        AddressGeocoder.addresses = Collections.singletonList(address);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.02);
        fix.setLongitude(117.71);
        fix.setTime(System.currentTimeMillis());
        // Gives the shadow LocationManager this fix, so the service can receive it instead of
        // waiting for a real one.
        shadowOf(lm).simulateLocation(fix);

        MyMissionActivity a = missions();
        // The second row is ticked, so the point must be tagged with the second task rather than
        // the first.
        row(a, 1).findViewById(R.id.checkbox_fl).performClick();
        a.findViewById(R.id.start_mission_tv).performClick();
        waitFor(() -> "任务状态: 开启".equals(status(a, 1)));
        // Robolectric records started services but does not run them, so the service is built from
        // the recorded intent and run through onCreate and one onStartCommand.
        Robolectric.buildService(MyLocalService.class, shadowOf(a).getNextStartedService()).create().startCommand(0, 1);

        // The upload happens off the main thread; exactly one point is expected.
        waitFor(() -> server.state("dispatch").getAsJsonArray("points").size() == 1);
        JsonObject p = server.state("dispatch").getAsJsonArray("points").get(0).getAsJsonObject();
        assertEquals("T2026121802", TmsServer.str(p, "taskNo"));
        assertEquals("DS2026121802", TmsServer.str(p, "dispatchNo"));
        assertEquals("D002李明", TmsServer.str(p, "upUser"));
        assertEquals("天津市滨海新区港城大道88号", TmsServer.str(p, "address"));
        // Longitude is stored as a string, so 117.71 is compared as "117.71".
        assertEquals("117.71", TmsServer.str(p, "longitude"));

        MyTrajectoryActivity t = Robolectric.buildActivity(MyTrajectoryActivity.class).setup().get();
        ListView list = t.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("天津市滨海新区港城大道88号",
                ((TextView) first.findViewById(R.id.trajectoryAddress)).getText().toString());
        // The time column shows the server's tsDate unchanged.
        assertEquals(TmsServer.str(p, "tsDate"), ((TextView) first.findViewById(R.id.taskTime)).getText().toString());
    }

    @Test
    public void openWithNoTaskTickedAsksToChooseOne() {
        signIn(MOBILE);
        MyMissionActivity a = missions();
        a.findViewById(R.id.start_mission_tv).performClick();

        assertEquals("请选择要开启的任务", ShadowToast.getTextOfLatestToast());
        assertEquals(0, task("T2026121801").get("isOpen").getAsInt());
        // With nothing ticked the open request is refused before any service start.
        assertTrue(shadowOf(a).getNextStartedService() == null);
    }

    @Test
    public void trackingServiceLocatesWithOneClientAndStopsWhenDestroyed() {
        signIn(MOBILE);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // started again while running, as the task screens do when another task is opened
        ServiceController<MyLocalService> service = Robolectric.buildService(MyLocalService.class).create()
                .startCommand(0, 1).startCommand(0, 2);
        // After two start commands only one GPS listener is registered, so a second start does not
        // add another listener.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        service.destroy();
        // Destroying the service removes its listener.
        assertEquals(0, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    /** The older task screen: closing an open task sends the last position for it; leaving the screen stops locating. */
    @Test
    public void taskScreenCloseSendsLastPositionAndLeavingStopsLocating() {
        signIn(MOBILE);
        // Marks the second task open directly in server state, so the close path has an open task
        // to act on.
        task("T2026121802").addProperty("isOpen", 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "石家庄市长安区中山东路1号");
        AddressGeocoder.addresses = Collections.singletonList(address);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(38.04);
        fix.setLongitude(114.51);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);

        ActivityController<MyFunctionActivity> screen = Robolectric.buildActivity(MyFunctionActivity.class).setup();
        MyFunctionActivity a = screen.get();
        ListView list = a.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        ((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.task_check)).setChecked(true);
        // The handler is called directly with a null view, so it must work without its argument.
        a.ListItemClick2(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        waitFor(() -> server.state("dispatch").getAsJsonArray("points").size() == 1);
        JsonObject p = server.state("dispatch").getAsJsonArray("points").get(0).getAsJsonObject();
        assertEquals("T2026121802", TmsServer.str(p, "taskNo"));
        assertEquals("石家庄市长安区中山东路1号", TmsServer.str(p, "address"));
        // The close also reaches the server: isOpen becomes 2 for the task.
        assertEquals(2, task("T2026121802").get("isOpen").getAsInt());

        // Running the full pause, stop and destroy sequence must leave no location listener on any
        // provider.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void taskScreenOpenWithoutTaskListDoesNothing() throws Exception {
        signIn(MOBILE);
        // The task-list endpoint now fails, so the screen never gets a list and only shows the
        // failure toast.
        server.on("dispatch/task", r -> TmsServer.fail("系统繁忙"));
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on background threads go to the default handler rather than failing the test,
        // so they are captured here and checked after the click.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            MyFunctionActivity a = Robolectric.buildActivity(MyFunctionActivity.class).setup().get();
            waitFor(() -> "获取任务列表失败".equals(ShadowToast.getTextOfLatestToast()));
            // The open handler runs with no task list loaded; the test passes only if nothing
            // throws.
            a.ListItemClick1(null);
            // Gives any background work started by the click time to fail before the check.
            Thread.sleep(300);
            assertNull(crash[0]);
        } finally {
            // Restores the previous handler even when an assertion fails, so later tests keep
            // normal crash handling.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
