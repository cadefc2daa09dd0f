// Part of the REST stand-in (see ApiServer): supervision and instructions (督办 / 批示).
// A task (table oversees: parent status -1 draft, 0 revoked, 1 registered, 2 in hand, 3 reported, 4 done,
// 5 rejected, 6 archived, 7 visit, 8 visit confirmed) goes to executors as sub-tasks (table oversee_sons:
// 11 open, 12 reminded, 13 submitted, 14 passed, 15 rejected, 16 read, 0 revoked), a department or a person
// each; every action is a row of oversee_records. The flags the screens read are worked out for the caller.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import apiserver.ApiServer.ApiError;
import apiserver.ApiServer.Req;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class OverseeApi {
    final ApiServer s;

    OverseeApi(ApiServer s) {
        this.s = s;
    }

    String str(JsonObject o, String f) { return ApiServer.str(o, f); }

    long now() { return System.currentTimeMillis() / 1000; }

    String next(String table, String field) {
        long max = 11000;
        for (JsonElement e : s.table(table)) max = Math.max(max, Long.parseLong(str(e.getAsJsonObject(), field)));
        return String.valueOf(max + 1);
    }

    /** Every department: the rows of table departments merged with those the users belong to. */
    List<JsonObject> departments() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement u : s.table("users")) {
            JsonElement ds = u.getAsJsonObject().get("departments");
            if (ds != null && ds.isJsonArray()) for (JsonElement d : ds.getAsJsonArray()) merge(out, d.getAsJsonObject(), u.getAsJsonObject());
        }
        for (JsonElement d : s.table("departments")) merge(out, d.getAsJsonObject(), null);
        return out;
    }

    void merge(List<JsonObject> out, JsonObject d, JsonObject user) {
        JsonObject row = null;
        for (JsonObject o : out) if (str(o, "department_id").equals(str(d, "department_id"))) row = o;
        if (row == null) out.add(row = new JsonObject());
        for (String k : d.keySet()) if (!d.get(k).isJsonNull()) row.add(k, d.get(k));
        if (user != null && "1".equals(str(d, "hierarchy")) || user != null && !row.has("user_name")) row.addProperty("user_name", str(user, "name"));
    }

    JsonObject department(String id) {
        for (JsonObject d : departments()) if (str(d, "department_id").equals(id)) return d;
        return null;
    }

    boolean inDepartment(JsonObject user, String departmentId) {
        JsonElement ds = user.get("departments");
        if (departmentId == null || ds == null || !ds.isJsonArray()) return false;
        for (JsonElement d : ds.getAsJsonArray()) if (departmentId.equals(str(d.getAsJsonObject(), "department_id"))) return true;
        return false;
    }

    String position(JsonObject user) {
        JsonElement ds = user.get("departments");
        if (ds != null && ds.isJsonArray() && ds.getAsJsonArray().size() > 0) return str(ds.getAsJsonArray().get(0).getAsJsonObject(), "position_name");
        return str(user, "title");
    }

    boolean hasPermission(JsonObject user, String name) {
        for (JsonElement e : s.table("user_permissions")) {
            JsonObject p = e.getAsJsonObject();
            if (str(user, "user_id").equals(str(p, "user_id")) && name.equals(str(p, "sole_name"))) return true;
        }
        return false;
    }

    JsonObject oversee(String id) throws ApiError {
        JsonObject o = s.find("oversees", "id", id);
        if (o == null) throw new ApiError("500", "该事项不存在");
        return o;
    }

    JsonObject son(String id) throws ApiError {
        JsonObject o = s.find("oversee_sons", "id", id);
        if (o == null) throw new ApiError("500", "该子任务不存在");
        return o;
    }

    boolean isOriginator(JsonObject o, JsonObject user) {
        String me = str(user, "user_id");
        return me.equals(str(o, "originator_id")) || me.equals(str(o, "creator_id"));
    }

    boolean isExecutor(JsonObject son, JsonObject user) {
        return str(user, "user_id").equals(str(son, "executor")) || inDepartment(user, str(son, "executor_perform_id"));
    }

    List<JsonObject> sons(String overseeId, String parentSonId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.table("oversee_sons")) {
            JsonObject o = e.getAsJsonObject();
            if (overseeId.equals(str(o, "oversee_id")) && String.valueOf(parentSonId).equals(String.valueOf(str(o, "son_parent_id")))
                    && !"0".equals(str(o, "status"))) out.add(o);
        }
        return out;
    }

    boolean in(String v, String... set) { return Arrays.asList(set).contains(v); }

    String flag(boolean b) { return b ? "1" : "0"; }

    /** Keeps the uploaded files (named by file_name, in order) and returns them as file rows. */
    JsonArray files(Req r) {
        JsonArray out = new JsonArray();
        List<String> urls = r.files.get("addFiles");
        if (urls == null) return out;
        JsonArray names = r.get("file_name") == null ? new JsonArray() : JsonParser.parseString(r.get("file_name")).getAsJsonArray();
        for (int i = 0; i < urls.size(); i++) {
            String name = i < names.size() ? names.get(i).getAsString() : ApiServer.fileName(urls.get(i));
            JsonObject f = new JsonObject();
            f.addProperty("oversee_mime_id", next("oversee_files", "oversee_mime_id"));
            f.addProperty("file_name", name);
            f.addProperty("file_url", urls.get(i));
            f.addProperty("file_type", name.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|bmp)") ? "1" : "2");
            s.table("oversee_files").add(f);
            out.add(f);
        }
        return out;
    }

    /** Drops the files whose mime ids the list ("[12, 15]" or "[12,15]") names. */
    void dropFiles(JsonObject holder, String ids) {
        if (ids == null || !holder.has("files")) return;
        List<String> gone = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(ids).getAsJsonArray()) gone.add(e.getAsString());
        JsonArray kept = new JsonArray();
        for (JsonElement f : holder.getAsJsonArray("files")) if (!gone.contains(str(f.getAsJsonObject(), "oversee_mime_id"))) kept.add(f);
        holder.add("files", kept);
    }

    JsonObject record(JsonObject o, JsonObject son, String status, String remarks, Req r, JsonArray files) {
        JsonObject rec = new JsonObject();
        rec.addProperty("oversee_record_id", next("oversee_records", "oversee_record_id"));
        rec.addProperty("oversee_id", str(o, "id"));
        rec.addProperty("oversee_son_id", son == null ? null : str(son, "id"));
        rec.addProperty("status", status);
        rec.addProperty("remarks", remarks);
        rec.addProperty("user_id", str(r.user, "user_id"));
        rec.addProperty("user_name", str(r.user, "name"));
        if (son != null) {
            rec.addProperty("lower_user_id", str(son, "executor"));
            rec.addProperty("lower_user_name", son.has("executor_perform_id") ? str(son, "executor_perform") : str(son, "executor_name"));
        }
        rec.addProperty("record_time", String.valueOf(now()));
        rec.add("files", files);
        s.table("oversee_records").add(rec);
        return rec;
    }

    List<JsonObject> records(String overseeId, String sonId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.table("oversee_records")) {
            JsonObject rec = e.getAsJsonObject();
            if (overseeId.equals(str(rec, "oversee_id")) && (sonId == null || sonId.equals(str(rec, "oversee_son_id")))) out.add(rec);
        }
        return out;
    }

    JsonArray arr(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(o);
        return a;
    }

    void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) if (from.has(k)) to.add(k, from.get(k));
    }

    /** Creates the sub-tasks of performList [{department_id | executor_id, expect_complete_time}]. */
    void addSons(JsonObject o, String performList, String sonParentId, String zhuanyue, Req r) throws ApiError {
        JsonArray list = JsonParser.parseString(performList).getAsJsonArray();
        if (list.size() == 0) throw new ApiError("500", "处理方不能为空");
        for (JsonElement e : list) {
            JsonObject p = e.getAsJsonObject();
            JsonObject son = new JsonObject();
            son.addProperty("id", next("oversee_sons", "id"));
            son.addProperty("oversee_id", str(o, "id"));
            son.addProperty("son_parent_id", sonParentId);
            son.addProperty("status", "11");
            son.addProperty("create_time", String.valueOf(now()));
            String deadline = str(p, "expect_complete_time");
            son.addProperty("expect_complete_time", deadline == null || deadline.isEmpty() || "null".equals(deadline) ? str(o, "expect_complete_time") : deadline);
            son.addProperty("originator_id", str(r.user, "user_id"));
            son.addProperty("originator_name", str(r.user, "name"));
            son.addProperty("originator_position_name", position(r.user));
            son.addProperty("originator_type", "");
            if (in(zhuanyue, "0", "1")) son.addProperty("oversee_type", zhuanyue);
            if (person(p)) {
                JsonObject u = s.find("users", "user_id", p.get("executor_id").getAsString());
                if (u == null) throw new ApiError("500", "执行人不存在");
                son.addProperty("executor", str(u, "user_id"));
                son.addProperty("executor_name", str(u, "name"));
                son.addProperty("executor_type", position(u));
            } else {
                JsonObject d = department(p.get("department_id").getAsString());
                if (d == null) throw new ApiError("500", "处理单位不存在");
                son.addProperty("executor_perform_id", str(d, "department_id"));
                son.addProperty("executor_perform", str(d, "department_name"));
                // the rows read executor_perform + executor_type + executor_name: the department's head
                JsonObject head = head(str(d, "department_id"));
                son.addProperty("executor_type", head == null ? "" : str(head, "position_name"));
                son.addProperty("executor_name", head == null ? "" : str(head, "name"));
            }
            son.addProperty("remindersNum", "0");
            son.addProperty("remarksNum", "0");
            s.table("oversee_sons").add(son);
        }
    }

    /** The head (hierarchy "1") of a department, as {name, position_name}, or null. */
    JsonObject head(String departmentId) {
        for (JsonElement u : s.table("users")) {
            JsonElement ds = u.getAsJsonObject().get("departments");
            if (ds != null && ds.isJsonArray()) for (JsonElement d : ds.getAsJsonArray()) {
                JsonObject dep = d.getAsJsonObject();
                if (departmentId.equals(str(dep, "department_id")) && "1".equals(str(dep, "hierarchy"))) {
                    JsonObject h = new JsonObject();
                    h.addProperty("name", str(u.getAsJsonObject(), "name"));
                    h.addProperty("position_name", str(dep, "position_name"));
                    return h;
                }
            }
        }
        return null;
    }

    /** A performList row names a person by a non-zero executor_id (the app's rows carry both ids, 0 when unused). */
    boolean person(JsonObject p) {
        return p.has("executor_id") && !p.get("executor_id").isJsonNull() && !"0".equals(p.get("executor_id").getAsString());
    }

    boolean done(JsonObject o) {
        return o.has("son_parent_id") || o.has("oversee_id") ? in(str(o, "status"), "14", "16") : in(str(o, "status"), "4", "6", "8", "9");
    }

    String timeout(JsonObject o) {
        String t = str(o, "expect_complete_time");
        return t != null && t.matches("\\d+") && Long.parseLong(t) < now() && !done(o) ? "1" : "0";
    }

    /** A sub-task row with the flags its viewer has on it (the one who gave it out acts on it). */
    JsonObject sonRow(JsonObject son, JsonObject o, JsonObject user) {
        JsonObject row = son.deepCopy();
        boolean giver = str(user, "user_id").equals(str(son, "originator_id")) || isOriginator(o, user);
        String st = str(son, "status");
        boolean open = in(st, "11", "12", "15");
        row.addProperty("zcx", flag(giver && open));
        row.addProperty("zrwcx", flag(giver && open));
        row.addProperty("cb", flag(giver && open));
        row.addProperty("zrwcb", flag(giver && open));
        row.addProperty("bz", flag(giver));
        row.addProperty("lbtg", flag(giver && "13".equals(st)));
        row.addProperty("zrwtg", flag(giver && "13".equals(st)));
        row.addProperty("is_timeout", timeout(son));
        row.addProperty("title", str(o, "title"));
        return row;
    }

    JsonArray sonRows(List<JsonObject> l, JsonObject o, JsonObject user) {
        JsonArray a = new JsonArray();
        for (JsonObject son : l) a.add(sonRow(son, o, user));
        return a;
    }

    JsonObject latest(List<JsonObject> recs, String status) {
        JsonObject last = null;
        for (JsonObject rec : recs) if (status.equals(str(rec, "status"))) last = rec;
        return last;
    }

    static void register(final ApiServer server) {
        new OverseeApi(server).routes();
    }

    void routes() {
        s.route("GET /getUserPermissions/{sole}", true, r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.table("user_permissions")) {
                JsonObject p = e.getAsJsonObject();
                if (str(r.user, "user_id").equals(str(p, "user_id")) && ("ALL".equals(r.get("sole")) || r.get("sole").equals(str(p, "sole")))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("sole_name", str(p, "sole_name"));
                    out.add(row);
                }
            }
            JsonObject msg = new JsonObject();
            msg.add("permissions", out);
            return msg;
        });

        // people to pick, leaving out user_ids; permissionsn: only those holding that permission
        s.route("GET /getOnLeaderOverseee", true, r -> {
            String ex = r.get("user_ids");
            List<String> skip = new ArrayList<>();
            if (ex != null) for (JsonElement e : JsonParser.parseString(ex).getAsJsonArray()) skip.add(e.getAsString());
            String name = r.get("user_name"), perm = r.get("permissionsn");
            JsonArray out = new JsonArray();
            for (JsonElement e : s.table("users")) {
                JsonObject u = e.getAsJsonObject();
                if (!"1".equals(str(u, "user_type")) || skip.contains(str(u, "user_id"))) continue;
                if (name != null && !str(u, "name").contains(name) || perm != null && !hasPermission(u, perm)) continue;
                JsonObject row = new JsonObject();
                row.addProperty("type", "4");
                row.addProperty("user_id", str(u, "user_id"));
                row.addProperty("user_name", str(u, "name"));
                row.addProperty("position_name", position(u));
                out.add(row);
            }
            JsonObject msg = new JsonObject();
            msg.add("positions", out);
            return msg;
        });

        s.route("GET /getOverseeTypes", true, r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.table("oversee_types")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                t.addProperty("time", String.valueOf(now() + 86400 * Long.parseLong(str(t, "preset_time"))));
                out.add(t);
            }
            JsonObject msg = new JsonObject();
            msg.add("types", out);
            return msg;
        });

        // create or edit a task: save (-1) or assign (1) to department_id or performList
        s.route("POST /overseeAdd", true, r -> add(r, r.get("oversee_id"), r.get("performList"), null, r.get("type")));

        // sub-tasks: is_distribute "1" creates or edits a task on behalf of a leader (originator);
        // "0" adds sub-tasks to task id (under son_parent_id when a department hands on its own)
        s.route("POST /overseeSonAdd", true, r -> {
            if ("1".equals(r.get("is_distribute"))) return add(r, r.get("id"), r.get("performList"), r.get("originator"), r.get("type"));
            JsonObject o = oversee(r.need("id"));
            String parent = r.get("son_parent_id");
            if (parent != null && !isExecutor(son(parent), r.user) || parent == null && !isOriginator(o, r.user)) throw new ApiError("500", "无权添加处理方");
            addSons(o, r.need("performList"), parent, r.get("type"), r);
            return "添加成功";
        });

        s.route("GET /overseeList", true, r -> {
            String me = str(r.user, "user_id"), type = r.get("type"), taskType = r.need("task_type");
            boolean all = "1".equals(r.get("is_all"));
            // no dates (the pending-items list of CityToDoActivity): any time
            long from = r.get("start_time") == null ? 0 : Long.parseLong(r.get("start_time"));
            long to = r.get("end_time") == null ? Long.MAX_VALUE : Long.parseLong(r.get("end_time")) + 86400;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : s.table("oversees")) {
                JsonObject o = e.getAsJsonObject();
                if (!taskType.equals(str(o, "task_type"))) continue;
                boolean draft = in(str(o, "status"), "-1", "0");
                if ("-1".equals(type) ? draft && isOriginator(o, r.user) : !draft && ("2".equals(type)) == done(o) && (all || isOriginator(o, r.user))) rows.add(row(o, o, "1"));
                if (draft) continue;
                for (JsonElement se : s.table("oversee_sons")) {
                    JsonObject son = se.getAsJsonObject();
                    if (!str(o, "id").equals(str(son, "oversee_id")) || "0".equals(str(son, "status")) || !isExecutor(son, r.user)) continue;
                    if (!"-1".equals(type) && ("2".equals(type)) == done(son)) rows.add(row(son, o, "2"));
                }
            }
            List<JsonObject> hit = new ArrayList<>();
            for (JsonObject row : rows) {
                long t = Long.parseLong(str(row, "create_time"));
                if (t < from || t >= to) continue;
                if (r.get("title") != null && !str(row, "title").contains(r.get("title"))) continue;
                if (r.get("details") != null && !String.valueOf(str(row, "details")).contains(r.get("details"))) continue;
                if (r.get("oversee_type") != null && !r.get("oversee_type").equals(str(row, "oversee_type"))) continue;
                String typeId = r.get("oversee_type_id");
                if (typeId != null && !"0".equals(typeId) && !typeId.equals(str(row, "oversee_type_id"))) continue;
                row.remove("details");
                hit.add(0, row);
            }
            int size = Integer.parseInt(r.need("pageSize")), page = Integer.parseInt(r.need("pageIndex"));
            JsonObject msg = new JsonObject();
            msg.addProperty("totalRecorder", hit.size());
            msg.addProperty("curPage", page);
            msg.addProperty("totalPage", (hit.size() + size - 1) / size);
            msg.add("posts", arr(hit.subList(Math.min(hit.size(), (page - 1) * size), Math.min(hit.size(), page * size))));
            return msg;
        });

        // type "1": the task with its sub-tasks; type "2": sub-task id as its executor sees it
        s.route("GET /overseeDetails", true, r -> {
            JsonObject d;
            if ("2".equals(r.get("type"))) {
                JsonObject son = son(r.need("id"));
                d = sonDetail(son, oversee(str(son, "oversee_id")), r.user);
            } else {
                d = detail(oversee(r.need("id")), r.user);
            }
            JsonObject msg = new JsonObject();
            msg.add("overseeDetails", d);
            return msg;
        });

        // a sub-task as the one who gave it out reviews it
        s.route("GET /overseeSonDetails", true, r -> {
            JsonObject son = son(r.need("id")), o = oversee(str(son, "oversee_id"));
            JsonObject row = sonRow(son, o, r.user), d = new JsonObject();
            d.addProperty("oversee_son_id", str(son, "id"));
            d.addProperty("oversee_id", str(o, "id"));
            copy(son, d, "status", "create_time");
            d.addProperty("user_name", son.has("executor_perform_id") ? str(son, "executor_perform") : str(son, "executor_name"));
            d.addProperty("zrwtg", str(row, "zrwtg"));
            d.addProperty("zrwbh", str(row, "zrwtg"));
            d.add("exchange", arr(records(str(o, "id"), str(son, "id"))));
            d.add("overseeSon", sonRows(sons(str(o, "id"), str(son, "id")), o, r.user));
            JsonObject msg = new JsonObject();
            msg.add("overseeSonDetails", d);
            return msg;
        });

        // the task's status: 0 revoke (with its sub-tasks), 3 report, 4 approve, 5 reject, 6 archive, 7 visit, 8 visit confirmed
        s.route("POST /overseeStatus", true, r -> {
            JsonObject o = oversee(r.need("id"));
            String to = r.need("status"), st = str(o, "status");
            boolean ok;
            if ("0".equals(to)) ok = isOriginator(o, r.user) && in(st, "1", "2", "5");
            else if ("3".equals(to)) ok = isOriginator(o, r.user) && in(st, "1", "2", "5");
            else if (in(to, "4", "5")) ok = "3".equals(st) && hasPermission(r.user, "OVERSEE_ALL");
            else if ("6".equals(to)) ok = isOriginator(o, r.user) && in(st, "4", "8");
            else if ("7".equals(to)) ok = isOriginator(o, r.user) && "4".equals(st);
            else ok = "8".equals(to) && "7".equals(st) && isOriginator(o, r.user);
            if (!ok) throw new ApiError("500", "当前状态不能进行此操作");
            o.addProperty("status", to);
            if ("0".equals(to)) for (JsonElement e : s.table("oversee_sons")) {
                if (str(o, "id").equals(str(e.getAsJsonObject(), "oversee_id"))) e.getAsJsonObject().addProperty("status", "0");
            }
            record(o, null, to, r.get("describe"), r, files(r));
            return "修改成功";
        });

        // a sub-task's status: 0 revoke, 12 remind, 14 pass, 15 reject, 16 read, 17 remark
        s.route("POST /overseeSonStatus", true, r -> {
            JsonObject son = son(r.need("id")), o = oversee(str(son, "oversee_id"));
            String to = r.need("status"), st = str(son, "status");
            // LookThroughDescribeActivity's pass (5) and rejection with a new deadline (11)
            if (in(to, "5", "11")) to = "5".equals(to) ? "14" : "15";
            JsonObject row = sonRow(son, o, r.user);
            boolean ok;
            if (in(to, "0", "12")) ok = "1".equals(str(row, "cb"));
            else if (in(to, "14", "15")) ok = "1".equals(str(row, "zrwtg"));
            else if ("16".equals(to)) ok = isExecutor(son, r.user) && in(st, "11", "12");
            else ok = "17".equals(to) && "1".equals(str(row, "bz"));
            if (!ok) throw new ApiError("500", "当前状态不能进行此操作");
            if ("12".equals(to)) son.addProperty("remindersNum", String.valueOf(Integer.parseInt(str(son, "remindersNum")) + 1));
            if ("17".equals(to)) son.addProperty("remarksNum", String.valueOf(Integer.parseInt(str(son, "remarksNum")) + 1));
            else son.addProperty("status", to);
            if (in(to, "14", "16")) son.addProperty("actual_complete_time", String.valueOf(now()));
            if ("15".equals(to)) son.addProperty("reject_time", String.valueOf(now()));
            if ("15".equals(to) && r.get("expectCompleteTime") != null) son.addProperty("expect_complete_time", r.get("expectCompleteTime"));
            if (in(to, "16") && "1".equals(str(o, "status"))) o.addProperty("status", "2");
            record(o, son, to, r.get("describe"), r, files(r));
            return "操作成功";
        });

        // the executor's draft (18) or submission (13) of a sub-task
        s.route("POST /overseeSonPreservation", true, r -> {
            JsonObject son = son(r.need("id")), o = oversee(str(son, "oversee_id"));
            String to = r.need("status");
            if (!isExecutor(son, r.user) || !in(str(son, "status"), "11", "12", "15") || !in(to, "13", "18")) throw new ApiError("500", "当前状态不能进行此操作");
            if ("13".equals(to) && (r.get("describe") == null || r.get("describe").isEmpty())) throw new ApiError("500", "执行描述不能为空");
            JsonObject draft = son.has("preservation") ? son.getAsJsonObject("preservation") : null;
            JsonArray files = new JsonArray();
            if (draft != null) {
                dropFiles(draft, r.get("file_ids"));
                files.addAll(draft.getAsJsonArray("files"));
            }
            files.addAll(files(r));
            if ("18".equals(to)) {
                JsonObject p = new JsonObject();
                p.addProperty("oversee_record_id", next("oversee_files", "oversee_mime_id"));
                p.addProperty("remarks", r.get("describe"));
                p.add("files", files);
                son.add("preservation", p);
                return "保存成功";
            }
            son.remove("preservation");
            son.addProperty("status", "13");
            son.addProperty("submit_time", String.valueOf(now()));
            if ("1".equals(str(o, "status"))) o.addProperty("status", "2");
            son.add("submit", record(o, son, "13", r.get("describe"), r, files));
            return "提交成功";
        });

        s.route("DELETE /overseeDel/{id}", true, r -> {
            JsonObject o = oversee(r.get("id"));
            if (!isOriginator(o, r.user) || !in(str(o, "status"), "-1", "0", "1")) throw new ApiError("500", "当前状态不能删除");
            s.table("oversees").remove(o);
            for (int i = s.table("oversee_sons").size() - 1; i >= 0; i--) {
                if (str(o, "id").equals(str(s.table("oversee_sons").get(i).getAsJsonObject(), "oversee_id"))) s.table("oversee_sons").remove(i);
            }
            return "删除成功";
        });

        s.route("GET /getOperationRecord/{id}", true, r -> {
            JsonObject msg = new JsonObject();
            msg.add("operationRecord", arr(records(str(oversee(r.get("id")), "id"), null)));
            return msg;
        });
    }

    JsonObject row(JsonObject item, JsonObject o, String type) {
        JsonObject row = new JsonObject();
        row.addProperty("id", str(item, "id"));
        row.addProperty("type", type);
        row.addProperty("status", str(item, "status"));
        row.addProperty("expect_complete_time", str(item, "expect_complete_time"));
        row.addProperty("is_timeout", timeout(item));
        row.addProperty("create_time", str(item, "create_time"));
        copy(o, row, "title", "details", "task_type", "originator_id", "oversee_type_id", "type_name");
        row.addProperty("oversee_type", str(item, "oversee_type") != null ? str(item, "oversee_type") : str(o, "oversee_type"));
        row.addProperty("user_name", str(o, "originator_name"));
        row.addProperty("position_name", str(o, "originator_position_name"));
        return row;
    }

    Object add(Req r, String id, String performList, String originator, String zhuanyue) throws ApiError {
        String status = r.need("status");
        r.need("title");
        JsonObject o;
        if (id != null && !id.isEmpty() && !"null".equals(id)) {
            o = oversee(id);
            if (!isOriginator(o, r.user) || !in(str(o, "status"), "-1", "0")) throw new ApiError("500", "当前状态不能修改");
        } else {
            o = new JsonObject();
            o.addProperty("id", next("oversees", "id"));
            o.addProperty("create_time", String.valueOf(now()));
            o.addProperty("creator_id", str(r.user, "user_id"));
            o.add("files", new JsonArray());
            s.table("oversees").add(o);
        }
        JsonObject by = r.user;
        if (originator != null) by = s.find("users", "user_id", originator);
        if (by == null) throw new ApiError("500", "发起人不存在");
        o.addProperty("originator_id", str(by, "user_id"));
        o.addProperty("originator_name", str(by, "name"));
        o.addProperty("originator_position_name", position(by));
        o.addProperty("originator_type", "");
        o.addProperty("task_type", r.need("task_type"));
        o.addProperty("title", r.get("title"));
        o.addProperty("details", r.get("details"));
        o.addProperty("expect_complete_time", r.get("expectCompleteTime"));
        if (in(zhuanyue, "0", "1")) o.addProperty("oversee_type", zhuanyue);
        String typeId = r.get("oversee_type_id");
        JsonObject t = typeId == null ? null : s.find("oversee_types", "oversee_type_id", typeId);
        if (t != null) {
            o.addProperty("oversee_type_id", typeId);
            o.addProperty("type_name", str(t, "type_name"));
        }
        String dept = r.get("department_id");
        if (dept != null && !dept.isEmpty() && !"null".equals(dept)) {
            JsonObject d = department(dept);
            if (d == null) throw new ApiError("500", "处理单位不存在");
            o.addProperty("department_id", dept);
            o.addProperty("department_name", str(d, "department_name"));
        } else {
            o.remove("department_id");
        }
        if (performList != null) o.addProperty("performList", performList);
        else o.remove("performList");
        dropFiles(o, r.get("file_ids"));
        o.getAsJsonArray("files").addAll(files(r));
        o.addProperty("status", status);
        if ("1".equals(status)) {
            JsonArray list = performList == null ? new JsonArray() : JsonParser.parseString(performList).getAsJsonArray();
            if (o.has("department_id")) {
                JsonObject p = new JsonObject();
                p.addProperty("department_id", Integer.parseInt(dept));
                p.addProperty("expect_complete_time", str(o, "expect_complete_time"));
                list.add(p);
            }
            addSons(o, list.toString(), null, zhuanyue, r);
            record(o, null, "1", r.get("details"), r, new JsonArray());
        }
        return "上传成功";
    }

    /** The task as the caller sees it, with the buttons open to them. */
    JsonObject detail(JsonObject o, JsonObject user) {
        JsonObject d = o.deepCopy();
        d.remove("files");
        d.add("fileList", o.get("files"));
        String st = str(o, "status");
        boolean mine = isOriginator(o, user);
        List<JsonObject> sons = sons(str(o, "id"), null);
        boolean allDone = !sons.isEmpty();
        for (JsonObject son : sons) allDone &= done(son);
        d.addProperty("tj", flag(mine && in(st, "1", "2", "5")));
        d.addProperty("hcbg", flag(mine && in(st, "1", "2", "5") && allDone));
        d.addProperty("bh", flag("3".equals(st) && hasPermission(user, "OVERSEE_ALL")));
        d.addProperty("sp", str(d, "bh"));
        d.addProperty("cd", flag(mine && in(st, "4", "8")));
        d.addProperty("hf", flag(mine && "4".equals(st)));
        // the originator, who starts the visit from this screen, ends it here too (the executors' rows open the sub-task)
        d.addProperty("hfqr", flag(mine && "7".equals(st)));
        d.addProperty("czls", "1");
        if (o.has("department_id")) {
            d.addProperty("executor_perform_id", str(o, "department_id"));
            d.addProperty("executor_perform", str(o, "department_name"));
        } else if (!sons.isEmpty() && sons.get(0).has("executor_perform_id")) {
            d.addProperty("executor_perform_id", str(sons.get(0), "executor_perform_id"));
        }
        d.add("overseeSon", sonRows(sons, o, user));
        List<JsonObject> exchange = new ArrayList<>(), visit = new ArrayList<>();
        for (JsonObject rec : records(str(o, "id"), null)) {
            if (in(str(rec, "status"), "5")) exchange.add(rec);
            if (in(str(rec, "status"), "7", "8")) visit.add(rec);
        }
        d.add("exchange", arr(exchange));
        d.add("visit", arr(visit));
        if (o.has("performList")) {
            // what an edit form shows again: the executors it was given
            JsonArray pl = JsonParser.parseString(str(o, "performList")).getAsJsonArray();
            for (JsonElement e : pl) {
                JsonObject p = e.getAsJsonObject(), row = new JsonObject();
                if (person(p)) {
                    JsonObject u = s.find("users", "user_id", p.get("executor_id").getAsString());
                    row.addProperty("executor", str(u, "user_id"));
                    row.addProperty("executor_name", str(u, "name"));
                } else {
                    JsonObject dep = department(p.get("department_id").getAsString());
                    row.addProperty("executor_perform_id", str(dep, "department_id"));
                    row.addProperty("executor_perform", str(dep, "department_name"));
                }
                row.addProperty("expect_complete_time", str(p, "expect_complete_time"));
                if (sons.isEmpty()) d.getAsJsonArray("overseeSon").add(row);
            }
        }
        return d;
    }

    /** A sub-task as its executor sees it. */
    JsonObject sonDetail(JsonObject son, JsonObject o, JsonObject user) {
        JsonObject d = son.deepCopy();
        d.addProperty("oversee_id", str(o, "id"));
        copy(o, d, "task_type", "title", "details", "oversee_type_id", "type_name");
        if (!son.has("oversee_type")) copy(o, d, "oversee_type");
        d.add("fileList", o.get("files"));
        d.addProperty("user_type", "");
        // 发起人: the task's originator (the son's originator is whoever handed it out, shown as 派发人)
        d.addProperty("user_name", str(o, "originator_name"));
        String st = str(son, "status");
        boolean mine = isExecutor(son, user), read = "1".equals(str(d, "oversee_type"));
        d.addProperty("yyj", flag(mine && read && in(st, "11", "12")));
        d.addProperty("zrwtj", flag(mine && !read && in(st, "11", "12", "15")));
        d.addProperty("zrwpf", flag(mine && !read && in(st, "11", "12", "15") && son.has("executor_perform_id")));
        d.add("exchange", arr(records(str(o, "id"), str(son, "id"))));
        d.add("overseeSon", sonRows(sons(str(o, "id"), str(son, "id")), o, user));
        return d;
    }
}
