// Part of the REST stand-in (see ApiServer): key-project approval applications. A project's items (kp_tasks, one
// row per approval item and stage) are applied for with approval_partyA requests, each approved by the departments
// of its approval_officials; key-project tasks are reported (applyKpTask) to one department that approves them;
// project_reminders are the reminders (催办) and notes sent about a project.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import apiserver.ApiServer.ApiError;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ApprovalApi {
    static void register(final ApiServer s) {
        // one stage (type 1-3) of a project's items with the state of their latest request; stage 3 also lists the
        // requests made without an item (project type 99). t (the caller's list) is not a filter here.
        s.route("GET /kpTasks", true, r -> {
            String project = r.need("project_id"), son = son(r.get("project_son_id")), stage = r.need("type");
            JsonArray tasks = new JsonArray();
            for (JsonObject item : rows(s, "kp_tasks")) {
                if (!project.equals(str(item, "project_id")) || !son.equals(son(str(item, "project_son_id")))
                        || !stage.equals(str(item, "type"))) continue;
                JsonObject a = null;
                for (JsonObject p : rows(s, "approval_partyA")) {
                    if (str(item, "key_project_item_id").equals(str(p, "key_project_item_id"))) a = p;
                }
                JsonObject t = new JsonObject();
                for (String k : new String[]{"key_project_task_id", "key_project_item_id", "project_id", "project_son_id", "name"}) {
                    t.add(k, item.get(k));
                }
                tasks.add(task(s, r, t, a, item));
            }
            if ("3".equals(stage)) {
                for (JsonObject p : rows(s, "approval_partyA")) {
                    if (project.equals(str(p, "project_id")) && son.equals(son(str(p, "project_son_id")))
                            && str(p, "key_project_item_id") == null) {
                        JsonObject t = new JsonObject();
                        t.addProperty("name", str(p, "title"));
                        t.addProperty("project_id", project);
                        tasks.add(task(s, r, t, p, null));
                    }
                }
            }
            JsonObject msg = new JsonObject();
            msg.add("tasks", tasks);
            return msg;
        });

        // the date an item can be finished by: now plus the item's days
        s.route("GET /getEstimatedTime", true, r -> {
            JsonObject item = s.find("kp_tasks", "key_project_item_id", r.need("key_project_item_id"));
            if (item == null) throw new ApiError("500", "没有这个审批事项");
            JsonObject msg = new JsonObject();
            msg.addProperty("estimatedTime", String.valueOf(now() + 86400L * Integer.parseInt(str(item, "days"))));
            return msg;
        });

        s.route("GET /getApprovalDepartments", true, r -> {
            JsonArray list = new JsonArray();
            for (JsonObject d : rows(s, "approval_departments")) {
                if (!r.need("area_id").equals(str(d, "area_id")) || !r.need("unitTypeSeq").equals(str(d, "unitTypeSeq"))) continue;
                JsonObject o = new JsonObject();
                o.add("department_id", d.get("department_id"));
                o.add("department_name", d.get("department_name"));
                o.addProperty("user_name", String.join(",", userNames(s, str(d, "department_id"))));
                list.add(o);
            }
            JsonObject msg = new JsonObject();
            msg.add("department", list);
            return msg;
        });

        // multipart: a new request, or (with project_approval_partyA_id) a rejected one applied for again
        s.route("POST /approvalPartyA", true, r -> {
            String item = r.get("key_project_item_id"), id = r.get("project_approval_partyA_id");
            JsonObject p;
            if (id != null) {
                p = s.find("approval_partyA", "project_approval_partyA_id", id);
                if (p == null) throw new ApiError("500", "没有这个申请");
                if (!"3".equals(str(p, "status"))) throw new ApiError("500", "只有已驳回的申请可以重新申请");
            } else {
                if (item != null && s.find("kp_tasks", "key_project_item_id", item) == null) throw new ApiError("500", "没有这个审批事项");
                for (JsonObject o : rows(s, "approval_partyA")) {
                    if (item != null && item.equals(str(o, "key_project_item_id")) && !"3".equals(str(o, "status"))) {
                        throw new ApiError("500", "该事项已在审批中");
                    }
                }
                p = new JsonObject();
                p.addProperty("project_approval_partyA_id", nextId(s, "approval_partyA", "project_approval_partyA_id"));
                p.addProperty("project_id", r.need("project_id"));
                p.addProperty("project_son_id", son(r.get("project_son_id")));
                p.addProperty("key_project_item_id", item);
                p.add("mimes", new JsonArray());
            }
            String title = r.need("title"), details = r.need("details"), end = item == null ? null : r.need("estimate_time");
            JsonArray deps = JsonParser.parseString(r.need("departments")).getAsJsonArray();
            if (deps.size() == 0) throw new ApiError("500", "审批方不能为空");
            List<JsonObject> officials = new ArrayList<>();
            for (JsonElement d : deps) {
                JsonObject dep = s.find("approval_departments", "department_id", d.getAsString());
                if (dep == null) throw new ApiError("500", "没有这个审批方: " + d.getAsString());
                JsonObject o = new JsonObject();
                o.addProperty("department_id", d.getAsString());
                o.add("department_name", dep.get("department_name"));
                o.addProperty("status", "1");
                officials.add(o);
            }
            if (id == null) s.table("approval_partyA").add(p);
            p.addProperty("title", title);
            p.addProperty("details", details);
            if (end != null) p.addProperty("estimate_time", end);
            p.addProperty("status", "1");
            p.addProperty("insert_time", String.valueOf(now()));
            p.addProperty("user_id", str(r.user, "user_id"));
            for (String url : files(r, "addFiles")) p.getAsJsonArray("mimes").add(mime(url));
            String pid = str(p, "project_approval_partyA_id");
            JsonArray all = s.table("approval_officials");
            for (int i = all.size() - 1; i >= 0; i--) {
                if (pid.equals(str(all.get(i).getAsJsonObject(), "project_approval_partyA_id"))) all.remove(i);
            }
            for (JsonObject o : officials) {
                o.addProperty("project_approval_official_id", nextId(s, "approval_officials", "project_approval_official_id"));
                o.addProperty("project_approval_partyA_id", pid);
                all.add(o);
            }
            return "上传成功";
        });

        s.route("GET /getApprovalPartyA/{id}", true, r -> {
            JsonObject p = s.find("approval_partyA", "project_approval_partyA_id", r.get("id"));
            if (p == null) throw new ApiError("500", "没有这个申请");
            JsonObject msg = p.deepCopy();
            msg.add("approvalOfficial", officials(s, r.get("id")));
            return msg;
        });

        // one approving department passes (2) or rejects (3); the request is rejected by any rejection and passed by all
        s.route("PUT /approvalPartyAPut", true, r -> {
            JsonObject o = s.find("approval_officials", "project_approval_official_id", r.need("project_approval_official_id"));
            if (o == null) throw new ApiError("500", "没有这条审批记录");
            if (!inDepartment(r.user, str(o, "department_id"))) throw new ApiError("500", "您不是该申请的审批方");
            if (!"1".equals(str(o, "status"))) throw new ApiError("500", "该申请已审批");
            String status = r.need("status");
            if (!"2".equals(status) && !"3".equals(status)) throw new ApiError("500", "状态不对");
            o.addProperty("status", status);
            o.addProperty("approval_remark", r.need("approval_remark"));
            o.addProperty("approval_time", String.valueOf(now()));
            o.addProperty("approval_name", str(r.user, "name"));
            String pid = str(o, "project_approval_partyA_id");
            String all = "2";
            for (JsonElement e : officials(s, pid)) {
                String st = str(e.getAsJsonObject(), "status");
                if ("3".equals(st)) all = "3";
                else if ("1".equals(st) && !"3".equals(all)) all = "1";
            }
            s.find("approval_partyA", "project_approval_partyA_id", pid).addProperty("status", all);
            return "操作成功";
        });

        // the departments that approve the project's requests
        s.route("GET /projectApprover", true, r -> {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, String> d : approvers(s, r).entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("department_id", d.getKey());
                o.addProperty("department_name", d.getValue());
                list.add(o);
            }
            JsonObject msg = new JsonObject();
            msg.add("approvers", list);
            return msg;
        });

        // the leaders (users) of the departments that approve the project
        s.route("GET /getApprovalCopy", true, r -> {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, String> d : approvers(s, r).entrySet()) {
                JsonArray users = new JsonArray();
                for (JsonObject u : rows(s, "users")) {
                    for (JsonElement e : depts(u)) {
                        if (!d.getKey().equals(str(e.getAsJsonObject(), "department_id"))) continue;
                        JsonObject o = new JsonObject();
                        o.add("user_id", u.get("user_id"));
                        o.add("user_name", u.get("name"));
                        o.add("position_name", e.getAsJsonObject().get("position_name"));
                        users.add(o);
                    }
                }
                if (users.size() == 0) continue;
                JsonObject o = new JsonObject();
                o.addProperty("department_id", d.getKey());
                o.addProperty("department_name", d.getValue());
                o.add("users", users);
                list.add(o);
            }
            JsonObject msg = new JsonObject();
            msg.add("leaders", list);
            return msg;
        });

        // multipart: type 1 a reminder to departments (required), type 2 a note on the project
        s.route("POST /projectReminders", true, r -> {
            String type = r.need("type");
            if (!"1".equals(type) && !"2".equals(type)) throw new ApiError("500", "类型不对");
            JsonObject o = new JsonObject();
            List<String> ids = new ArrayList<>(), names = new ArrayList<>();
            if ("1".equals(type)) {
                for (JsonElement e : JsonParser.parseString(r.need("departments")).getAsJsonArray()) {
                    ids.add(str(e.getAsJsonObject(), "department_id"));
                    names.add(str(e.getAsJsonObject(), "department_name"));
                }
                if (ids.isEmpty()) throw new ApiError("500", "被催办方不能为空");
            }
            o.addProperty("project_remarks_id", nextId(s, "project_reminders", "project_remarks_id"));
            o.addProperty("project_id", r.need("project_id"));
            o.addProperty("project_son_id", son(r.get("project_son_id")));
            o.addProperty("type", type);
            o.addProperty("remarks", r.need("remarks"));
            o.addProperty("department_ids", String.join(",", ids));
            o.addProperty("department_names", String.join(",", names));
            o.add("user_id", r.user.get("user_id"));
            o.add("user_name", r.user.get("name"));
            o.addProperty("insert_time", String.valueOf(now()));
            JsonArray mimes = new JsonArray();
            for (String url : files(r, "files")) {
                JsonObject m = mime(url);
                m.addProperty("type", str(m, "type"));
                m.addProperty("project_remarks_mime_id", str(o, "project_remarks_id") + mimes.size());
                mimes.add(m);
            }
            o.add("mimes", mimes);
            s.table("project_reminders").add(o);
            return "催办成功";
        });

        // newest first; type 0 = all kinds
        s.route("GET /getProjectReminders", true, r -> {
            String type = r.get("type"), project = r.need("project_id"), son = son(r.get("project_son_id"));
            JsonArray list = new JsonArray();
            for (JsonObject o : rows(s, "project_reminders")) {
                if (project.equals(str(o, "project_id")) && son.equals(son(str(o, "project_son_id")))
                        && (type == null || "0".equals(type) || type.equals(str(o, "type")))) list.add(o);
            }
            JsonArray sorted = new JsonArray();
            for (int i = list.size() - 1; i >= 0; i--) sorted.add(list.get(i));
            JsonObject msg = new JsonObject();
            msg.add("reminders", sorted);
            return msg;
        });

        // a key-project task, the whole body with msg as an object
        s.route("GET /kpTask/{id}", true, r -> {
            JsonObject t = s.find("kp_tasks", "key_project_task_id", r.get("id"));
            if (t == null) throw new ApiError("500", "没有这个任务");
            JsonObject task = t.deepCopy();
            if (!task.has("apply_status")) task.addProperty("apply_status", 0);
            if (!task.has("files")) task.add("files", new JsonArray());
            JsonObject msg = new JsonObject(), body = new JsonObject();
            msg.add("task", task);
            body.addProperty("errcode", "200");
            body.add("msg", msg);
            return new ApiServer.Whole(body);
        });

        // multipart: report a task not started (or rejected) to the department approve_unit
        s.route("POST /applyKpTask", true, r -> {
            JsonObject t = s.find("kp_tasks", "key_project_task_id", r.need("key_project_task_id"));
            if (t == null) throw new ApiError("500", "没有这个任务");
            String st = str(t, "apply_status");
            if (st != null && !"0".equals(st) && !"3".equals(st)) throw new ApiError("500", "该任务已上报");
            String unit = r.need("approve_unit");
            t.addProperty("content", r.need("content"));
            t.addProperty("approve_unit", unit);
            t.addProperty("approve_unit_name", departmentName(s, unit));
            t.addProperty("apply_status", 1);
            t.addProperty("apply_time", String.valueOf(now()));
            t.add("apply_user", r.user.get("user_id"));
            t.remove("reject_cause");
            JsonArray files = new JsonArray();
            for (String url : files(r, "addFiles")) files.add(mime(url));
            t.add("files", files);
            return "上传成功";
        });

        // the approving department passes (is_agree 1) or rejects (2) a reported task; the opinion is reject_cause
        s.route("PUT /approveKpTask", true, r -> {
            JsonObject t = s.find("kp_tasks", "key_project_task_id", r.need("key_project_task_id"));
            if (t == null) throw new ApiError("500", "没有这个任务");
            if (!"1".equals(str(t, "apply_status"))) throw new ApiError("500", "该任务不在审批中");
            if (!inDepartment(r.user, str(t, "approve_unit"))) throw new ApiError("500", "您不是该任务的审批单位");
            String agree = r.need("is_agree");
            if (!"1".equals(agree) && !"2".equals(agree)) throw new ApiError("500", "状态不对");
            t.addProperty("apply_status", "1".equals(agree) ? 2 : 3);
            t.addProperty("reject_cause", r.get("reject_cause"));
            t.addProperty("approve_time", String.valueOf(now()));
            return "操作成功";
        });

        // the kinds of key project (the list filter's choices)
        s.route("GET /projectTypes", true, r -> {
            JsonObject msg = new JsonObject();
            msg.add("projectTypes", s.table("project_types"));
            return msg;
        });

        // the JSON form of rejectApply (InstructionApi has the multipart POST): return (8) or reject (9) a request
        // (applys) not yet received, by its receiving department
        s.route("PUT /rejectApply", true, r -> {
            JsonObject a = s.find("applys", "apply_id", r.need("apply_id"));
            String st = r.need("status");
            if (!"8".equals(st) && !"9".equals(st)) throw new ApiError("500", "状态错误");
            if (a == null || !"0".equals(str(a, "status")) || !inDepartment(r.user, str(a, "receive_unit"))) {
                throw new ApiError("500", "当前状态不能进行此操作");
            }
            a.addProperty("status", st);
            JsonObject rec = new JsonObject();
            rec.addProperty("apply_id", str(a, "apply_id"));
            rec.add("user_id", r.user.get("user_id"));
            rec.add("user_name", r.user.get("name"));
            rec.addProperty("record_time", String.valueOf(now()));
            rec.addProperty("status", st);
            rec.addProperty("remarks", r.need("describe"));
            rec.add("files", new JsonArray());
            a.getAsJsonArray("records").add(rec);
            return "";
        });
    }

    /** A row of getKpTasks: the item's fields t with the state of request a (none: not started, 0). */
    private static JsonObject task(ApiServer s, ApiServer.Req r, JsonObject t, JsonObject a, JsonObject item) {
        String status = a == null ? "0" : str(a, "status");
        t.addProperty("status", status);
        String end = a != null && str(a, "estimate_time") != null ? str(a, "estimate_time") : item == null ? null : str(item, "estimate_time");
        t.addProperty("estimate_time", end);
        t.addProperty("is_timeout", end != null && !"2".equals(status) && Long.parseLong(end) < now() ? "1" : "0");
        if (a == null) return t;
        t.add("insert_time", a.get("insert_time"));
        t.add("project_approval_partyA_id", a.get("project_approval_partyA_id"));
        for (JsonElement e : officials(s, str(a, "project_approval_partyA_id"))) {
            if (inDepartment(r.user, str(e.getAsJsonObject(), "department_id"))) {
                t.add("project_approval_official_id", e.getAsJsonObject().get("project_approval_official_id"));
            }
        }
        return t;
    }

    private static JsonArray officials(ApiServer s, String partyA) {
        JsonArray list = new JsonArray();
        for (JsonObject o : rows(s, "approval_officials")) {
            if (partyA.equals(str(o, "project_approval_partyA_id"))) list.add(o);
        }
        return list;
    }

    /** Departments (id to name) of the officials of the project's requests. */
    private static Map<String, String> approvers(ApiServer s, ApiServer.Req r) throws ApiError {
        String project = r.need("project_id"), son = son(r.get("project_son_id"));
        Map<String, String> deps = new LinkedHashMap<>();
        for (JsonObject p : rows(s, "approval_partyA")) {
            if (!project.equals(str(p, "project_id")) || !son.equals(son(str(p, "project_son_id")))) continue;
            for (JsonElement e : officials(s, str(p, "project_approval_partyA_id"))) {
                deps.put(str(e.getAsJsonObject(), "department_id"), str(e.getAsJsonObject(), "department_name"));
            }
        }
        return deps;
    }

    private static String departmentName(ApiServer s, String id) throws ApiError {
        for (String table : new String[]{"approval_departments", "departments"}) {
            JsonObject d = s.find(table, "department_id", id);
            if (d != null) return str(d, "department_name");
        }
        for (JsonObject u : rows(s, "users")) {
            for (JsonElement e : depts(u)) {
                if (id.equals(str(e.getAsJsonObject(), "department_id"))) return str(e.getAsJsonObject(), "department_name");
            }
        }
        throw new ApiError("500", "没有这个审批单位");
    }

    private static List<String> userNames(ApiServer s, String department) {
        List<String> names = new ArrayList<>();
        for (JsonObject u : rows(s, "users")) {
            if (inDepartment(u, department)) names.add(str(u, "name"));
        }
        return names;
    }

    private static boolean inDepartment(JsonObject user, String department) {
        for (JsonElement e : depts(user)) {
            if (department != null && department.equals(str(e.getAsJsonObject(), "department_id"))) return true;
        }
        return false;
    }

    private static JsonArray depts(JsonObject user) {
        JsonElement d = user.get("departments");
        return d == null || !d.isJsonArray() ? new JsonArray() : d.getAsJsonArray();
    }

    /** An uploaded file as {mime, name, type}: 1 picture, 2 wav, 3 mp3, 4 doc, 5 pdf, 6 cad, 7 html, 9 xls, 0 other. */
    private static JsonObject mime(String url) {
        String name = ApiServer.fileName(url);
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        int type = ext.matches("jpg|jpeg|png|gif|bmp") ? 1 : ext.equals("wav") ? 2 : ext.equals("mp3") ? 3
                : ext.matches("docx?") ? 4 : ext.equals("pdf") ? 5 : ext.equals("dwg") ? 6 : ext.matches("html?") ? 7
                : ext.matches("xlsx?") ? 9 : 0;
        JsonObject m = new JsonObject();
        m.addProperty("mime", url);
        m.addProperty("name", name);
        m.addProperty("type", type);
        return m;
    }

    private static List<String> files(ApiServer.Req r, String part) {
        return r.files.containsKey(part) ? r.files.get(part) : new ArrayList<String>();
    }

    private static List<JsonObject> rows(ApiServer s, String table) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.table(table)) list.add(e.getAsJsonObject());
        return list;
    }

    private static String nextId(ApiServer s, String table, String field) {
        long max = 9000;
        for (JsonObject o : rows(s, table)) max = Math.max(max, Long.parseLong(str(o, field)));
        return String.valueOf(max + 1);
    }

    private static String son(String id) {
        return id == null || id.isEmpty() || "null".equals(id) ? "0" : id;
    }

    private static String str(JsonObject o, String field) {
        return ApiServer.str(o, field);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
