/*
 * Drives the statement screens under Robolectric against the local TmsServer and checks both what
 * the screens show and what the server has stored. Each test signs in a driver, builds the first
 * screen, then follows each activity a click starts, using the list, click, next, open and text
 * helpers of EventsTest. Screens that wait on a network reply are polled with waitFor. Toasts that
 * should appear at once are asserted straight after the click. The private helpers read statements
 * out of a list adapter, tick a row's checkbox, and look up a statement's status in the server
 * state by id.
 */
package com.example.user.tms1;

import static com.example.user.tms1.EventsTest.click;
import static com.example.user.tms1.EventsTest.list;
import static com.example.user.tms1.EventsTest.next;
import static com.example.user.tms1.EventsTest.open;
import static com.example.user.tms1.EventsTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.example.user.tms1.casBaozhang.MyAccountActivity;
import com.example.user.tms1.casBaozhang.MyAccountDetailActivity;
import com.example.user.tms1.casBaozhang.MyPlanActivity;
import com.example.user.tms1.casBaozhang.MyPlanDetailActivity;
import com.example.user.tms1.casBaozhang.MyStatement;
import com.example.user.tms1.casBaozhang.MyStatementActivity;
import com.example.user.tms1.casBaozhang.MyStatementDetailActivity;
import com.example.user.tms1.casBaozhang.MyStatementDetailHisActivity;
import com.example.user.tms1.casBaozhang.MyTaskPathActivity;
import com.example.user.tms1.casBaozhang.MyTaskPathDetailActivity;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import tmsserver.TmsServer;

/** Settlement statements, accounts, plans and task paths (issue 6). */
public class StatementsTest extends TmsTestBase {

