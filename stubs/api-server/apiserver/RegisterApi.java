// Part of the REST stand-in (see ApiServer): registration, password reset, joining a project and linking
// the DHYT ("一张图") account. SMS codes are checked against the SMS stand-in's outbox (stubs/smssdk).
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import apiserver.ApiServer.ApiError;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class RegisterApi {
    static void register(final ApiServer s) {
        // the picker tree: no id = department categories (type 1); department_category_id = departments (2);
        // department_id = position categories (3) and positions (4); position_category_id = positions (4)
        s.route("GET /open/registerGetChildDeptOrArea", false, r -> {
            JsonArray rows = new JsonArray();
            String cat = r.get("department_category_id"), dept = r.get("department_id"), pcat = r.get("position_category_id");
            if (pcat != null) {
                for (JsonObject p : rows(s, "register_positions", "position_category_id", pcat)) rows.add(node("4", p, "position_id", "position_name"));
            } else if (dept != null) {
                for (JsonObject c : rows(s, "register_position_categories", "department_id", dept)) rows.add(node("3", c, "position_category_id", "name"));
                for (JsonObject p : rows(s, "register_positions", "department_id", dept)) {
                    if (ApiServer.str(p, "position_category_id") == null) rows.add(node("4", p, "position_id", "position_name"));
                }
            } else if (cat != null) {
                for (JsonObject d : rows(s, "register_departments", "department_category_id", cat)) rows.add(node("2", d, "department_id", "department_name"));
            } else {
                for (JsonElement c : s.table("register_department_categories")) rows.add(node("1", c.getAsJsonObject(), "department_category_id", "name"));
            }
            JsonObject msg = new JsonObject();
            msg.add("resultLists", rows);
            return msg;
        });

        // legacy picker: department_id 0 = the top departments of an area (area_level, area_parent_id);
        // otherwise two entries, the department's child departments and then its positions
        s.route("GET /registerGetChildDeptOrArea", false, r -> {
            JsonArray lists = new JsonArray();
            String dept = r.need("department_id");
            if ("0".equals(dept)) {
                for (JsonObject d : rows(s, "register_departments", "parent_department_id", "0")) {
                    if (d.get("area_level").getAsString().equals(r.need("area_level"))
                            && d.get("parent_area_id").getAsString().equals(r.need("area_parent_id"))) lists.add(legacyDept(d));
                }
            } else {
                JsonArray departments = new JsonArray(), positions = new JsonArray();
                for (JsonObject d : rows(s, "register_departments", "parent_department_id", dept)) departments.add(legacyDept(d));
                for (JsonObject p : rows(s, "register_positions", "department_id", dept)) {
                    JsonObject o = legacyDept(s.find("register_departments", "department_id", dept));
                    o.remove("department_name");
                    o.add("department_position_id", p.get("position_id"));
                    o.add("position_name", p.get("position_name"));
                    o.add("level", p.get("level"));
                    positions.add(o);
                }
                JsonObject a = new JsonObject(), b = new JsonObject();
                a.add("departments", departments);
                b.add("positions", positions);
                lists.add(a);
                lists.add(b);
            }
            JsonObject msg = new JsonObject();
            msg.add("resultLists", lists);
            return msg;
        });

        // government user: {phone, name, phone_code, password: MD5, position_id, department_id, zone, departmentAndPosition}
        s.route("POST /registerUser", false, r -> {
            String phone = r.need("phone").trim();
            checkCode(r.need("zone"), phone, r.need("phone_code"));
            JsonObject pos = s.find("register_positions", "position_id", r.need("position_id"));
            if (pos == null) throw new ApiError("500", "请选择岗位");
            JsonObject d = s.find("register_departments", "department_id", ApiServer.str(pos, "department_id"));
            JsonObject unit = s.find("units", "unit_id", ApiServer.str(d, "unit_id"));
            JsonObject u = newUser(s, phone, r.need("password"), r.need("name"), "1", unit);
            u.add("title", pos.get("position_name"));
            u.add("position_name", pos.get("position_name"));
            JsonObject dep = new JsonObject();
            for (String k : new String[]{"department_id", "department_name", "department_level", "area_level", "area_id",
                    "parent_area_id", "parent_department_id"}) dep.add(k, d.get(k));
            dep.add("position_name", pos.get("position_name"));
            dep.add("department_position_id", pos.get("position_id"));
            dep.add("hierarchy", d.get("department_level"));
            dep.add("parent_user_id", pos.get("parent_user_id"));
            u.getAsJsonArray("departments").add(dep);
            return result("注册成功");
        });

        // project user: {phone, phone_code, zone, password: MD5, name, company, position, identity_code}
        s.route("POST /registerProjectUser", false, r -> {
            checkCode(r.need("zone"), r.need("phone").trim(), r.need("phone_code"));
            String company = r.need("company").trim();
            JsonObject unit = s.find("units", "unit_name", company);
            if (unit == null) {
                unit = new JsonObject();
                unit.addProperty("unit_id", String.valueOf(nextId(s, "units", "unit_id")));
                unit.addProperty("unit_name", company);
                unit.addProperty("unit_type", "92");
                s.table("units").add(unit);
            }
            JsonObject u = newUser(s, r.need("phone").trim(), r.need("password"), r.need("name"), "2", unit);
            u.addProperty("title", r.get("position"));
            u.addProperty("position_name", r.get("position"));
            u.addProperty("identity_code", r.get("identity_code"));
            return result("注册成功");
        });

        // form {phone, zone, phone_code, password: MD5}
        s.route("POST /forgotPassword", false, r -> {
            String phone = r.need("phone").trim();
            JsonObject u = s.find("users", "loginid", phone);
            if (u == null) throw new ApiError("500", "该手机号未注册");
            checkCode(r.need("zone"), phone, r.need("phone_code"));
            u.addProperty("password", r.need("password").toLowerCase());
            return "密码重置成功，请重新登录";
        });

        // the user's applications to join a project, newest first
        s.route("GET /applyList", true, r -> {
            JsonArray list = new JsonArray();
            for (JsonObject a : rows(s, "project_applies", "apply_user_id", r.need("user_id"))) list.add(a);
            List<JsonElement> sorted = new ArrayList<>();
            list.forEach(sorted::add);
            sorted.sort((x, y) -> Long.compare(y.getAsJsonObject().get("apply_time").getAsLong(), x.getAsJsonObject().get("apply_time").getAsLong()));
            JsonArray out = new JsonArray();
            sorted.forEach(out::add);
            JsonObject msg = new JsonObject();
            msg.add("applyList", out);
            return msg;
        });

        // {apply_user_name, apply_company, apply_user_position, project_id, project_son_id}; "null" = none
        s.route("POST /applyProject", true, r -> {
            String id = r.get("project_id"), son = r.get("project_son_id");
            if (son == null || "null".equals(son) || son.isEmpty() || "0".equals(son)) son = null;
            JsonObject p = null;
            for (JsonObject o : rows(s, "projects", "project_id", "null".equals(id) ? null : id)) {
                if (son == null ? ApiServer.str(o, "project_son_id") == null || "0".equals(ApiServer.str(o, "project_son_id"))
                        : son.equals(ApiServer.str(o, "project_son_id"))) p = o;
            }
            if (p == null) throw new ApiError("500", "请选择要申请的项目");
            String me = ApiServer.str(r.user, "user_id");
            for (JsonObject a : rows(s, "project_applies", "apply_user_id", me)) {
                if (id.equals(ApiServer.str(a, "project_id")) && String.valueOf(son).equals(String.valueOf(ApiServer.str(a, "project_son_id")))
                        && !"2".equals(ApiServer.str(a, "status"))) throw new ApiError("500", "已申请过该项目");
            }
            JsonObject a = new JsonObject();
            a.addProperty("apply_id", String.valueOf(nextId(s, "project_applies", "apply_id")));
            a.addProperty("apply_user_id", me);
            for (String k : new String[]{"apply_user_name", "apply_company", "apply_user_position"}) a.addProperty(k, r.get(k));
            for (String k : new String[]{"project_id", "project_son_id", "project_name", "project_son_name", "department_id",
                    "department_name", "start_time", "build_address"}) a.add(k, p.get(k));
            a.addProperty("apply_time", String.valueOf(System.currentTimeMillis() / 1000));
            a.addProperty("status", "0");
            s.table("project_applies").add(a);
            return "";
        });

        // the DHYT account linked to the user, blanks when none
        s.route("GET /getUserRelevance", true, r -> {
            JsonObject acc = s.find("dhyt_accounts", "jt_user_id", String.valueOf(ApiServer.str(r.user, "jt_user_id")));
            JsonObject msg = new JsonObject();
            for (String k : new String[]{"jt_user_id", "jt_user_key", "jt_user_name"}) {
                msg.addProperty(k, acc == null ? "" : ApiServer.str(acc, k));
            }
            return msg;
        });

        // form {loginid, password: MD5} of the DHYT account
        s.route("POST /rjAndDhRelevance", true, r -> {
            JsonObject acc = s.find("dhyt_accounts", "loginid", r.need("loginid"));
            if (acc == null || !r.need("password").equalsIgnoreCase(ApiServer.str(acc, "password"))) {
                throw new ApiError("500", "一张图账号或密码错误");
            }
            JsonObject other = s.find("users", "jt_user_id", ApiServer.str(acc, "jt_user_id"));
            if (other != null && other != r.user) throw new ApiError("500", "该账号已被其他用户关联");
            r.user.add("jt_user_id", acc.get("jt_user_id"));
            r.user.add("jt_user_key", acc.get("jt_user_key"));
            return "";
        });

        s.route("PUT /cancelRelevance", true, r -> {
            if (r.user.remove("jt_user_id") == null) throw new ApiError("500", "尚未关联账号");
            r.user.remove("jt_user_key");
            return "";
        });
    }

    private static List<JsonObject> rows(ApiServer s, String table, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (value != null && value.equals(ApiServer.str(o, field))) out.add(o);
        }
        return out;
    }

    private static JsonObject node(String type, JsonObject row, String id, String name) {
        JsonObject n = new JsonObject();
        n.addProperty("type", type);
        n.add("c_id", row.get(id));
        n.add("name", row.get(name));
        n.add("parent_user_id", row.get("parent_user_id"));
        return n;
    }

    private static JsonObject legacyDept(JsonObject d) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"area_id", "area_level", "parent_area_id", "department_id", "department_name", "parent_department_id"}) o.add(k, d.get(k));
        o.add("level", d.get("department_level"));
        return o;
    }

    private static JsonObject result(String text) {
        JsonObject msg = new JsonObject();
        msg.addProperty("result", text);
        return msg;
    }

    private static long nextId(ApiServer s, String table, String field) {
        long max = 0;
        for (JsonElement e : s.table(table)) {
            try {
                max = Math.max(max, Long.parseLong(ApiServer.str(e.getAsJsonObject(), field)));
            } catch (RuntimeException ignored) {
                // ids that are not numbers
            }
        }
        return max + 1;
    }

    private static JsonObject newUser(ApiServer s, String phone, String password, String name, String type, JsonObject unit) throws ApiError {
        if (s.find("users", "loginid", phone) != null) throw new ApiError("500", "该手机号已注册");
        JsonObject u = new JsonObject();
        u.addProperty("user_id", String.valueOf(nextId(s, "users", "user_id")));
        u.addProperty("loginid", phone);
        u.addProperty("phone", phone);
        u.addProperty("password", password.toLowerCase());
        u.addProperty("name", name);
        u.addProperty("user_type", type);
        u.addProperty("user_type_id", "1".equals(type) ? "2" : "3");
        for (String k : new String[]{"unit_id", "unit_name", "unit_type"}) u.add(k, unit == null ? null : unit.get(k));
        u.addProperty("user_pic", "");
        u.addProperty("signature", "");
        JsonArray tags = new JsonArray();
        tags.add("1".equals(type) ? "gov" : "project");
        u.add("tags", tags);
        u.add("departments", new JsonArray());
        s.table("users").add(u);
        return u;
    }

    /** The code must be the last one the SMS stand-in sent to that phone; an earlier one has expired. */
    static void checkCode(String zone, String phone, String code) throws ApiError {
        zone = zone.replace("+", "").trim();
        List<String> sent = new ArrayList<>();
        File outbox = new File(System.getProperty("smssdk.outbox",
                new File(System.getProperty("java.io.tmpdir"), "smssdk-outbox.txt").getPath()));
        try (BufferedReader in = new BufferedReader(new FileReader(outbox))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.trim().split(" ");
                if (f.length == 3 && f[0].equals(zone) && f[1].equals(phone)) sent.add(f[2]);
            }
        } catch (IOException e) {
            // nothing sent yet
        }
        code = code.trim();
        if (!sent.isEmpty() && sent.get(sent.size() - 1).equals(code)) return;
        throw new ApiError("500", sent.contains(code) ? "验证码已过期，请重新获取" : "验证码错误");
    }
}
