/*
 * Drives the driver app's schedule screens under Robolectric against the test server inherited
 * from TmsTestBase, signing in as one driver before each test. Each test builds activities,
 * follows the intents they start into the next screen, and clicks rows, dialogs and buttons. It
 * then checks both the views and the server's stored state, which it reads through schedule and
 * dispatchTask. Replies arrive asynchronously, so every step that depends on one goes through
 * waitFor, and the row helpers rebind rows through the adapter so ticks reach the screen. The last
 * test calls NetTool and OkHttpTool directly to check how many callbacks run and in what order.
 */
package com.example.user.tms1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.user.tms1.bean.UpLocalBean;
import com.example.user.tms1.bean_cas.TaskInfoBean;
import com.example.user.tms1.cas.LoactionAddActivity;
import com.example.user.tms1.cas.LocationListActivity;
import com.example.user.tms1.cas.ReimbursementActivity;
import com.example.user.tms1.cas.Task1Activity;
import com.example.user.tms1.cas.TaskHisActivity;
import com.example.user.tms1.cas.Task_detailActivity;
import com.example.user.tms1.casModel.Task1;
import com.example.user.tms1.conn.NetTool;
import com.example.user.tms1.conn.OkHttpTool;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.CallBack;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import tmsserver.TmsServer;

/** The own driver's schedules (CAS): list, open/close, append/remove, history, detail, in-transit reports. */
public class SchedulesTest extends TmsTestBase {

