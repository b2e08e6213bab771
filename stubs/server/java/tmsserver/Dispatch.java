package tmsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Paths of the replacement server: dispatch/task, openTask, closeTask, disDetil; tranapp/saveLoca, tranapp/loca. */
final class Dispatch {
    private Dispatch() {
    }

    static void register(TmsServer s) {
        // the driver's tasks; isOpen 0 not started, 1 open, 2 closed (closed ones stay listed)
        s.on("dispatch/task", r -> {
            JsonObject d = s.driver(r);
            if (d == null) {
                return TmsServer.fail("用户未登录");
            }
            return TmsServer.ok("dataList", tasks(s, d));
        });
        // taskNo and dispatchNo are comma-joined lists; a task answers to either number
        s.on("dispatch/openTask", r -> setOpen(s, r, 0, 1));
        s.on("dispatch/closeTask", r -> setOpen(s, r, 1, 2));
        s.on("dispatch/disDetil", r -> {
            JsonObject d = s.driver(r);
            if (d == null) {
                return TmsServer.fail("用户未登录");
            }
            String no = r.param("dispatchNo");
            boolean mine = TmsServer.filter(tasks(s, d), t -> TmsServer.str(t, "dispatchNo").equals(no)).size() > 0;
            JsonArray cars = mine ? TmsServer.filter(s.state("dispatch").getAsJsonArray("vehicles"),
                    v -> TmsServer.str(v, "dispatchNo").equals(no)) : new JsonArray();
            return TmsServer.ok("dataList", cars);
        });
        s.on("tranapp/saveLoca", r -> {
            if (s.driver(r) == null) {
                return TmsServer.fail("用户未登录");
            }
            JsonObject p = new JsonObject();
            for (String key : new String[]{"upUser", "mobile", "taskNo", "dispatchNo", "carName", "longitude",
                    "latitude", "province", "city", "county", "address"}) {
                p.addProperty(key, r.param(key));
            }
            p.addProperty("tsDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            s.state("dispatch").getAsJsonArray("points").add(p);
            return TmsServer.ok();
        });
        s.on("tranapp/loca", r -> {
            if (s.driver(r) == null) {
                return TmsServer.fail("用户未登录");
            }
            return TmsServer.ok("dataList", TmsServer.filter(s.state("dispatch").getAsJsonArray("points"),
                    p -> TmsServer.str(p, "upUser").equals(r.param("upUser"))));
        });
    }

    private static JsonArray tasks(TmsServer s, JsonObject driver) {
        return TmsServer.filter(s.state("dispatch").getAsJsonArray("tasks"),
                t -> TmsServer.str(t, "mobile").equals(TmsServer.str(driver, "mobile")));
    }

    private static JsonObject setOpen(TmsServer s, TmsServer.Request r, int from, int to) {
        JsonObject d = s.driver(r);
        if (d == null) {
            return TmsServer.fail("用户未登录");
        }
        List<String> taskNos = Arrays.asList(r.param("taskNo").split(","));
        List<String> dispatchNos = Arrays.asList(r.param("dispatchNo").split(","));
        for (JsonElement e : tasks(s, d)) {
            JsonObject t = e.getAsJsonObject();
            if ((taskNos.contains(TmsServer.str(t, "taskNo")) || dispatchNos.contains(TmsServer.str(t, "dispatchNo")))
                    && t.get("isOpen").getAsInt() == from) {
                t.addProperty("isOpen", to);
            }
        }
        return TmsServer.ok();
    }
}
