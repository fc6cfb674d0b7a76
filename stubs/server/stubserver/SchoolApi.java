// Stand-in for the tracking platform's server: the student card's leaves, attendance and homework
// (askforleave/, attendlog/, homework/).
package stubserver;

import static stubserver.StandInServer.result;
import static stubserver.State.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SchoolApi implements StandInServer.Api {
    private final State s;

    SchoolApi(State s) {
        this.s = s;
    }

    @Override
    public Object handle(String family, String action, StandInServer.Req r) {
        switch (family + "/" + action) {
            case "askforleave/getlist": {
                // status -1: all; applicantid: that student's leaves; accout: a teacher's, of the classes under its agent; dates yyyyMMdd
                String applicant = r.get("applicantid", ""), teacher = r.get("accout");
                String agent = teacher == null ? null : str(s.user(teacher), "AgentId");
                int status = r.num("status", -1);
                JsonArray list = new JsonArray();
                for (JsonElement e : s.arr("leaves")) {
                    JsonObject l = e.getAsJsonObject();
                    if ((applicant.isEmpty() || applicant.equals(str(l, "ApplicantId"))) && (status == -1 || status == l.get("Status").getAsInt())
                            && (teacher == null || s.underAgent(str(l, "ClassId"), agent))
                            && overlaps(l, r.get("starttime", "0"), r.get("endtime", "9"))) {
                        list.add(l);
                    }
                }
                return list;
            }
            case "askforleave/approve": {
                JsonObject user = s.user(r.get("account", "")), l = s.find("leaves", "LeaveId", r.get("leaveId"));
                int status = r.num("status", 0);
                if (user == null || l == null) return result(false, user == null ? "账号不存在" : "请假不存在", null);
                if (status != 1 && status != 2) return result(false, "请选择审批结果", null);
                if (l.get("Status").getAsInt() != 0) return result(false, "该请假已审批", null);
                l.addProperty("Status", status);
                l.addProperty("Remark", r.get("remark", ""));
                l.add("ApproverId", user.get("UserId"));
                l.add("ApproverName", user.get("Account"));
                l.addProperty("ApproveTime", State.now().replace(' ', 'T'));
                return result(true, "审批成功", null);
            }
            case "askforleave/delete": {
                JsonObject l = s.find("leaves", "LeaveId", r.get("id"));
                if (r.user == null || l == null) return result(false, r.user == null ? "请先登录" : "请假不存在", null);
                if (l.get("Status").getAsInt() != 0) return result(false, "已审批的请假不能撤销", null);
                s.arr("leaves").remove(l);
                return result(true, "撤销成功", null);
            }
            case "attendlog/getlist": {
                // one record a day from starttime to endtime (at most today) for a known student
                JsonArray list = new JsonArray();
                if (s.find("devices", "OwnerId", r.get("userid")) == null) return list;
                for (LocalDate d : days(r)) list.add(record(d, r.get("userid")));
                return list;
            }
            case "attendlog/getsum": {
                // per student of the class: flag 0 approved leaves, 1 late arrivals, 2 early leavings, 3 absences
                int flag = r.num("flag", 0);
                JsonArray list = new JsonArray();
                for (JsonElement e : s.arr("devices")) {
                    JsonObject d = e.getAsJsonObject();
                    if (!r.get("classid", "").equals(str(d, "AgentId")) || str(d, "OwnerId") == null) continue;
                    int times = 0;
                    if (flag == 0) {
                        for (JsonElement le : s.arr("leaves")) {
                            JsonObject l = le.getAsJsonObject();
                            times += str(l, "ApplicantId").equals(str(d, "OwnerId")) && l.get("Status").getAsInt() == 1
                                    && overlaps(l, r.get("starttime", "0"), r.get("endtime", "9")) ? 1 : 0;
                        }
                    }
                    for (LocalDate day : flag == 0 ? new ArrayList<LocalDate>() : days(r)) {
                        JsonObject rec = record(day, str(d, "OwnerId"));
                        for (int i = 1; i <= 8; i++) {
                            String plan = str(rec, "ClassTime" + i), read = str(rec, "ReadTime" + i);
                            if (plan == null) continue;
                            read = read == null ? null : read.substring(11, 16);
                            times += (flag == 3 && read == null) || (flag == 1 && i % 2 == 1 && read != null && read.compareTo(plan) > 0)
                                    || (flag == 2 && i % 2 == 0 && read != null && read.compareTo(plan) < 0) ? 1 : 0;
                        }
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("UserName", d.has("Student") ? str(d.getAsJsonObject("Student"), "Name") : str(d, "TerName"));
                    o.addProperty("Times", times);
                    list.add(o);
                }
                return list;
            }
            case "homework/getpage": {
                // newest first
                List<JsonObject> all = new ArrayList<JsonObject>();
                for (JsonElement e : s.arr("homework")) {
                    if (r.get("classid", "").equals(str(e.getAsJsonObject(), "ClassId"))) all.add(e.getAsJsonObject());
                }
                Collections.sort(all, (a, b) -> str(b, "PublishTime").compareTo(str(a, "PublishTime")));
                int size = Math.max(1, r.num("pageSize", 20)), from = Math.max(0, (r.num("pageIndex", 1) - 1) * size);
                JsonArray items = new JsonArray();
                for (int i = from; i < Math.min(all.size(), from + size); i++) items.add(all.get(i));
                JsonObject page = new JsonObject();
                page.addProperty("TotalItems", all.size());
                page.add("Items", items);
                return page;
            }
            default:
                return null;
        }
    }

    /** Whether the leave's days meet the range from..to (yyyyMMdd). */
    private static boolean overlaps(JsonObject l, String from, String to) {
        return str(l, "StartTime").substring(0, 10).replace("-", "").compareTo(to.replace("-", "")) <= 0
                && str(l, "EndTime").substring(0, 10).replace("-", "").compareTo(from.replace("-", "")) >= 0;
    }

    /** The days from starttime to endtime (yyyyMMdd or yyyy-MM-dd), not past today. */
    private static List<LocalDate> days(StandInServer.Req r) {
        List<LocalDate> list = new ArrayList<LocalDate>();
        try {
            LocalDate d = LocalDate.parse(r.get("starttime").replace("-", ""), DateTimeFormatter.BASIC_ISO_DATE);
            LocalDate end = LocalDate.parse(r.get("endtime").replace("-", ""), DateTimeFormatter.BASIC_ISO_DATE);
            for (; !d.isAfter(end) && !d.isAfter(LocalDate.now()); d = d.plusDays(1)) list.add(d);
        } catch (RuntimeException e) {
            // no valid range: no days
        }
        return list;
    }

    /** The day's record: the class times, and the card reads of the seed's pattern for that day and student (null = none). */
    private JsonObject record(LocalDate d, String student) {
        JsonObject att = s.root.getAsJsonObject("attendance");
        JsonArray plan = att.getAsJsonArray("ClassTimes"), reads = att.getAsJsonArray("ReadTimes");
        JsonArray read = reads.get((int) Math.floorMod(d.toEpochDay() + Long.parseLong(student), (long) reads.size())).getAsJsonArray();
        JsonObject o = new JsonObject();
        o.addProperty("AttendDate", d + "T00:00:00");
        for (int i = 0; i < 8; i++) {
            o.add("ClassTime" + (i + 1), plan.get(i));
            o.add("ReadTime" + (i + 1), read.get(i).isJsonNull() ? read.get(i) : new JsonPrimitive(d + "T" + read.get(i).getAsString() + ":00"));
        }
        return o;
    }
}
