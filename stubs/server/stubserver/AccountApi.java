// Stand-in for the tracking platform's server: accounts, SMS codes, binding, student profile, alert settings,
// agents, adverts and app version (auth/, uc/, userinfo/, usersetting/, agent/, advert/, appversion/).
package stubserver;

import static stubserver.StandInServer.result;
import static stubserver.State.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Random;

final class AccountApi implements StandInServer.Api {
    /** Text userinfo/getstudent answers when the device has no profile (the app's baby_text_get_fail_result). */
    static final String NO_PROFILE = "暂无数据";
    /** Msg of userinfo/savestudent for an unknown IMEI (the app's baby_text_save_fail). */
    static final String SAVE_FAIL = "终端不存在";

    private final State s;
    private final Random random = new Random();

    AccountApi(State s) {
        this.s = s;
    }

    @Override
    public Object handle(String family, String action, StandInServer.Req r) {
        JsonObject u = r.user;
        switch (family + "/" + action) {
            case "auth/getuservalidate": {
                if (u == null) return result(false, "用户名或密码错误", null);
                JsonObject e = new JsonObject();
                e.addProperty("UserId", str(u, "UserId"));
                e.add("UIStyle", u.get("UIStyle"));
                e.add("Role", u.get("Role"));
                e.add("Account", u.get("Account"));
                e.add("Cellphone", u.get("Mobile"));
                // Msg carries the session token
                return result(true, State.md5(str(u, "UserId") + System.nanoTime()), e);
            }
            case "uc/getphonecode": {
                String phone = r.get("phone", "");
                if (!phone.matches("\\+?\\d[\\d -]*")) return result(false, "手机号码格式不正确", null);
                // Only stores a random six-digit code for the number; this stub sends no SMS,
                // whereas the platform's server texts the code to the phone, as the "code sent"
                // reply implies.
                s.smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
                return result(true, "验证码已发送", null);
            }
            case "uc/getcodeisvalid": {
                String code = s.smsCodes.get(r.get("phone", ""));
                return code != null && code.equals(r.get("code")) ? result(true, "验证成功", null) : result(false, "验证码错误", null);
            }
            case "uc/getaccountisvalid":
                // true: the account is free (not yet registered)
                return s.user(r.get("account", "")) == null ? result(true, "账号可用", null) : result(false, "账号已存在", null);
            case "uc/getimeiisvalid":
                return s.find("devices", "IMEI", r.get("imei", "")) != null ? result(true, "IMEI可用", null) : result(false, "IMEI号不存在", null);
            case "uc/getbind": {
                JsonObject user = s.find("accounts", "UserId", r.get("userId")), d = s.find("devices", "IMEI", r.get("imei", ""));
                if (user == null || d == null) return result(false, user == null ? "用户不存在" : "IMEI号不存在", null);
                if (!str(d, "Password").equals(r.get("password"))) return result(false, "设备密码错误", null);
                if (State.has(user.getAsJsonArray("Devices"), str(d, "TerId"))) return result(false, "该设备已绑定", null);
                user.getAsJsonArray("Devices").add(d.get("TerId"));
                return result(true, "绑定成功", null);
            }
            case "uc/getsimsmsnumber": {
                JsonObject d = r.device(s);
                if (d == null) return "null";
                JsonObject o = s.root.getAsJsonObject("smsSp").deepCopy();
                o.add("SimNumber", d.get("Mobile"));
                return o;
            }
            case "userinfo/register": {
                String account = r.get("Account", "");
                if (account.isEmpty() || r.get("Password", "").isEmpty()) return result(false, "账号和密码不能为空", null);
                if (s.user(account) != null) return result(false, "该账号已注册", null);
                return result(true, "注册成功", str(s.addAccount(account, r.get("Mobile", account), r.get("Password")), "UserId"));
            }
            case "userinfo/resetpassword": {
                JsonObject user = s.find("accounts", "Mobile", r.get("Mobile", ""));
                if (user == null) return result(false, "该手机号未注册", null);
                if (r.get("Password", "").isEmpty()) return result(false, "密码不能为空", null);
                user.addProperty("Password", r.get("Password"));
                return result(true, "密码重置成功", null);
            }
            case "userinfo/putpassword": {
                JsonObject user = s.user(r.get("Account", ""));
                if (user == null || !str(user, "Password").equals(r.get("OldPassword"))) return result(false, "原密码错误", null);
                String pw = r.get("NewPassword", "");
                if (pw.isEmpty() || !pw.equals(r.get("ConfirmPassword"))) return result(false, "两次输入的密码不一致", null);
                user.addProperty("Password", pw);
                return result(true, "修改成功", null);
            }
            case "userinfo/getstudent": {
                JsonObject d = s.find("devices", "IMEI", r.get("imei", ""));
                return d == null || !d.has("Student") ? NO_PROFILE : d.get("Student");
            }
            case "userinfo/savestudent": {
                JsonObject d = s.find("devices", "IMEI", r.get("imei", ""));
                if (d == null) return result(false, SAVE_FAIL, null);
                JsonObject st = d.has("Student") ? d.getAsJsonObject("Student") : new JsonObject();
                st.addProperty("Name", r.get("name", ""));
                if (!st.has("Greeting")) st.addProperty("Greeting", "");
                st.addProperty("Sex", r.num("sex", 0));
                st.addProperty("Weight", r.get("weight", ""));
                st.addProperty("Height", r.get("height", ""));
                st.addProperty("Grade", r.get("grade", ""));
                st.addProperty("Birthday", r.get("birthday", "").replace('-', '/') + " 00:00:00");
                d.add("Student", st);
                d.addProperty("TerName", r.get("name", str(d, "TerName")));
                return result(true, "保存成功", null);
            }
            case "usersetting/getwarnsetting": {
                JsonObject user = s.user(r.get("account", ""));
                if (user == null) return result(false, "账号不存在", null);
                JsonArray list = new JsonArray();
                for (JsonElement e : s.arr("warnTypes")) {
                    JsonObject w = e.getAsJsonObject().deepCopy();
                    w.addProperty("IsOpen", Arrays.asList(str(user, "WarnOpen").split(",")).contains(str(w, "Code")) ? 1 : 0);
                    list.add(w);
                }
                return list;
            }
            case "usersetting/postwarnsetting":
                if (u == null) return result(false, "请先登录", null);
                u.addProperty("WarnOpen", r.get("settingValue", ""));
                return result(true, "设置成功", null);
            case "agent/gettree": {
                JsonArray list = new JsonArray();
                for (JsonElement e : s.arr("agents")) {
                    JsonObject a = e.getAsJsonObject().deepCopy();
                    if (str(u, "AgentId") == null || !s.underAgent(str(a, "AgentID"), str(u, "AgentId"))) continue;
                    int all = 0, on = 0;
                    for (JsonElement de : s.arr("devices")) {
                        JsonObject d = de.getAsJsonObject();
                        if (s.underAgent(str(d, "AgentId"), str(a, "AgentID"))) {
                            all++;
                            on += State.online(d) ? 1 : 0;
                        }
                    }
                    a.addProperty("TerAllCount", all);
                    a.addProperty("TerOnlineCount", on);
                    list.add(a);
                }
                return list;
            }
            case "appversion/getlast":
                return s.root.get("appVersion");
            case "advert/getlist": {
                JsonArray list = new JsonArray();
                for (JsonElement e : s.arr("adverts")) {
                    if (str(e.getAsJsonObject(), "SysId").equals(r.get("sysid"))) list.add(e);
                }
                return list;
            }
            default:
                return null;
        }
    }
}