    /**
     * Application context shared by the tests for permissions, location, saved addresses, and
     * started services and broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test runs as this signed-in driver; signIn is inherited from TmsTestBase.
        signIn("13800000001");
    }

    @Test
    public void openingATickedScheduleOpensItOnServerAndInList() {
        Task1Activity list = openList();
        ListView lv = rows(list, R.id.lvtasklist, 3);
        // The row index is looked up by dispatch number rather than fixed, because the server's
        // order decides where the row lands.
        int row = indexOf(lv, "DS2026121702");
        assertEquals("未开启", text(row(lv, row), R.id.txtstatusName));

        // The tick goes through the row's own checkbox, since the screen only learns of a tick
        // when the row is rebound.
        tick(lv, row);
        click(list, "任务开启");

        // The adapter is captured before the reply so the refetch can be detected as a new adapter
        // instance, whatever its contents.
        ListAdapter before = lv.getAdapter();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("11", TmsServer.str(schedule("S2026121702"), "status"));
        // the list is fetched again with every box clear; the row opened is out of sight
        waitFor(() -> lv.getAdapter() != before);
        // With every box cleared by the reload, a second open click has nothing selected and is
        // refused with a prompt toast.
        click(list, "任务开启");
        assertEquals("请选择要开启的任务", ShadowToast.getTextOfLatestToast());
        // The row is looked up again because the reloaded list may put it at another index.
        waitFor(() -> "已开启".equals(text(row(lv, indexOf(lv, "DS2026121702")), R.id.txtstatusName)));
    }

    @Test
    public void appendingPutsScheduleUnderTaskNumberAndRemovingTakesItOff() {
        Task1Activity list = openList();
        ListView lv = rows(list, R.id.lvtasklist, 3);

        // The append button sits inside the row view, so the row is rebound first to reach a live
        // button.
        row(lv, indexOf(lv, "DS2026121703")).findViewById(R.id.btnzhuijia).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker lists task numbers; the first item is checked before it is clicked.
        assertEquals("T2026121701", shadowOf(picker).getItems()[0].toString());
        shadowOf(picker).clickOnItem(0);

        // The row label is a fixed prefix followed by the task number; after removal only the
        // prefix is left.
        waitFor(() -> "任务号：T2026121701".equals(text(row(lv, indexOf(lv, "DS2026121703")), R.id.txttaskNum)));
        assertEquals("T2026121701", TmsServer.str(schedule("S2026121703"), "taskNum"));

        row(lv, indexOf(lv, "DS2026121703")).findViewById(R.id.btnyichu).performClick();
        waitFor(() -> "任务号：".equals(text(row(lv, indexOf(lv, "DS2026121703")), R.id.txttaskNum)));
        // After removal the server's task number for this schedule reads as an empty string.
        assertEquals("", TmsServer.str(schedule("S2026121703"), "taskNum"));
    }

    @Test
    public void historyListsClosedSchedulesOfTheRouteAsked() {
        Task1Activity list = openList();
        // The title bar's right button leads to the history screen; its intent is taken and built
        // into a real activity.
        list.findViewById(R.id.title_right_tv).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        TaskHisActivity his = Robolectric.buildActivity(TaskHisActivity.class, next).setup().get();

        ((EditText) his.findViewById(R.id.ettaskadds)).setText("保定");
        his.findViewById(R.id.btntaskselect).performClick();

        ListView lv = rows(his, R.id.lvtaskhislist, 1);
        assertEquals(1, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("订单：DS2026112001", text(row, R.id.txtdispatchno1));
        assertEquals("目的地：郑州", text(row, R.id.txtendcity1));
        assertEquals("已关闭", text(row, R.id.txtstatusName1));

        // an error reply without the result list
        server.on("scheduleRestful2app/scheduleinfo", r -> "{\"status\":500}");
        his.findViewById(R.id.btntaskselect).performClick();
        waitFor(() -> "出错了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void detailListsDealersTheirCarsAndLeadsToCharges() {
        Task1Activity list = openList();
        ListView lv = rows(list, R.id.lvtasklist, 3);
        int row = indexOf(lv, "DS2026121701");
        // performItemClick passes the row index as both position and id to the list's click
        // listener.
        lv.performItemClick(row(lv, row), row, row);
        Intent next = shadowOf(list).getNextStartedActivity();
        Task_detailActivity detail = Robolectric.buildActivity(Task_detailActivity.class, next).setup().get();

        ListView dealers = rows(detail, R.id.lvtaskdetail, 2);
        assertEquals("店名：北京长城4S店", text(dealers.getAdapter().getView(0, null, dealers), R.id.txtname));
        // Clicking the first dealer opens a dialog of its cars; it is an androidx dialog, which
        // ShadowAlertDialog does not track, so ShadowDialog is used.
        dealers.performItemClick(dealers.getAdapter().getView(0, null, dealers), 0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        androidx.appcompat.app.AlertDialog cars = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, cars.getListView().getAdapter().getCount());
        // Each car item reads as three fields joined by dashes; only the first item is checked.
        assertEquals("LGWEF4A51KF000001—白—SUV", cars.getListView().getAdapter().getItem(0).toString());

        // The charges button must forward the same schedule as a serializable Task1 under the
        // "task" extra.
        detail.findViewById(R.id.btnfeiyong).performClick();
        Intent charges = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReimbursementActivity.class.getName(), charges.getComponent().getClassName());
        assertEquals("DS2026121701", ((Task1) charges.getSerializableExtra("task")).getDispatchno());
    }

    @Test
    public void reportedPositionIsListed() {
        // Seeds a saved address and a location reading before any screen opens, so the add screen
        // has an address to fill in.
        locatedAt("河北省保定市朝阳南大街2266号");
        ActivityController<LocationListActivity> listCtl = locationList("DS2026121701");
        LoactionAddActivity add = addScreen(listCtl);

        // report waits for the address, picks the key point, submits and waits for the screen to
        // finish.
        report(add, "在途");

        // The key point picked is stored as the schedule's location status.
        assertEquals("在途", TmsServer.str(schedule("S2026121701"), "locationStatus"));
        // Pausing and resuming the report list before reading it lets a reload on resume show the
        // new report.
        listCtl.pause().resume();
        ListView lv = rows(listCtl.get(), R.id.lvlocationlist, 1);
        View row = lv.getAdapter().getView(0, null, lv);
        // rows only guarantees at least one row; just the first is checked.
        assertEquals("在途信息：在途", text(row, R.id.txtlocxinxi));
        assertEquals("在途位置：河北省保定市朝阳南大街2266号", text(row, R.id.txtlocweizhi));
    }

    @Test
    public void taskStartTracksAndTaskEndClosesTheTask() {
        locatedAt("河北省保定市朝阳南大街2266号");
        ActivityController<LocationListActivity> listCtl = locationList("DS2026121701");
        // A task-start report is expected to start the tracking service and mark the dispatch task
        // open.
        report(addScreen(listCtl), "任务开始");

        // getNextStartedService consumes the recorded start, so it is read once, right after the
        // report.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyLocalService.class.getName(), service.getComponent().getClassName());
        // dispatchTask reads server state on each poll, since the change arrives asynchronously.
        waitFor(() -> dispatchTask("T2026121701").get("isOpen").getAsInt() == 1);

        // The list is cycled before the second add screen opens, so the end report starts from a
        // refreshed list.
        listCtl.pause().resume();
        // The end report must set isEnd, move isOpen on, post exactly one point carrying the saved
        // address, and broadcast the stop action.
        report(addScreen(listCtl), "任务结束");

        assertEquals("1", TmsServer.str(schedule("S2026121701"), "isEnd"));
        waitFor(() -> dispatchTask("T2026121701").get("isOpen").getAsInt() == 2);
        // The point's address comes from the saved address, since the simulated reading carries
        // none.
        waitFor(() -> server.state("dispatch").getAsJsonArray("points").size() == 1);
        JsonObject last = server.state("dispatch").getAsJsonArray("points").get(0).getAsJsonObject();
        assertEquals("T2026121701", TmsServer.str(last, "taskNo"));
        assertEquals("河北省保定市朝阳南大街2266号", TmsServer.str(last, "address"));
        // Any broadcast with this action is enough; its position among other broadcasts is not
        // checked.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.example.user.tms1.TaskStopLocal".equals(i.getAction())));

        // with both times entered the schedule may now be closed from the list
        Task1Activity list = openList();
        // With start and end reports now on this schedule, closing from the list succeeds and
        // stores status "12".
        ListView lv = rows(list, R.id.lvtasklist, 3);
        tick(lv, indexOf(lv, "DS2026121701"));
        click(list, "任务关闭");
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("12", TmsServer.str(schedule("S2026121701"), "status"));
    }

    @Test
    public void closingWithoutStartAndEndReportsIsRefused() {
        Task1Activity list = openList();
        ListView lv = rows(list, R.id.lvtasklist, 3);
        // This schedule has no start and end reports, so the close below is refused with a toast
        // and the server status stays "11".
        tick(lv, indexOf(lv, "DS2026121703"));

        click(list, "任务关闭");

        assertEquals("请在一个单据上录入任务开始和任务结束时间!", ShadowToast.getTextOfLatestToast());
        assertEquals("11", TmsServer.str(schedule("S2026121703"), "status"));
    }

    @Test
    public void reportWithoutAnyKnownAddressTakesATypedOne() {
        // no fix with an address has been saved yet, and this one comes without an address
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Same setup as locatedAt but with no saved address and a reading that carries only a
        // time, so the address field stays empty until typed.
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Latitude and longitude are left at their Location defaults.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // The add screen is built directly with a Task1 holding only the dispatch number, skipping
        // the list and detail screens.
        Task1 task = new Task1();
        task.setDispatchno("DS2026121703");
        LoactionAddActivity add = Robolectric.buildActivity(LoactionAddActivity.class,
                new Intent(app, LoactionAddActivity.class).putExtra("task", task)).setup().get();
        // Idling the main looper lets the location callback and any posted work run before the
        // address is typed.
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) add.findViewById(R.id.etxtAddress)).setText("河北省保定市朝阳南大街2266号");
        // report's wait for a non-empty address is met by the typed text.
        report(add, "在途");
        assertEquals("在途", TmsServer.str(schedule("S2026121703"), "locationStatus"));
    }

    @Test
    public void casRequestsSentTogetherAllAnswerAndAnErrorPageFails() throws Exception {
        // four schedule queries at once, as a screen and the tracking service may send them
        int[] ended = {0};
        // A one-element array lets the anonymous callbacks change the count they share.
        for (int i = 0; i < 4; i++) {
            HashMap<String, String> params = new HashMap<>();
            params.put("loginName", "王强");
            params.put("type", "50");
            // Each request gets its own params map; waiting for four onEnd calls shows every
            // concurrent request finished, whatever its outcome.
            NetTool.getInstance().postWithParam("scheduleRestful2app/scheduleinfo", params, TaskInfoBean.class,
                    new CallBack<TaskInfoBean>() {
                        public void onStart() {
                        }

                        public void onEnd() {
                            ended[0]++;
                        }

                        public void onFailed(Exception e) {
                        }

                        public void onSuccess(TaskInfoBean result) {
                        }
                    });
        }
        // Only onEnd is counted, so success and failure both count toward the four.
        waitFor(() -> ended[0] == 4);

        // a GET answered by an error page; the shared storage root holds a photo and a file named journal
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        // The files are written before the failing call; the photo must still exist afterwards.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Files.write(new File(Environment.getExternalStorageDirectory(), "journal").toPath(), "notes".getBytes());
        // The HTML body replaces the JSON reply; the call is expected to fail, not succeed.
        server.on("scheduleRestful2app/scheduleinfo", r -> "<html>502 Bad Gateway</html>");
        // Synchronized because the callbacks may run on a thread other than the test's.
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        new OkHttpTool().getWithoutParam(server.casBase() + "scheduleRestful2app/scheduleinfo", TaskInfoBean.class,
                new CallBack<TaskInfoBean>() {
                    public void onStart() {
                        // A different string is recorded when onStart runs off the main looper, so
                        // the order check below also checks the thread.
                        calls.add(Looper.myLooper() == Looper.getMainLooper() ? "start" : "start off the main thread");
                    }

                    public void onEnd() {
                        calls.add("end");
                    }

                    public void onFailed(Exception e) {
                        calls.add("failed");
                    }

                    public void onSuccess(TaskInfoBean result) {
                        calls.add("success");
                    }
                });
        waitFor(() -> calls.contains("end"));
        // Exactly start, failed, end in that order: no success call and no second end.
        assertEquals(Arrays.asList("start", "failed", "end"), calls);
        assertTrue(photo.exists());
    }

    // ---- helpers ----

    /** Opens the schedule list and waits for both loads it starts (onCreate and onResume), so ticks stay. */
    private static Task1Activity openList() {
        // create() alone starts the first load; the later lifecycle steps start the second.
        ActivityController<Task1Activity> c = Robolectric.buildActivity(Task1Activity.class).create();
        ListView lv = c.get().findViewById(R.id.lvtasklist);
        waitFor(() -> lv.getAdapter() != null);
        // Kept so the second load's adapter can be told apart from the first by identity.
        ListAdapter first = lv.getAdapter();
        c.start().postCreate(null).resume().visible();
        // Returning only after the second adapter lands keeps a late reload from wiping ticks the
        // caller makes.
        waitFor(() -> lv.getAdapter() != first);
        return c.get();
    }

