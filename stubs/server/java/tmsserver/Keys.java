package tmsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Paths of the replacement server: visualBoardZC goodCarCheck, goodCarCheckVin, keyManager/*, epass/*. */
final class Keys {
    private Keys() {
    }

    static void register(TmsServer s) {
        // the driver's goods cars to check on site
        s.on("visualBoardZC/goodCarCheck", r -> {
            JsonObject task = mine(s, r, "goodCarTasks");
            if (task == null) {
                return TmsServer.fail("暂无实车核对任务");
            }
            JsonObject e = task.deepCopy();
            e.remove("mobile");
            e.addProperty("carQuantity", task.getAsJsonArray("vins").size());
            return TmsServer.ok("entity", e);
        });
        // marks the car with that VIN (or its last six) as checked
        s.on("visualBoardZC/goodCarCheckVin", r -> {
            JsonObject task = mine(s, r, "goodCarTasks");
            String vin = r.param("vin");
            if (task == null || vin.isEmpty()) {
                return TmsServer.fail("VIN不存在");
            }
            for (JsonElement v : task.getAsJsonArray("vins")) {
                JsonObject car = v.getAsJsonObject();
                String carVin = TmsServer.str(car, "vin");
                if (carVin.equals(vin) || vin.length() == 6 && carVin.endsWith(vin)) {
                    if (car.get("isChecked").getAsInt() == 1) {
                        return TmsServer.fail("该车已核对");
                    }
                    car.addProperty("isChecked", 1);
                    car.addProperty("checkedBy", r.param("name"));
                    car.addProperty("checkTime", now());
                    return TmsServer.ok();
                }
            }
            return TmsServer.fail("VIN不存在：" + vin);
        });
        // the keys still to hand over to the driver
        s.on("keyManager/getKey", r -> {
            JsonObject keys = mine(s, r, "keys");
            if (keys == null) {
                return TmsServer.fail("暂无钥匙交接信息");
            }
            JsonObject e = keys.deepCopy();
            e.remove("mobile");
            e.addProperty("driverName", TmsServer.str(s.driver(r), "driverName"));
            e.add("vins", TmsServer.filter(keys.getAsJsonArray("vins"), v -> v.get("handedOver").getAsInt() == 0));
            return TmsServer.ok("entity", e);
        });
        // records the keys of those VINs as handed over
        s.on("keyManager/ok", r -> {
            JsonObject keys = mine(s, r, "keys");
            List<String> vins = Arrays.asList(r.param("vin").split(","));
            JsonArray pending = keys == null ? new JsonArray()
                    : TmsServer.filter(keys.getAsJsonArray("vins"), v -> v.get("handedOver").getAsInt() == 0
                    && vins.contains(TmsServer.str(v, "vin")));
            if (pending.size() != vins.size()) {
                return TmsServer.fail("钥匙信息不符，请刷新后重试");
            }
            for (JsonElement v : pending) {
                v.getAsJsonObject().addProperty("handedOver", 1);
            }
            keys.addProperty("handoverDate", now());
            return TmsServer.ok();
        });
        // the exit pass: the only one straight away, else the storages to choose from
        s.on("epass/intoEpass", r -> {
            JsonArray passes = passes(s, r);
            if (passes.size() == 0) {
                return TmsServer.fail("暂无电子出门证");
            }
            if (passes.size() == 1) {
                return TmsServer.ok("entity", pass(s, r, passes.get(0).getAsJsonObject()));
            }
            JsonArray storages = new JsonArray();
            for (JsonElement p : passes) {
                storages.add(TmsServer.str(p.getAsJsonObject(), "storageName"));
            }
            JsonObject e = new JsonObject();
            e.add("storages", storages);
            return TmsServer.ok("entity", e);
        });
        // the exit pass for a chosen storage or a scanned storage code
        s.on("epass/scanQRcode", r -> {
            String code = r.param("storageName");
            JsonArray found = TmsServer.filter(passes(s, r), p -> !code.isEmpty()
                    && (code.equals(TmsServer.str(p, "storageName")) || code.equals(TmsServer.str(p, "storageCode"))));
            if (found.size() == 0) {
                return TmsServer.fail("未找到该库区的出门证");
            }
            return TmsServer.ok("entity", pass(s, r, found.get(0).getAsJsonObject()));
        });
    }

    /** The first record of the list that belongs to the requesting driver, or null. */
    private static JsonObject mine(TmsServer s, TmsServer.Request r, String list) {
        JsonObject d = s.driver(r);
        JsonArray a = d == null ? new JsonArray() : TmsServer.filter(s.state("keys").getAsJsonArray(list),
                o -> TmsServer.str(o, "mobile").equals(TmsServer.str(d, "mobile")));
        return a.size() == 0 ? null : a.get(0).getAsJsonObject();
    }

    private static JsonArray passes(TmsServer s, TmsServer.Request r) {
        JsonObject d = s.driver(r);
        return d == null ? new JsonArray() : TmsServer.filter(s.state("keys").getAsJsonArray("epasses"),
                p -> TmsServer.str(p, "mobile").equals(TmsServer.str(d, "mobile"))
                        && TmsServer.str(p, "goType").equals(r.param("goType")));
    }

    private static JsonObject pass(TmsServer s, TmsServer.Request r, JsonObject p) {
        JsonObject d = s.driver(r);
        JsonObject e = p.deepCopy();
        e.remove("mobile");
        e.remove("storageCode");
        e.addProperty("driverName", TmsServer.str(d, "driverName"));
        e.addProperty("driverTelphone", TmsServer.str(d, "mobile"));
        e.addProperty("sumNum", p.getAsJsonArray("vins").size());
        return e;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
