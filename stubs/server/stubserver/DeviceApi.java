// Stand-in for the tracking platform's server: device list, position, detail, binding, following, family
// numbers, track, voice records, steps and the reverse geocoder (ter/, userattent/, geocoder/, record/, extrainfolog/).
package stubserver;

import static stubserver.StandInServer.NO_DEVICE;
import static stubserver.StandInServer.result;
import static stubserver.State.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DeviceApi implements StandInServer.Api {
    /** Device fields a position reply copies as they are stored. */
    private static final String[] VIEW = {"AlarmContent", "AlarmTime", "LastComTime", "Direction", "IMEI", "Latitude", "Longitude",
        "LocateType", "PowerRate", "GpsRate", "GsmRate", "DipperRate", "Speed", "StopTime", "TerId", "TerName", "TerTypeCode",
        "RunStatus", "LocateTime", "OwnerId", "AgentId"};
    private static final String[] DETAIL = {"TerId", "TerName", "TerTypeCode", "BaseSoftVersion", "IMEI", "Mobile", "MainMobile",
        "InNetTime", "ExpireTime", "IsOpenLogin", "ETag_24", "ETag_1365"};
    private static final String[] CAR = {"BrandCode", "Model", "PlateNo", "VIN", "Displacement", "Color", "SetupTime", "BuyTime",
        "EngineNumber", "RegCertNumber", "Contact", "Tel", "IDCard", "EmergencyContactName", "EmergencyContactMobile", "Addr",
        "Remark", "CreateTime", "UpdateTime"};

    private final State s;

    DeviceApi(State s) {
        this.s = s;
    }

    @Override
    public Object handle(String family, String action, StandInServer.Req r) {
        JsonObject u = r.user, d = r.owned(s);
        String call = family + "/" + action;
        switch (call) {
            case "ter/getlist": {
                if (u == null) return result(false, "请先登录", null);
                List<JsonObject> list = filter(s.devicesOf(u), r.get("condition", ""), r.get("agentId", ""), u);
                String field = r.get("sortField", "");
                final String key = field.equalsIgnoreCase("TerName") ? "TerName" : field.equalsIgnoreCase("LastComTime") ? "LastComTime" : "TerId";
                Collections.sort(list, (a, b) -> key.equals("TerId")
                        ? Integer.compare(a.get(key).getAsInt(), b.get(key).getAsInt()) : str(a, key).compareTo(str(b, key)));
                if ("DESC".equalsIgnoreCase(r.get("sortWay"))) Collections.reverse(list);
                int size = Math.max(1, r.num("pageSize", 15)), from = Math.max(0, (r.num("pageIndex", 1) - 1) * size);
                JsonArray items = new JsonArray();
                for (int i = from; i < Math.min(list.size(), from + size); i++) items.add(view(list.get(i), u, null));
                JsonObject page = new JsonObject();
                page.addProperty("TotalItems", list.size());
                page.add("Items", items);
                return page;
            }
            case "ter/getterlocation":
                d = r.device(s);
                return d == null ? result(false, NO_DEVICE, null) : view(d, null, null);
            case "ter/gethistorytrack": {
                d = r.device(s);
                if (d == null) return result(false, NO_DEVICE, null);
                JsonArray points = new JsonArray();
                String from = r.get("startTime", ""), to = r.get("endTime", "9");
                for (JsonElement e : d.getAsJsonArray("Track")) {
                    String t = str(e.getAsJsonObject(), "LocateTime");
                    if (t.compareTo(from) >= 0 && t.compareTo(to) <= 0) points.add(view(d, null, e.getAsJsonObject()));
                }
                return points;
            }
            case "ter/getdetail": {
                d = r.device(s);
                if (d == null) return result(false, NO_DEVICE, null);
                JsonObject o = new JsonObject(), car = new JsonObject(), seedCar = d.getAsJsonObject("Car");
                for (String k : DETAIL) o.add(k, d.get(k));
                for (String k : CAR) car.add(k, seedCar == null ? null : seedCar.get(k));
                o.add("Car", car);
                return o;
            }
            case "geocoder/getaddrbyculture":
                // Gives a placeholder text built from the rounded coordinates instead of a
                // looked-up address, unlike the platform's reverse geocoder, which answers with a
                // real place description.
                return StandInServer.GSON.toJsonTree(String.format(Locale.ROOT, "位置(%.5f,%.5f)附近",
                        Double.parseDouble(r.get("lat", "0")), Double.parseDouble(r.get("lng", "0"))));
            case "userattent/getfamilies":
                d = r.device(s);
                return d == null || !d.has("Families") ? new JsonArray() : d.get("Families");
            case "extrainfolog/gethi": {
                d = r.device(s);
                if (d == null || !d.has("Steps")) return "null";
                JsonArray steps = d.getAsJsonArray("Steps");
                int today = steps.get(steps.size() - 1).getAsInt();
                JsonObject o = new JsonObject();
                o.addProperty("TodayStep", today);
                o.addProperty("Calorie", today / 25);
                o.addProperty("Mileage", Math.round(today * 0.006) / 10.0);
                o.add("TargetStep", d.get("TargetStep"));
                return o;
            }
            case "extrainfolog/gethisstep": {
                // the last seven days, oldest first, keyed "MM-dd"
                d = r.device(s);
                JsonArray steps = d == null || !d.has("Steps") ? new JsonArray() : d.getAsJsonArray("Steps");
                JsonObject o = new JsonObject();
                for (int i = 6; i >= 0; i--) {
                    int at = steps.size() - 1 - i;
                    o.addProperty(LocalDate.now().minusDays(i).toString().substring(5), at >= 0 ? steps.get(at).getAsInt() : 0);
                }
                return o;
            }
            default:
                break;
        }
        if (u == null) return result(false, "请先登录", null);
        if (d == null) return result(false, NO_DEVICE, null);
        String terId = str(d, "TerId");
        switch (call) {
            case "ter/put":
                d.addProperty("TerName", r.get("TerName", str(d, "TerName")));
                d.addProperty("MainMobile", r.get("MainMobile", str(d, "MainMobile")));
                return result(true, "修改成功", null);
            case "ter/puttermobile":
                d.addProperty("Mobile", r.get("Mobile", ""));
                return result(true, "设置成功", null);
            case "ter/removebind":
                if (!State.has(u.getAsJsonArray("Devices"), terId)) return result(false, "未绑定该设备", null);
                State.remove(u.getAsJsonArray("Devices"), terId);
                State.remove(u.getAsJsonArray("Attent"), terId);
                return result(true, "解绑成功", null);
            case "userattent/post":
                State.remove(u.getAsJsonArray("Attent"), terId);
                u.getAsJsonArray("Attent").add(d.get("TerId"));
                return result(true, "关注成功", null);
            case "userattent/delete":
                State.remove(u.getAsJsonArray("Attent"), terId);
                return result(true, "取消关注成功", null);
            case "userattent/putfamilies": {
                // the whole list; a number without an account gets one (password 123456) that sees the device
                JsonArray list = new JsonArray();
                StringBuilder tels = new StringBuilder();
                for (JsonElement e : r.body.getAsJsonArray("families")) {
                    JsonObject f = e.getAsJsonObject().deepCopy();
                    String tel = str(f, "Tel");
                    JsonObject member = s.user(tel) != null ? s.user(tel) : s.addAccount(tel, tel, "123456");
                    if (!State.has(member.getAsJsonArray("Devices"), terId)) member.getAsJsonArray("Devices").add(d.get("TerId"));
                    f.add("UserId", member.get("UserId"));
                    list.add(f);
                    tels.append(tels.length() > 0 ? "," : "").append(tel);
                }
                d.add("Families", list);
                return OrderApi.send(s, d, "VK1001", tels.toString(), call);
            }
            case "userattent/deletefamily": {
                JsonArray list = d.has("Families") ? d.getAsJsonArray("Families") : new JsonArray();
                JsonObject f = s.find(list, "UserId", r.get("userId"));
                if (f == null) return result(false, "未找到该亲情号码", null);
                list.remove(f);
                JsonObject member = s.find("accounts", "UserId", r.get("userId"));
                if (member != null && member != u) State.remove(member.getAsJsonArray("Devices"), terId);
                return result(true, "删除成功", null);
            }
            case "record/getlist": {
                List<JsonElement> list = new ArrayList<JsonElement>();
                if (d.has("Records")) d.getAsJsonArray("Records").forEach(list::add);
                Collections.sort(list, (a, b) -> str(b.getAsJsonObject(), "ReqTime").compareTo(str(a.getAsJsonObject(), "ReqTime")));
                JsonArray out = new JsonArray();
                list.forEach(out::add);
                return out;
            }
            default:
                return null;
        }
    }

    /** Keeps the devices that match the agent and the condition's fragments (type, run status, search text, followed). */
    private List<JsonObject> filter(List<JsonObject> devices, String cond, String agentId, JsonObject u) {
        List<String> types = all(cond, "(?i)TerTypeCode\\s*=\\s*'([^']*)'"), runs = all(cond, "(?i)RunStatus\\s*=\\s*(\\d+)");
        List<String> words = all(cond, "(?i)TerName\\s+like\\s+'%((?:[^']|'')*)%'");
        boolean followed = Pattern.compile("(?i)IsAttent\\s*>\\s*0").matcher(cond).find();
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject d : devices) {
            boolean keep = agentId.isEmpty() || s.underAgent(str(d, "AgentId"), agentId);
            for (String t : types) keep &= t.equals(str(d, "TerTypeCode"));
            for (String t : runs) keep &= t.equals(str(d, "RunStatus"));
            for (String w : words) keep &= str(d, "TerName").contains(w.replace("''", "'")) || str(d, "IMEI").contains(w.replace("''", "'"));
            if (keep && (!followed || State.has(u.getAsJsonArray("Attent"), str(d, "TerId")))) out.add(d);
        }
        return out;
    }

    private static List<String> all(String text, String regex) {
        List<String> found = new ArrayList<String>();
        Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find()) found.add(m.group(1));
        return found;
    }

    /** A position reply for the device, or for one of its track points; user decides IsAttent. */
    static JsonObject view(JsonObject d, JsonObject user, JsonObject point) {
        JsonObject v = new JsonObject();
        for (String k : VIEW) v.add(k, d.get(k));
        if (point != null) {
            for (String k : point.keySet()) v.add(k, point.get(k));
            v.add("CreateTime", point.get("LocateTime"));
            v.addProperty("RunStatus", v.get("Speed").getAsDouble() > 0 ? 1 : 2);
        }
        double lat = v.get("Latitude").getAsDouble(), lon = v.get("Longitude").getAsDouble();
        double[] g = State.gcj(lat, lon), b = State.bd(g);
        v.addProperty("MLatitude", round(g[0]));
        v.addProperty("MLongitude", round(g[1]));
        v.addProperty("BLatitude", round(b[0]));
        v.addProperty("BLongitude", round(b[1]));
        v.addProperty("IsAttent", user != null && State.has(user.getAsJsonArray("Attent"), str(d, "TerId")));
        String status = str(v, "RunStatus");
        String name = "1".equals(status) ? "运动" : "2".equals(status) ? "静止" : "3".equals(status) ? "离线" : "未启用";
        v.addProperty("RunStatusName", name);
        v.addProperty("FullStatusDescription", str(v, "AlarmContent").isEmpty() ? name : "报警");
        String span = "";
        try {
            long sec = "1".equals(status) || point != null ? 0 : Duration.between(LocalDateTime.parse(str(v, "StopTime"), State.TIME), LocalDateTime.now()).getSeconds();
            span = (sec >= 3600 ? sec / 3600 + "小时" : "") + sec % 3600 / 60 + "分" + sec % 60 + "秒";
        } catch (RuntimeException e) {
            // no stop time: no span
        }
        v.addProperty("StopTimeSpan", span);
        return v;
    }

    private static double round(double x) {
        return Math.round(x * 1e6) / 1e6;
    }
}
