/*
 * Tests cover the signed-in own-driver's contacts, fines, document upload and leave requests, with
 * each screen run under Robolectric against the base class's fake server. Where one screen starts
 * another, the test builds the next activity from the captured intent. It then hands the result
 * back with receiveResult, so cross-screen flows run without the system. Date and time dialogs are
 * filled by pick(), which finds the pickers inside the latest alert dialog, sets them and presses
 * the positive button. Server effects are checked in its "people" state.
 */
package com.example.user.tms1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.user.tms1.bean.FakuanBean;
import com.example.user.tms1.cas.ContactsGroupListActivity;
import com.example.user.tms1.cas.ContactsListActivity;
import com.example.user.tms1.cas.CredentialsActivity;
import com.example.user.tms1.cas.FakuanActivity;
import com.example.user.tms1.cas.FakuanSelectActivity;
import com.example.user.tms1.cas.LeaveActivity;
import com.example.user.tms1.cas.LeaveAddActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import tmsserver.TmsServer;

/** Own-driver contacts, fines, document upload and leave requests. */
public class PeopleTest extends TmsTestBase {

    @Before
    public void setUp() {
        // These tests run as a different number from the loading tests. The server returns that
        // driver's name, login and leave list.
        signIn("13800000001");
    }

    @Test
    public void contactsOfAGroupAreListedAndATapCallsOne() {
        ContactsListActivity groups = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        // Tapping this group row opens the members screen, which receives the group id as a string
        // extra.
        click((ListView) groups.findViewById(R.id.lvcontactlist), 5); // 调度
        Intent opened = shadowOf(groups).getNextStartedActivity();
        assertEquals(ContactsGroupListActivity.class.getName(), opened.getComponent().getClassName());
        // The row at position 5 carries the group id "6".
        assertEquals("6", opened.getStringExtra("conid"));

        ContactsGroupListActivity members = Robolectric.buildActivity(ContactsGroupListActivity.class, opened).setup().get();
        ListView lv = members.findViewById(R.id.lvContactGroupList);
        // The members screen loads asynchronously, so the test waits for its adapter to exist
        // before counting the two members.
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("调度 陈伟  13900000106", lv.getAdapter().getItem(0));

        // The call permission is granted before the tap, so the screen can start a direct
        // ACTION_CALL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(lv, 0);
        Intent call = shadowOf(members).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number is taken from the tapped member's row.
        assertEquals("tel:13900000106", call.getDataString());
    }

    @Test
    public void finesFoundByTheSearchComeBackIntoTheFineList() {
        FakuanActivity fines = Robolectric.buildActivity(FakuanActivity.class).setup().get();
        fines.findViewById(R.id.title_right_tv).performClick();
        ShadowActivity.IntentForResult search = shadowOf(fines).getNextStartedActivityForResult();
        // The search screen is opened for a result with request code 7878.
        assertEquals(7878, search.requestCode);

        FakuanSelectActivity select = Robolectric.buildActivity(FakuanSelectActivity.class, search.intent).setup().get();
        select.findViewById(R.id.txtFKBeginTime).performClick();
        // Month 12 is passed as a calendar month. pick() converts it to the picker's zero-based
        // 11.
        pick(2026, 12, 1, -1, -1);
        select.findViewById(R.id.txtFKEndTime).performClick();
        pick(2026, 12, 31, -1, -1);
        select.findViewById(R.id.txtFKstate).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 法制冻结
        select.findViewById(R.id.btnFK).performClick();
        waitFor(select::isFinishing);

        // The search screen returns 7878 as its result code rather than RESULT_OK, and the same
        // code is passed on at 461.
        assertEquals(7878, shadowOf(select).getResultCode());
        shadowOf(fines).receiveResult(search.intent, 7878, shadowOf(select).getResultIntent());
        ListView lv = fines.findViewById(R.id.lvFKlist);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("S2026121702", ((FakuanBean) lv.getAdapter().getItem(0)).getScheduleno());
        // getView builds a fresh row, so the status text can be read without the list being laid
        // out.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("法制冻结", ((TextView) row.findViewById(R.id.txtfkzhuangtai)).getText().toString());
    }

