/*
 * Robolectric tests drive the event, notice and wage screens of a signed-in account by following
 * the intents each screen starts. A screen is built, a view is clicked, next takes the intent that
 * screen started and checks its target class, and open builds that activity from the same intent
 * so its extras reach it. Replies arrive asynchronously, so list and waitFor poll until an
 * adapter, a text or a toast appears before anything is asserted.
 */
package com.example.user.tms1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.user.tms1.adapter.NoticeDetailsRvAdapter;
import com.example.user.tms1.cas.EventActivity;
import com.example.user.tms1.cas.EventDetailActivity;
import com.example.user.tms1.cas.EventListActivity;
import com.example.user.tms1.cas.EventProcessDetailActivity;
import com.example.user.tms1.cas.EventprocessActivity;
import com.example.user.tms1.cas.NoticeActivity;
import com.example.user.tms1.cas.NoticeDetailActivity;
import com.example.user.tms1.cas.WageActivity;
import com.example.user.tms1.cas.WagedetailActivity;
import com.example.user.tms1.cas.WagefinishActivity;
import com.example.user.tms1.casModel.EventList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Events with their steps, notices, wages (issue 4). */
public class EventsTest extends TmsTestBase {

    @Test
    public void listsDamageEventsAndOpensOneWithItsSteps() {
        signIn("13800000001");
        // The menu is built directly; its button must start EventListActivity, which open then
        // builds from that very intent.
        Activity menu = Robolectric.buildActivity(EventActivity.class).setup().get();
        menu.findViewById(R.id.btnShiGu).performClick();
        Activity list = open(next(menu, EventListActivity.class));
        ListView events = list(list, R.id.lveventlist);
        // The first item is read from the adapter as an EventList and must carry the id E101.
        assertEquals(2, events.getAdapter().getCount());
        assertEquals("E101", id(events, 0));

        click(events, 0);
        Activity detail = open(next(list, EventDetailActivity.class));
        assertTrue(text(detail, R.id.tv_event_detail).startsWith("石家庄经销商卸车时发现"));

        // The step button sits inside a row, so a fresh row view is made with getView and its
        // button clicked; the start is recorded on the list screen, which is why next reads from
        // list.
        events.getAdapter().getView(0, null, events).findViewById(R.id.btnjindu).performClick();
        Activity process = open(next(list, EventprocessActivity.class));
        ListView steps = list(process, R.id.lveventprocess);
        assertEquals(2, steps.getAdapter().getCount());
        // Position 1 is the second of the two steps; its detail screen shows that step's full
        // text.
        click(steps, 1);
        Activity step = open(next(process, EventProcessDetailActivity.class));
        assertEquals("保险公司定损800元，由承运保险赔付，司机不承担。", text(step, R.id.txteventprocessdetail));
    }

    @Test
    public void listsNoticesAndOpensOne() {
        signIn("13800000001");
        Activity list = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        ListView notices = list(list, R.id.lvnoticelist);
        assertEquals(2, notices.getAdapter().getCount());
        click(notices, 1);
        Activity detail = open(next(list, NoticeDetailActivity.class));
        assertEquals("5月份结算单确认提醒", text(detail, R.id.tv_notice_title));
        assertEquals("财务通知", text(detail, R.id.tv_notice_type));
        assertTrue(((RecyclerView) detail.findViewById(R.id.rv_notice_videos)).getAdapter() instanceof NoticeDetailsRvAdapter);
    }

    @Test
    public void queriesWagesOfAMonthAndOpensDetailAndTripLists() {
        signIn("13800000001");
        Activity wage = Robolectric.buildActivity(WageActivity.class).setup().get();
        // the current month has no pay record yet
        waitFor(() -> "未查询到数据".equals(ShadowToast.getTextOfLatestToast()));
        wage.findViewById(R.id.txtselectdata).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May and the field then reads 2024-5;
        // the positive button starts the query, whose reply is awaited through the net income
        // field.
        picker.updateDate(2024, 4, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(wage, R.id.txtnetincome).equals("6465"));
        assertEquals("2024-5", text(wage, R.id.txtselectdata));
        assertEquals("200", text(wage, R.id.txtfine));

        wage.findViewById(R.id.btnjiangcheng).performClick();
        Activity detail = open(next(wage, WagedetailActivity.class));
        assertEquals("5月8日质损事故罚款200元", text(detail, R.id.txtfa));

        // The trips and the returns buttons both start WagefinishActivity, so the two lists below,
        // two trips and one return, differ by what each intent carries.
        wage.findViewById(R.id.btnchuche).performClick();
        Activity trips = open(next(wage, WagefinishActivity.class));
        ListView tripList = list(trips, R.id.lvwagefinish);
        assertEquals(2, tripList.getAdapter().getCount());
        assertEquals("郑州", text(tripList.getAdapter().getView(1, null, tripList), R.id.txtyunsongdidian));

        wage.findViewById(R.id.btnhuihuo).performClick();
        Activity returns = open(next(wage, WagefinishActivity.class));
        ListView returnList = list(returns, R.id.lvwagefinish);
        assertEquals(1, returnList.getAdapter().getCount());
        assertEquals("560", text(returnList.getAdapter().getView(0, null, returnList), R.id.txtchuchelicheng));
    }

    @Test
    public void eventWithoutStepsSaysNoData() {
        signIn("13800000001");
        // Here the list is opened straight from an intent whose typee extra is 1, skipping the
        // menu.
        Activity list = open(new Intent(RuntimeEnvironment.getApplication(), EventListActivity.class)
                .putExtra("typee", "1"));
        ListView events = list(list, R.id.lveventlist);
        // The second event has no steps: its process screen shows the no-data toast and never sets
        // an adapter on its list.
        events.getAdapter().getView(1, null, events).findViewById(R.id.btnjindu).performClick();
        Activity process = open(next(list, EventprocessActivity.class));
        waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((ListView) process.findViewById(R.id.lveventprocess)).getAdapter());
    }

    // ---- helpers (StatementsTest uses them too) ----

    static Intent next(Activity from, Class<?> expected) {
        // Takes the next intent this screen started; if it started none, the following line fails
        // with a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) {
        try {
            // The class is looked up by the intent's component name so the same intent, extras
            // included, is handed to the new activity; setup runs it through create, start and
            // resume.
            return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()),
                    intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A missing class becomes an assertion failure, so callers need not declare the
            // checked exception.
            throw new AssertionError(e);
        }
    }

    /** The list once the screen has drawn the server's reply into it. */
    static ListView list(Activity a, int id) {
        ListView lv = a.findViewById(id);
        // A null adapter means the reply has not been drawn yet.
        waitFor(() -> lv.getAdapter() != null);
        return lv;
    }

    static void click(ListView lv, int position) {
        // performItemClick needs a row view, a position and an id; the position doubles as the id,
        // and the row is made fresh from the adapter.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    private static String id(ListView lv, int position) {
        // The cast to EventList limits this to the event list.
        return ((EventList) lv.getAdapter().getItem(position)).getId();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Same as the screen overload, but reads from a single row view made by an adapter.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
