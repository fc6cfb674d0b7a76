// Stand-in for the tracking platform's server: the HTTP API under /api/, the files its links point at and the
// push socket, run in-process on 127.0.0.1 for the start runner and the tests. It answers from its in-memory
// state, seeded from stubs/server/seed.json (read relative to the working directory, the project root), and
// from the request.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class StandInServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String NO_DEVICE = "设备不存在或无权操作";

    /** One family of endpoints ("ter", "order", ...); returns a JsonElement, a plain text or null (404). */
    interface Api {
        Object handle(String family, String action, Req r);
    }

    private final State state;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final PushServer push;
    private final Map<String, Api> apis = new HashMap<String, Api>();

    private StandInServer(int httpPort, int pushPort) throws IOException {
        state = new State("stubs/server/seed.json");
        Api account = new AccountApi(state), device = new DeviceApi(state), school = new SchoolApi(state);
        Api order = new OrderApi(state), fence = new FenceApi(state);
        for (String f : new String[] {"auth", "uc", "userinfo", "usersetting", "agent", "appversion", "advert"}) apis.put(f, account);
        for (String f : new String[] {"ter", "userattent", "geocoder", "record", "extrainfolog"}) apis.put(f, device);
        for (String f : new String[] {"sendorder", "order"}) apis.put(f, order);
        for (String f : new String[] {"fence", "terfence"}) apis.put(f, fence);
        for (String f : new String[] {"askforleave", "attendlog", "homework"}) apis.put(f, school);
        push = new PushServer(state, pushPort);
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        } catch (IOException e) {
            push.close();
            throw e;
        }
        http.createContext("/api/", this::serve);
        for (String links : new String[] {"/adverts/", "/records/", "/homework/", "/app/"}) http.createContext(links, this::serveLink);
        http.setExecutor(pool);
        http.start();
    }

    public static StandInServer start(int httpPort, int pushPort) throws IOException {
        return new StandInServer(httpPort, pushPort);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        push.close();
    }

    /** Sends a push to the account's logged-in socket; returns the push id, or null when it is not connected. */
    public String push(String account, String type, String title, String content) {
        synchronized (state) {
            JsonObject u = state.user(account);
            return u == null ? null : push.send(State.str(u, "UserId"), type, title, content);
        }
    }

    /** Push ids the app acknowledged, in order. */
    public List<String> acks() {
        return new ArrayList<String>(push.acks);
    }

    public String lastSmsCode(String phone) {
        synchronized (state) {
            return state.smsCodes.get(phone);
        }
    }

    /** Commands sent to devices, oldest first: {TerId, OrderCode, OrderValue, Url, Time}. */
    public List<JsonObject> commands() {
        synchronized (state) {
            return new ArrayList<JsonObject>(state.commands);
        }
    }

    /** The live state (accounts, devices, fences, ...); lock on it when reading while the app runs. */
    public JsonObject data() {
        return state.root;
    }

    private void serve(HttpExchange ex) throws IOException {
        Object reply;
        int code = 200;
        try {
            String path = ex.getRequestURI().getPath().substring("/api/".length()).replaceAll("/+$", "").toLowerCase();
            int slash = path.indexOf('/');
            String family = slash < 0 ? path : path.substring(0, slash), action = slash < 0 ? "" : path.substring(slash + 1);
            Req r = new Req(ex);
            synchronized (state) {
                Api api = apis.get(family);
                // Requests that carry account and password are checked first (register sends a new one).
                if (r.p.containsKey("account") && r.p.containsKey("password") && !path.equals("userinfo/register")
                        && (r.user = state.login(r.get("account"), r.get("password"))) == null) {
                    reply = result(false, "用户名或密码错误", null);
                } else {
                    reply = api == null ? null : api.handle(family, action, r);
                }
            }
            if (reply == null) {
                code = 404;
                reply = "no such endpoint: " + path;
            }
        } catch (RuntimeException e) {
            code = 500;
            reply = String.valueOf(e);
        }
        byte[] bytes = (reply instanceof JsonElement ? GSON.toJson((JsonElement) reply) : reply.toString()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (reply instanceof JsonElement ? "application/json" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The links the state hands out, made from the entry each belongs to: advert images and pages, record audio,
     *  homework pages, the update's apk; 404 for a link no entry holds. */
    private void serveLink(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "text/html; charset=utf-8";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        synchronized (state) {
            JsonObject advert = linked(state.arr("adverts"), "ImgUrl", path), page = linked(state.arr("adverts"), "LinkUrl", path);
            JsonObject homework = linked(state.arr("homework"), "Link", path), app = state.root.getAsJsonObject("appVersion");
            JsonArray records = new JsonArray();
            for (JsonElement d : state.arr("devices")) {
                if (d.getAsJsonObject().has("Records")) records.addAll(d.getAsJsonObject().getAsJsonArray("Records"));
            }
            if (advert != null) {
                // a plain block of one colour per advert
                BufferedImage image = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(Color.getHSBColor(advert.get("Sort").getAsInt() * 0.3f, 0.5f, 0.9f));
                g.fillRect(0, 0, 320, 120);
                g.dispose();
                ImageIO.write(image, "png", out);
                type = "image/png";
            } else if (page != null || homework != null) {
                String title = page != null ? "广告 " + State.str(page, "Sort") : State.str(homework, "Subject") + " - " + State.str(homework, "ClassName");
                String body = page != null ? "<img src=\"" + State.str(page, "ImgUrl") + "\">"
                        : "<p>" + State.str(homework, "PublisherName") + " " + State.str(homework, "PublishTime").replace('T', ' ') + "</p>";
                out.write(("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body
                        + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (linked(records, "Path", path) != null) {
                // AMR-NB: its magic, then one second of NO_DATA frames (silence)
                out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
                for (int i = 0; i < 50; i++) out.write(0x7C);
                type = "audio/amr";
            } else if (State.str(app, "Url").endsWith(path)) {
                // a zip with the version's notes
                ZipOutputStream zip = new ZipOutputStream(out);
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write((State.str(app, "VersionName") + "\n" + State.str(app, "Content")).getBytes(StandardCharsets.UTF_8));
                zip.close();
                type = "application/vnd.android.package-archive";
            }
        }
        int code = out.size() > 0 ? 200 : 404;
        byte[] bytes = code == 200 ? out.toByteArray() : ("no such file: " + path).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", code == 200 ? type : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** The entry of array whose key holds a URL ending in path. */
    private static JsonObject linked(JsonArray array, String key, String path) {
        for (JsonElement e : array) {
            String url = State.str(e.getAsJsonObject(), key);
            if (url != null && url.endsWith(path)) return e.getAsJsonObject();
        }
        return null;
    }

    /** An OrderResult-style reply {IsSuccess, Msg, ExtraData}. */
    static JsonObject result(boolean ok, String msg, Object extra) {
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", ok);
        o.addProperty("Msg", msg);
        if (extra instanceof JsonElement) o.add("ExtraData", (JsonElement) extra);
        else if (extra instanceof Number) o.addProperty("ExtraData", (Number) extra);
        else if (extra != null) o.addProperty("ExtraData", extra.toString());
        return o;
    }

    /** A request: query and JSON body fields by case-insensitive name, the body itself, the checked account. */
    static final class Req {
        final Map<String, String> p = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        final JsonObject body;
        JsonObject user;

        Req(HttpExchange ex) throws IOException {
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) p.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
                }
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            body = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
            for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                if (e.getValue().isJsonPrimitive()) p.put(e.getKey(), e.getValue().getAsString());
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        String get(String key) {
            return p.get(key);
        }

        String get(String key, String fallback) {
            String v = p.get(key);
            return v == null || v.isEmpty() ? fallback : v;
        }

        int num(String key, int fallback) {
            try {
                return Integer.parseInt(p.get(key).trim());
            } catch (Exception e) {
                return fallback;
            }
        }

        /** The device the request names by terId / terid / id / TerId. */
        JsonObject device(State s) {
            JsonObject d = s.device(get("terId"));
            return d != null ? d : s.device(get("id"));
        }

        /** That device when the checked account sees it, else null. */
        JsonObject owned(State s) {
            JsonObject d = device(s);
            return d != null && user != null && s.devicesOf(user).contains(d) ? d : null;
        }
    }
}
