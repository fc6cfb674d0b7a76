// Stand-in for the tracking platform's server: its data, held in memory and seeded from seed.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class State {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final JsonObject root;
    final List<JsonObject> commands = new ArrayList<JsonObject>();
    final Map<String, String> smsCodes = new HashMap<String, String>();

    /** Reads the seed; "{today}", "{today-3}", "{today+1}" become dates relative to the day it is read. */
    State(String seedPath) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\\{today([+-]\\d+)?\\}").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            long days = m.group(1) == null ? 0 : Long.parseLong(m.group(1).replace("+", ""));
            m.appendReplacement(sb, LocalDate.now().plusDays(days).toString());
        }
        m.appendTail(sb);
        root = JsonParser.parseString(sb.toString()).getAsJsonObject();
    }

    JsonArray arr(String name) {
        return root.getAsJsonArray(name);
    }

    /** First element of array name whose key holds value (compared as text). */
    JsonObject find(JsonArray array, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (value.equals(str(o, key))) return o;
        }
        return null;
    }

    JsonObject find(String name, String key, String value) {
        return find(arr(name), key, value);
    }

    /** An account by its name or its mobile number. */
    JsonObject user(String account) {
        JsonObject u = find("accounts", "Account", account);
        return u != null ? u : find("accounts", "Mobile", account);
    }

    /** The account when md5Password is the MD5 of its password, else null. */
    JsonObject login(String account, String md5Password) {
        JsonObject u = user(account);
        return u != null && md5(str(u, "Password")).equalsIgnoreCase(md5Password) ? u : null;
    }

    JsonObject device(String terId) {
        return find("devices", "TerId", terId);
    }

    /** A new plain account with no devices. */
    JsonObject addAccount(String account, String mobile, String password) {
        JsonObject u = new JsonObject();
        u.addProperty("UserId", nextId(arr("accounts"), "UserId"));
        u.addProperty("Account", account);
        u.addProperty("Password", password);
        u.addProperty("Mobile", mobile);
        u.addProperty("Role", "user");
        u.addProperty("UIStyle", 1200);
        u.add("Devices", new JsonArray());
        u.add("Attent", new JsonArray());
        u.addProperty("WarnOpen", "");
        arr("accounts").add(u);
        return u;
    }

    int nextId(JsonArray array, String key) {
        int max = 0;
        for (JsonElement e : array) max = Math.max(max, e.getAsJsonObject().get(key).getAsInt());
        return max + 1;
    }

    /** The devices an account sees: those bound to it and those under its agent. */
    List<JsonObject> devicesOf(JsonObject user) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        String agent = str(user, "AgentId");
        for (JsonElement e : arr("devices")) {
            JsonObject d = e.getAsJsonObject();
            if (has(user.getAsJsonArray("Devices"), str(d, "TerId")) || (agent != null && underAgent(str(d, "AgentId"), agent))) {
                list.add(d);
            }
        }
        return list;
    }

    /** Whether agent id lies in the tree below (or at) root. */
    boolean underAgent(String id, String root) {
        while (id != null && !id.equals("0")) {
            if (id.equals(root)) return true;
            JsonObject a = find("agents", "AgentID", id);
            id = a == null ? null : str(a, "ParentID");
        }
        return false;
    }

    static boolean online(JsonObject device) {
        String s = str(device, "RunStatus");
        return "1".equals(s) || "2".equals(s);
    }

    static boolean has(JsonArray array, String value) {
        for (JsonElement e : array) if (e.getAsString().equals(value)) return true;
        return false;
    }

    static void remove(JsonArray array, String value) {
        for (int i = array.size() - 1; i >= 0; i--) if (array.get(i).getAsString().equals(value)) array.remove(i);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** {lat, lon} from GPS (WGS-84) to the Chinese map datum (GCJ-02). */
    static double[] gcj(double lat, double lon) {
        double a = 6378245.0, ee = 0.00669342162296594323, pi = Math.PI, x = lon - 105, y = lat - 35;
        double common = (20 * Math.sin(6 * x * pi) + 20 * Math.sin(2 * x * pi)) * 2 / 3;
        double dLat = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + common
                + (20 * Math.sin(y * pi) + 40 * Math.sin(y / 3 * pi)) * 2 / 3 + (160 * Math.sin(y / 12 * pi) + 320 * Math.sin(y * pi / 30)) * 2 / 3;
        double dLon = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + common
                + (20 * Math.sin(x * pi) + 40 * Math.sin(x / 3 * pi)) * 2 / 3 + (150 * Math.sin(x / 12 * pi) + 300 * Math.sin(x / 30 * pi)) * 2 / 3;
        double rad = lat / 180 * pi, magic = 1 - ee * Math.sin(rad) * Math.sin(rad), sq = Math.sqrt(magic);
        return new double[] {lat + dLat * 180 / (a * (1 - ee) / (magic * sq) * pi), lon + dLon * 180 / (a / sq * Math.cos(rad) * pi)};
    }

    /** {lat, lon} from GCJ-02 to Baidu's datum (BD-09). */
    static double[] bd(double[] g) {
        double xp = Math.PI * 3000 / 180, x = g[1], y = g[0];
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * xp), t = Math.atan2(y, x) + 0.000003 * Math.cos(x * xp);
        return new double[] {z * Math.sin(t) + 0.006, z * Math.cos(t) + 0.0065};
    }
}
