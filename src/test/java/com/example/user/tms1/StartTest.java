/*
 * Covers login, the home menu, profile, password change, log out and the keep-alive service
 * against the test server from TmsTestBase. logIn grants the runtime permissions, fills the login
 * form and clicks, returning at once; tests then wait on the activity finishing, a toast or a
 * dialog. Server state is edited directly before a login to steer the version check, and read back
 * through driver to confirm password changes. Screens reached by clicks are checked by the class
 * name in the next started activity intent.
 */
package com.example.user.tms1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.user.tms1.UI.CarEntryActivity;
import com.example.user.tms1.UI.ChooseFunctionActivity;
import com.example.user.tms1.UI.DrawKeyActivity2;
import com.example.user.tms1.UI.ErrorReportActivity;
import com.example.user.tms1.UI.FreightDoneActivity;
import com.example.user.tms1.UI.MyMissionActivity;
import com.example.user.tms1.UI.MyTrajectoryActivity;
import com.example.user.tms1.UI.PassCardActivity;
import com.example.user.tms1.UI.TakeCarDispatchActivity;
import com.example.user.tms1.UI.FragmentPassWordActivity;
import com.example.user.tms1.UI.InformaticaActivity;
import com.example.user.tms1.UI.LoginActivity;
import com.example.user.tms1.cas.ContactsListActivity;
import com.example.user.tms1.cas.CredentialsActivity;
import com.example.user.tms1.cas.EventActivity;
import com.example.user.tms1.cas.FakuanActivity;
import com.example.user.tms1.cas.LeaveActivity;
import com.example.user.tms1.cas.NoticeActivity;
import com.example.user.tms1.cas.Task1Activity;
import com.example.user.tms1.cas.WageActivity;
import com.example.user.tms1.casBaozhang.MyStatementActivity;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.zxing.activity.CaptureActivity;
import com.google.gson.JsonObject;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;

import tmsserver.TmsServer;

/** Log in, the home menu by driver type, profile, password change and log out. */
public class StartTest extends TmsTestBase {

