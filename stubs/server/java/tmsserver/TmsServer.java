/*
 * Replacement server (a stand-in): the app's back end can't be had, so this small HTTP server on 127.0.0.1 answers
 * both path families the app calls (OkhttpUtils under /vtms/, NetTool and OkhttpUtilsForCas under /gwm_cas/rest/).
 * Its state is seeded from stubs/server/data/*.json (one JSON object per file, under the file's name) and every
 * answer is computed from that state and the request. Each area of the app registers its paths in its own class.
 */
package tmsserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

public final class TmsServer {
    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    /** One request: form fields, top-level JSON values and multipart text parts all land in params. */
    public static final class Request {
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();
        public JsonObject json;
        public String body = "";

        Request(String path) {
            this.path = path;
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    private static final Gson GSON = new Gson();
    private static final File DATA = new File(System.getProperty("tms.data", "stubs/server/data"));

    private final HttpServer http;
    private final Map<String, Handler> handlers = new HashMap<>();
    private JsonObject state;

    private TmsServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        reset();
        http.start();
    }

    public static TmsServer start(int port) throws IOException {
        return new TmsServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String vtmsBase() {
        return "http://127.0.0.1:" + port() + "/vtms/";
    }

    public String casBase() {
        return "http://127.0.0.1:" + port() + "/gwm_cas/rest/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a path such as "sys/login" (the last two segments of the URL). */
    public void on(String path, Handler h) {
        handlers.put(path, h);
    }

    /** Reloads the seed data (every data/NAME.json becomes state.NAME) and the paths, undoing a test's {@link #on}. */
    public synchronized void reset() throws IOException {
        JsonObject s = new JsonObject();
        File[] files = DATA.listFiles((d, n) -> n.endsWith(".json"));
        if (files != null) {
            for (File f : files) {
                s.add(f.getName().replace(".json", ""),
                        JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
            }
        }
        state = s;
        Login.register(this);
        Dispatch.register(this);
        Plant.register(this);
        Loading.register(this);
        Keys.register(this);
        Charges.register(this);
        Events.register(this);
        People.register(this);
        Statements.register(this);
        Schedules.register(this);
    }

    /** The seeded and stored state of one area (data file name). */
    public synchronized JsonObject state(String area) {
        return state.getAsJsonObject(area);
    }

    /** The driver a request names by guid, mobile or loginName (driver name), or null. */
    public synchronized JsonObject driver(Request r) {
        for (JsonElement e : state("drivers").getAsJsonArray("drivers")) {
            JsonObject d = e.getAsJsonObject();
            if (r.param("guid").equals(str(d, "guid")) || r.param("mobile").equals(str(d, "mobile"))
                    || r.param("loginName").equals(str(d, "driverName"))) {
                return d;
            }
        }
        return null;
    }

    // ---- helpers for the area classes ----

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    public static JsonArray filter(JsonArray a, Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonElement e : a) {
            if (keep.test(e.getAsJsonObject())) {
                out.add(e);
            }
        }
        return out;
    }

    /** Family A envelope: {"flag":1,"errorMessage":null,...}. */
    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("flag", 1);
        o.add("errorMessage", null);
        return o;
    }

    public static JsonObject ok(String key, JsonElement value) {
        JsonObject o = ok();
        o.add(key, value);
        return o;
    }

    public static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("flag", 0);
        o.addProperty("errorMessage", message);
        return o;
    }

    /** Family B list: {"status":200,"ROOT":[...]}. */
    public static JsonObject root(JsonArray rows) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.add("ROOT", rows);
        return o;
    }

    // ---- transport ----

    private void serve(HttpExchange ex) throws IOException {
        String[] seg = ex.getRequestURI().getPath().split("/");
        String path = seg.length >= 2 ? seg[seg.length - 2] + "/" + seg[seg.length - 1] : "";
        Handler h = handlers.get(path);
        byte[] out;
        int code = 200;
        if (h == null) {
            code = 404;
            out = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
        } else {
            try {
                Request r = parse(path, ex);
                Object res;
                synchronized (this) {
                    res = h.handle(r);
                }
                out = (res instanceof String ? (String) res : GSON.toJson(res)).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                code = 500;
                out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Request parse(String path, HttpExchange ex) throws IOException {
        Request r = new Request(path);
        byte[] raw = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            multipart(r, raw, type.substring(type.indexOf("boundary=") + 9));
            return r;
        }
        r.body = new String(raw, StandardCharsets.UTF_8).trim();
        if (r.body.startsWith("{")) {
            // lenient: the app builds some bodies by hand, with a trailing comma
            r.json = JsonParser.parseString(r.body.replaceAll(",\\s*([}\\]])", "$1")).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    r.params.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } else if (!r.body.isEmpty()) {
            for (String pair : r.body.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                r.params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
        return r;
    }

    private static void multipart(Request r, byte[] raw, String boundary) {
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            String name = between(headers, "name=\"", "\"");
            if (headers.contains("filename=\"")) {
                r.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                r.fileNames.put(name, between(headers, "filename=\"", "\""));
            } else if (name != null) {
                r.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String s, String a, String b) {
        int i = s.indexOf(a);
        return i < 0 ? null : s.substring(i + a.length(), s.indexOf(b, i + a.length()));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /** Starts the server on the port given (default 8080) and prints the two bases to give the app. */
    public static void main(String[] args) throws IOException {
        TmsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("-Dtms.vtms=" + s.vtmsBase() + " -Dtms.cas=" + s.casBase());
    }
}