    @Test
    public void aPickedDocumentIsUploadedToItsSlot() throws Exception {
        CredentialsActivity credentials = Robolectric.buildActivity(CredentialsActivity.class).setup().get();
        // The first document button starts a picker with request code 3, and that number reappears
        // as the upload slot.
        credentials.findViewById(R.id.crbtndr1).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(credentials).getNextStartedActivityForResult();
        assertEquals(3, picker.requestCode);

        // A 40 by 30 JPEG is written to the cache dir as the picked document.
        File photo = new File(credentials.getCacheDir(), "licence.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(credentials).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("image_Path", photo.getPath()));
        waitFor(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));

        JsonArray uploads = server.state("people").getAsJsonArray("uploads");
        assertEquals(1, uploads.size());
        JsonObject upload = uploads.get(0).getAsJsonObject();
        assertEquals("王强", TmsServer.str(upload, "userName"));
        assertEquals("3", TmsServer.str(upload, "slot"));
        // The stored size equals the file's length, so the file is uploaded as is.
        assertEquals(photo.length(), upload.get("size").getAsLong());
        assertNotNull(((android.widget.ImageView) credentials.findViewById(R.id.crDR1)).getDrawable());
    }

    @Test
    public void anAddedLeaveRequestIsListed() {
        ActivityController<LeaveActivity> controller = Robolectric.buildActivity(LeaveActivity.class).setup();
        LeaveActivity leave = controller.get();
        ListView lv = leave.findViewById(R.id.lvleavelist);
        // Before anything is added, the list holds the one seeded leave.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);

        leave.findViewById(R.id.title_right_tv).performClick();
        Intent add = shadowOf(leave).getNextStartedActivity();
        // Pausing the list screen while the form is in front, and resuming it at 512, mirrors
        // going to the form and back. The new row appears only after the resume.
        controller.pause();
        LeaveAddActivity form = Robolectric.buildActivity(LeaveAddActivity.class, add).setup().get();
        form.findViewById(R.id.txtlvstart).performClick();
        // Time 8:30 is shown as 08:30:00 at 515.
        pick(2026, 12, 20, 8, 30);
        form.findViewById(R.id.txtvend).performClick();
        pick(2026, 12, 21, 18, 0);
        form.findViewById(R.id.lvbtnadd).performClick();
        waitFor(form::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        controller.resume();
        waitFor(() -> lv.getAdapter().getCount() == 2);
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("2026-12-20 08:30:00", ((TextView) row.findViewById(R.id.txtitemstarttime)).getText().toString());
        assertEquals("2026-12-21 18:00:00", ((TextView) row.findViewById(R.id.txtitemendtime)).getText().toString());
        assertEquals("待审核", ((TextView) row.findViewById(R.id.txtitemis_check_name)).getText().toString());
        // The new leave is the second server record, and it carries the signed-in driver's login.
        assertEquals("D001", TmsServer.str(server.state("people").getAsJsonArray("leaves").get(1).getAsJsonObject(), "loginName"));
    }

    @Test
    public void anEndBeforeTheStartIsRefusedAndNothingIsSent() {
        LeaveAddActivity form = Robolectric.buildActivity(LeaveAddActivity.class).setup().get();
        form.findViewById(R.id.txtlvstart).performClick();
        pick(2026, 12, 21, 8, 0);
        form.findViewById(R.id.txtvend).performClick();
        // The chosen end is a day before the start.
        pick(2026, 12, 20, 18, 0);
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        // The refused end time is cleared, so the field is empty rather than holding the bad
        // value.
        assertEquals("", ((TextView) form.findViewById(R.id.txtvend)).getText().toString());

        // With no end time the add is refused with its own toast. The form stays open and the
        // server keeps only the seeded leave.
        form.findViewById(R.id.lvbtnadd).performClick();
        assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
        assertEquals(1, server.state("people").getAsJsonArray("leaves").size());
    }

    /**
     * Builds the row view and clicks it, passing the position as both the position and the id.
     */
    private static void click(ListView lv, int position) {
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    /** Sets the date (and the time when hour >= 0) in the picker dialog just shown and confirms it. */
    private static void pick(int year, int month, int day, int hour, int minute) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // DatePicker months are zero-based, so month 12 becomes 11.
        find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(year, month - 1, day);
        // A negative hour means the dialog has only a date and no TimePicker to fill.
        if (hour >= 0) {
            TimePicker time = find(dialog.getWindow().getDecorView(), TimePicker.class);
            time.setHour(hour);
            time.setMinute(minute);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's callback before the caller checks the fields.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first in child order and returns the first view of the type, with the root
     * itself checked first. Returns null when there is none, and callers use the result without a
     * null check.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
