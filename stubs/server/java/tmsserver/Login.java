package tmsserver;

import com.google.gson.JsonObject;

/** Paths of the replacement server: sys/login, sys/changePWD. */
final class Login {
    private Login() {
    }

    static void register(TmsServer s) {
        s.on("sys/login", r -> {
            JsonObject d = s.driver(r);
            if (d == null || !TmsServer.str(d, "pwd").equals(r.param("pwd"))) {
                return TmsServer.fail("用户名或密码错误");
            }
            JsonObject drivers = s.state("drivers");
            JsonObject entity = new JsonObject();
            for (String key : new String[]{"period", "driverName", "guid", "driverCode", "driverType"}) {
                entity.add(key, d.get(key));
            }
            entity.add("version", drivers.get("version"));
            entity.add("url", drivers.get("url"));
            d.addProperty("registrationId", r.param("registrationId"));
            return TmsServer.ok("entity", entity);
        });
        s.on("sys/changePWD", r -> {
            JsonObject d = s.driver(r);
            if (d == null || r.param("pwd").isEmpty()) {
                return TmsServer.fail("修改失败");
            }
            d.addProperty("pwd", r.param("pwd"));
            return TmsServer.ok();
        });
    }
}