    /** The schedule list row for this task, as Task1Activity builds it, opened into the report list. */
    private ActivityController<LocationListActivity> locationList(String dispatchno) {
        // Walks list, detail and report list in turn, so each screen gets the intent the previous
        // one built.
        Task1Activity list = openList();
        ListView lv = rows(list, R.id.lvtasklist, 3);
        int row = indexOf(lv, dispatchno);
        lv.performItemClick(row(lv, row), row, row);
        Task_detailActivity detail = Robolectric.buildActivity(Task_detailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.btnweizhi).performClick();
        // The report list is returned as a controller so tests can pause and resume it to reload.
        return Robolectric.buildActivity(LocationListActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
    }

    private LoactionAddActivity addScreen(ActivityController<LocationListActivity> listCtl) {
        // The title bar's right button opens the add screen for the schedule this list was opened
        // with.
        listCtl.get().findViewById(R.id.title_right_tv).performClick();
        Intent next = shadowOf(listCtl.get()).getNextStartedActivity();
        return Robolectric.buildActivity(LoactionAddActivity.class, next).setup().get();
    }

    /** Waits for the position fix and the key points, picks the key point and submits. */
    private void report(LoactionAddActivity add, String keyPoint) {
        EditText address = add.findViewById(R.id.etxtAddress);
        // The address field fills asynchronously from location data, so submitting earlier would
        // send an empty address.
        waitFor(() -> address.getText().length() > 0);
        TextView label = add.findViewById(R.id.txtlocaddxinxi);
        // Reset so the wait below cannot mistake an older dialog for the key-point picker.
        ShadowAlertDialog.reset();
        waitFor(() -> {
            // The label is clicked on each poll until a dialog appears, covering key points that
            // are still loading when the screen opens.
            label.performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(picker).getItems();
        // Every item equal to keyPoint is clicked; if none matches, the label check below fails.
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(keyPoint)) {
                shadowOf(picker).clickOnItem(i);
            }
        }
        assertEquals(keyPoint, label.getText().toString());
        add.findViewById(R.id.btnlocAdd).performClick();
        // Finishing the add screen is the signal that the save reply arrived.
        waitFor(add::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    private void locatedAt(String line) {
        // the tracking service saved its last fix; the one-shot fix here comes without an address
        UpLocalBean last = new UpLocalBean();
        // The saved coordinates equal those of the simulated reading below.
        last.setLatitude("38.8737");
        last.setLongitude("115.4646");
        last.setAddress(line);
        // The last location is stored as the JSON of an UpLocalBean through AccessClass.
        new AccessClass(app).saveLatestAddress(JSON.toJSONString(last));
        // Permissions are granted and GPS enabled before simulating, so the screen's location
        // request can receive the reading.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(38.8737);
        fix.setLongitude(115.4646);
        // A current time keeps the reading from looking old.
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    /** Waits until the list shows at least n rows. */
    private static ListView rows(android.app.Activity a, int id, int n) {
        ListView lv = a.findViewById(id);
        // Both conditions are needed because the adapter is null until the first load arrives; a
        // count below n keeps waiting.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= n);
        return lv;
    }

    /** The row as the list shows it now (binding it also reports its tick to the screen). */
    private static View row(ListView lv, int position) {
        // getChildAt gives null when the position is not laid out; getView then builds a fresh
        // view instead of rebinding the shown one.
        View shown = lv.getChildAt(position - lv.getFirstVisiblePosition());
        return lv.getAdapter().getView(position, shown, lv);
    }

    /** Ticks the row's box and lets the list redraw, which is when the screen learns of the tick. */
    private static void tick(ListView lv, int position) {
        // Scrolls the row into view and lets layout run so getChildAt below finds it; a position
        // still off screen would give null there.
        lv.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        lv.getChildAt(position - lv.getFirstVisiblePosition()).findViewById(R.id.cbschedulenum).performClick();
        // The second idle lets the redraw that carries the tick run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static int indexOf(ListView lv, String dispatchno) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Items must be Task1 instances; an absent number fails with an AssertionError naming
            // it.
            if (dispatchno.equals(((Task1) lv.getAdapter().getItem(i)).getDispatchno())) {
                return i;
            }
        }
        throw new AssertionError("no row " + dispatchno);
    }

    private static String text(View row, int id) {
        // The view must be a TextView; any other type throws ClassCastException.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Clicks the button with this text (the list's open/close buttons have no ids). */
    private static void click(android.app.Activity a, String label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Matching is on the views' text and the first match in the view tree is clicked; with no
        // match get(0) throws.
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static JsonObject schedule(String schedulenum) {
        // Scans the server state on each call, so callers call again after the app changes it.
        for (JsonElement e : server.state("schedules").getAsJsonArray("schedules")) {
            if (TmsServer.str(e.getAsJsonObject(), "schedulenum").equals(schedulenum)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no schedule " + schedulenum);
    }

    private static JsonObject dispatchTask(String taskNo) {
        // Same lookup over dispatch tasks by taskNo; an unknown number fails the test.
        for (JsonElement e : server.state("dispatch").getAsJsonArray("tasks")) {
            if (TmsServer.str(e.getAsJsonObject(), "taskNo").equals(taskNo)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no dispatch task " + taskNo);
    }
}
