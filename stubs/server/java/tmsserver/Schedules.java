package tmsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Paths of the replacement server: scheduleRestful2app/*, keyPointRestFul, locationRestFul. */
final class Schedules {
    private Schedules() {
    }

    static void register(TmsServer s) {
        // type 50: the driver's current schedules (not opened, open); history: closed ones by time and cities
        s.on("scheduleRestful2app/scheduleinfo", r -> {
            String name = r.param("loginName");
            boolean history = r.param("type").equals("history");
            JsonArray rows = new JsonArray();
            for (JsonElement e : schedules(s)) {
                JsonObject t = e.getAsJsonObject();
                String time = TmsServer.str(t, "time");
                if (!TmsServer.str(t, "loginName").equals(name) || TmsServer.str(t, "status").equals("12") != history) {
                    continue;
                }
                if (history && (!r.param("starttime").isEmpty() && time.compareTo(r.param("starttime")) < 0
                        || !r.param("endtime").isEmpty() && time.compareTo(r.param("endtime")) > 0
                        || !r.param("startcity").isEmpty() && !TmsServer.str(t, "startcity").equals(r.param("startcity"))
                        || !r.param("endcity").isEmpty() && !TmsServer.str(t, "endcity").equals(r.param("endcity")))) {
                    continue;
                }
                JsonObject row = t.deepCopy();
                row.remove("loginName");
                row.remove("dealers");
                rows.add(row);
            }
            return TmsServer.root(rows);
        });
        // schedulenums is comma-joined (with a trailing comma); type "remove" takes the schedule off its task number
        s.on("scheduleRestful2app/updateScheduleStatus", r -> {
            String status = r.param("status");
            for (JsonObject t : named(s, r.param("schedulenums"))) {
                if (r.param("type").equals("remove")) {
                    t.addProperty("taskNum", "");
                } else {
                    t.addProperty("status", status);
                    t.addProperty("statusName", status.equals("11") ? "已开启" : status.equals("12") ? "已关闭" : "未开启");
                }
            }
            return success();
        });
        // 追加: puts the schedule under an existing task number
        s.on("scheduleRestful2app/addTask", r -> {
            for (JsonObject t : named(s, r.param("schedulenums"))) {
                t.addProperty("taskNum", r.param("taskNum"));
            }
            return success();
        });
        // ticketid is the schedule's dispatchno
        s.on("scheduleRestful2app/dearinfo", r -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : dealers(s, r.param("ticketid"))) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                row.remove("cars");
                rows.add(row);
            }
            return TmsServer.root(rows);
        });
        s.on("scheduleRestful2app/selectdetail", r -> {
            for (JsonElement e : dealers(s, r.param("ticketid"))) {
                JsonObject d = e.getAsJsonObject();
                if (TmsServer.str(d, "name").equals(r.param("dearid")) && TmsServer.str(d, "person").equals(r.param("person"))) {
                    return TmsServer.root(d.getAsJsonArray("cars"));
                }
            }
            return TmsServer.root(new JsonArray());
        });
        // the driver's routes, each once
        s.on("scheduleRestful2app/getSchedulePath", r -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : schedules(s)) {
                JsonObject t = e.getAsJsonObject();
                if (TmsServer.str(t, "loginName").equals(r.param("loginName"))) {
                    JsonObject path = new JsonObject();
                    path.addProperty("startcity", TmsServer.str(t, "startcity"));
                    path.addProperty("endcity", TmsServer.str(t, "endcity"));
                    if (!rows.contains(path)) {
                        rows.add(path);
                    }
                }
            }
            return TmsServer.root(rows);
        });
        s.on("keyPointRestFul/selectKeyPoint", r -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : s.state("schedules").getAsJsonArray("keyPoints")) {
                JsonObject row = new JsonObject();
                row.add("name", e);
                rows.add(row);
            }
            return TmsServer.root(rows);
        });
        // stores the report and moves the schedule's locationStatus; 任务结束 after 任务开始 marks it ended
        s.on("locationRestFul/saveMyLocation", r -> {
            JsonObject reply = new JsonObject();
            JsonObject t = byDispatchno(s, r.param("scheduleNo"));
            if (t == null || r.param("keypoint").isEmpty()) {
                reply.addProperty("status", "500");
                return reply;
            }
            boolean started = false;
            for (JsonElement e : locations(s)) {
                JsonObject l = e.getAsJsonObject();
                started |= TmsServer.str(l, "ScheduleNum").equals(r.param("scheduleNo"))
                        && TmsServer.str(l, "KeyPoint").equals("任务开始");
            }
            if (r.param("keypoint").equals("任务结束") && started) {
                t.addProperty("isEnd", "1");
            }
            t.addProperty("locationStatus", r.param("keypoint"));
            JsonObject l = new JsonObject();
            l.addProperty("ScheduleNum", r.param("scheduleNo"));
            l.addProperty("KeyPoint", r.param("keypoint"));
            l.addProperty("Uptime", r.param("time"));
            l.addProperty("Location", r.param("location1"));
            l.addProperty("uname", r.param("uname"));
            locations(s).add(l);
            reply.addProperty("status", "200");
            return reply;
        });
        s.on("locationRestFul/getMyLocation", r -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : locations(s)) {
                JsonObject l = e.getAsJsonObject();
                if (TmsServer.str(l, "ScheduleNum").equals(r.param("dispathchno")) && TmsServer.str(l, "uname").equals(r.param("uname"))) {
                    JsonObject row = l.deepCopy();
                    row.remove("uname");
                    rows.add(row);
                }
            }
            return TmsServer.root(rows);
        });
    }

    private static JsonArray schedules(TmsServer s) {
        return s.state("schedules").getAsJsonArray("schedules");
    }

    private static JsonArray locations(TmsServer s) {
        return s.state("schedules").getAsJsonArray("locations");
    }

    private static List<JsonObject> named(TmsServer s, String schedulenums) {
        List<String> nums = Arrays.asList(schedulenums.split(","));
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : schedules(s)) {
            if (nums.contains(TmsServer.str(e.getAsJsonObject(), "schedulenum"))) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static JsonObject byDispatchno(TmsServer s, String dispatchno) {
        for (JsonElement e : schedules(s)) {
            if (TmsServer.str(e.getAsJsonObject(), "dispatchno").equals(dispatchno)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray dealers(TmsServer s, String dispatchno) {
        JsonObject t = byDispatchno(s, dispatchno);
        return t == null ? new JsonArray() : t.getAsJsonArray("dealers");
    }

    private static JsonObject success() {
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.addProperty("success", true);
        return o;
    }
}
