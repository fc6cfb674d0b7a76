// Stand-in for the tracking platform's server: electronic fences and which devices they watch (fence/, terfence/).
package stubserver;

import static stubserver.StandInServer.NO_DEVICE;
import static stubserver.StandInServer.result;
import static stubserver.State.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class FenceApi implements StandInServer.Api {
    private final State s;

    FenceApi(State s) {
        this.s = s;
    }

    @Override
    public Object handle(String family, String action, StandInServer.Req r) {
        JsonObject d = r.owned(s);
        if (r.user == null && !action.equals("getlistbyterid")) return result(false, "请先登录", null);
        switch (family + "/" + action) {
            case "terfence/getlistbyterid": {
                d = r.device(s);
                JsonArray list = new JsonArray();
                for (JsonElement e : d == null ? new JsonArray() : bindings(d)) {
                    JsonObject b = e.getAsJsonObject(), f = s.find("fences", "FenceId", str(b, "FenceId"));
                    if (f == null) continue;
                    JsonObject fence = f.deepCopy(), item = new JsonObject();
                    fence.add("AlarmType", b.get("AlarmType"));
                    fence.addProperty("TerCount", watchers(str(f, "FenceId")));
                    item.add("FenceId", f.get("FenceId"));
                    item.add("AlarmType", b.get("AlarmType"));
                    item.add("Fence", fence);
                    list.add(item);
                }
                return list;
            }
            case "fence/postonekey": {
                if (d == null) return result(false, NO_DEVICE, null);
                JsonObject f = create(r.get("fenceName", ""), 1, r);
                for (String k : new String[] {"BRegion", "MRegion", "CoordType"}) f.addProperty(k, r.get(k, ""));
                bind(d, f, r.get("alarmType", "2"));
                return result(true, "创建成功", f.get("FenceId").getAsInt());
            }
            case "fence/put": {
                JsonObject m = r.body.getAsJsonObject("model");
                if (d == null || m == null) return result(false, d == null ? NO_DEVICE : "缺少围栏信息", null);
                String id = m.has("FenceId") ? m.get("FenceId").getAsString() : "0";
                JsonObject f = id.equals("0") ? create("", 0, r) : s.find("fences", "FenceId", id);
                if (f == null) return result(false, "围栏不存在", null);
                for (Map.Entry<String, JsonElement> e : m.entrySet()) {
                    String k = e.getKey();
                    if (k.equals("FenceType")) f.addProperty(k, e.getValue().getAsInt());
                    else if (!k.equals("FenceId") && !k.equals("CreateUser")) f.add(k, e.getValue());
                }
                f.addProperty("UpdateTime", State.now().replace(' ', 'T'));
                bind(d, f, r.get("alarmType", "2"));
                return result(true, "保存成功", f.get("FenceId").getAsInt());
            }
            case "fence/delete": {
                JsonObject f = s.find("fences", "FenceId", r.get("id"));
                if (f == null) return result(false, "围栏不存在", null);
                s.arr("fences").remove(f);
                for (JsonElement e : s.arr("devices")) unbind(e.getAsJsonObject(), str(f, "FenceId"));
                return result(true, "删除成功", null);
            }
            case "terfence/putterstofence": {
                JsonObject f = s.find("fences", "FenceId", r.get("fenceId"));
                if (f == null) return result(false, "围栏不存在", null);
                for (String t : r.get("terIds", "").split(",")) {
                    JsonObject dev = s.device(t.trim());
                    if (dev != null && s.devicesOf(r.user).contains(dev)) bind(dev, f, r.get("alarmType", "2"));
                }
                return result(true, "绑定成功", null);
            }
            default:
                return null;
        }
    }

    private JsonObject create(String name, int type, StandInServer.Req r) {
        JsonObject f = new JsonObject();
        String now = State.now().replace(' ', 'T'), user = r.get("account", "");
        f.addProperty("FenceId", s.nextId(s.arr("fences"), "FenceId"));
        f.addProperty("Name", name);
        f.addProperty("FenceType", type);
        f.addProperty("CreateTime", now);
        f.addProperty("CreateUser", user);
        f.addProperty("UpdateTime", now);
        f.addProperty("UpdateUser", user);
        f.addProperty("Remark", "");
        s.arr("fences").add(f);
        return f;
    }

    private static JsonArray bindings(JsonObject d) {
        if (!d.has("Fences")) d.add("Fences", new JsonArray());
        return d.getAsJsonArray("Fences");
    }

    /** The device watches the fence with this alarm type (0 out, 1 in, 2 both). */
    private static void bind(JsonObject d, JsonObject f, String alarmType) {
        unbind(d, str(f, "FenceId"));
        JsonObject b = new JsonObject();
        b.add("FenceId", f.get("FenceId"));
        b.addProperty("AlarmType", alarmType);
        bindings(d).add(b);
    }

    private static void unbind(JsonObject d, String fenceId) {
        JsonArray list = bindings(d);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (str(list.get(i).getAsJsonObject(), "FenceId").equals(fenceId)) list.remove(i);
        }
    }

    private int watchers(String fenceId) {
        int n = 0;
        for (JsonElement e : s.arr("devices")) {
            for (JsonElement b : bindings(e.getAsJsonObject())) n += str(b.getAsJsonObject(), "FenceId").equals(fenceId) ? 1 : 0;
        }
        return n;
    }
}
