// Part of the REST stand-in (see ApiServer): requests (ui/request, table request_applys). A request goes from
// draft (-1) or submitted (0) to revoked (1), rejected (2), returned (12) or accepted (3) by the receiving unit;
// then to a person's opinion (4, given 5), dispatched to units (6), waiting for material (7), with the leader (8:
// is_after 1 staff, 2 leader, 4 secretary office), passed (9) or rejected (10) by the leader, archived (11).
// Dispatched units (20 open, 21 feedback, 22 material asked) and circulations (31 unread, 32 read) show in the
// lists of their departments as rows of type 2 and 3. The flags of GET /getApplyTwo say what the user may do.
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

import static apiserver.ApiServer.str;
import static apiserver.InstructionApi.flag;
import static apiserver.InstructionApi.pick;

class RequestApi {
    private static int seq = 13700;

    static void register(final ApiServer s) {
        s.afterReset(() -> {
            for (JsonElement e : s.table("request_applys")) {
                JsonObject a = e.getAsJsonObject();
                if (!a.has("insert_time")) a.addProperty("insert_time", String.valueOf(now()));
                for (String f : new String[]{"units", "circulations", "records", "files", "textFiles"}) if (!a.has(f)) a.add(f, new JsonArray());
            }
        });

        s.route("GET /getApplyTwos", true, r -> {
            String tab = r.need("type");
            boolean all = "1".equals(r.get("is_all"));
            List<String> types = ints(r.get("apply_types"));
            long start = r.get("start_time") == null ? 0 : Long.parseLong(r.get("start_time"));
            long end = r.get("end_time") == null ? Long.MAX_VALUE - 86400 : Long.parseLong(r.get("end_time"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : s.table("request_applys")) {
                JsonObject a = e.getAsJsonObject();
                long t = Long.parseLong(str(a, "insert_time"));
                if (t < start || t >= end + 86400 || !has(a, "title", r.get("title")) || !has(a, "des", r.get("content"))
                        || !types.isEmpty() && !types.contains(str(a, "apply_type_id"))) continue;
                String st = str(a, "status");
                boolean mine = me(r).equals(str(a, "apply_user"));
                if ("-1".equals(tab)) {
                    if (mine && "-1".equals(st)) rows.add(row(s, a, "1", st, null, null));
                    continue;
                }
                if (!"-1".equals(st) && (mine && !"3".equals(tab) || all || concerns(s, r, a))
                        && in(st, "2".equals(tab) ? new String[]{"1", "2", "9", "10", "11", "12"} : new String[]{"0", "3", "4", "5", "6", "7", "8"})) {
                    rows.add(row(s, a, "1", st, null, null));
                }
                for (JsonElement u : a.getAsJsonArray("units")) {
                    JsonObject unit = u.getAsJsonObject();
                    if (mine(r, unit) && in(str(unit, "status"), "2".equals(tab) ? new String[]{"21"} : new String[]{"20", "22"})) {
                        JsonObject row = row(s, a, "2", str(unit, "status"), "au_id", str(unit, "apply_unit_id"));
                        row.addProperty("is_timeout", "20".equals(str(unit, "status")) && Long.parseLong(str(unit, "deadline")) < now() ? "1" : "0");
                        rows.add(row);
                    }
                }
                for (JsonElement c : a.getAsJsonArray("circulations")) {
                    JsonObject circ = c.getAsJsonObject();
                    if (inDep(r, str(circ, "department_id")) && str(circ, "status").equals("2".equals(tab) ? "32" : "31")) {
                        rows.add(row(s, a, "3", str(circ, "status"), "ac_id", str(circ, "apply_circulation_id")));
                    }
                }
            }
            rows.sort((x, y) -> str(y, "insert_time").equals(str(x, "insert_time"))
                    ? str(y, "apply_id").compareTo(str(x, "apply_id")) : Long.compare(Long.parseLong(str(y, "insert_time")), Long.parseLong(str(x, "insert_time"))));
            int size = Integer.parseInt(r.need("pageSize")), from = (Integer.parseInt(r.need("pageIndex")) - 1) * size;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(rows.size(), from + size); i++) page.add(rows.get(i));
            JsonObject msg = new JsonObject();
            msg.addProperty("totalRecorder", rows.size());
            msg.add("applys", page);
            return msg;
        });

        s.route("GET /getApplyTwo", true, r -> {
            JsonObject a = visible(s, r, r.need("apply_id"));
            JsonObject d = a.deepCopy(), unit = null, circ = null;
            for (String f : new String[]{"records", "units", "circulations"}) d.remove(f);
            String st = str(a, "status"), dep = str(a, "receive_unit");
            JsonObject recDep = s.find("departments", "department_id", dep);
            boolean recv = inDep(r, dep), sender = me(r).equals(str(a, "apply_user"));
            d.addProperty("apply_type_name", typeName(s, a));
            d.addProperty("apply_department_name", depName(s, depOf(s.find("users", "user_id", str(a, "apply_user")))));
            d.addProperty("apply_unit", depOf(s.find("users", "user_id", str(a, "apply_user"))));
            d.addProperty("receive_department_name", depName(s, dep));
            JsonObject ru = s.find("users", "user_id", String.valueOf(str(a, "receive_user")));
            d.addProperty("receive_name", ru == null ? "" : str(ru, "name"));
            d.addProperty("receive_position_name", ru == null ? "" : str(ru, "title"));
            d.addProperty("lb_user_name", name(s, recDep, "lb_user_id"));
            d.addProperty("gz_user_name", name(s, recDep, "gz_user_id"));
            JsonArray units = new JsonArray(), circs = new JsonArray(), lz = new JsonArray(), gd = new JsonArray();
            for (JsonElement e : a.getAsJsonArray("units")) {
                JsonObject u = e.getAsJsonObject(), o = u.deepCopy();
                o.remove("records");
                if (str(u, "apply_unit_id").equals(r.get("au_id"))) unit = u;
                o.addProperty("department_name", depName(s, str(u, "department_id")));
                JsonObject who = s.find("users", "user_id", String.valueOf(str(u, "user_id")));
                o.addProperty("user_name", who == null ? "" : str(who, "name"));
                o.addProperty("position_name", who == null ? "" : str(who, "title"));
                JsonObject as = s.find("users", "user_id", str(u, "assign_user"));
                o.addProperty("assign_name", str(as, "name"));
                o.addProperty("assign_position_name", str(as, "title"));
                o.addProperty("assign_department_name", depName(s, depOf(as)));
                o.addProperty("is_timeout", "20".equals(str(u, "status")) && Long.parseLong(str(u, "deadline")) < now() ? "1" : "0");
                int remarks = 0;
                for (JsonElement x : u.getAsJsonArray("records")) if ("23".equals(str(x.getAsJsonObject(), "status"))) remarks++;
                flag(o, "bz", recv);
                o.addProperty("bzNumber", String.valueOf(remarks));
                units.add(o);
            }
            for (JsonElement e : a.getAsJsonArray("circulations")) {
                JsonObject c = e.getAsJsonObject(), o = c.deepCopy();
                o.addProperty("department_name", depName(s, str(c, "department_id")));
                circs.add(o);
                if (str(c, "apply_circulation_id").equals(r.get("ac_id"))) {
                    circ = c;
                    circs = new JsonArray();
                    circs.add(o);
                    break;
                }
            }
            for (JsonElement e : a.getAsJsonArray("records")) {
                String rs = str(e.getAsJsonObject(), "status");
                if ("11".equals(rs)) gd.add(e);
                else if (!in(rs, "0", "7", "24", "31", "32")) lz.add(e);
            }
            d.add("units", units);
            d.add("circulations", circs);
            d.add("lzRecords", lz);
            d.add("gdRecords", gd);
            if (unit != null) d.addProperty("status", str(unit, "status"));
            if (circ != null) d.addProperty("status", str(circ, "status"));
            boolean staff = "8".equals(st) && me(r).equals(str(recDep, "gz_user_id")), leader = recDep != null && me(r).equals(str(recDep, "lb_user_id"));
            flag(d, "cs", recv && "0".equals(st));
            flag(d, "tj", recv && "0".equals(st));
            flag(d, "bh", recv && "0".equals(st));
            flag(d, "nbyj", recv && "3".equals(st));
            flag(d, "ynbyj", "4".equals(st) && me(r).equals(str(a, "receive_user")));
            flag(d, "tjld", recv && in(st, "5", "6"));
            // the staff passes to the unit's leader if it has one, or to its secretary office (msk "1")
            flag(d, "zgld", staff && "1".equals(str(a, "is_after")) && str(recDep, "lb_user_id") != null);
            flag(d, "zgmsk", staff && "1".equals(str(a, "is_after")) && "1".equals(str(recDep, "msk")));
            flag(d, "ldtg", "8".equals(st) && ("2".equals(str(a, "is_after")) && leader || "4".equals(str(a, "is_after")) && staff));
            flag(d, "ldbh", "8".equals(st) && ("2".equals(str(a, "is_after")) && leader || "4".equals(str(a, "is_after")) && staff));
            flag(d, "tjspf", recv && in(st, "3", "5", "6", "9"));
            flag(d, "zrwcx", recv && !"11".equals(st));
            flag(d, "gdlz", recv && in(st, "3", "5", "6", "9", "11"));
            flag(d, "gd", recv && in(st, "6", "9"));
            flag(d, "zrwtg", unit != null && mine(r, unit) && "20".equals(str(unit, "status")));
            flag(d, "zrwbh", unit != null && mine(r, unit) && "20".equals(str(unit, "status")));
            flag(d, "wyj", circ != null && "31".equals(str(circ, "status")));
            flag(d, "cxfq", sender && in(st, "2", "12"));
            flag(d, "bczl", sender && "7".equals(st));
            flag(d, "czls", sender || recv);
            JsonObject msg = new JsonObject();
            msg.add("apply", d);
            msg.addProperty("time", String.valueOf(now() + 7 * 86400));
            return msg;
        });

        s.route("POST /applyTwo", true, r -> {
            String status = r.need("status");
            for (String f : new String[]{"title", "hair_number", "apply_type_id"}) r.need(f);
            if (!"-1".equals(status)) r.need("receive_unit");
            JsonObject a;
            if (r.get("apply_id") != null) {
                a = own(s, r);
                String was = str(a, "status");
                if (!in(was, "-1", "1", "2", "12", "7") || "6".equals(status) != "7".equals(was)) throw new ApiError("500", "当前状态不能修改");
            } else {
                a = new JsonObject();
                a.addProperty("apply_id", String.valueOf(++seq));
                a.addProperty("apply_user", me(r));
                for (String f : new String[]{"units", "circulations", "records", "files", "textFiles"}) a.add(f, new JsonArray());
                s.table("request_applys").add(a);
            }
            String was = str(a, "status");
            for (String f : new String[]{"title", "hair_number", "apply_type_id"}) a.addProperty(f, r.need(f));
            a.addProperty("receive_unit", r.get("receive_unit"));
            a.addProperty("des", r.get("desc"));
            a.addProperty("status", "6".equals(status) ? "6" : status);
            a.addProperty("insert_time", String.valueOf(now()));
            List<String> gone = ints(r.get("fileIds"));
            for (String f : new String[]{"files", "textFiles"}) {
                JsonArray keep = new JsonArray();
                for (JsonElement e : a.getAsJsonArray(f)) if (!gone.contains(str(e.getAsJsonObject(), "apply_mime_id"))) keep.add(e);
                keep.addAll(files(r, f, "files".equals(f) ? "1" : "2"));
                a.add(f, keep);
            }
            // a re-sent request goes back to the units that asked for more (status 22)
            List<String> askers = new ArrayList<>();
            if ("6".equals(status)) {
                for (JsonElement e : a.getAsJsonArray("units")) {
                    if (!"22".equals(str(e.getAsJsonObject(), "status"))) continue;
                    e.getAsJsonObject().addProperty("status", "20");
                    askers.add(unitName(s, e.getAsJsonObject()));
                }
            }
            if (!"-1".equals(status)) {
                JsonObject rec = record(r, a, "6".equals(status) ? "7" : in(was, "2", "12") ? "13" : "0", null, null);
                if ("6".equals(status)) rec.addProperty("lower_user_name", String.join("、", askers));
                rec.addProperty("title", str(a, "title"));
                rec.addProperty("des", str(a, "des"));
                JsonArray all = new JsonArray();
                all.addAll(a.getAsJsonArray("files"));
                all.addAll(a.getAsJsonArray("textFiles"));
                rec.add("files", all);
            }
            return "";
        });

        s.route("POST /applyRevoke/{apply_id}", true, r -> {
            JsonObject a = own(s, r);
            if (!"0".equals(str(a, "status"))) throw new ApiError("500", "已查收的请示不能撤销");
            a.addProperty("status", "1");
            record(r, a, "24", null, null);
            return "";
        });

        s.route("DELETE /applyDel/{apply_id}", true, r -> {
            JsonObject a = own(s, r);
            if (!in(str(a, "status"), "-1", "0", "1")) throw new ApiError("500", "已查收的请示不能删除");
            s.table("request_applys").remove(a);
            return "";
        });

        s.route("POST /applyCheck", true, r -> {
            JsonObject a = visible(s, r, r.need("apply_id"));
            String status = r.need("status");
            if (!inDep(r, str(a, "receive_unit")) || !"0".equals(str(a, "status")) || !in(status, "2", "3", "12")) {
                throw new ApiError("500", "当前状态不能进行此操作");
            }
            a.addProperty("collect_number", r.need("collect_number"));
            a.addProperty("status", status);
            record(r, a, status, null, "3".equals(status) ? null : r.need("remake"));
            return "";
        });

        s.route("POST /applyRead/{apply_id}/{ac_id}", true, r -> {
            JsonObject a = visible(s, r, r.need("apply_id"));
            for (JsonElement e : a.getAsJsonArray("circulations")) {
                JsonObject c = e.getAsJsonObject();
                if (r.get("ac_id").equals(str(c, "apply_circulation_id")) && inDep(r, str(c, "department_id")) && "31".equals(str(c, "status"))) {
                    c.addProperty("status", "32");
                    c.addProperty("read_time", String.valueOf(now()));
                    record(r, a, "32", null, null);
                    return "";
                }
            }
            throw new ApiError("500", "当前状态不能进行此操作");
        });

        s.route("POST /applyTurn", true, r -> {
            JsonObject a = visible(s, r, r.need("apply_id"));
            JsonObject dep = s.find("departments", "department_id", str(a, "receive_unit"));
            String to = r.need("is_after");
            if (!"8".equals(str(a, "status")) || !"1".equals(str(a, "is_after")) || !me(r).equals(str(dep, "gz_user_id")) || !in(to, "2", "4")) {
                throw new ApiError("500", "当前状态不能进行此操作");
            }
            a.addProperty("is_after", to);
            JsonObject rec = record(r, a, "2".equals(to) ? "14" : "15", s.find("users", "user_id", str(dep, "lb_user_id")), null);
            if ("4".equals(to)) rec.addProperty("lower_user_name", depName(s, str(a, "receive_unit")) + "秘书科");
            return "";
        });

        s.route("POST /applyOpinion", true, r -> {
            JsonObject a = visible(s, r, r.need("apply_id"));
            String status = r.need("status"), remake = r.need("remake");
            if ("4".equals(status) && inDep(r, str(a, "receive_unit")) && "3".equals(str(a, "status"))) {
                JsonObject to = s.find("users", "user_id", r.need("receive_user"));
                if (to == null) throw new ApiError("500", "人员不存在");
                a.addProperty("receive_user", str(to, "user_id"));
                a.addProperty("status", "4");
                record(r, a, "4", to, remake).add("files", files(r, "files", "1"));
            } else if ("5".equals(status) && "4".equals(str(a, "status")) && me(r).equals(str(a, "receive_user"))) {
                a.addProperty("status", "5");
                record(r, a, "5", null, remake).add("files", files(r, "files", "1"));
            } else {
                throw new ApiError("500", "当前状态不能进行此操作");
            }
            return "";
        });

        s.route("POST /applySubmit", true, r -> {
            JsonObject a = visible(s, r, r.need("apply_id"));
            String status = r.need("status"), remake = r.need("remake"), st = str(a, "status");
            JsonObject dep = s.find("departments", "department_id", str(a, "receive_unit"));
            if (!inDep(r, str(a, "receive_unit")) || !("8".equals(status) && in(st, "5", "6") || "11".equals(status) && in(st, "6", "9"))) {
                throw new ApiError("500", "当前状态不能进行此操作");
            }
            a.addProperty("status", status);
            if ("8".equals(status)) {
                a.addProperty("is_after", "1");
                a.addProperty("task_type", "2");
            }
            record(r, a, status, "8".equals(status) ? s.find("users", "user_id", str(dep, "gz_user_id")) : null, remake).add("files", files(r, "files", "1"));
            return "";
        });

        s.route("POST /applyExamine", true, r -> {
            JsonObject a = visible(s, r, r.need("apply_id"));
            JsonObject dep = s.find("departments", "department_id", str(a, "receive_unit"));
            String status = r.need("status"), remake = r.need("remake"), after = str(a, "is_after");
            boolean may = "2".equals(after) && me(r).equals(str(dep, "lb_user_id")) || "4".equals(after) && me(r).equals(str(dep, "gz_user_id"));
            if (!"8".equals(str(a, "status")) || !may || !in(status, "9", "10")) throw new ApiError("500", "当前状态不能进行此操作");
            a.addProperty("status", status);
            a.addProperty("is_after", "2".equals(after) ? "3" : "4");
            record(r, a, status, null, remake).add("files", files(r, "files", "1"));
            return "";
        });

        s.route("POST /applyUnitOperation", true, r -> {
            JsonObject a = visible(s, r, r.need("apply_id"));
            JsonObject u = unit(a, r.need("apply_unit_id"));
            String status = r.need("status"), remake = r.need("remake");
            boolean ok = "23".equals(status) ? inDep(r, str(a, "receive_unit"))
                    : in(status, "21", "22") && mine(r, u) && "20".equals(str(u, "status"));
            if (!ok) throw new ApiError("500", "当前状态不能进行此操作");
            if (!"23".equals(status)) {
                u.addProperty("status", status);
                if ("22".equals(status)) a.addProperty("status", "7");
            }
            JsonObject rec = record(r, a, status, null, remake);
            rec.add("files", files(r, "files", "1"));
            rec.addProperty("lower_user_name", unitName(s, u));
            if (r.get("handing_department") != null) rec.addProperty("handing_department", r.get("handing_department"));
            if (r.get("handing_user") != null) rec.addProperty("handing_user", r.get("handing_user"));
            u.getAsJsonArray("records").add(rec);
            return "";
        });

        s.route("POST /applyUnitDel", true, r -> {
            JsonObject a = visible(s, r, r.need("apply_id"));
            JsonObject u = unit(a, r.need("apply_unit_id"));
            if (!inDep(r, str(a, "receive_unit"))) throw new ApiError("500", "当前状态不能进行此操作");
            a.getAsJsonArray("units").remove(u);
            record(r, a, "24", null, r.need("remake")).addProperty("lower_user_name", unitName(s, u));
            return "";
        });

        s.route("POST /applyUnitAdd", true, r -> {
            JsonObject a = visible(s, r, r.need("apply_id"));
            if (!inDep(r, str(a, "receive_unit")) || !in(str(a, "status"), "3", "5", "6", "9")) throw new ApiError("500", "当前状态不能进行此操作");
            List<String> names = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(r.need("apply_units")).getAsJsonArray()) {
                JsonObject in = e.getAsJsonObject(), u = new JsonObject();
                String dep = in.get("department_id").getAsString(), user = in.get("user_id").getAsString();
                if ("0".equals(dep) == "0".equals(user)) throw new ApiError("500", "处理方有误");
                u.addProperty("apply_unit_id", String.valueOf(++seq));
                u.addProperty("department_id", "0".equals(dep) ? "" : dep);
                u.addProperty("user_id", "0".equals(user) ? "" : user);
                u.addProperty("assign_user", me(r));
                u.addProperty("assign_time", String.valueOf(now()));
                u.addProperty("deadline", in.has("deadline") ? in.get("deadline").getAsString() : String.valueOf(now()));
                u.addProperty("status", "20");
                u.add("records", new JsonArray());
                a.getAsJsonArray("units").add(u);
                names.add(unitName(s, u));
            }
            a.addProperty("status", "6");
            record(r, a, "6", null, null).addProperty("lower_user_name", String.join("、", names));
            return "";
        });

