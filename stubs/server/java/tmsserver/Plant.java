package tmsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Paths of the replacement server: visualBoardZC carEntrance, clock, clockIn, clockOut, appeal, clockOutappeal.
 * State (data/plant.json): storages with their fence, the drivers' plant-entry tasks with their goods cars, and the
 * penalties on each task (isAppeal 0 open, 1 appealed, 2 confirmed).
 */
final class Plant {
    private Plant() {
    }

    static void register(TmsServer s) {
        s.on("visualBoardZC/carEntrance", r -> {
            JsonObject task = task(s, r);
            if (task == null) {
                return TmsServer.fail("暂无入厂任务");
            }
            JsonObject storage = storage(s, TmsServer.str(task, "storageName"));
            JsonObject e = task.deepCopy();
            e.remove("mobile");
            e.remove("clockPlace");
            e.remove("truckOutDate");
            e.addProperty("address", storage == null ? "" : TmsServer.str(storage, "address"));
            e.addProperty("telphone", storage == null ? "" : TmsServer.str(storage, "telphone"));
            e.addProperty("carQuantity", String.valueOf(task.getAsJsonArray("goodCarList").size()));
            return TmsServer.ok("entity", e);
        });

        s.on("visualBoardZC/clock", r -> {
            JsonObject storage = storage(s, r.param("storageName"));
            if (s.driver(r) == null || storage == null) {
                return TmsServer.fail("库区不存在");
            }
            JsonObject e = new JsonObject();
            e.addProperty("currentTimeMillis", System.currentTimeMillis());
            e.addProperty("latitude", TmsServer.str(storage, "latitude"));
            e.addProperty("longitude", TmsServer.str(storage, "longitude"));
            e.addProperty("radius", storage.get("radius").getAsFloat());
            return TmsServer.ok("entity", e);
        });

        s.on("visualBoardZC/clockIn", r -> {
            JsonObject task = task(s, r);
            if (task == null || !TmsServer.str(task, "taskNo").equals(r.param("taskNo"))) {
                return TmsServer.fail("暂无入厂任务");
            }
            if (!TmsServer.str(task, "truckInDate").isEmpty()) {
                return TmsServer.fail("已签到，请勿重复签到");
            }
            Date now = new Date();
            task.addProperty("truckInDate", format(now));
            task.addProperty("clockPlace", r.param("clockPlace"));
            JsonObject storage = storage(s, TmsServer.str(task, "storageName"));
            long late = (now.getTime() - parse(TmsServer.str(task, "enterPlantRequireDate"))) / 60000;
            JsonObject e = new JsonObject();
            if (late <= 0) {
                e.addProperty("isOutTime", 0);
            } else if (late <= storage.get("graceMinutes").getAsLong()) {
                e.addProperty("isOutTime", 1);
                e.addProperty("outTime", late);
            } else {
                // Late beyond the grace time: a stored penalty the driver can appeal or confirm.
                JsonArray punishments = s.state("plant").getAsJsonArray("punishments");
                int id = 1;
                for (JsonElement p : punishments) {
                    id = Math.max(id, p.getAsJsonObject().get("punishId").getAsInt() + 1);
                }
                JsonObject p = new JsonObject();
                p.addProperty("punishId", id);
                p.addProperty("taskNo", TmsServer.str(task, "taskNo"));
                p.addProperty("content", "到位超时" + late + "分钟");
                p.addProperty("money", TmsServer.str(storage, "lateFine"));
                p.addProperty("isAppeal", 0);
                punishments.add(p);
                e.addProperty("isOutTime", 2);
                e.addProperty("outTime", late);
                e.addProperty("timeOutId", id);
                e.addProperty("checkAmount", storage.get("lateFine").getAsInt());
            }
            return TmsServer.ok("entity", e);
        });

        s.on("visualBoardZC/appeal", r -> {
            JsonObject p = punishment(s, task(s, r), r.param("timeOutId"));
            if (p == null) {
                return TmsServer.fail("考核不存在");
            }
            p.addProperty("isAppeal", Integer.parseInt(r.param("isAppeal")));
            return TmsServer.ok();
        });

        s.on("visualBoardZC/clockOut", r -> {
            JsonObject task = task(s, r);
            if (task == null || !TmsServer.str(task, "taskNo").equals(r.param("taskNo"))) {
                return TmsServer.fail("暂无入厂任务");
            }
            if (TmsServer.str(task, "truckInDate").isEmpty()) {
                return TmsServer.fail("未签到，不能签退");
            }
            task.addProperty("truckOutDate", r.param("truckOutDate"));
            JsonArray open = new JsonArray();
            String taskNo = TmsServer.str(task, "taskNo");
            for (JsonElement e : TmsServer.filter(s.state("plant").getAsJsonArray("punishments"),
                    p -> TmsServer.str(p, "taskNo").equals(taskNo) && p.get("isAppeal").getAsInt() == 0)) {
                JsonObject p = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.add("punishId", p.get("punishId"));
                row.add("content", p.get("content"));
                row.add("money", p.get("money"));
                open.add(row);
            }
            JsonObject e = new JsonObject();
            e.addProperty("isPunishConfirm", open.size());
            e.add("list", open);
            return TmsServer.ok("entity", e);
        });

        s.on("visualBoardZC/clockOutappeal", r -> {
            JsonObject task = task(s, r);
            if (task == null || r.json == null || !r.json.has("dataArr")) {
                return TmsServer.fail("参数错误");
            }
            for (JsonElement d : r.json.getAsJsonArray("dataArr")) {
                JsonObject p = punishment(s, task, d.getAsJsonObject().get("punishId").getAsString());
                if (p == null) {
                    return TmsServer.fail("考核不存在");
                }
                p.addProperty("isAppeal", d.getAsJsonObject().get("isAppeal").getAsInt());
            }
            task.addProperty("truckOutDate", r.param("truckOutDate"));
            return TmsServer.ok();
        });
    }

    /** The plant-entry task of the driver the request names, or null. */
    private static JsonObject task(TmsServer s, TmsServer.Request r) {
        JsonObject d = s.driver(r);
        if (d == null) {
            return null;
        }
        for (JsonElement e : s.state("plant").getAsJsonArray("tasks")) {
            if (TmsServer.str(e.getAsJsonObject(), "mobile").equals(TmsServer.str(d, "mobile"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject storage(TmsServer s, String name) {
        for (JsonElement e : s.state("plant").getAsJsonArray("storages")) {
            if (TmsServer.str(e.getAsJsonObject(), "storageName").equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The penalty with this id on the task, or null. */
    private static JsonObject punishment(TmsServer s, JsonObject task, String id) {
        if (task == null) {
            return null;
        }
        for (JsonElement e : s.state("plant").getAsJsonArray("punishments")) {
            JsonObject p = e.getAsJsonObject();
            if (TmsServer.str(p, "taskNo").equals(TmsServer.str(task, "taskNo")) && TmsServer.str(p, "punishId").equals(id)) {
                return p;
            }
        }
        return null;
    }

    private static String format(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    private static long parse(String date) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
    }
}
