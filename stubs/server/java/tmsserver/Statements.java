package tmsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Paths of the replacement server: statementRestFul2App/* (data/statements.json). A statement belongs to a driver
 * (loginName); its accounts hang on its StatementNum, cost lines and plans on an AccountNum, task paths on a PlanNum.
 */
final class Statements {
    private Statements() {
    }

    /** Statuses the driver may confirm; confirmed ones may be reimbursed, which moves them to the history. */
    private static final List<String> TO_CONFIRM = Arrays.asList("主管审核", "未确认");
    private static final String CONFIRMED = "已确认";
    private static final String REIMBURSED = "已报销";

    static void register(TmsServer s) {
        s.on("statementRestFul2App/queryStatement", r -> TmsServer.root(TmsServer.filter(list(s, "statements"),
                t -> mine(t, r) && !TmsServer.str(t, "statusName").equals(REIMBURSED))));
        s.on("statementRestFul2App/queryStatement2history", r -> TmsServer.root(TmsServer.filter(list(s, "statements"),
                t -> mine(t, r) && TmsServer.str(t, "statusName").equals(REIMBURSED))));
        s.on("statementRestFul2App/queryStatementDetail", r -> {
            JsonArray found = by(s, "statements", "StatementNum", r.param("statementNum"));
            if (found.size() == 0) {
                return bad();
            }
            JsonArray rows = new JsonArray();
            rows.add(detail(s, found.get(0).getAsJsonObject()));
            return TmsServer.root(rows);
        });
        // id is one id or a comma-joined list (with a trailing comma); all change or none
        s.on("statementRestFul2App/updateStatementStatus", r -> {
            boolean confirm = r.param("statusCode").equals("confirm");
            if (!confirm && !r.param("statusCode").equals("reimburse")) {
                return bad();
            }
            List<JsonObject> picked = new ArrayList<>();
            for (String id : r.param("id").split(",")) {
                if (id.isEmpty()) {
                    continue;
                }
                JsonArray found = TmsServer.filter(by(s, "statements", "id", id), t -> mine(t, r));
                if (found.size() == 0) {
                    return bad();
                }
                JsonObject t = found.get(0).getAsJsonObject();
                String status = TmsServer.str(t, "statusName");
                if (confirm ? !TO_CONFIRM.contains(status) : !status.equals(CONFIRMED)) {
                    return bad();
                }
                picked.add(t);
            }
            if (picked.isEmpty()) {
                return bad();
            }
            for (JsonObject t : picked) {
                t.addProperty("statusName", confirm ? CONFIRMED : REIMBURSED);
            }
            return TmsServer.root(new JsonArray());
        });
        s.on("statementRestFul2App/MyAccountLoad",
                r -> TmsServer.root(by(s, "accounts", "statementNum", r.param("statementNum"))));
        s.on("statementRestFul2App/MyAccountDetail",
                r -> TmsServer.root(by(s, "costs", "AccountNum", r.param("AccountNum"))));
        s.on("statementRestFul2App/MyPlanLoad", r -> TmsServer.root(by(s, "plans", "AccountNum", r.param("AccountNum"))));
        s.on("statementRestFul2App/MyPlanDetail", r -> TmsServer.root(by(s, "plans", "PlanNum", r.param("PlanNum"))));
        s.on("statementRestFul2App/MyTaskPathLoad", r -> TmsServer.root(by(s, "paths", "PlanNum", r.param("PlanNum"))));
    }

    private static JsonArray list(TmsServer s, String name) {
        return s.state("statements").getAsJsonArray(name);
    }

    private static JsonArray by(TmsServer s, String name, String key, String value) {
        return TmsServer.filter(list(s, name), o -> TmsServer.str(o, key).equals(value));
    }

    private static boolean mine(JsonObject statement, TmsServer.Request r) {
        return TmsServer.str(statement, "loginName").equals(r.param("loginName"));
    }

    /** The detail row: the statement's own values, its stored card and fuel figures, and its cost lines summed. */
    private static JsonObject detail(TmsServer s, JsonObject t) {
        double total = 0;
        for (JsonElement a : by(s, "accounts", "statementNum", TmsServer.str(t, "StatementNum"))) {
            for (JsonElement c : by(s, "costs", "AccountNum", TmsServer.str(a.getAsJsonObject(), "AccountNum"))) {
                total += Double.parseDouble(TmsServer.str(c.getAsJsonObject(), "Cost"));
            }
        }
        JsonObject d = t.getAsJsonObject("detail").deepCopy();
        d.addProperty("statementNum", TmsServer.str(t, "StatementNum"));
        d.addProperty("truck", TmsServer.str(t, "truckNum"));
        d.addProperty("primaryDriver", TmsServer.str(t, "primary"));
        d.addProperty("astDriver", TmsServer.str(t, "ast"));
        d.addProperty("startTime", TmsServer.str(t, "StartTime"));
        d.addProperty("endTime", TmsServer.str(t, "EndTime"));
        d.addProperty("cash", TmsServer.str(t, "cash"));
        d.addProperty("gexiang", String.valueOf(total));
        d.addProperty("totalCost", String.valueOf(total));
        return d;
    }

    private static JsonObject bad() {
        JsonObject o = new JsonObject();
        o.addProperty("status", 400);
        o.add("ROOT", new JsonArray());
        return o;
    }
}
