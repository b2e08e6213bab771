package com.example.user.tms1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.user.tms1.UI.RoundTripActivity;
import com.example.user.tms1.cas.ReimbursementActivity;
import com.example.user.tms1.casFeiyong.ChargeAbnormalWaitingTimeActivity;
import com.example.user.tms1.casFeiyong.ChargeAddDelayActivity;
import com.example.user.tms1.casFeiyong.ChargeAddDetainFoodActivity;
import com.example.user.tms1.casFeiyong.ChargeAddDetainParkActivity;
import com.example.user.tms1.casFeiyong.ChargeAddHighPlacesActivity;
import com.example.user.tms1.casFeiyong.ChargeAddOtherActivity;
import com.example.user.tms1.casFeiyong.ChargeAddRoadActivity;
import com.example.user.tms1.casFeiyong.ChargeAddTrafficActivity;
import com.example.user.tms1.casFeiyong.ChargeAddVehicleSubsidyActivity;
import com.example.user.tms1.casFeiyong.ChargeAddWaitTimeActivity;
import com.example.user.tms1.casFeiyong.ChargeAddeEyeActivity;
import com.example.user.tms1.casFeiyong.ChargeCabFareActivity;
import com.example.user.tms1.casFeiyong.ChargeCarChargesActivity;
import com.example.user.tms1.casFeiyong.ChargeCarCostActivity;
import com.example.user.tms1.casFeiyong.ChargeCarPenaltyActivity;
import com.example.user.tms1.casFeiyong.ChargeCarWashCostsActivity;
import com.example.user.tms1.casFeiyong.ChargeDetourActivity;
import com.example.user.tms1.casFeiyong.ChargeLeadWayFeeActivity;
import com.example.user.tms1.casFeiyong.ChargeListActivity;
import com.example.user.tms1.casFeiyong.ChargeParkingFeeActivity;
import com.example.user.tms1.casFeiyong.ChargeRoadTollActivity;
import com.example.user.tms1.casFeiyong.ChargeThroughBanActivity;
import com.example.user.tms1.casModel.Task1;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wildma.pictureselector.PictureSelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import tmsserver.TmsServer;

public class ChargesTest extends TmsTestBase {

    /** The schedule Task_detailActivity passes on (status 11 lets it open ReimbursementActivity). */
    private static Task1 task() {
        Task1 t = new Task1();
        t.setDispatchno("DD20240501001");
        t.setSchedulenum("DD20240501001");
        t.setStartcity("保定");
        t.setEndcity("北京");
        t.setStatus("11");
        return t;
    }

    private static JsonArray charges() {
        return server.state("charges").getAsJsonArray("charges");
    }

    private static JsonArray uploads() {
        return server.state("charges").getAsJsonArray("uploads");
    }

