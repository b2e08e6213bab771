package com.example.user.tms1;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.example.user.tms1.utils.AccessClass;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import tmsserver.TmsServer;

/** Runs the app's screens under Robolectric against the replacement server on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class TmsTestBase {
    protected static TmsServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = TmsServer.start(0);
            System.setProperty("tms.vtms", server.vtmsBase());
            System.setProperty("tms.cas", server.casBase());
        }
        server.reset();
        // FileProvider keeps its path roots in a static cache; each test has its own app directories
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Saves the driver with this mobile in the prefs as LoginActivity does after sys/login. */
    protected static AccessClass signIn(String mobile) {
        AccessClass a = new AccessClass(RuntimeEnvironment.getApplication());
        for (JsonElement e : server.state("drivers").getAsJsonArray("drivers")) {
            JsonObject d = e.getAsJsonObject();
            if (TmsServer.str(d, "mobile").equals(mobile)) {
                a.saveUserAccount(mobile);
                a.savePass(TmsServer.str(d, "pwd"));
                a.savedPeriod(TmsServer.str(d, "period"));
                a.savedUserName(TmsServer.str(d, "driverName"));
                a.saveGuid(TmsServer.str(d, "guid"));
                a.saveDriverId(TmsServer.str(d, "driverCode"));
                a.saveDriverType(TmsServer.str(d, "driverType"));
            }
        }
        return a;
    }

    /** Runs the main looper until the condition holds (network replies arrive from other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
