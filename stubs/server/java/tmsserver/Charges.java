/*
 * Registers request handlers on a TmsServer, and every one of them works on the server's shared
 * "charges" state object. Uploads and charges are numbered from that object's nextUpload and
 * nextId counters. addSubmit copies every request parameter into a new charge, and deleteCharge
 * removes one by id. The list paths return stored arrays, most of them filtered by request
 * parameters. A charge is added only when the request resolves to a driver and carries a
 * scheduleNo.
 */
package tmsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

/** Paths of the replacement server: costRestFul/*, supplierRestFul, indoorcostRestFul, roundaboutRestFul. */
final class Charges {
    private Charges() {
    }

    static void register(TmsServer s) {
        // One image per call in part "file": kept under a new name, which the form later sends back in fileName.
        s.on("costRestFul/upload1", r -> {
            JsonObject st = s.state("charges");
            byte[] data = r.files.get("file");
            JsonObject o = new JsonObject();
            if (data == null) {
                o.addProperty("state", "500");
                return o;
            }
            int n = st.get("nextUpload").getAsInt();
            st.addProperty("nextUpload", n + 1);
            String name = "up" + n + "_" + r.fileNames.get("file");
            JsonObject file = new JsonObject();
            file.addProperty("name", name);
            file.addProperty("size", data.length);
            file.addProperty("data", Base64.getEncoder().encodeToString(data));
            st.getAsJsonArray("uploads").add(file);
            o.addProperty("state", "200");
            o.addProperty("fileInfo", name);
            return o;
        });
        // Stores every field sent, plus what chargeList shows (reason, limit = applymoney, the approval fields still empty).
        s.on("costRestFul/addSubmit", r -> {
            JsonObject st = s.state("charges");
            JsonObject o = new JsonObject();
            if (s.driver(r) == null || r.param("scheduleNo").isEmpty()) {
                o.addProperty("status", "500");
                return o;
            }
            JsonObject c = new JsonObject();
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                c.addProperty(e.getKey(), e.getValue());
            }
            int n = st.get("nextId").getAsInt();
            st.addProperty("nextId", n + 1);
            c.addProperty("id", "C" + n);
            c.addProperty("scheduleno", r.param("scheduleNo"));
            c.addProperty("startcity", r.param("startecity"));
            c.addProperty("endcity", r.param("endcity"));
            c.addProperty("reason", r.param("accountReasonId"));
            c.addProperty("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            c.addProperty("approver", "");
            c.addProperty("approvelimit", "");
            c.addProperty("approvetime", "");
            c.addProperty("unit", "元");
            c.addProperty("limit", r.param("applymoney"));
            st.getAsJsonArray("charges").add(c);
            o.addProperty("status", "200");
            return o;
        });
        s.on("costRestFul/chargeList", r -> TmsServer.root(TmsServer.filter(s.state("charges").getAsJsonArray("charges"),
                c -> TmsServer.str(c, "scheduleno").equals(r.param("scheduleno"))
                        && TmsServer.str(c, "accountTypeId").equals(r.param("accountTypeId")))));
        s.on("costRestFul/deleteCharge", r -> {
            JsonArray charges = s.state("charges").getAsJsonArray("charges");
            JsonObject o = new JsonObject();
            for (JsonElement e : charges) {
                if (TmsServer.str(e.getAsJsonObject(), "id").equals(r.param("id"))) {
                    charges.remove(e);
                    o.addProperty("status", "200");
                    return o;
                }
            }
            o.addProperty("status", "404");
            return o;
        });
        // Suppliers with their prices (ChargeAddOtherActivity).
        s.on("supplierRestFul/supplierList", r -> TmsServer.root(s.state("charges").getAsJsonArray("suppliers")));
        // Dealers of one schedule with their entry fee (ChargeAddVehicleSubsidyActivity).
        s.on("indoorcostRestFul/supplierList", r -> TmsServer.root(TmsServer.filter(s.state("charges").getAsJsonArray("dealers"),
                d -> TmsServer.str(d, "scheduleNo").equals(r.param("scheduleNo")))));
        // Detour lines between two places (RoundTripActivity).
        s.on("roundaboutRestFul/getEntityList", r -> {
            JsonObject o = new JsonObject();
            o.add("dataList", TmsServer.filter(s.state("charges").getAsJsonArray("routes"),
                    t -> TmsServer.str(t, "startPointName").equals(r.param("startPointName"))
                            && TmsServer.str(t, "endPointName").equals(r.param("endPointName"))));
            return o;
        });
    }
}