    private LoginActivity logIn(String mobile, String pwd) {
        // Granted before the activity is built so its permission checks pass at start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_name)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_psw)).setText(pwd);
        // The click only sends the request; callers wait for the outcome themselves.
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    private static JsonObject driver(String mobile) {
        // Linear search by mobile; the error message is the mobile asked for.
        for (com.google.gson.JsonElement e : server.state("drivers").getAsJsonArray("drivers")) {
            if (TmsServer.str(e.getAsJsonObject(), "mobile").equals(mobile)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(mobile);
    }

    @Test
    public void rightPasswordOpensTheHomeMenuAndSavesTheDriver() {
        LoginActivity login = logIn("13800000001", "123456");
        // Finishing marks a completed login; the next started activity is then the home menu.
        waitFor(login::isFinishing);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(ChooseFunctionActivity.class.getName(), home.getComponent().getClassName());
        // The driver type passed to the menu decides which sections it shows.
        assertEquals("自有司机", home.getStringExtra("driverType"));
        // The login saved the driver's name, guid and id through AccessClass.
        AccessClass a = new AccessClass(login);
        assertEquals("王强", a.getUserName());
        assertEquals("g-001", a.getGuid());
        assertEquals("D001", a.getDriverId());
        // the saved password stays out of backups
        assertEquals(0, login.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);
    }

    @Test
    public void keepAliveServiceReleasesItsPlayerWhenDestroyed() throws Exception {
        // Every media source reports a 1000 ms duration and no preparation delay, so the clip
        // completes within the 2 s idled below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ServiceController<ProtectService> service = Robolectric.buildService(ProtectService.class).create()
                .startCommand(0, 1);
        // Reflection reads the private player so its shadow state can be checked after the service
        // is gone.
        Field field = ProtectService.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(service.get());
        // the clip ends and its replay waits 10 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(player).getState());

        service.destroy();
        // Idling past the 10 s replay wait shows no later replay revives the player; END is its
        // state after release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity login = logIn("13800000001", "654321");
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // No activity is started on a refused login.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void serverDownShowsTheNetworkError() throws Exception {
        // The port is kept so the server can come back where the rest of the suite expects it.
        int port = server.port();
        server.stop();
        try {
            logIn("13800000001", "123456");
            // String.valueOf turns a missing toast into "null", so the wait keeps polling instead
            // of throwing a NullPointerException.
            waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络连接异常"));
        } finally {
            // Restarted in finally so a failing wait still leaves a live server for later tests.
            server = TmsServer.start(port);
        }
    }

    @Test
    public void newerServerVersionAsksToUpdate() {
        // Raising the server's version before login makes the update dialog appear.
        server.state("drivers").addProperty("version", "2.0");
        LoginActivity login = logIn("13800000001", "123456");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The dialog is an androidx AlertDialog, so it is found through ShadowDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本！请及时更新",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the button's posted work, which starts the view intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent update = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("http://127.0.0.1/tms1.apk", update.getDataString());
    }

    @Test
    public void serverVersionIsComparedSegmentBySegment() {
        // older, with more segments: no update, the home menu opens
        server.state("drivers").addProperty("version", "0.9.9");
        // With an older server version the login goes on to the menu and no dialog is shown.
        LoginActivity older = logIn("13800000001", "123456");
        waitFor(older::isFinishing);
        assertEquals(ChooseFunctionActivity.class.getName(), shadowOf(older).getNextStartedActivity().getComponent().getClassName());
        // Checked before the second login, whose dialog must be the first one in this test.
        assertNull(ShadowDialog.getLatestDialog());

        // newer, with text in a segment: the update is offered
        server.state("drivers").addProperty("version", "1.0.1-beta");
        // The text segment must still count as newer for the update to be offered.
        logIn("13800000001", "123456");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("发现新版本！请及时更新",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void homeMenuShowsTheBackOfficeOnlyToOwnDrivers() {
        // Each menu is built after signing in as the matching driver, with the driver type the
        // login would pass.
        signIn("13800000002");
        ChooseFunctionActivity other = Robolectric.buildActivity(ChooseFunctionActivity.class,
                new Intent().putExtra("driverType", "承运商司机")).setup().get();
        assertEquals(View.GONE, other.findViewById(R.id.liner_layout_01).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.mission_ll).getVisibility());

        signIn("13800000001");
        ChooseFunctionActivity own = Robolectric.buildActivity(ChooseFunctionActivity.class,
                new Intent().putExtra("driverType", "自有司机")).setup().get();
        assertEquals(View.VISIBLE, own.findViewById(R.id.liner_layout_01).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.mission_ll).getVisibility());
        // buttons and screens are parallel arrays: entry i of one must match entry i of the other,
        // in length and order.
        int[] buttons = {R.id.btnCostReport, R.id.btnEvent, R.id.btnAccount, R.id.btnNotice, R.id.btnWages,
                R.id.btnAddresslist, R.id.btnFakuan, R.id.btnZhengjian, R.id.ll_add_round_trip, R.id.ll_pass_card_own,
                R.id.btn_user, R.id.btn_changePW};
        Class<?>[] screens = {Task1Activity.class, EventActivity.class, MyStatementActivity.class, NoticeActivity.class,
                WageActivity.class, ContactsListActivity.class, FakuanActivity.class, CredentialsActivity.class,
                CaptureActivity.class, PassCardActivity.class, InformaticaActivity.class, FragmentPassWordActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            own.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // latest click.
            assertEquals(screens[i].getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());
        }
        // The shared entries are clicked on the carrier driver's menu.
        int[] common = {R.id.btn_Myfunction, R.id.btn_Mytrail, R.id.btn_Car_entrance, R.id.btn_Receive_key,
                R.id.btn_Loading_done, R.id.diao_pai_ll, R.id.error_report_ll, R.id.ll_pass_card};
        Class<?>[] commonScreens = {MyMissionActivity.class, MyTrajectoryActivity.class, CarEntryActivity.class,
                DrawKeyActivity2.class, FreightDoneActivity.class, TakeCarDispatchActivity.class, ErrorReportActivity.class,
                PassCardActivity.class};
        for (int i = 0; i < common.length; i++) {
            other.findViewById(common[i]).performClick();
            assertEquals(commonScreens[i].getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void profileShowsTheSavedDriver() {
        signIn("13800000001");
        InformaticaActivity profile = Robolectric.buildActivity(InformaticaActivity.class).setup().get();
        // Both lines carry a label prefix before the saved value.
        assertEquals("用户名：王强", ((TextView) profile.findViewById(R.id.information_name)).getText().toString());
        assertEquals("手机号：13800000001", ((TextView) profile.findViewById(R.id.information_phone)).getText().toString());
        profile.findViewById(R.id.ifbtnQJ).performClick();
        assertEquals(LeaveActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens 修改密码 and sends the old password and the new one twice. */
    private static FragmentPassWordActivity changePassword(String oldPass, String newPass) {
        // Each call builds a new screen; the new password goes in both fields so only the old one
        // can be wrong.
        FragmentPassWordActivity change = Robolectric.buildActivity(FragmentPassWordActivity.class).setup().get();
        ((EditText) change.findViewById(R.id.oldpass)).setText(oldPass);
        ((EditText) change.findViewById(R.id.newpass)).setText(newPass);
        ((EditText) change.findViewById(R.id.agennewpass)).setText(newPass);
        change.findViewById(R.id.btn_enter).performClick();
        return change;
    }

    @Test
    public void changedPasswordIsUsableAtTheNextLogin() {
        signIn("13800000001");
        FragmentPassWordActivity change = changePassword("000000", "abc888");
        // A wrong old password is refused by toast and the screen stays open for another try.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) change.findViewById(R.id.oldpass)).setText("123456");
        // Only the old password is retyped; the new fields keep their text.
        change.findViewById(R.id.btn_enter).performClick();
        waitFor(change::isFinishing);
        assertEquals("abc888", TmsServer.str(driver("13800000001"), "pwd"));

        // Using the just-set password as the old one shows the stored password changed.
        FragmentPassWordActivity again = changePassword("abc888", "abc999");
        waitFor(again::isFinishing);
        assertEquals("abc999", TmsServer.str(driver("13800000001"), "pwd"));

        // Logging in with the latest password confirms the server accepts it.
        LoginActivity login = logIn("13800000001", "abc999");
        waitFor(login::isFinishing);
        assertNotNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logOutClearsAutoLogin() {
        // signIn returns the AccessClass that holds the saved login.
        AccessClass a = signIn("13800000002");
        a.saveUserAutoLogin("true");
        ChooseFunctionActivity home = Robolectric.buildActivity(ChooseFunctionActivity.class,
                new Intent().putExtra("driverType", "承运商司机")).setup().get();
        home.findViewById(R.id.btn_outLogin).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The previous manager is kept so finally can restore it.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turns System.exit into an exception so the test process survives and can see the
                // exit.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // AssertionError is not a SecurityException, so reaching this line fails the test.
            throw new AssertionError("the app did not exit");
        } catch (SecurityException expected) {
            // the process ends after logging out
        } finally {
            System.setSecurityManager(before);
        }
        // Auto-login is set to "false" before the process exits.
        assertEquals("false", new AccessClass(RuntimeEnvironment.getApplication()).getUserAutoLogin());
    }
}
