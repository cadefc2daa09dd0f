// Part of the REST stand-in (see ApiServer): supervise items (/supervise).
// An item (table supervises: -1 draft, 1 revoked, 2 in hand, 3 urged, 4 in review, 5 passed, 6 rejected,
// 7 archived) goes as sons (table supervise_sons, same codes; a revoked son is status 1 and no longer shown)
// to departments of table supervise_departments (those that take supervise items). The originator urges (3),
// passes (5) or rejects (6, new deadline) a son; the son's department submits (4). The item's status follows
// its sons. Seed times written "+3d" / "-40d" are days from the moment the store is seeded.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import apiserver.ApiServer.ApiError;
import apiserver.ApiServer.Req;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

class SuperviseApi {
    static void register(final ApiServer s) {
        // type -1 drafts and revoked items (mine), 1 in hand, 2 archived, 3 to do (my department's open sons,
        // or sons waiting for my review); year/month of create_time; is_secrecy 0 all, 1 public, 2 secret
        s.route("GET /superviseList", true, r -> {
            String type = r.need("type"), sec = r.get("is_secrecy"), title = r.get("title"), content = r.get("content");
            List<String> deps = ids(r.get("departmentsList"));
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(Integer.parseInt(r.need("year")), Integer.parseInt(r.need("month")) - 1, 1);
            long from = c.getTimeInMillis() / 1000;
            c.add(Calendar.MONTH, 1);
            long to = c.getTimeInMillis() / 1000;
            List<JsonObject> hit = new ArrayList<>();
            for (JsonElement e : s.table("supervises")) {
                JsonObject o = e.getAsJsonObject();
                String st = str(o, "status");
                boolean mine = me(r).equals(str(o, "originator_id")), todo = false, dep = deps.isEmpty();
                for (JsonObject son : sons(s, o)) {
                    todo |= in(str(son, "status"), "2", "3", "6") && inDep(r.user, str(son, "executor_perform_id")) || mine && "4".equals(str(son, "status"));
                    dep |= deps.contains(str(son, "executor_perform_id"));
                }
                boolean ok = "-1".equals(type) ? mine && in(st, "-1", "1")
                        : "3".equals(type) ? todo
                        : (mine || visible(s, r, o)) && ("2".equals(type) ? "7".equals(st) : in(st, "2", "3", "4", "5", "6"));
                long t = Long.parseLong(str(o, "create_time"));
                if (!ok || t < from || t >= to || !dep) continue;
                if (sec != null && !"0".equals(sec) && !sec.equals(str(o, "is_secrecy"))) continue;
                if (title != null && !str(o, "title").contains(title) || content != null && !String.valueOf(str(o, "details")).contains(content)) continue;
                JsonObject row = new JsonObject();
                for (String k : new String[]{"supervise_id", "title", "expect_complete_time", "is_secrecy", "status", "originator_id"}) row.add(k, o.get(k));
                row.addProperty("name", str(o, "originator_type"));
                row.addProperty("originator_deprtment", str(o, "originator_type"));
                row.addProperty("is_timeout", timeout(o));
                row.addProperty("is_revoke", revocable(s, o));
                hit.add(0, row);
            }
            int size = Integer.parseInt(r.need("pageSize")), page = Integer.parseInt(r.need("pageIndex"));
            JsonArray posts = new JsonArray();
            for (JsonObject row : hit.subList(Math.min(hit.size(), (page - 1) * size), Math.min(hit.size(), page * size))) posts.add(row);
            JsonObject msg = new JsonObject();
            msg.addProperty("totalRecorder", hit.size());
            msg.addProperty("curPage", page);
            msg.addProperty("totalPage", (hit.size() + size - 1) / size);
            msg.add("posts", posts);
            return msg;
        });

        // the originator sees every son; a department sees its own
        s.route("GET /superviseDetails", true, r -> {
            JsonObject o = item(s, r.need("supervise_id"));
            boolean mine = me(r).equals(str(o, "originator_id"));
            if (!mine && !visible(s, r, o)) throw new ApiError("500", "无权查看该督办");
            JsonObject d = o.deepCopy();
            JsonArray list = new JsonArray();
            for (JsonObject son : sons(s, o)) {
                if (!mine && !inDep(r.user, str(son, "executor_perform_id"))) continue;
                JsonObject row = son.deepCopy();
                row.addProperty("is_timeout", timeout(son));
                row.addProperty("is_revoke", mine && in(str(son, "status"), "2", "3") ? "1" : "0");
                list.add(row);
            }
            d.add("superviseSon", list);
            JsonObject msg = new JsonObject();
            msg.add("superviseDetails", d);
            return msg;
        });

        // {supervise_id, revoke "1", status "2"}: revoke the item; {supervise_id, status "7"}: archive it
        s.route("POST /superviseStatus", true, r -> {
            JsonObject o = item(s, r.need("supervise_id"));
            if (!me(r).equals(str(o, "originator_id"))) throw new ApiError("500", "只有发起人可以操作");
            String to;
            if ("1".equals(r.get("revoke"))) {
                if (!"2".equals(str(o, "status")) || !"1".equals(revocable(s, o))) throw new ApiError("500", "该督办已在办理，不能撤销");
                to = "1";
            } else if ("7".equals(r.get("status"))) {
                if (!"5".equals(str(o, "status"))) throw new ApiError("500", "还有部门未完成，不能归档");
                to = "7";
            } else {
                throw new ApiError("500", "状态不正确");
            }
            o.addProperty("status", to);
            for (JsonObject son : sons(s, o)) son.addProperty("status", to);
            return "操作成功";
        });

        // multipart: supervise_son_id, status 3 urge / 4 submit / 5 pass / 6 reject (+deadline), or revoke "1";
        // describe; fileIds "[12, 15]" drops earlier files; addFiles adds pictures
        s.route("POST /superviseSonStatus", true, r -> {
            JsonObject son = s.find("supervise_sons", "supervise_son_id", r.need("supervise_son_id"));
            if (son == null || "1".equals(str(son, "status"))) throw new ApiError("500", "该督办任务不存在");
            JsonObject o = item(s, str(son, "supervise_id"));
            boolean mine = me(r).equals(str(o, "originator_id")), exec = inDep(r.user, str(son, "executor_perform_id"));
            String st = str(son, "status"), to = "1".equals(r.get("revoke")) ? "1" : r.need("status"), describe = r.get("describe"), now = String.valueOf(now());
            boolean ok = "1".equals(to) || "3".equals(to) ? mine && in(st, "2", "3")
                    : "4".equals(to) ? exec && in(st, "2", "3", "6")
                    : in(to, "5", "6") && mine && "4".equals(st);
            if (!ok || in(str(o, "status"), "-1", "1", "7")) throw new ApiError("500", "当前状态不能进行此操作");
            if (!"1".equals(to) && (describe == null || describe.isEmpty())) throw new ApiError("500", "描述不能为空");
            if ("3".equals(to)) {
                son.addProperty("cuiBan_describe", describe);
                son.addProperty("cuiBan_time", now);
            } else if ("4".equals(to)) {
                List<String> gone = ids(r.get("fileIds"));
                JsonArray files = new JsonArray();
                if (son.has("fileList")) for (JsonElement f : son.getAsJsonArray("fileList")) if (!gone.contains(str(f.getAsJsonObject(), "supervise_mime_id"))) files.add(f);
                List<String> urls = r.files.get("addFiles");
                if (urls != null) for (String url : urls) {
                    JsonObject f = new JsonObject();
                    f.addProperty("supervise_mime_id", String.valueOf(12950 + s.table("supervise_files").size()));
                    f.addProperty("mime", ApiServer.fileName(url));
                    f.addProperty("file_url", url);
                    f.addProperty("file_type", "1");
                    s.table("supervise_files").add(f);
                    files.add(f);
                }
                son.add("fileList", files);
                son.addProperty("describe", describe);
            } else if ("5".equals(to)) {
                son.addProperty("feedback_describe", describe);
                son.addProperty("submit_time", now);
                son.addProperty("actual_complete_time", now);
            } else if ("6".equals(to)) {
                son.addProperty("expect_complete_time", r.need("deadline"));
                son.addProperty("reject_describe", describe);
                son.addProperty("reject_time", now);
            }
            son.addProperty("status", to);
            follow(s, o);
            return "操作成功";
        });

        // departments to send to: all, or (with supervise_id) those without an open son in the item
        s.route("GET /supervisePerformDepartment", true, r -> {
            List<String> taken = new ArrayList<>();
            if (r.get("supervise_id") != null) for (JsonObject son : sons(s, item(s, r.get("supervise_id")))) taken.add(str(son, "executor_perform_id"));
            JsonArray list = new JsonArray();
            for (JsonElement e : s.table("supervise_departments")) {
                JsonObject d = e.getAsJsonObject(), row = new JsonObject();
                if (taken.contains(str(d, "department_id"))) continue;
                taken.add(str(d, "department_id"));
                for (String k : new String[]{"department_id", "department_name", "user_name"}) row.add(k, d.get(k));
                list.add(row);
            }
            JsonObject msg = new JsonObject();
            msg.add("department", list);
            return msg;
        });

        // {supervise_id, performList: "[{department_id, deadline}]"} (a JSON string)
        s.route("POST /superviseAddDepartment", true, r -> {
            JsonObject o = item(s, r.need("supervise_id"));
            if (!me(r).equals(str(o, "originator_id")) || !in(str(o, "status"), "2", "3", "4", "5", "6")) throw new ApiError("500", "当前状态不能添加接收方");
            JsonArray list = JsonParser.parseString(r.need("performList")).getAsJsonArray();
            if (list.size() == 0) throw new ApiError("500", "请选择接收方");
            for (JsonElement e : list) {
                JsonObject p = e.getAsJsonObject(), d = s.find("supervise_departments", "department_id", str(p, "department_id"));
                if (d == null) throw new ApiError("500", "部门不存在");
                JsonObject son = new JsonObject();
                son.addProperty("supervise_son_id", String.valueOf(12500 + s.table("supervise_sons").size()));
                son.addProperty("supervise_id", str(o, "supervise_id"));
                son.addProperty("status", "2");
                son.addProperty("executor_perform_id", str(d, "department_id"));
                son.addProperty("executor_perform", str(d, "department_name"));
                son.addProperty("create_time", String.valueOf(now()));
                son.addProperty("expect_complete_time", str(p, "deadline"));
                s.table("supervise_sons").add(son);
            }
            follow(s, o);
            return "添加成功";
        });
    }