    /** Answers PictureSelector (rc 21) with a real small image file, as its activity returns "image_Path". */
    private static void pickPicture(Activity activity) throws Exception {
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PictureSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("image_Path", image.getAbsolutePath()));
    }

    /** Taps the form's picture button, answers the picker and waits until the form holds the uploaded name. */
    private static void attachPicture(Activity form, int button) throws Exception {
        int before = uploads().size();
        form.findViewById(button).performClick();
        pickPicture(form);
        waitFor(() -> uploads().size() == before + 1);
        Thread.sleep(300); // the reply reaches the form's upload thread, which gives no sign of it
        shadowOf(Looper.getMainLooper()).idle(); // the form keeps the name on its main thread
    }

    /**
     * A charge form, the extras that open it, its picture, grid and save buttons, how to fill it in and the
     * toast that tells a refused save.
     */
    private record Form(Class<? extends Activity> type, int accountType, int image, int grid, int save,
                        Consumer<Activity> fill, String refused) {
        Form(Class<? extends Activity> type, int accountType, int image, int grid, int save, Consumer<Activity> fill) {
            this(type, accountType, image, grid, save, fill, "保存失败！");
        }
    }

    /** Writes the two times as the time picker does. */
    private static void times(Activity f, int start, int end) {
        ((TextView) f.findViewById(start)).setText("2024-05-01 08:00");
        ((TextView) f.findViewById(end)).setText("2024-05-01 10:30");
    }

    private static final List<Form> FORMS = List.of(
            new Form(ChargeAddDelayActivity.class, 800, R.id.btna800img, R.id.gvchargea800, R.id.btna800add, f -> {
                ((EditText) f.findViewById(R.id.etxta800shuliang)).setText("1");
                ((EditText) f.findViewById(R.id.txta800dianhua)).setText("保定宏达");
                ((EditText) f.findViewById(R.id.etxta800jine)).setText("80");
                ((EditText) f.findViewById(R.id.etxta800didian)).setText("保定市莲池区");
            }),
            new Form(ChargeAddWaitTimeActivity.class, 2000, R.id.btna2000img, R.id.gvchargea2000, R.id.btna2000add, f -> {
                times(f, R.id.txta2000kaishi, R.id.txta2000jieshu);
                ((EditText) f.findViewById(R.id.etxta2000shuliang)).setText("2.50");
                ((EditText) f.findViewById(R.id.txta2000yuanyin)).setText("堵车");
            }),
            new Form(ChargeAddeEyeActivity.class, 400, R.id.btna400img, R.id.gvchargea400, R.id.btna400add, f -> {
                ((EditText) f.findViewById(R.id.etxta400shuliang)).setText("1");
                ((EditText) f.findViewById(R.id.etxta400jine)).setText("50");
                ((EditText) f.findViewById(R.id.etxta400didian)).setText("保定市莲池区");
            }),
            new Form(ChargeCabFareActivity.class, 50, R.id.btna50img, R.id.gvchargea50, R.id.btna50add, f -> {
                f.findViewById(R.id.txta50yuanyin).performClick();
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
                ((EditText) f.findViewById(R.id.etxta50jine)).setText("35");
                ((EditText) f.findViewById(R.id.etxta50didian)).setText("保定市莲池区");
            }),
            new Form(ChargeCarChargesActivity.class, 40, R.id.btna40img, R.id.gvchargea40, R.id.btna40add, f -> {
                ((EditText) f.findViewById(R.id.etxta40shuliang)).setText("1");
                ((EditText) f.findViewById(R.id.etxta40jine)).setText("40");
                ((EditText) f.findViewById(R.id.etxta40didian)).setText("保定市莲池区");
            }),
            new Form(ChargeCarCostActivity.class, 10, R.id.btna10img, R.id.gvchargea10, R.id.btna10add, f -> {
                f.findViewById(R.id.txta10yuanyin).performClick();
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
                ((EditText) f.findViewById(R.id.etxta10shuliang)).setText("1");
                ((EditText) f.findViewById(R.id.etxta10jine)).setText("100");
                ((EditText) f.findViewById(R.id.etxta10didian)).setText("保定市莲池区");
            }),
            new Form(ChargeCarPenaltyActivity.class, 60, R.id.btna60img, R.id.gvchargea60, R.id.btna60add, f -> {
                ((EditText) f.findViewById(R.id.etxta60shuliang)).setText("1");
                ((TextView) f.findViewById(R.id.txta60shijian)).setText("2024-05-01 08:00"); // as the time picker writes it
                ((EditText) f.findViewById(R.id.etxta60jine)).setText("200");
                ((EditText) f.findViewById(R.id.etxta60didian)).setText("保定市莲池区");
            }),
            new Form(ChargeCarWashCostsActivity.class, 30, R.id.btna30img, R.id.gvchargea30, R.id.btna30add, f -> {
                ((EditText) f.findViewById(R.id.txta30dianhua)).setText("13800000001");
                ((EditText) f.findViewById(R.id.etxta30shuliang)).setText("1");
                ((EditText) f.findViewById(R.id.etxta30jine)).setText("30");
                ((EditText) f.findViewById(R.id.etxta30didian)).setText("保定市莲池区");
            }),
            new Form(ChargeAbnormalWaitingTimeActivity.class, 80, R.id.btna80img, R.id.gvchargea80, R.id.btna80add, f -> {
                times(f, R.id.txta80kaishi, R.id.txta80jieshu);
                ((TextView) f.findViewById(R.id.txta80yuanyin)).setText("堵车"); // as the reason picker writes it
                ((EditText) f.findViewById(R.id.etxta80renshu)).setText("50");
                ((EditText) f.findViewById(R.id.etxta80didian)).setText("保定市莲池区");
            }),
            new Form(ChargeAddDetainFoodActivity.class, 500, R.id.btna500img, R.id.gvchargea500, R.id.btna500add, f -> {
                times(f, R.id.txta500kaishi, R.id.txta500jieshu);
                ((EditText) f.findViewById(R.id.txta500yuanyin)).setText("扣车");
                ((EditText) f.findViewById(R.id.etxta500shuliang)).setText("2.50");
                ((EditText) f.findViewById(R.id.txta500xingming)).setText("王强");
                ((EditText) f.findViewById(R.id.etxta500didian)).setText("保定市莲池区");
            }),
            new Form(ChargeAddDetainParkActivity.class, 700, R.id.btna700img, R.id.gvchargea700, R.id.btna700add, f -> {
                times(f, R.id.txta700kaishi, R.id.txta700jieshu);
                ((EditText) f.findViewById(R.id.etxta700shuliang)).setText("2.50");
                ((EditText) f.findViewById(R.id.txta700yuanyin)).setText("扣车");
                ((EditText) f.findViewById(R.id.etxta700jine)).setText("30");
                ((EditText) f.findViewById(R.id.etxta700didian)).setText("保定市莲池区");
            }),
            new Form(ChargeAddHighPlacesActivity.class, 3000, R.id.btna900img, R.id.gvchargea900, R.id.btna900add,
                    f -> ((EditText) f.findViewById(R.id.etxta900jine)).setText("100")),
            new Form(ChargeAddOtherActivity.class, 1000, R.id.btna1000img, R.id.gvchargea1000, R.id.btna1000add, f -> {
                ((EditText) f.findViewById(R.id.etxta1000leixing)).setText("装卸费");
                ((EditText) f.findViewById(R.id.etxta1000jine)).setText("20");
                ((EditText) f.findViewById(R.id.etxta1000didian)).setText("保定市莲池区");
            }),
            new Form(ChargeAddRoadActivity.class, 300, R.id.btna300img, R.id.gvchargea300, R.id.btna300add, f -> {
                ((EditText) f.findViewById(R.id.etxta300shuliang)).setText("1");
                ((EditText) f.findViewById(R.id.etxta300jine)).setText("15");
                ((EditText) f.findViewById(R.id.etxta300didian)).setText("保定市莲池区");
            }),
            new Form(ChargeAddTrafficActivity.class, 600, R.id.btna600img, R.id.gvchargea600, R.id.btna600add, f -> {
                ((EditText) f.findViewById(R.id.txta600shuliang)).setText("1");
                ((EditText) f.findViewById(R.id.etxta600jine)).setText("30");
                ((EditText) f.findViewById(R.id.txta600didian)).setText("保定市莲池区");
            }),
            new Form(ChargeAddVehicleSubsidyActivity.class, 900, R.id.btna900img, R.id.gvchargea900, R.id.btna900add, f -> {
                ((EditText) f.findViewById(R.id.etxta900jine)).setText("50");
                ((EditText) f.findViewById(R.id.et_CarriageNumbers)).setText("1.5"); // a count is whole
                f.findViewById(R.id.btna900add).performClick();
                assertEquals("承运台数必须大于0", ShadowToast.getTextOfLatestToast());
                ((EditText) f.findViewById(R.id.et_CarriageNumbers)).setText("2");
                ((EditText) f.findViewById(R.id.et_Dealer)).setText("保定宏达");
                ((EditText) f.findViewById(R.id.et_location)).setText("保定市莲池区");
            }, "输入数据有误，提交失败"),
            new Form(ChargeRoadTollActivity.class, 70, R.id.btna70img, R.id.gvchargea70, R.id.btna70add, f -> {
                ((EditText) f.findViewById(R.id.txta70shuliang)).setText("1");
                ((EditText) f.findViewById(R.id.etxta70jine)).setText("25");
            }),
            new Form(ChargeDetourActivity.class, 90, R.id.btna90img, R.id.gvchargea90, R.id.btna90add, f -> {
                ((EditText) f.findViewById(R.id.etxta90yuanyin)).setText("前方修路");
                ((EditText) f.findViewById(R.id.etxta90yuanluxian)).setText("保定-北京");
                ((EditText) f.findViewById(R.id.etxta90xinluxian)).setText("保定-廊坊-北京");
                ((EditText) f.findViewById(R.id.etxta90licheng)).setText("45");
            }),
            new Form(ChargeLeadWayFeeActivity.class, 200, R.id.btna200img, R.id.gvchargea200, R.id.btna200add, f -> {
                ((TextView) f.findViewById(R.id.txta200shijian)).setText("2024-05-01 08:00"); // as the time picker writes it
                ((EditText) f.findViewById(R.id.etxta200jine)).setText("50");
                ((EditText) f.findViewById(R.id.etxta200didian)).setText("保定市莲池区");
            }),
            new Form(ChargeParkingFeeActivity.class, 20, R.id.btna20img, R.id.gvchargea20, R.id.btna20add, f -> {
                // the pickers' fields as they write them
                ((TextView) f.findViewById(R.id.txta20yuanyin)).setText("任务等待");
                ((TextView) f.findViewById(R.id.txta20leixing)).setText("商品车");
                ((TextView) f.findViewById(R.id.txta20kaishi)).setText("2024-05-01 08:00");
                ((TextView) f.findViewById(R.id.txta20jieshu)).setText("2024-05-01 09:30");
                ((EditText) f.findViewById(R.id.etxta20shuliang)).setText("1.50");
                ((EditText) f.findViewById(R.id.etxta20jine)).setText("15");
                ((EditText) f.findViewById(R.id.etxta20didian)).setText("保定市莲池区");
            }),
            new Form(ChargeThroughBanActivity.class, 100, R.id.btna100img, R.id.gvchargea100, R.id.btna100add, f -> {
                ((TextView) f.findViewById(R.id.txta100shijian)).setText("2024-05-01 08:00"); // as the time picker writes it
                ((EditText) f.findViewById(R.id.etxta100jine)).setText("200");
                ((EditText) f.findViewById(R.id.etxta100didian)).setText("保定市莲池区");
            }),
            new Form(RoundTripActivity.class, 4000, R.id.btn_add_img, R.id.gv_charge, R.id.btn_add, f -> {
                Spinner routes = f.findViewById(R.id.sp_alternate_routes);
                waitFor(() -> routes.getAdapter() != null);
                ((EditText) f.findViewById(R.id.tv_original_route)).setText("保定-北京");
                ((EditText) f.findViewById(R.id.et_alternate_routes_mileage)).setText("45");
            }));

    private static JsonObject answer(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    @Test
    public void chargeFormsKeepEachPictureWithItsUploadAndTellFailures() throws Exception {
        for (Form form : FORMS) {
            server.reset();
            signIn("13800000001");
            Activity f = Robolectric.buildActivity(form.type(),
                    new Intent().putExtra("task", task()).putExtra("accountType", form.accountType())).setup().get();
            form.fill().accept(f);
            GridView grid = f.findViewById(form.grid());
            View save = f.findViewById(form.save());

            // A cancelled pick adds nothing; a save while a picture is uploading waits for it; the upload then
            // fails and its picture goes.
            f.findViewById(form.image()).performClick();
            shadowOf(f).receiveResult(shadowOf(f).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            CountDownLatch answered = new CountDownLatch(1);
            server.on("costRestFul/upload1", r -> answered.await(10, TimeUnit.SECONDS) ? answer("state", "500") : null);
            f.findViewById(form.image()).performClick();
            pickPicture(f);
            save.performClick();
            assertEquals(form.type().getSimpleName(), "图片上传中，请稍候", ShadowToast.getTextOfLatestToast());
            answered.countDown();
            waitFor(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(form.type().getSimpleName(), 0, grid.getAdapter().getCount());

            // Of two uploaded pictures the first is deleted: the second one's name is sent.
            server.reset();
            attachPicture(f, form.image());
            attachPicture(f, form.image());
            String second = TmsServer.str(uploads().get(1).getAsJsonObject(), "name");
            grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, grid.getAdapter().getCount());

            // A refused save is told and can be tried again; a tap saves one charge.
            server.on("costRestFul/addSubmit", r -> answer("status", "500"));
            save.performClick();
            assertFalse(save.isEnabled());
            waitFor(() -> form.refused().equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(save.isEnabled() && !f.isFinishing());
            server.reset();
            save.performClick();
            waitFor(f::isFinishing);
            assertEquals(1, charges().size());
            assertEquals(form.type().getSimpleName(), second, TmsServer.str(charges().get(0).getAsJsonObject(), "fileName"));
        }
    }

    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void addCabFareChargeThenListIt() throws Exception {
        signIn("13800000001");
        Activity reim = Robolectric.buildActivity(ReimbursementActivity.class,
                new Intent().putExtra("task", task())).setup().get();
        ListView types = reim.findViewById(R.id.lvreimtypes);
        types.performItemClick(null, 4, 4); // 打车费
        Intent toList = next(reim, ChargeListActivity.class);
        assertEquals(50, toList.getIntExtra("accountType", -1));

        ActivityController<ChargeListActivity> listCtl = Robolectric.buildActivity(ChargeListActivity.class, toList).setup();
        ChargeListActivity list = listCtl.get();
        ListView rows = list.findViewById(R.id.lvchargelist);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(0, rows.getAdapter().getCount());
        list.findViewById(R.id.title_right_tv).performClick(); // 新增

        Activity form = Robolectric.buildActivity(ChargeCabFareActivity.class, next(list, ChargeCabFareActivity.class))
                .setup().get();
        assertEquals("DD20240501001", ((TextView) form.findViewById(R.id.txt50Dianum)).getText().toString());
        form.findViewById(R.id.txta50yuanyin).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("处理扣车", ((TextView) form.findViewById(R.id.txta50yuanyin)).getText().toString());
        ((EditText) form.findViewById(R.id.etxta50jine)).setText("35");
        ((EditText) form.findViewById(R.id.etxta50didian)).setText("保定市莲池区");
        form.findViewById(R.id.btna50img).performClick();
        pickPicture(form);
        waitFor(() -> "图片已加载".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, uploads().size());
        String uploaded = TmsServer.str(uploads().get(0).getAsJsonObject(), "name");

        form.findViewById(R.id.btna50add).performClick();
        waitFor(form::isFinishing);
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        JsonObject c = charges().get(0).getAsJsonObject();
        assertEquals("50", TmsServer.str(c, "accountTypeId"));
        assertEquals("王强", TmsServer.str(c, "loginName"));
        assertEquals("35", TmsServer.str(c, "applymoney"));
        assertEquals("处理扣车", TmsServer.str(c, "accountReasonId"));
        assertEquals("保定市莲池区", TmsServer.str(c, "location"));
        assertEquals(uploaded, TmsServer.str(c, "fileName"));

        // Back on the list: it reloads on resume and shows the charge; a tap tells its amount.
        listCtl.pause().resume();
        waitFor(() -> rows.getAdapter().getCount() == 1);
        shadowOf(rows).populateItems();
        assertEquals("处理扣车", ((TextView) rows.getChildAt(0).findViewById(R.id.txtchargelisttype)).getText().toString());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals("提报额度：35元", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteChargeFromList() {
        signIn("13800000001");
        JsonObject c = new JsonObject();
        c.addProperty("id", "C7");
        c.addProperty("scheduleno", "DD20240501001");
        c.addProperty("accountTypeId", "50");
        c.addProperty("reason", "交车");
        c.addProperty("limit", "40");
        c.addProperty("unit", "元");
        charges().add(c);

        ChargeListActivity list = Robolectric.buildActivity(ChargeListActivity.class,
                new Intent().putExtra("task", task()).putExtra("accountType", 50)).setup().get();
        ListView rows = list.findViewById(R.id.lvchargelist);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        shadowOf(rows).populateItems();
        rows.getChildAt(0).findViewById(R.id.btnchargedele).performClick();
        waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()) && rows.getAdapter().getCount() == 0);
        assertEquals(0, charges().size());
    }

    @Test
    public void listOfATypeWithoutAddScreenOpensNothing() {
        signIn("13800000001");
        ChargeListActivity list = Robolectric.buildActivity(ChargeListActivity.class,
                new Intent().putExtra("task", task()).putExtra("accountType", 11)).setup().get(); // 加油费
        list.findViewById(R.id.title_right_tv).performClick();
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void emptyAmountIsRefused() {
        signIn("13800000001");
        Activity form = Robolectric.buildActivity(ChargeCabFareActivity.class,
                new Intent().putExtra("task", task()).putExtra("accountType", 50)).setup().get();
        form.findViewById(R.id.txta50yuanyin).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        form.findViewById(R.id.btna50add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("金额不可以为空", ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
        assertEquals(0, charges().size());
    }

    @Test
    public void roundTripDetourCharge() throws Exception {
        signIn("13800000001");
        Activity reim = Robolectric.buildActivity(ReimbursementActivity.class,
                new Intent().putExtra("task", task())).setup().get();
        ((ListView) reim.findViewById(R.id.lvreimtypes)).performItemClick(null, 21, 21); // 绕路费（往返）
        Intent toList = next(reim, ChargeListActivity.class);
        assertEquals(4000, toList.getIntExtra("accountType", -1));
        ActivityController<ChargeListActivity> listCtl = Robolectric.buildActivity(ChargeListActivity.class, toList).setup();
        ListView rows = listCtl.get().findViewById(R.id.lvchargelist);
        waitFor(() -> rows.getAdapter() != null);
        listCtl.get().findViewById(R.id.title_right_tv).performClick(); // 新增
        Activity trip = Robolectric.buildActivity(RoundTripActivity.class, next(listCtl.get(), RoundTripActivity.class)).setup().get();
        Spinner routes = trip.findViewById(R.id.sp_alternate_routes);
        waitFor(() -> routes.getAdapter() != null);
        assertEquals(2, routes.getAdapter().getCount());
        routes.setSelection(1);
        Spinner reasons = trip.findViewById(R.id.sp_round_reason);
        reasons.setSelection(reasons.getAdapter().getCount() - 1); // 其他
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView description = trip.findViewById(R.id.et_reason_description);
        assertEquals(View.VISIBLE, description.getVisibility());
        description.setText("前方修路");
        ((EditText) trip.findViewById(R.id.tv_original_route)).setText("保定-北京");
        ((EditText) trip.findViewById(R.id.et_alternate_routes_mileage)).setText("45");
        attachPicture(trip, R.id.btn_add_img);

        trip.findViewById(R.id.btn_add).performClick();
        waitFor(trip::isFinishing);
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        JsonObject c = charges().get(0).getAsJsonObject();
        assertEquals("4000", TmsServer.str(c, "accountTypeId"));
        assertEquals("保定-廊坊-北京", TmsServer.str(c, "other2"));
        assertEquals("保定-北京", TmsServer.str(c, "other1"));
        assertEquals("45", TmsServer.str(c, "prodNum"));
        assertEquals("前方修路", TmsServer.str(c, "accountReasonId"));
        assertEquals(TmsServer.str(uploads().get(0).getAsJsonObject(), "name"), TmsServer.str(c, "fileName"));

        listCtl.pause().resume();
        waitFor(() -> rows.getAdapter().getCount() == 1);
        shadowOf(rows).populateItems();
        rows.getChildAt(0).findViewById(R.id.btnchargedele).performClick();
        waitFor(() -> rows.getAdapter().getCount() == 0);
        assertEquals(0, charges().size());
    }

    @Test
    public void detainTrafficChargeWithTypedQuantityIsSavedAndListed() throws Exception {
        signIn("13800000001");
        Intent add = new Intent().putExtra("task", task()).putExtra("accountType", 600);
        Activity form = Robolectric.buildActivity(ChargeAddTrafficActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.txta600shuliang)).setText("2");
        ((EditText) form.findViewById(R.id.etxta600jine)).setText("60");
        ((EditText) form.findViewById(R.id.txta600didian)).setText("保定市莲池区");
        attachPicture(form, R.id.btna600img);
        form.findViewById(R.id.btna600add).performClick();
        waitFor(form::isFinishing);
        assertEquals("2", TmsServer.str(charges().get(0).getAsJsonObject(), "accountReasonId"));

        ChargeListActivity list = Robolectric.buildActivity(ChargeListActivity.class, add).setup().get();
        ListView rows = list.findViewById(R.id.lvchargelist);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
    }

    @Test
    public void optionalPhotoChargesAreSavedWithoutPhoto() {
        signIn("13800000001");
        Intent add = new Intent().putExtra("task", task()).putExtra("accountType", 600);
        Activity form = Robolectric.buildActivity(ChargeAddTrafficActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.txta600shuliang)).setText("1");
        ((EditText) form.findViewById(R.id.etxta600jine)).setText("30");
        ((EditText) form.findViewById(R.id.txta600didian)).setText("保定市莲池区");
        form.findViewById(R.id.btna600add).performClick();
        waitFor(form::isFinishing);
        assertEquals("", TmsServer.str(charges().get(0).getAsJsonObject(), "fileName"));
        ListView rows = Robolectric.buildActivity(ChargeListActivity.class, add).setup().get().findViewById(R.id.lvchargelist);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);

        Activity trip = Robolectric.buildActivity(RoundTripActivity.class,
                new Intent().putExtra("task", task()).putExtra("accountType", 4000)).setup().get();
        Spinner routes = trip.findViewById(R.id.sp_alternate_routes);
        waitFor(() -> routes.getAdapter() != null);
        ((EditText) trip.findViewById(R.id.et_alternate_routes_mileage)).setText("45");
        ((Spinner) trip.findViewById(R.id.sp_round_reason)).setSelection(1); // 交通管制: the chosen reason is sent
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        trip.findViewById(R.id.btn_add).performClick();
        waitFor(trip::isFinishing);
        assertEquals("4000", TmsServer.str(charges().get(1).getAsJsonObject(), "accountTypeId"));
        assertEquals("交通管制", TmsServer.str(charges().get(1).getAsJsonObject(), "accountReasonId"));
    }

    @Test
    public void businessPointLodgingWithPhotoIsSaved() throws Exception {
        signIn("13800000001");
        Activity form = Robolectric.buildActivity(ChargeAddWaitTimeActivity.class,
                new Intent().putExtra("task", task()).putExtra("accountType", 2000)).setup().get();
        // the two times as the time picker writes them
        ((TextView) form.findViewById(R.id.txta2000kaishi)).setText("2024-05-01 08:00");
        ((TextView) form.findViewById(R.id.txta2000jieshu)).setText("2024-05-01 10:30");
        ((EditText) form.findViewById(R.id.etxta2000shuliang)).setText("2.50");
        ((EditText) form.findViewById(R.id.txta2000yuanyin)).setText("堵车");
        attachPicture(form, R.id.btna2000img);
        form.findViewById(R.id.btna2000add).performClick();
        waitFor(form::isFinishing);
        JsonObject c = charges().get(0).getAsJsonObject();
        assertEquals("2000", TmsServer.str(c, "accountTypeId"));
        assertEquals(TmsServer.str(uploads().get(0).getAsJsonObject(), "name"), TmsServer.str(c, "fileName"));
    }

    /** Opens a form of FORMS with its extras and fills it in. */
    private static Activity openFilled(Class<? extends Activity> type) {
        Form form = FORMS.stream().filter(x -> x.type() == type).findFirst().get();
        Activity f = Robolectric.buildActivity(type,
                new Intent().putExtra("task", task()).putExtra("accountType", form.accountType())).setup().get();
        form.fill().accept(f);
        return f;
    }

    @Test
    public void carCostSendsNoNameOfADeletedPicture() throws Exception {
        signIn("13800000001");
        Activity f = openFilled(ChargeCarCostActivity.class);
        GridView grid = f.findViewById(R.id.gvchargea10);
        attachPicture(f, R.id.btna10img);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        f.findViewById(R.id.btna10add).performClick();
        waitFor(f::isFinishing);
        assertEquals("", TmsServer.str(charges().get(0).getAsJsonObject(), "fileName"));
    }

    @Test
    public void carPenaltyTimePickedAfterAnUploadIsSaved() throws Exception {
        signIn("13800000001");
        Activity f = openFilled(ChargeCarPenaltyActivity.class);
        attachPicture(f, R.id.btna60img);
        waitFor(() -> "图片已加载".equals(ShadowToast.getTextOfLatestToast()));
        f.findViewById(R.id.txta60shijian).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        f.findViewById(R.id.btna60add).performClick();
        waitFor(f::isFinishing);
        assertEquals(TmsServer.str(uploads().get(0).getAsJsonObject(), "name"),
                TmsServer.str(charges().get(0).getAsJsonObject(), "fileName"));
    }

    @Test
    public void otherChargeIsSavedAfterACancelledPickADeletedPictureOrAFailedUpload() throws Exception {
        signIn("13800000001");
        Form other = FORMS.stream().filter(form -> form.type() == ChargeAddOtherActivity.class).findFirst().get();
        for (int i = 0; i < 3; i++) {
            Activity f = Robolectric.buildActivity(other.type(),
                    new Intent().putExtra("task", task()).putExtra("accountType", other.accountType())).setup().get();
            other.fill().accept(f);
            if (i == 0) {
                f.findViewById(other.image()).performClick();
                shadowOf(f).receiveResult(shadowOf(f).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            } else if (i == 1) {
                attachPicture(f, other.image());
                GridView grid = f.findViewById(other.grid());
                grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                server.on("costRestFul/upload1", r -> answer("state", "500"));
                f.findViewById(other.image()).performClick();
                pickPicture(f);
                waitFor(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
            }
            f.findViewById(other.save()).performClick();
            waitFor(f::isFinishing);
            assertEquals("", TmsServer.str(charges().get(i).getAsJsonObject(), "fileName"));
        }
    }

    @Test
    public void roadTollSavesAfterACancelledPick() throws Exception {
        signIn("13800000001");
        Activity form = Robolectric.buildActivity(ChargeRoadTollActivity.class,
                new Intent().putExtra("task", task()).putExtra("accountType", 70)).setup().get();
        ((EditText) form.findViewById(R.id.txta70shuliang)).setText("1");
        ((EditText) form.findViewById(R.id.etxta70jine)).setText("25");
        attachPicture(form, R.id.btna70img);
        form.findViewById(R.id.btna70img).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        form.findViewById(R.id.btna70add).performClick();
        waitFor(form::isFinishing);
        assertEquals(1, charges().size());
    }

    @Test
    public void roundTripTellsARouteReplyThatIsNotJson() {
        signIn("13800000001");
        server.on("roundaboutRestFul/getEntityList", r -> "<html>502 Bad Gateway</html>");
        Robolectric.buildActivity(RoundTripActivity.class,
                new Intent().putExtra("task", task()).putExtra("accountType", 4000)).setup();
        waitFor(() -> "绕行路线不可选择".equals(ShadowToast.getTextOfLatestToast()));
    }
}
