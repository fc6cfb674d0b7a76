// Stand-in for the tracking platform's server: device commands and their stored values (sendorder/, order/).
package stubserver;

import static stubserver.StandInServer.NO_DEVICE;
import static stubserver.StandInServer.result;
import static stubserver.State.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class OrderApi implements StandInServer.Api {
    private final State s;

    OrderApi(State s) {
        this.s = s;
    }

    @Override
    public Object handle(String family, String action, StandInServer.Req r) {
        JsonObject d = r.owned(s);
        if (d == null) return result(false, r.user == null ? "请先登录" : NO_DEVICE, null);
        JsonObject values = d.getAsJsonObject("Values");
        switch (family + "/" + action) {
            case "sendorder/post":
            case "sendorder/postspec": {
                // some callers send the bare number (1051) of a code (VK1051)
                String code = r.get("orderCode", "");
                return send(s, d, code.matches("\\d+") ? "VK" + code : code, r.get("orderValue", ""), family + "/" + action);
            }
            case "order/getlist": {
                JsonArray list = new JsonArray();
                for (JsonElement e : s.arr("orders")) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    o.add("OrderValue", values.get(str(o, "OrderCode")));
                    list.add(o);
                }
                return list;
            }
            case "order/getsingle": {
                String code = r.get("ordercode", "");
                if (!values.has(code)) return "null";
                JsonObject o = new JsonObject();
                o.addProperty("OrderCode", code);
                o.add("OrderValue", values.get(code));
                return o;
            }
            default:
                return null;
        }
    }

    /** Records a command for the device and keeps its value; an offline device has it cached. */
    static JsonObject send(State s, JsonObject d, String code, String value, String url) {
        JsonObject c = new JsonObject();
        c.add("TerId", d.get("TerId"));
        c.addProperty("OrderCode", code);
        c.addProperty("OrderValue", value);
        c.addProperty("Url", url);
        c.addProperty("Time", State.now());
        s.commands.add(c);
        d.getAsJsonObject("Values").addProperty(code, value);
        // the bluetooth report (VK1079, "3" = off) follows the switch (VK1078)
        if (code.equals("VK1078")) d.getAsJsonObject("Values").addProperty("VK1079", value.equals("0") ? "3" : "1");
        // an online device goes into tracking mode (VK1127 "2," + start MMddHHmm) and back to normal, or to fly (4) or sleep (3)
        if (State.online(d) && (code.equals("VK1072") || code.equals("VK1045"))) {
            d.getAsJsonObject("Values").addProperty("VK1127", code.equals("VK1072")
                    ? "2," + java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("MMddHHmm")) : "1");
        } else if (State.online(d) && (code.equals("VK1081") || code.equals("VK1126"))) {
            d.getAsJsonObject("Values").addProperty("VK1127", code.equals("VK1081") ? "4" : "3");
        }
        return State.online(d) ? result(true, "指令发送成功", null) : result(false, "设备离线，指令已缓存", null);
    }
}