        s.route("POST /applyCirculationAdd", true, r -> {
            JsonObject a = visible(s, r, r.need("apply_id"));
            if (!inDep(r, str(a, "receive_unit"))) throw new ApiError("500", "当前状态不能进行此操作");
            for (String dep : ints(r.need("department_ids"))) {
                JsonObject c = new JsonObject();
                c.addProperty("apply_circulation_id", String.valueOf(++seq));
                c.addProperty("department_id", dep);
                c.addProperty("insert_time", String.valueOf(now()));
                c.addProperty("status", "31");
                a.getAsJsonArray("circulations").add(c);
            }
            record(r, a, "31", null, null);
            return "";
        });

        s.route("GET /getApplyUnit/{apply_id}/{apply_unit_id}", true, r -> {
            JsonObject msg = new JsonObject();
            msg.add("units", unit(visible(s, r, r.get("apply_id")), r.get("apply_unit_id")).get("records"));
            return msg;
        });

        s.route("GET /getApplyRecords/{apply_id}", true, r -> {
            JsonObject msg = new JsonObject();
            msg.add("records", visible(s, r, r.get("apply_id")).get("records"));
            return msg;
        });

        // the units a request can be sent to
        s.route("GET /getDepartmentDoTwo", true, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.table("departments")) {
                JsonObject d = e.getAsJsonObject();
                if ("1".equals(str(d, "apply_receive"))) list.add(pick(d, "department_id", "department_name", "user_name"));
            }
            JsonObject msg = new JsonObject();
            msg.add("departments", list);
            return msg;
        });

        s.route("GET /getDepartmentUser/{receive_unit}", true, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.table("users")) {
                JsonObject u = e.getAsJsonObject();
                if (r.get("receive_unit").equals(depOf(u)) && !me(r).equals(str(u, "user_id"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("department_id", depOf(u));
                    o.addProperty("user_id", str(u, "user_id"));
                    o.addProperty("user_name", str(u, "name"));
                    o.addProperty("position_name", str(u, "title"));
                    list.add(o);
                }
            }
            JsonObject msg = new JsonObject();
            msg.add("departmentUser", list);
            return msg;
        });

        // people to dispatch to, grouped by department, minus user_ids ("[1, 2]") and the user; user_name filters
        s.route("GET /getViceOnLeader", true, r -> {
            List<String> skip = ints(r.get("user_ids"));
            JsonArray groups = new JsonArray();
            for (JsonElement e : s.table("departments")) {
                JsonObject d = e.getAsJsonObject();
                if (!"1".equals(str(d, "request_dept"))) continue;
                JsonArray p = new JsonArray();
                for (JsonElement ue : s.table("users")) {
                    JsonObject u = ue.getAsJsonObject();
                    String id = str(u, "user_id");
                    if (!str(d, "department_id").equals(depOf(u)) || id.equals(me(r)) || skip.contains(id) || !has(u, "name", r.get("user_name"))) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("type", "4");
                    o.addProperty("user_id", id);
                    o.addProperty("user_name", str(u, "name"));
                    o.addProperty("position_name", str(u, "title"));
                    p.add(o);
                }
                if (p.size() == 0) continue;
                JsonObject g = new JsonObject();
                g.addProperty("type", "3");
                g.addProperty("position_name", str(d, "department_name"));
                g.addProperty("user_name", str(d, "department_name"));
                g.add("p", p);
                groups.add(g);
            }
            JsonObject msg = new JsonObject();
            msg.add("positions", groups);
            return msg;
        });
    }

    private static JsonObject row(ApiServer s, JsonObject a, String type, String status, String idName, String id) {
        JsonObject o = pick(a, "apply_id", "title", "insert_time", "is_after", "task_type", "apply_user", "apply_type_id");
        o.addProperty("type", type);
        o.addProperty("status", status);
        o.addProperty("apply_type_name", typeName(s, a));
        o.addProperty("is_timeout", "0");
        JsonObject ru = s.find("users", "user_id", String.valueOf(str(a, "receive_user")));
        o.addProperty("receive_user_name", ru == null ? "" : str(ru, "name"));
        o.addProperty("receive_position_name", ru == null ? "" : str(ru, "title"));
        if (idName != null) o.addProperty(idName, id);
        return o;
    }

    private static String me(Req r) {
        return str(r.user, "user_id");
    }

    private static String depOf(JsonObject user) {
        JsonArray deps = user == null ? null : user.getAsJsonArray("departments");
        return deps == null || deps.size() == 0 ? null : str(deps.get(0).getAsJsonObject(), "department_id");
    }

    private static boolean inDep(Req r, String dep) {
        JsonArray deps = r.user.getAsJsonArray("departments");
        if (deps == null || dep == null) return false;
        for (JsonElement e : deps) if (dep.equals(str(e.getAsJsonObject(), "department_id"))) return true;
        return false;
    }

    /** The unit is dispatched to the user or the user's department. */
    private static boolean mine(Req r, JsonObject unit) {
        return me(r).equals(str(unit, "user_id")) || inDep(r, str(unit, "department_id"));
    }

    /** Not a draft, and the user receives it, was asked for an opinion, approves it, or acted on it. */
    private static boolean concerns(ApiServer s, Req r, JsonObject a) {
        if ("-1".equals(str(a, "status"))) return false;
        JsonObject dep = s.find("departments", "department_id", str(a, "receive_unit"));
        if (inDep(r, str(a, "receive_unit")) || me(r).equals(str(a, "receive_user"))) return true;
        if ("8".equals(str(a, "status")) && (me(r).equals(str(dep, "lb_user_id")) || me(r).equals(str(dep, "gz_user_id")))) return true;
        for (JsonElement e : a.getAsJsonArray("records")) if (me(r).equals(str(e.getAsJsonObject(), "user_id"))) return true;
        return false;
    }

    private static JsonObject visible(ApiServer s, Req r, String id) throws ApiError {
        JsonObject a = s.find("request_applys", "apply_id", id);
        boolean part = false;
        if (a != null) {
            for (JsonElement e : a.getAsJsonArray("units")) part |= mine(r, e.getAsJsonObject());
            for (JsonElement e : a.getAsJsonArray("circulations")) part |= inDep(r, str(e.getAsJsonObject(), "department_id"));
        }
        if (a == null || !me(r).equals(str(a, "apply_user")) && !concerns(s, r, a) && !part
                && ("-1".equals(str(a, "status")) || !seesAll(s, r))) {
            throw new ApiError("500", "请示不存在");
        }
        return a;
    }

    private static boolean seesAll(ApiServer s, Req r) {
        for (JsonElement e : s.table("user_permissions")) {
            if (me(r).equals(str(e.getAsJsonObject(), "user_id")) && "APPLY_ALL".equals(str(e.getAsJsonObject(), "sole_name"))) return true;
        }
        return false;
    }

    private static JsonObject own(ApiServer s, Req r) throws ApiError {
        JsonObject a = s.find("request_applys", "apply_id", r.need("apply_id"));
        if (a == null || !me(r).equals(str(a, "apply_user"))) throw new ApiError("500", "请示不存在");
        return a;
    }

    private static JsonObject unit(JsonObject a, String id) throws ApiError {
        for (JsonElement e : a.getAsJsonArray("units")) if (id.equals(str(e.getAsJsonObject(), "apply_unit_id"))) return e.getAsJsonObject();
        throw new ApiError("500", "处理方不存在");
    }

    private static JsonObject record(Req r, JsonObject a, String status, JsonObject lower, String remarks) {
        JsonObject rec = new JsonObject();
        rec.addProperty("apply_record_id", String.valueOf(++seq));
        rec.addProperty("user_id", me(r));
        rec.addProperty("user_name", str(r.user, "name"));
        rec.addProperty("record_time", String.valueOf(now()));
        rec.addProperty("status", status);
        rec.addProperty("remarks", remarks);
        if (lower != null) rec.addProperty("lower_user_name", str(lower, "name"));
        rec.add("files", new JsonArray());
        a.getAsJsonArray("records").add(rec);
        return rec;
    }

    /**
     * The uploaded parts as file rows: type is the part's bucket, mime_type from the name (1 picture, 4 doc, 5 pdf, 9 xls,
     * 0 other). The names are those the app sends in fileName / textFileName (a JSON list in the order of the files).
     */
    private static JsonArray files(Req r, String part, String type) {
        JsonArray out = new JsonArray();
        String sent = r.get("files".equals(part) ? "fileName" : "textFileName");
        JsonArray names = sent == null ? new JsonArray() : JsonParser.parseString(sent).getAsJsonArray();
        for (String url : r.files.getOrDefault(part, new ArrayList<>())) {
            String name = out.size() < names.size() ? names.get(out.size()).getAsString()
                    : ApiServer.fileName(url);
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            JsonObject f = new JsonObject();
            f.addProperty("apply_mime_id", String.valueOf(++seq));
            f.addProperty("mime", url);
            f.addProperty("name", name);
            f.addProperty("type", type);
            f.addProperty("mime_type", ext.matches("jpe?g|png|gif|bmp") ? "1" : ext.equals("pdf") ? "5" : ext.startsWith("doc") ? "4" : ext.startsWith("xls") ? "9" : "0");
            out.add(f);
        }
        return out;
    }

    private static String name(ApiServer s, JsonObject dep, String field) {
        JsonObject u = dep == null ? null : s.find("users", "user_id", String.valueOf(str(dep, field)));
        return u == null ? "" : str(u, "name");
    }

    private static String unitName(ApiServer s, JsonObject unit) {
        JsonObject u = s.find("users", "user_id", String.valueOf(str(unit, "user_id")));
        return u != null ? str(u, "name") : depName(s, str(unit, "department_id"));
    }

    private static String depName(ApiServer s, String id) {
        JsonObject d = s.find("departments", "department_id", String.valueOf(id));
        return d == null ? "" : str(d, "department_name");
    }

    private static String typeName(ApiServer s, JsonObject a) {
        JsonObject t = s.find("apply_types", "apply_type_id", String.valueOf(str(a, "apply_type_id")));
        return t == null ? "" : str(t, "apply_type_name");
    }

    private static boolean has(JsonObject a, String field, String part) {
        return part == null || part.isEmpty() || String.valueOf(str(a, field)).contains(part);
    }

    /** The numbers of "[3, 4]" (JSON or List.toString) as text; none for null. */
    private static List<String> ints(String list) {
        List<String> out = new ArrayList<>();
        if (list == null || !list.startsWith("[")) return out;
        for (String v : list.substring(1, list.length() - 1).split(",")) if (!v.trim().isEmpty()) out.add(v.trim());
        return out;
    }

    private static boolean in(String v, String... values) {
        return Arrays.asList(values).contains(v);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
