package tmsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Paths of the replacement server: visualBoardZC loadingDemand, selfShipment, loadingDriverShipping, loadingTask/*,
 * dispatch/carFault. State: data/loading.json (each driver's loading task with its pickup way and evaluation,
 * and the fault reports).
 */
final class Loading {
    private Loading() {
    }

    static void register(TmsServer s) {
        s.on("visualBoardZC/loadingDemand", r -> {
            JsonObject t = task(s, r, "");
            if (t == null || !TmsServer.str(t, "shipMode").isEmpty()) {
                return TmsServer.fail("暂无提报装车信息");
            }
            JsonObject entity = t.deepCopy();
            entity.remove("mobile");
            entity.remove("shipMode");
            entity.remove("evaluation");
            return TmsServer.ok("entity", entity);
        });
        s.on("visualBoardZC/selfShipment", r -> ship(s, r, "自提"));
        s.on("visualBoardZC/loadingDriverShipping", r -> ship(s, r, "司机提车"));
        s.on("loadingTask/finishLoading", r -> {
            JsonObject t = task(s, r, "");
            if (t == null || t.getAsJsonObject("evaluation").get("confirmed").getAsBoolean()) {
                return TmsServer.fail("暂无待确认的装车任务");
            }
            JsonObject e = t.getAsJsonObject("evaluation");
            JsonObject entity = new JsonObject();
            for (String key : new String[]{"id", "createdate", "carriersName", "truckDriverName", "keyNum", "outDate",
                    "carNum", "realCarNum", "remark", "evaluates", "eContents"}) {
                entity.add(key, e.get(key));
            }
            for (String key : new String[]{"carName", "truckLaneNo", "vehicleLaneNo", "driverName"}) {
                entity.add(key, t.get(key));
            }
            entity.add("driverTelphone", t.get("mobile"));
            return TmsServer.ok("entity", entity);
        });
        s.on("loadingTask/truckConfirm", r -> {
            JsonObject t = task(s, r, "");
            JsonObject e = t == null ? null : t.getAsJsonObject("evaluation");
            if (e == null || !TmsServer.str(e, "id").equals(r.param("id")) || e.get("confirmed").getAsBoolean()) {
                return TmsServer.fail("装车任务不存在或已确认");
            }
            if (!e.getAsJsonArray("evaluates").contains(new JsonPrimitive(r.param("evaluate")))) {
                return TmsServer.fail("评价无效");
            }
            e.addProperty("evaluate", r.param("evaluate"));
            e.addProperty("eContent", r.param("eContent"));
            e.addProperty("confirmed", true);
            return TmsServer.ok();
        });
        s.on("dispatch/carFault", r -> {
            JsonObject d = s.driver(r);
            JsonArray photos = r.json == null ? null : r.json.getAsJsonArray("photos");
            if (d == null || r.param("faultType").isEmpty() || photos == null || photos.size() == 0) {
                return TmsServer.fail("上报信息不完整");
            }
            JsonObject f = new JsonObject();
            f.addProperty("mobile", TmsServer.str(d, "mobile"));
            for (String key : new String[]{"carName", "driverName", "faultType", "faultDescription"}) {
                f.addProperty(key, r.param(key));
            }
            f.add("photos", photos);
            s.state("loading").getAsJsonArray("faults").add(f);
            return TmsServer.ok();
        });
    }

    /** The requesting driver's loading task (with this taskNo unless it is empty), or null. */
    private static JsonObject task(TmsServer s, TmsServer.Request r, String taskNo) {
        JsonObject d = s.driver(r);
        if (d == null) {
            return null;
        }
        for (JsonElement e : s.state("loading").getAsJsonArray("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (TmsServer.str(t, "mobile").equals(TmsServer.str(d, "mobile"))
                    && (taskNo.isEmpty() || TmsServer.str(t, "taskNo").equals(taskNo))) {
                return t;
            }
        }
        return null;
    }

    /** Records the pickup way on the driver's task; the demand is settled from then on. */
    private static JsonObject ship(TmsServer s, TmsServer.Request r, String mode) {
        JsonObject t = task(s, r, r.param("taskNo"));
        if (t == null || !TmsServer.str(t, "shipMode").isEmpty()) {
            return TmsServer.fail("暂无提报装车信息");
        }
        if (mode.equals("自提") && t.get("isNightPush").getAsInt() == 0) {
            return TmsServer.fail("不可自提");
        }
        t.addProperty("shipMode", mode);
        return TmsServer.ok();
    }
}
