// Part of the REST stand-in (see ApiServer): the home dashboard, project menu and push id.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import apiserver.ApiServer.ApiError;

class HomeApi {
    static void register(final ApiServer s) {
        // the user's open to-dos: the rows that CityToDoActivity's tabs list for the user (督办 and 批示: overseeList
        // type 3 of task_type 1 and 2; 请示: getApplyTwos type 3)
        s.route("GET /backlogCount", true, r -> {
            int oversee = total(s, r, "GET /overseeList", "task_type", "1") + total(s, r, "GET /overseeList", "task_type", "2");
            int apply = total(s, r, "GET /getApplyTwos", "is_all", "0");
            JsonObject b = new JsonObject();
            b.addProperty("keyProject", 0);
            b.addProperty("oversee", oversee);
            b.addProperty("apply", apply);
            b.addProperty("total", oversee + apply);
            JsonObject msg = new JsonObject();
            msg.add("backlog", b);
            return msg;
        });

        // type 0 all, 1 the user is responsible (user_ids) or approves (approver_ids: ApplyHistoryActivity asks type 1 of
        // every department approver), 2 the user approves;
        // optional project_type (project_types, a JSON array of type ids, replaces it) and status filters, and the
        // key-project filter: project_name, unit_name (apply_company), government_leader (contained), build_address
        // (JSON array of towns), project_nature (0 any), start_time..end_time (seconds); pageIndex from 1, pageSize
        s.route("GET /projects", true, r -> {
            String type = r.get("type"), pt = r.get("project_type"), status = r.get("status"), nature = r.get("project_nature");
            JsonArray types = array(r.get("project_types")), towns = array(r.get("build_address"));
            long from = seconds(r.get("start_time"), Long.MIN_VALUE), to = seconds(r.get("end_time"), Long.MAX_VALUE);
            JsonArray all = new JsonArray();
            for (JsonElement e : s.table("projects")) {
                JsonObject p = e.getAsJsonObject();
                if ("1".equals(type) && !has(p, "user_ids", r) && !has(p, "approver_ids", r) || "2".equals(type) && !has(p, "approver_ids", r)) continue;
                if (types != null ? !in(types, ApiServer.str(p, "project_type"))
                        : pt != null && !pt.isEmpty() && !pt.equals(ApiServer.str(p, "project_type"))) continue;
                if (status != null && !status.isEmpty() && !status.equals(ApiServer.str(p, "status"))) continue;
                if (!contains(p, "project_name", r.get("project_name")) && !contains(p, "project_son_name", r.get("project_name"))
                        || !contains(p, "apply_company", r.get("unit_name")) || !contains(p, "government_leader", r.get("government_leader"))) continue;
                if (towns != null && !in(towns, ApiServer.str(p, "build_address"))) continue;
                if (nature != null && !"0".equals(nature) && !nature.equals(ApiServer.str(p, "project_nature"))) continue;
                long start = seconds(ApiServer.str(p, "start_time"), 0);
                if ((from != Long.MIN_VALUE || to != Long.MAX_VALUE) && (ApiServer.str(p, "start_time") == null || start < from || start > to)) continue;
                JsonObject row = p.deepCopy();
                row.addProperty("remindersCount", String.valueOf(reminders(s, p)));
                all.add(row);
            }
            int size = r.get("pageSize") == null ? Math.max(1, all.size()) : Integer.parseInt(r.get("pageSize"));
            int page = r.get("pageIndex") == null ? 1 : Integer.parseInt(r.get("pageIndex"));
            JsonArray rows = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) rows.add(all.get(i));
            JsonObject msg = new JsonObject();
            msg.addProperty("totalRecorder", all.size());
            msg.addProperty("curPage", page);
            msg.addProperty("totalPage", (all.size() + size - 1) / size);
            msg.add("projectList", rows);
            return msg;
        });

        // the other app's project (project_id and its yt_project_key) as tasks, with t = the user's
        // relation to it: "2" approves, "1" responsible, "0" government user
        s.route("GET /getYTcomeProject", true, r -> {
            JsonObject p = s.find("projects", "project_id", r.need("project_id"));
            if (p == null || !r.need("yt_project_key").equals(ApiServer.str(p, "yt_project_key"))) {
                throw new ApiError("500", "项目未挂接");
            }
            String t = has(p, "approver_ids", r) ? "2" : has(p, "user_ids", r) ? "1"
                    : "1".equals(ApiServer.str(r.user, "user_type")) ? "0" : null;
            if (t == null) throw new ApiError("500", "没有该项目的权限");
            JsonObject task = p.deepCopy();
            task.addProperty("t", t);
            JsonObject msg = new JsonObject();
            msg.add("tasks", task);
            return msg;
        });
    }

    /** The reminders (催办) and notes sent about the project (ApprovalApi's project_reminders). */
    private static int reminders(ApiServer s, JsonObject p) {
        int n = 0;
        for (JsonElement e : s.table("project_reminders")) {
            JsonObject o = e.getAsJsonObject();
            if (ApiServer.str(p, "project_id").equals(ApiServer.str(o, "project_id"))
                    && son(ApiServer.str(p, "project_son_id")).equals(son(ApiServer.str(o, "project_son_id")))) n++;
        }
        return n;
    }

    private static String son(String id) {
        return id == null || id.isEmpty() || "null".equals(id) ? "0" : id;
    }

    private static JsonArray array(String json) {
        return json == null ? null : JsonParser.parseString(json).getAsJsonArray();
    }

    private static boolean in(JsonArray a, String v) {
        for (JsonElement e : a) if (e.getAsString().equals(v)) return true;
        return false;
    }

    private static boolean contains(JsonObject p, String field, String part) {
        return part == null || String.valueOf(ApiServer.str(p, field)).contains(part);
    }

    private static long seconds(String s, long none) throws ApiError {
        if (s == null || s.isEmpty()) return none;
        if (!s.matches("\\d+")) throw new ApiError("500", "时间格式不对");
        return Long.parseLong(s);
    }

    /** The totalRecorder of a type 3 list as the user asks for it. */
    private static int total(ApiServer s, ApiServer.Req r, String spec, String name, String value) throws ApiError {
        return s.answer(spec, r, "type", "3", name, value, "pageIndex", "1", "pageSize", "1").get("totalRecorder").getAsInt();
    }

    private static boolean has(JsonObject p, String field, ApiServer.Req r) {
        return p.has(field) && p.getAsJsonArray(field).toString().contains("\"" + ApiServer.str(r.user, "user_id") + "\"");
    }
}