    @Test
    public void confirmedStatementIsReimbursedAndMovesToHistory() {
        signIn("13800000001");
        ActivityController<MyStatementActivity> c = Robolectric.buildActivity(MyStatementActivity.class).setup();
        MyStatementActivity screen = c.get();
        ListView open = list(screen, R.id.lvstalist);
        // The reset server state holds two open statements for this driver, and the first one is
        // still unconfirmed.
        assertEquals(2, open.getAdapter().getCount());
        assertEquals("未确认", statement(open, 0).getStatusName());

        click(open, 0);
        Activity detail = open(next(screen, MyStatementDetailActivity.class));
        // The detail fills in only after its reply arrives, so the test polls on the settlement
        // text and only then reads the other totals, which come in the same reply.
        waitFor(() -> text(detail, R.id.txtstadecash).equals("结算金额：3260"));
        assertEquals("费用合计：1170.0", text(detail, R.id.txtstadetotalCost));
        assertEquals("冻结金额：500", text(detail, R.id.freeze_tv));
        assertEquals("需补加油票：0", text(detail, R.id.txtstadeneedOilTicket));
        // The confirm button sits in the title bar of the detail screen, and stored("1") shows
        // that row 0 of the list is the statement with id "1".
        detail.findViewById(R.id.title_right_tv).performClick();
        waitFor(() -> "确认成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已确认", stored("1"));

        // back on the list, which reloads on resume
        c.pause().resume();
        // The list view is looked up again on each poll instead of reusing the open variable, and
        // polling lasts until the reloaded adapter shows the confirmed status.
        waitFor(() -> "已确认".equals(statement((ListView) screen.findViewById(R.id.lvstalist), 0).getStatusName()));
        // Ticking has to wait until after the reload, because tick works on the adapter the list
        // holds now.
        tick(screen, 0);
        screen.findViewById(R.id.btnstabaozhang).performClick();
        waitFor(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已报销", stored("1"));
        // Once reimbursed, the statement leaves the open list, so the count drops from 2 to 1.
        waitFor(() -> ((ListView) screen.findViewById(R.id.lvstalist)).getAdapter().getCount() == 1);
        // the reloaded list has no box ticked, so nothing is sent again
        screen.findViewById(R.id.btnstabaozhang).performClick();
        // This is checked without waitFor, so the screen rejects the empty selection before any
        // reply could arrive.
        assertEquals("请选择数据", ShadowToast.getTextOfLatestToast());

        // On the list screen the same title-bar button opens the history instead of confirming.
        screen.findViewById(R.id.title_right_tv).performClick();
        Activity history = open(next(screen, MyStatementDetailHisActivity.class));
        ListView his = list(history, R.id.lvstalisthis);
        assertEquals(2, his.getAdapter().getCount());
        // The history holds the reimbursed statement and one more, with JS202405001 first.
        assertEquals("JS202405001", statement(his, 0).getStatementNum());
    }

    @Test
    public void walksFromStatementToAccountsPlansAndTaskPaths() {
        signIn("13800000001");
        Activity screen = Robolectric.buildActivity(MyStatementActivity.class).setup().get();
        click(list(screen, R.id.lvstalist), 0);
        Activity detail = open(next(screen, MyStatementDetailActivity.class));
        // This button starts the chain of screens: accounts, account costs, plans, plan detail,
        // task paths and path detail, each reached from the one before.
        detail.findViewById(R.id.btnstadehesuan).performClick();

        Activity accounts = open(next(detail, MyAccountActivity.class));
        ListView accountList = list(accounts, R.id.lvmyacclist);
        assertEquals(2, accountList.getAdapter().getCount());
        click(accountList, 1);
        Activity costs = open(next(accounts, MyAccountDetailActivity.class));
        ListView costList = list(costs, R.id.lvmyaccdetaillist);
        assertEquals(2, costList.getAdapter().getCount());
        // Cost rows are maps keyed by field name, unlike the statement list, whose items are
        // MyStatement objects.
        assertEquals("洗车费", ((Map<?, ?>) costList.getAdapter().getItem(1)).get("costname"));

        costs.findViewById(R.id.btnaccdetoplan).performClick();
        Activity plans = open(next(costs, MyPlanActivity.class));
        ListView planList = list(plans, R.id.lvmyplanlist);
        assertEquals(1, planList.getAdapter().getCount());
        click(planList, 0);
        Activity plan = open(next(plans, MyPlanDetailActivity.class));
        assertEquals("目的地：郑州", text(plan, R.id.txtmyplanendadd));

        plan.findViewById(R.id.btnmyplantopath).performClick();
        Activity paths = open(next(plan, MyTaskPathActivity.class));
        ListView pathList = list(paths, R.id.lvmypathlist);
        assertEquals(1, pathList.getAdapter().getCount());
        click(pathList, 0);
        Activity path = open(next(paths, MyTaskPathDetailActivity.class));
        assertEquals("车型：长城炮", text(path, R.id.txtmytaskpathchex));
    }

    @Test
    public void unconfirmedStatementIsNotSentForReimbursement() {
        signIn("13800000001");
        Activity screen = Robolectric.buildActivity(MyStatementActivity.class).setup().get();
        list(screen, R.id.lvstalist);
        tick(screen, 0);
        screen.findViewById(R.id.btnstabaozhang).performClick();
        // The server status stays unconfirmed, which shows that the check happens on the screen
        // before any request is sent.
        assertEquals("您选择的数据中有未确认的单据", ShadowToast.getTextOfLatestToast());
        assertEquals("未确认", stored("1"));
    }

    @Test
    public void accountsReplyWithoutAListShowsTheError() {
        signIn("13800000001");
        // Replaces the MyAccountLoad reply with one that has a status but no list, so the screen
        // takes its error branch.
        server.on("statementRestFul2App/MyAccountLoad", r -> "{\"status\":500}");
        // The statement number is passed in as an extra, so the screen opens directly without
        // going through the statement screens.
        Robolectric.buildActivity(MyAccountActivity.class,
                new Intent().putExtra("statementNum", "JS202405001")).setup();
        waitFor(() -> "出错了".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static MyStatement statement(ListView lv, int position) {
        return (MyStatement) lv.getAdapter().getItem(position);
    }

    /** Ticks a row's box as the user does, in the list as it is drawn now. */
    private static void tick(Activity screen, int position) {
        ListView lv = screen.findViewById(R.id.lvstalist);
        // Passing a null convertView makes the adapter build a fresh row for this position, and
        // the box is ticked on that row.
        View row = lv.getAdapter().getView(position, null, lv);
        ((CheckBox) row.findViewById(R.id.cbstacheckbox)).setChecked(true);
    }

    /**
     * Reads the server's stored state rather than the screen, by scanning the statements array for
     * a matching id; it returns null when no statement has that id.
     */
    private static String stored(String id) {
        for (JsonElement e : server.state("statements").getAsJsonArray("statements")) {
            if (TmsServer.str(e.getAsJsonObject(), "id").equals(id)) {
                return TmsServer.str(e.getAsJsonObject(), "statusName");
            }
        }
        return null;
    }
}
