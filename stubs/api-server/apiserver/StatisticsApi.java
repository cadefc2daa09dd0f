// Part of the REST stand-in (see ApiServer): statistics, counted from the other areas' tables at each request:
// oversees (task_type 1 督办 / 2 批示, see OverseeApi), request_applys (请示, the requests RequestActivity makes, see
// RequestApi; the applys of InstructionsActivity, a screen nothing starts, are not counted) and projects (see HomeApi and
// KeyProjectApi: project_type 1 基建 / 99 其他, project_nature 1 新建 / 2 在建, is_timeout 1 = 报警).
// Dates are seconds stamps; a missing bound (or "null") leaves that side open; an end date counts its whole month.
// The report pages belong to the server's web client: their URL is given on the stand-in's own host, with the path
// of ConstantUtils.base_web_url_host, and the stand-in serves them there as a plain HTML table counted from the store.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import apiserver.ApiServer.ApiError;
import apiserver.ApiServer.Req;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class StatisticsApi {
    static void register(final ApiServer s) {
        // 督办方 / 批示方: tasks (drafts and revoked ones left out) per department of the one who issued them
        s.route("GET /getOverseeNum/{task_type}", true, r -> {
            Map<String, int[]> by = new LinkedHashMap<>();
            for (JsonObject o : rows(s, "oversees")) {
                if (!r.get("task_type").equals(str(o, "task_type")) || in(str(o, "status"), "-1", "0")) continue;
                count(by, department(s, str(o, "originator_id")), in(str(o, "status"), "4", "6", "8", "9"));
            }
            JsonObject msg = new JsonObject();
            msg.add("overSeeCount", counts(by));
            return msg;
        });

        // 请示方: requests (drafts, revoked and rejected ones left out; passed 9 and archived 11 are done) per asking department
        s.route("GET /getApplyNum", true, r -> {
            Map<String, int[]> by = new LinkedHashMap<>();
            for (JsonObject a : rows(s, "request_applys")) {
                if (in(str(a, "status"), "-1", "1", "2", "10")) continue;
                count(by, department(s, str(a, "apply_user")), in(str(a, "status"), "9", "11"));
            }
            JsonObject msg = new JsonObject();
            msg.add("applyCount", counts(by));
            return msg;
        });

        // share (%) of each month's tasks / requests that are finished
        s.route("GET /getOverseeContrast", true, r -> {
            String type = r.need("task_type");
            List<long[]> items = new ArrayList<>();
            for (JsonObject o : rows(s, "oversees")) {
                if (type.equals(str(o, "task_type")) && !in(str(o, "status"), "-1", "0"))
                    items.add(new long[]{stamp(str(o, "create_time")), in(str(o, "status"), "4", "6", "8", "9") ? 1 : 0});
            }
            return contrast(items, r);
        });
        s.route("GET /getApplyContrast", true, r -> {
            List<long[]> items = new ArrayList<>();
            for (JsonObject a : rows(s, "request_applys")) {
                if (!in(str(a, "status"), "-1", "1", "2", "10"))
                    items.add(new long[]{stamp(str(a, "insert_time")), in(str(a, "status"), "9", "11") ? 1 : 0});
            }
            return contrast(items, r);
        });

        report(s, "/statisticsOversees", "instructions");
        report(s, "/statisticsApplys", "applys");
        report(s, "/statisticsProjects", "projects");
        report(s, "/getProjectStatisticss", "projectProgress");
        s.route("GET " + WEB + "/statistics/{page}", false, r -> ApiServer.page(page(s, r)));

        // the departments that have key projects, to compare them
        s.route("GET /getStatisticsDepartment", true, r -> {
            Map<String, JsonObject> by = new LinkedHashMap<>();
            for (JsonObject p : projects(s)) {
                JsonObject d = new JsonObject();
                d.addProperty("department_id", str(p, "department_id"));
                d.addProperty("department_name", str(p, "department_name"));
                by.put(str(p, "department_id"), d);
            }
            JsonObject msg = new JsonObject();
            JsonArray a = new JsonArray();
            for (JsonObject d : by.values()) a.add(d);
            msg.add("departments", a);
            return msg;
        });

        // type 0: jj 基建 / qt 其他; 1 (基建) and 2 (其他): jj 新建 / qt 在建. Projects started in [start, end], per month;
        // with departments ("[21, 14012]") per department. Warnings (overdue projects): one total, or per department.
        s.route("GET /getProjectNum", true, r -> {
            String kind = r.need("type");
            if (!in(kind, "0", "1", "2")) throw new ApiError("500", "类型不对");
            long from = stamp(r.need("start")), to = monthEnd(stamp(r.need("end")));
            if (from < 0 || to < 0) throw new ApiError("500", "请选择时间");
            if (from > to) throw new ApiError("500", "开始时间不能晚于结束时间");
            List<String> depts = null;
            if (r.get("departments") != null) {
                depts = new ArrayList<>();
                for (String d : r.get("departments").replaceAll("[\\[\\]\\s\"]", "").split(",")) if (!d.isEmpty()) depts.add(d);
                if (depts.isEmpty()) throw new ApiError("500", "请选择单位");
            }
            Map<String, int[]> num = new LinkedHashMap<>(), warn = new LinkedHashMap<>();
            Map<String, String> names = new LinkedHashMap<>();
            if (depts == null) {
                for (Calendar c = month(from); c.getTimeInMillis() / 1000 <= to; c.add(Calendar.MONTH, 1)) num.put(label(c), new int[2]);
                warn.put("全部", new int[2]);
            } else {
                for (String d : depts) {
                    JsonObject row = departmentRow(s, d);
                    String name = row == null ? d : str(row, "department_name");
                    for (JsonObject p : projects(s)) if (d.equals(str(p, "department_id"))) name = str(p, "department_name");
                    num.put(d, new int[2]);
                    warn.put(d, new int[2]);
                    names.put(d, name);
                }
            }
            for (JsonObject p : projects(s)) {
                long t = stamp(str(p, "start_time"));
                String pt = str(p, "project_type"), nature = str(p, "project_nature");
                int slot;
                if ("0".equals(kind)) slot = "1".equals(pt) ? 0 : "99".equals(pt) ? 1 : -1;
                else slot = !("1".equals(kind) ? "1" : "99").equals(pt) ? -1 : "1".equals(nature) ? 0 : "2".equals(nature) ? 1 : -1;
                if (slot < 0 || t < from || t > to) continue;
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(t * 1000);
                String key = depts == null ? label(c) : str(p, "department_id");
                if (!num.containsKey(key)) continue;
                num.get(key)[slot]++;
                if ("1".equals(str(p, "is_timeout"))) warn.get(depts == null ? "全部" : key)[slot]++;
            }
            JsonObject msg = new JsonObject();
            msg.add("projectNumber", projectRows(num, depts == null ? null : names, true));
            msg.add("projectWarningNumber", projectRows(warn, depts == null ? null : names, false));
            return msg;
        });
    }

    private static JsonArray projectRows(Map<String, int[]> m, Map<String, String> names, boolean time) {
        boolean byDepartment = names != null;
        JsonArray a = new JsonArray();
        for (Map.Entry<String, int[]> e : m.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("jj", e.getValue()[0]);
            o.addProperty("qt", e.getValue()[1]);
            String name = byDepartment ? names.get(e.getKey()) : e.getKey();
            if (time) o.addProperty("time", byDepartment ? "" : e.getKey());
            o.addProperty("department_name", byDepartment || !time ? name : "");
            a.add(o);
        }
        return a;
    }

    private static void report(ApiServer s, String path, final String page) {
        s.route("GET " + path, true, r -> {
            int year = Integer.parseInt(r.need("year")), month = Integer.parseInt(r.need("month"));
            if (month < 1 || month > 12) throw new ApiError("500", "月份不对");
            JsonObject msg = new JsonObject();
            msg.addProperty("URL", "http://server.example:" + s.port + WEB + "/statistics/" + page
                    + ".html?year=" + year + "&month=" + month + "&user_id=" + ApiServer.str(r.user, "user_id"));
            return msg;
        });
    }

    /** The path of the web client (ConstantUtils.base_web_url_host without its LAN host). */
    private static final String WEB = com.mivanor.css.utils.ConstantUtils.base_web_url_host.replaceFirst("^\\w+://[^/]+", "");

    /**
     * A report page for the month asked: 批示 (task_type 2) and 请示 per asking department, as the pies count them,
     * of that month; key projects (基建 1 / 其他 99, as getProjectNum) started by its end per department; the progress
     * reports of that month.
     */
    private static String page(ApiServer s, Req r) throws ApiError {
        int year = Integer.parseInt(r.need("year")), month = Integer.parseInt(r.need("month"));
        JsonObject user = s.find("users", "user_id", r.need("user_id"));
        if (user == null || month < 1 || month > 12) throw new ApiError("404", "没有这个报表");
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        long from = c.getTimeInMillis() / 1000, to = monthEnd(from);
        String page = r.get("page"), title;
        List<String> cells = new ArrayList<>();
        Map<String, int[]> by = new LinkedHashMap<>();
        if ("instructions.html".equals(page) || "applys.html".equals(page)) {
            boolean pishi = "instructions.html".equals(page);
            title = pishi ? "批示统计报表" : "请示统计报表";
            cells.addAll(Arrays.asList(pishi ? "批示方" : "请示方", "进行中", "已完成", "合计"));
            for (JsonObject o : rows(s, pishi ? "oversees" : "request_applys")) {
                long t = stamp(str(o, pishi ? "create_time" : "insert_time"));
                String st = str(o, "status");
                if (t < from || t > to || (pishi ? !"2".equals(str(o, "task_type")) || in(st, "-1", "0") : in(st, "-1", "1", "2", "10"))) continue;
                count(by, department(s, str(o, pishi ? "originator_id" : "apply_user")), pishi ? in(st, "4", "6", "8", "9") : in(st, "9", "11"));
            }
            for (Map.Entry<String, int[]> e : by.entrySet()) {
                cells.addAll(Arrays.asList(e.getKey(), "" + e.getValue()[0], "" + e.getValue()[1], "" + (e.getValue()[0] + e.getValue()[1])));
            }
        } else if ("projects.html".equals(page)) {
            title = "重点项目统计报表";
            cells.addAll(Arrays.asList("单位", "基建", "其他", "报警"));
            for (JsonObject p : projects(s)) {
                if (stamp(str(p, "start_time")) > to || !in(str(p, "project_type"), "1", "99")) continue;
                if (!by.containsKey(str(p, "department_name"))) by.put(str(p, "department_name"), new int[3]);
                by.get(str(p, "department_name"))["1".equals(str(p, "project_type")) ? 0 : 1]++;
                if ("1".equals(str(p, "is_timeout"))) by.get(str(p, "department_name"))[2]++;
            }
            for (Map.Entry<String, int[]> e : by.entrySet()) {
                cells.addAll(Arrays.asList(e.getKey(), "" + e.getValue()[0], "" + e.getValue()[1], "" + e.getValue()[2]));
            }
        } else if ("projectProgress.html".equals(page)) {
            title = "重点项目推进情况表";
            cells.addAll(Arrays.asList("项目", "是否开工", "年度投资计划", "本月完成投资", "状态"));
            for (JsonObject d : rows(s, "project_progress")) {
                if (!(year + "").equals(str(d, "year")) || !(month + "").equals(str(d, "month"))) continue;
                JsonObject p = str(d, "project_son_id") != null ? s.find("projects", "project_son_id", str(d, "project_son_id"))
                        : s.find("projects", "project_id", str(d, "project_id"));
                cells.addAll(Arrays.asList(p == null ? "" : str(p, str(d, "project_son_id") != null ? "project_son_name" : "project_name"),
                        "1".equals(str(d, "is_starts")) ? "开工" : "未开工", str(d, "year_invest_plan"), str(d, "month_achieve_invest"),
                        "1".equals(str(d, "status")) ? "未审阅" : "2".equals(str(d, "status")) ? "已审阅" : "已驳回"));
            }
        } else {
            throw new ApiError("404", "没有这个报表");
        }
        int n = "projectProgress.html".equals(page) ? 5 : 4;
        StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(title)
                .append("</title></head><body><table border=\"1\"><caption>").append(title).append(' ').append(year).append('年')
                .append(month).append("月 制表人：").append(esc(str(user, "name"))).append("</caption>");
        for (int i = 0; i < cells.size(); i++) {
            h.append(i % n == 0 ? "<tr>" : "").append(i < n ? "<th>" : "<td>").append(esc(cells.get(i))).append(i < n ? "</th>" : "</td>");
            if (i % n == n - 1) h.append("</tr>");
        }
        return h.append("</table></body></html>").toString();
    }

    private static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** One column per month from the first bound (or the first item) to the last (or the last item). */
    private static JsonObject contrast(List<long[]> items, Req r) {
        long from = stamp(r.get("startTime")), to = monthEnd(stamp(r.get("endTime")));
        long first = Long.MAX_VALUE, last = -1;
        for (long[] i : items) if (i[0] >= 0) { first = Math.min(first, i[0]); last = Math.max(last, i[0]); }
        if (from < 0) from = first;
        if (to < 0) to = last;
        JsonArray list = new JsonArray();
        for (Calendar c = month(from); last >= 0 && c.getTimeInMillis() / 1000 <= to; c.add(Calendar.MONTH, 1)) {
            Calendar next = (Calendar) c.clone();
            next.add(Calendar.MONTH, 1);
            int all = 0, done = 0;
            for (long[] i : items) {
                if (i[0] < c.getTimeInMillis() / 1000 || i[0] >= next.getTimeInMillis() / 1000) continue;
                all++;
                done += i[1];
            }
            JsonObject o = new JsonObject();
            o.addProperty("cName", label(c));
            o.addProperty("rate", all == 0 ? "0" : String.format(java.util.Locale.US, "%.1f", 100f * done / all));
            o.addProperty("oTime", done);
            o.addProperty("yTime", all);
            list.add(o);
        }
        JsonObject msg = new JsonObject();
        msg.add("contrastList", list);
        return msg;
    }

    private static Calendar month(long stamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(stamp * 1000);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static long monthEnd(long stamp) {
        if (stamp < 0) return stamp;
        Calendar c = month(stamp);
        c.add(Calendar.MONTH, 1);
        return c.getTimeInMillis() / 1000 - 1;
    }

    private static String label(Calendar c) {
        return String.format("%d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
    }

    private static long stamp(String v) {
        return v != null && v.matches("\\d+") ? Long.parseLong(v) : -1;
    }

    private static void count(Map<String, int[]> by, String name, boolean done) {
        if (!by.containsKey(name)) by.put(name, new int[2]);
        by.get(name)[done ? 1 : 0]++;
    }

    /** Departments with the most first, as {allCount, onGoing, finish, department_name}. */
    private static JsonArray counts(Map<String, int[]> by) {
        List<Map.Entry<String, int[]>> l = new ArrayList<>(by.entrySet());
        l.sort((a, b) -> (b.getValue()[0] + b.getValue()[1]) - (a.getValue()[0] + a.getValue()[1]));
        JsonArray a = new JsonArray();
        for (Map.Entry<String, int[]> e : l) {
            JsonObject o = new JsonObject();
            o.addProperty("allCount", e.getValue()[0] + e.getValue()[1]);
            o.addProperty("onGoing", e.getValue()[0]);
            o.addProperty("finish", e.getValue()[1]);
            o.addProperty("department_name", e.getKey());
            a.add(o);
        }
        return a;
    }

    private static String department(ApiServer s, String userId) {
        JsonObject u = userId == null ? null : s.find("users", "user_id", userId);
        JsonElement ds = u == null ? null : u.get("departments");
        if (ds != null && ds.isJsonArray() && ds.getAsJsonArray().size() > 0)
            return str(ds.getAsJsonArray().get(0).getAsJsonObject(), "department_name");
        return u == null ? "未知部门" : str(u, "unit_name");
    }

    /** A department by id, from table departments or the users' departments. */
    private static JsonObject departmentRow(ApiServer s, String id) {
        if (id == null) return null;
        JsonObject d = s.find("departments", "department_id", id);
        if (d != null) return d;
        for (JsonObject u : rows(s, "users")) {
            JsonElement ds = u.get("departments");
            if (ds != null && ds.isJsonArray()) for (JsonElement e : ds.getAsJsonArray())
                if (id.equals(str(e.getAsJsonObject(), "department_id"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** Key-project rows: those with a start time and a department. */
    private static List<JsonObject> projects(ApiServer s) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : rows(s, "projects")) if (stamp(str(p, "start_time")) >= 0 && str(p, "department_id") != null) out.add(p);
        return out;
    }

    private static List<JsonObject> rows(ApiServer s, String table) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.table(table)) out.add(e.getAsJsonObject());
        return out;
    }

    private static boolean in(String v, String... set) {
        return Arrays.asList(set).contains(v);
    }

    private static String str(JsonObject o, String f) {
        return ApiServer.str(o, f);
    }
}