    static String str(JsonObject o, String f) { return ApiServer.str(o, f); }

    static long now() { return System.currentTimeMillis() / 1000; }

    static String me(Req r) { return str(r.user, "user_id"); }

    static boolean in(String v, String... set) { return Arrays.asList(set).contains(v); }

    static List<String> ids(String list) {
        List<String> out = new ArrayList<>();
        if (list != null && !list.isEmpty()) for (JsonElement e : JsonParser.parseString(list).getAsJsonArray()) out.add(e.getAsString());
        return out;
    }

    static boolean inDep(JsonObject user, String dep) {
        JsonElement ds = user.get("departments");
        if (ds != null && ds.isJsonArray()) for (JsonElement d : ds.getAsJsonArray()) if (str(d.getAsJsonObject(), "department_id").equals(dep)) return true;
        return false;
    }

    static JsonObject item(ApiServer s, String id) throws ApiError {
        JsonObject o = s.find("supervises", "supervise_id", id);
        if (o == null) throw new ApiError("500", "该督办不存在");
        return o;
    }

    /** The item's sons that are not revoked (a revoked item keeps them, to show what it was). */
    static List<JsonObject> sons(ApiServer s, JsonObject o) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.table("supervise_sons")) {
            JsonObject son = e.getAsJsonObject();
            if (str(o, "supervise_id").equals(str(son, "supervise_id")) && (!"1".equals(str(son, "status")) || "1".equals(str(o, "status")))) out.add(son);
        }
        return out;
    }

    static boolean visible(ApiServer s, Req r, JsonObject o) {
        if (in(str(o, "status"), "-1", "1")) return false;
        for (JsonObject son : sons(s, o)) if (inDep(r.user, str(son, "executor_perform_id"))) return true;
        return false;
    }

    /** An item can be revoked while no department has submitted yet. */
    static String revocable(ApiServer s, JsonObject o) {
        for (JsonObject son : sons(s, o)) if (!in(str(son, "status"), "2", "3")) return "0";
        return "2".equals(str(o, "status")) ? "1" : "0";
    }

    static String timeout(JsonObject o) {
        String t = str(o, "expect_complete_time");
        return t != null && t.matches("\\d+") && Long.parseLong(t) < now() && !in(str(o, "status"), "5", "7") ? "1" : "0";
    }

    /** The item's status from its sons: all passed 5, else a rejection 6, a review 4, an urge 3, or 2. */
    static void follow(ApiServer s, JsonObject o) {
        List<String> st = new ArrayList<>();
        for (JsonObject son : sons(s, o)) st.add(str(son, "status"));
        String to = "2";
        for (String c : new String[]{"3", "4", "6"}) if (st.contains(c)) to = c;
        if (!st.isEmpty() && st.stream().allMatch("5"::equals)) to = "5";
        o.addProperty("status", to);
    }
}
