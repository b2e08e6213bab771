package tmsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Paths of the replacement server: events and their steps, notices, wages with the finished-trip and return-goods
 * lists (data/events.json).
 */
final class Events {
    private Events() {
    }

    static void register(TmsServer s) {
        // the events of one kind (1 damage, 2 detention) reported for the driver named in "name"
        s.on("eventInfoRestful/showEventsForApp", r -> TmsServer.root(TmsServer.filter(list(s, "events"),
                e -> TmsServer.str(e, "name").equals(r.param("name"))
                        && TmsServer.str(e, "acci_type_id").equals(r.param("acci_type_id")))));
        s.on("eventInfoDetailRestful/showEventDetailForApp", r -> TmsServer.root(TmsServer.filter(list(s, "steps"),
                p -> TmsServer.str(p, "acci_info_id").equals(r.param("acci_info_id")))));
        // the notices addressed to the driver named in "loginName"
        s.on("noticeInfoRestFul/getNoticeList", r -> TmsServer.root(TmsServer.filter(list(s, "notices"),
                n -> TmsServer.str(n, "loginName").equals(r.param("loginName")))));
        s.on("empBillRestFul/querysalary", r -> {
            JsonArray rows = month(s, "salaries", r);
            if (rows.size() == 0) {
                return pay("404", null);
            }
            return pay("200", rows.get(0));
        });
        s.on("finishInfoRestFul/queryfinishinfo", r -> trips(s, "finishinfo", r));
        s.on("returngoodsInfoRestFul/queryreturngoodsinfo", r -> trips(s, "returngoods", r));
    }

    private static JsonArray list(TmsServer s, String name) {
        return s.state("events").getAsJsonArray(name);
    }

    /** The rows of one driver (by phoneno) and one month (monthid). */
    private static JsonArray month(TmsServer s, String name, TmsServer.Request r) {
        return TmsServer.filter(list(s, name), p -> TmsServer.str(p, "phoneno").equals(r.param("phoneno"))
                && TmsServer.str(p, "monthid").equals(r.param("monthid")));
    }

    private static JsonObject trips(TmsServer s, String name, TmsServer.Request r) {
        JsonArray rows = month(s, name, r);
        return pay(rows.size() == 0 ? "404" : "200", rows);
    }

    /** Pay envelope: {"code":"200","salaryinfo":...}; any other code reads as "no data". */
    private static JsonObject pay(String code, JsonElement info) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.add("salaryinfo", info);
        return o;
    }
}
