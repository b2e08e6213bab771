package tmsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Base64;

/** Paths of the replacement server: contacts, fines, documents, leave. */
final class People {
    private People() {
    }

    static void register(TmsServer s) {
        // groups 1-6 are staff roles; group 7 is drivers on the route given by startcity/endcity
        s.on("addressBookRestFul/queryallContacts", r -> {
            String group = r.param("id");
            JsonArray rows = TmsServer.filter(people(s).getAsJsonArray("contacts"), c ->
                    TmsServer.str(c, "userName").equals(r.param("userName")) && TmsServer.str(c, "group").equals(group)
                            && (!group.equals("7") || TmsServer.str(c, "startcity").equals(r.param("startcity"))
                            && TmsServer.str(c, "endcity").equals(r.param("endcity"))));
            return TmsServer.root(rows);
        });
        // no user is sent: dates (yyyy-MM-dd) bound the dispatch day; empty truckNum, approver, costtype match all
        s.on("costRestFul/fineList", r -> {
            JsonArray rows = TmsServer.filter(people(s).getAsJsonArray("fines"), f -> {
                String day = TmsServer.str(f, "dispatchtime").substring(0, 10);
                return day.compareTo(r.param("queryBeginTime")) >= 0 && day.compareTo(r.param("queryEndTime")) <= 0
                        && (r.param("truckNum").isEmpty() || TmsServer.str(f, "trucknum").equals(r.param("truckNum")))
                        && (r.param("approver").isEmpty() || TmsServer.str(f, "isApprover_str").equals(r.param("approver")))
                        && (r.param("costtype").isEmpty() || TmsServer.str(f, "costtype").equals(r.param("costtype")));
            });
            return TmsServer.root(rows);
        });
        // CredentialsActivity sends file, id (slot 0-7) and userName and reads "state"; ScanCardActivity sends
        // only the file and reads "status"
        s.on("driBaseRestful2app/uploadFile", r -> {
            byte[] data = r.files.get("file");
            String state = "500";
            if (data != null && data.length > 0) {
                JsonObject u = new JsonObject();
                u.addProperty("userName", r.param("userName"));
                u.addProperty("slot", r.param("id"));
                u.addProperty("name", r.fileNames.get("file"));
                u.addProperty("size", data.length);
                u.addProperty("data", Base64.getEncoder().encodeToString(data));
                people(s).getAsJsonArray("uploads").add(u);
                state = "200";
            }
            JsonObject o = new JsonObject();
            o.addProperty("state", state);
            o.addProperty("status", state);
            return o;
        });
        // loginName is the driverCode
        s.on("driInFactoryRestFul/attendance_app", r -> {
            JsonObject leave = new JsonObject();
            leave.addProperty("loginName", r.param("loginName"));
            leave.addProperty("starttime", r.param("starttime"));
            leave.addProperty("endtime", r.param("endtime"));
            leave.addProperty("is_check_name", "待审核");
            people(s).getAsJsonArray("leaves").add(leave);
            JsonObject o = new JsonObject();
            o.addProperty("status", 200);
            return o;
        });
        s.on("driInFactoryRestFul/attendanceList_app", r -> TmsServer.root(TmsServer.filter(
                people(s).getAsJsonArray("leaves"), l -> TmsServer.str(l, "loginName").equals(r.param("loginName")))));
    }

    private static JsonObject people(TmsServer s) {
        return s.state("people");
    }
}
