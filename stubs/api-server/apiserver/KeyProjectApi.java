// Part of the REST stand-in (see ApiServer): key projects. A project row (table projects, listed by HomeApi's
// GET /projects) is one project, or one sub-project (project_son_id) of it; towns are the places a project is
// built in; project_progress holds the monthly progress reports (status 1 not reviewed, 2 reviewed, 3 rejected),
// reviewed by the key-project management centre (department level 99); yt_project_groups are the projects of the
// other app (地厚云图) that a project row is bound to (yt_project_id, yt_project_key).
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import apiserver.ApiServer.ApiError;

import java.util.ArrayList;
import java.util.List;

import static apiserver.ApiServer.str;

class KeyProjectApi {
    static void register(final ApiServer s) {
        s.route("GET /getTowns", true, r -> {
            String area = r.need("area_id"), level = r.need("area_level");
            JsonArray towns = new JsonArray();
            for (JsonObject t : rows(s, "towns")) {
                if (area.equals(str(t, "area_id")) && level.equals(str(t, "area_level"))) towns.add(t);
            }
            JsonObject msg = new JsonObject();
            msg.add("townsList", towns);
            return msg;
        });

        // the overview of a project, or of its sub-project when project_son_id is given
        s.route("GET /getProject", true, r -> {
            JsonObject p = project(s, r.need("project_id"), r.get("project_son_id"));
            JsonObject o = p.deepCopy();
            JsonObject type = s.find("project_types", "id", str(p, "project_type"));
            o.addProperty("project_type_name", type == null ? "" : str(type, "project_type_name"));
            JsonObject msg = new JsonObject();
            msg.add("project", o);
            return msg;
        });

        // the reports of a project (or sub-project), newest period first
        s.route("GET /projectIdProgressS", true, r -> {
            JsonObject p = project(s, r.need("project_id"), r.get("project_son_id"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject d : rows(s, "project_progress")) {
                if (sameProject(d, p)) list.add(d);
            }
            list.sort((a, b) -> period(b) - period(a));
            JsonArray out = new JsonArray();
            for (JsonObject d : list) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"project_progress_details_id", "project_id", "project_son_id", "year", "month", "status"}) o.add(k, d.get(k));
                out.add(o);
            }
            JsonObject msg = new JsonObject();
            msg.add("projectProgressS", out);
            return msg;
        });

        s.route("GET /projectProgress/{id}", true, r -> {
            JsonObject d = s.find("project_progress", "project_progress_details_id", r.get("id"));
            if (d == null) throw new ApiError("500", "没有这条进度");
            JsonObject p = project(s, str(d, "project_id"), str(d, "project_son_id"));
            JsonObject o = d.deepCopy();
            o.add("project_name", p.get("project_name"));
            o.add("project_son_name", p.get("project_son_name"));
            return o;
        });

        // form body: the management centre reviews (2) or rejects (3) a report not yet reviewed
        s.route("PUT /projectProgressStatusPut", true, r -> {
            JsonObject d = s.find("project_progress", "project_progress_details_id", r.need("project_progress_details_id"));
            if (d == null) throw new ApiError("500", "没有这条进度");
            if (!"99".equals(level(r.user))) throw new ApiError("500", "只有管理中心可以审阅");
            if (!"1".equals(str(d, "status"))) throw new ApiError("500", "该进度已审阅");
            String status = r.need("status");
            if (!"2".equals(status) && !"3".equals(status)) throw new ApiError("500", "状态不对");
            d.addProperty("status", status);
            d.add("update_user_id", r.user.get("user_id"));
            d.addProperty("update_time", String.valueOf(System.currentTimeMillis() / 1000));
            return "审阅成功";
        });

        // multipart: a month's report of a project (or sub-project), one per month unless rejected;
        // file_name names the "files" parts in order
        s.route("POST /projectProgressAdd", true, r -> {
            JsonObject p = project(s, r.need("project_id"), r.get("project_son_id"));
            int year = Integer.parseInt(r.need("year")), month = Integer.parseInt(r.need("month"));
            if (month < 1 || month > 12) throw new ApiError("500", "月份不对");
            for (JsonObject d : rows(s, "project_progress")) {
                if (sameProject(d, p) && period(d) == year * 100 + month && !"3".equals(str(d, "status"))) {
                    throw new ApiError("500", "该月进度已填报");
                }
            }
            JsonObject d = new JsonObject();
            long id = 14400;
            for (JsonObject o : rows(s, "project_progress")) id = Math.max(id, Long.parseLong(str(o, "project_progress_details_id")));
            d.addProperty("project_progress_details_id", String.valueOf(id + 1));
            d.add("project_id", p.get("project_id"));
            d.add("project_son_id", p.get("project_son_id"));
            d.addProperty("year", String.valueOf(year));
            d.addProperty("month", String.valueOf(month));
            d.addProperty("is_starts", "1".equals(r.need("is_starts")) ? "1" : "0");
            for (String k : new String[]{"year_invest_plan", "month_achieve_invest", "target_task", "complete_situation", "existence_problem"}) {
                d.addProperty(k, r.need(k));
            }
            d.addProperty("status", "1");
            d.add("insert_user_id", r.user.get("user_id"));
            d.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000));
            List<String> urls = r.files.containsKey("files") ? r.files.get("files") : new ArrayList<String>();
            JsonArray names = r.get("file_name") == null ? new JsonArray() : JsonParser.parseString(r.get("file_name")).getAsJsonArray();
            if (names.size() != urls.size()) throw new ApiError("500", "附件名称与附件数量不符");
            JsonArray files = new JsonArray();
            for (int i = 0; i < urls.size(); i++) {
                String name = names.get(i).getAsString();
                JsonObject f = new JsonObject();
                f.addProperty("mime", urls.get(i));
                f.addProperty("mime_name", name);
                f.addProperty("mime_type", name.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|bmp)") ? "1" : "5");
                files.add(f);
            }
            d.add("files", files);
            s.table("project_progress").add(d);
            return "新建成功";
        });

        s.route("GET /YtProjects", true, r -> {
            String name = r.get("name");
            JsonArray groups = new JsonArray();
            for (JsonObject g : rows(s, "yt_project_groups")) {
                if (name != null && !str(g, "name").contains(name)) continue;
                JsonObject o = new JsonObject();
                o.add("project_group_id", g.get("project_group_id"));
                o.add("name", g.get("name"));
                groups.add(o);
            }
            JsonObject msg = new JsonObject();
            msg.add("groups", groups);
            return msg;
        });

        s.route("GET /YtProject/{project_group_id}", true, r -> {
            JsonObject g = s.find("yt_project_groups", "project_group_id", r.get("project_group_id"));
            if (g == null) throw new ApiError("500", "没有这个项目");
            JsonObject msg = new JsonObject();
            msg.add("projectGroup", g);
            return msg;
        });

        // form body: binds the other app's project to a project (type 1, project_id) or a sub-project (type 2,
        // project_id = the sub-project's id)
        s.route("PUT /YtProjectRelevance", true, r -> {
            JsonObject g = s.find("yt_project_groups", "project_group_id", r.need("project_group_id"));
            if (g == null || !r.need("yt_project_key").equals(str(g, "yt_project_key"))) throw new ApiError("500", "一张图项目不存在");
            String id = r.need("project_id"), type = r.need("type");
            if (!"1".equals(type) && !"2".equals(type)) throw new ApiError("500", "类型不对");
            JsonObject p = "1".equals(type) ? project(s, id, null) : s.find("projects", "project_son_id", id);
            if (p == null) throw new ApiError("500", "没有这个项目");
            if (str(p, "yt_project_id") != null && !str(p, "yt_project_id").isEmpty()) throw new ApiError("500", "该项目已绑定");
            p.add("yt_project_id", g.get("project_group_id"));
            p.add("yt_project_key", g.get("yt_project_key"));
            return "绑定成功";
        });
    }

    /** The row of the project (no sub-project id) or of its sub-project. */
    private static JsonObject project(ApiServer s, String id, String son) throws ApiError {
        for (JsonObject p : rows(s, "projects")) {
            if (id.equals(str(p, "project_id")) && son(son).equals(son(str(p, "project_son_id")))) return p;
        }
        throw new ApiError("500", "没有这个项目");
    }

    private static boolean sameProject(JsonObject d, JsonObject p) {
        return str(p, "project_id").equals(str(d, "project_id")) && son(str(p, "project_son_id")).equals(son(str(d, "project_son_id")));
    }

    private static int period(JsonObject d) {
        return Integer.parseInt(str(d, "year")) * 100 + Integer.parseInt(str(d, "month"));
    }

    private static String son(String id) {
        return id == null || id.isEmpty() || "null".equals(id) ? "" : id;
    }

    private static String level(JsonObject user) {
        JsonElement d = user.get("departments");
        return d == null || !d.isJsonArray() || d.getAsJsonArray().size() == 0 ? null
                : str(d.getAsJsonArray().get(0).getAsJsonObject(), "department_level");
    }

    private static List<JsonObject> rows(ApiServer s, String table) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.table(table)) list.add(e.getAsJsonObject());
        return list;
    }
}
