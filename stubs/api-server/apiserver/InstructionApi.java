// Part of the REST stand-in (see ApiServer): request items (请示事项). An item (table applys) goes from draft
// (-1) or submitted (0) to received (1), dispatched to departments (2), with a leader (3), approved (4),
// archived (5), rejected by the leader (6), revoked (7), returned (8), rejected (9) or waiting for material (10).
// The action flags of GET /apply/{id} say what the asking user may do in that state.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import apiserver.ApiServer.ApiError;
import apiserver.ApiServer.Req;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

class InstructionApi {
    private static int seq = 20000;

    static void register(final ApiServer s) {
        s.route("GET /getApplyTypes", true, r -> {
            JsonObject msg = new JsonObject();
            msg.add("applys", s.table("apply_types"));
            return msg;
        });

        // departments listed for one use (unitTypeSeq: 3 applying, 4 handling, 5 receiving ...)
        s.route("GET /overseePerformDepartment", true, r -> {
            String seqNo = r.need("unitTypeSeq");
            JsonArray list = new JsonArray();
            for (JsonElement e : s.table("departments")) {
                JsonObject d = e.getAsJsonObject();
                if (!d.has("unit_type_seqs") || !d.get("unit_type_seqs").toString().matches(".*\\b" + seqNo + "\\b.*")) continue;
                list.add(pick(d, "department_id", "department_name", "user_name"));
            }
            JsonObject msg = new JsonObject();
            msg.add("department", list);
            msg.add("departments", list);
            return msg;
        });

        // department tree for dispatching: top departments (type "1" with d = children, or "2" = leaf), minus department_ids
        s.route("GET /getDepartment", true, r -> {
            List<String> skip = ints(r.get("department_ids"));
            JsonArray list = new JsonArray();
            for (JsonElement e : s.table("departments")) {
                JsonObject d = e.getAsJsonObject();
                if (ApiServer.str(d, "parent_id") != null || skip.contains(ApiServer.str(d, "department_id"))) continue;
                JsonObject row = pick(d, "department_id", "department_name", "user_name");
                JsonArray kids = new JsonArray();
                for (JsonElement c : s.table("departments")) {
                    JsonObject k = c.getAsJsonObject();
                    if (ApiServer.str(d, "department_id").equals(ApiServer.str(k, "parent_id"))
                            && !skip.contains(ApiServer.str(k, "department_id"))) {
                        JsonObject kid = pick(k, "department_id", "department_name", "user_name");
                        kid.addProperty("type", "2");
                        kids.add(kid);
                    }
                }
                row.addProperty("type", kids.size() > 0 ? "1" : "2");
                if (kids.size() > 0) row.add("d", kids);
                // the pickers' search: the department's or a child's name holds the text
                String q = r.get("department_name");
                if (q != null && !q.isEmpty() && !named(row, q)) continue;
                list.add(row);
            }
            JsonObject msg = new JsonObject();
            msg.add("departments", list);
            return msg;
        });

        s.route("GET /getApplys", true, r -> {
            String type = r.need("type");
            boolean all = "1".equals(r.get("is_all"));
            List<String> types = ints(r.get("apply_type")), applyDeps = ints(r.get("apply_departments")),
                    handDeps = ints(r.get("handing_departments"));
            int from = month(r.get("start_year"), r.get("start_month")), to = month(r.get("end_year"), r.get("end_month"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : s.table("applys")) {
                JsonObject a = e.getAsJsonObject();
                String st = ApiServer.str(a, "status");
                boolean mine = me(r).equals(ApiServer.str(a, "apply_user"));
                boolean tab = "-1".equals(type) ? mine && in(st, "-1", "7") : "1".equals(type) ? in(st, "0", "1", "2", "3", "9", "10")
                        : "2".equals(type) ? in(st, "4", "5", "6", "8") : concerns(s, r, a);
                if (!tab) continue;
                if (!all && !concerns(s, r, a)) continue;
                if (!contains(a, "title", r.get("title")) || !contains(a, "des", r.get("content"))) continue;
                if (!types.isEmpty() && !types.contains(ApiServer.str(a, "apply_type_id"))) continue;
                if (!applyDeps.isEmpty() && !applyDeps.contains(ApiServer.str(a, "apply_unit"))) continue;
                if (!handDeps.isEmpty() && !handDeps.contains(ApiServer.str(a, "receive_unit"))) {
                    boolean hit = false;
                    for (JsonElement d : a.getAsJsonArray("departments")) hit |= handDeps.contains(ApiServer.str(d.getAsJsonObject(), "department_id"));
                    if (!hit) continue;
                }
                String dep = r.get("department_id");
                if (dep != null && !dep.isEmpty() && !dep.equals(ApiServer.str(a, "apply_unit")) && !dep.equals(ApiServer.str(a, "receive_unit"))) continue;
                if (!"3".equals(type) && r.get("start_year") != null) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(Long.parseLong(ApiServer.str(a, "insert_time")) * 1000);
                    int m = c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH) + 1;
                    if (m < from || m > to) continue;
                }
                rows.add(a);
            }
            rows.sort((x, y) -> Long.compare(Long.parseLong(ApiServer.str(y, "insert_time")), Long.parseLong(ApiServer.str(x, "insert_time"))));
            int size = Integer.parseInt(r.need("pageSize")), page = Integer.parseInt(r.need("pageIndex"));
            JsonArray applys = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
                JsonObject a = rows.get(i);
                JsonObject row = pick(a, "apply_id", "title", "des", "status", "apply_type_id", "insert_time", "confirm_time", "apply_user", "apply_unit", "receive_unit");
                row.addProperty("apply_type_name", typeName(s, a));
                boolean late = false;
                for (JsonElement d : a.getAsJsonArray("departments")) {
                    JsonObject dj = d.getAsJsonObject();
                    late |= "0".equals(ApiServer.str(dj, "status")) && Long.parseLong(ApiServer.str(dj, "deadline")) < now();
                }
                row.addProperty("is_timeout", late ? "1" : "0");
                applys.add(row);
            }
            JsonObject msg = new JsonObject();
            msg.add("applys", applys);
            msg.addProperty("totalRecorder", rows.size());
            msg.addProperty("curPage", page);
            msg.addProperty("totalPage", (rows.size() + size - 1) / size);
            return msg;
        });

        s.route("GET /apply/{apply_id}", true, r -> {
            JsonObject a = item(s, r);
            JsonObject out = a.deepCopy();
            out.addProperty("apply_type_name", typeName(s, a));
            out.addProperty("apply_unit_name", depName(s, ApiServer.str(a, "apply_unit")));
            out.addProperty("receive_unit_name", depName(s, ApiServer.str(a, "receive_unit")));
            String st = ApiServer.str(a, "status");
            boolean receiver = inDep(r, ApiServer.str(a, "receive_unit")), applicant = me(r).equals(ApiServer.str(a, "apply_user"));
            boolean approver = "3".equals(st) && me(r).equals(ApiServer.str(a, "approve_user"));
            boolean handler = false;
            for (JsonElement e : out.getAsJsonArray("departments")) {
                JsonObject d = e.getAsJsonObject();
                boolean open = "0".equals(ApiServer.str(d, "status"));
                handler |= "2".equals(st) && open && inDep(r, ApiServer.str(d, "department_id"));
                d.addProperty("cx", receiver && "2".equals(st) && open ? "1" : "0");
                d.addProperty("bz", receiver && "2".equals(st) ? "1" : "0");
            }
            flag(out, "sl", receiver && "0".equals(st));
            flag(out, "tj", receiver && "0".equals(st));
            flag(out, "bh", receiver && "0".equals(st));
            flag(out, "pf", receiver && ("1".equals(st) || "2".equals(st)));
            flag(out, "tijiao", receiver && ("1".equals(st) || "2".equals(st)));
            flag(out, "wj", receiver && ("1".equals(st) || "2".equals(st) || "4".equals(st)));
            flag(out, "fkyj", handler);
            flag(out, "bczl", handler);
            flag(out, "szbh", approver);
            flag(out, "sztg", approver);
            flag(out, "lz", approver);
            flag(out, "cxsq", applicant && ("9".equals(st) || "10".equals(st)));
            JsonObject msg = new JsonObject();
            msg.addProperty("time", String.valueOf(now()));
            msg.add("apply", out);
            return msg;
        });

        // multipart: create, save as draft (status -1), edit or re-apply (apply_id)
        s.route("POST /apply", true, r -> {
            JsonObject a;
            if (r.get("apply_id") != null) {
                a = item(s, r);
                if (!me(r).equals(ApiServer.str(a, "apply_user"))) throw new ApiError("500", "只能修改自己的请示");
                if (!in(ApiServer.str(a, "status"), "-1", "7", "9", "10")) throw new ApiError("500", "当前状态不能修改");
                for (String id : ints(r.get("fileIds"))) {
                    JsonArray files = a.getAsJsonArray("files");
                    for (int i = files.size() - 1; i >= 0; i--) {
                        if (id.equals(ApiServer.str(files.get(i).getAsJsonObject(), "apply_mime_id"))) files.remove(i);
                    }
                }
            } else {
                if (myDep(r) == null) throw new ApiError("500", "没有所属部门，不能发起请示");
                a = new JsonObject();
                a.addProperty("apply_id", String.valueOf(++seq));
                a.addProperty("apply_user", me(r));
                a.addProperty("apply_unit", myDep(r));
                a.add("files", new JsonArray());
                a.add("records", new JsonArray());
                a.add("departments", new JsonArray());
                s.table("applys").add(a);
            }
            String status = r.need("status");
            if (!"-1".equals(status) && !"0".equals(status)) throw new ApiError("500", "状态错误");
            if (depName(s, r.need("receive_unit")) == null) throw new ApiError("500", "接收单位不存在");
            a.addProperty("apply_type_id", r.need("apply_type_id"));
            a.addProperty("receive_unit", r.need("receive_unit"));
            a.addProperty("title", r.need("title"));
            a.addProperty("des", r.need("desc"));
            a.addProperty("status", status);
            a.addProperty("insert_time", String.valueOf(now()));
            a.get("files").getAsJsonArray().addAll(files(r, "files"));
            return "";
        });

        // whole item (apply_id, status 7: own unreceived item) or one dispatched department (apply_unit_id)
        s.route("PUT /revokeApply", true, r -> {
            JsonObject a = item(s, r);
            String unit = r.get("apply_unit_id");
            if (unit == null) {
                if (!"7".equals(r.get("status"))) throw new ApiError("500", "缺少参数status");
                if (!me(r).equals(ApiServer.str(a, "apply_user")) || !"0".equals(ApiServer.str(a, "status"))) {
                    throw new ApiError("500", "只能撤销自己未查收的请示");
                }
                a.addProperty("status", "7");
                record(r, a, "7", null, null, null);
                return "";
            }
            if (!inDep(r, ApiServer.str(a, "receive_unit"))) throw new ApiError("500", "无权撤销派发");
            JsonArray deps = a.getAsJsonArray("departments");
            for (int i = 0; i < deps.size(); i++) {
                JsonObject d = deps.get(i).getAsJsonObject();
                if (!unit.equals(ApiServer.str(d, "apply_unit_id"))) continue;
                if (!"0".equals(ApiServer.str(d, "status"))) throw new ApiError("500", "该部门已处理，不能撤销");
                deps.remove(i);
                if (deps.size() == 0) a.addProperty("status", "1");
                return "";
            }
            throw new ApiError("500", "派发记录不存在");
        });

        s.route("PUT /reciveApply", true, r -> {
            JsonObject a = state(s, r, "0", "receive_unit");
            a.addProperty("status", "1");
            a.addProperty("confirm_time", String.valueOf(now()));
            record(r, a, "2", null, null, null);
            return "";
        });

        // {apply_id, departments: [{department_id, deadline}]}
        s.route("PUT /assignApply", true, r -> {
            JsonObject a = item(s, r);
            if (!inDep(r, ApiServer.str(a, "receive_unit")) || !in(ApiServer.str(a, "status"), "1", "2")) throw new ApiError("500", "当前状态不能派发");
            JsonArray list = r.json.has("departments") ? r.json.getAsJsonArray("departments") : new JsonArray();
            if (list.size() == 0) throw new ApiError("500", "请选择派发部门");
            for (JsonElement e : list) {
                JsonObject in = e.getAsJsonObject();
                String dep = ApiServer.str(in, "department_id");
                if (depName(s, dep) == null) throw new ApiError("500", "部门不存在");
                JsonObject d = new JsonObject();
                d.addProperty("apply_id", ApiServer.str(a, "apply_id"));
                d.addProperty("apply_unit_id", String.valueOf(++seq));
                d.addProperty("department_id", dep);
                d.addProperty("unit_name", depName(s, dep));
                d.addProperty("assign_user", me(r));
                d.addProperty("assign_time", String.valueOf(now()));
                d.addProperty("deadline", in.has("deadline") ? ApiServer.str(in, "deadline") : String.valueOf(now()));
                d.addProperty("status", "0");
                d.add("records", new JsonArray());
                a.getAsJsonArray("departments").add(d);
            }
            a.addProperty("status", "2");
            record(r, a, "3", null, null, null);
            return "";
        });

        s.route("PUT /approveApply", true, r -> {
            JsonObject a = state(s, r, "3", null);
            a.addProperty("status", "4");
            record(r, a, "4", null, r.get("approve_view"), null);
            return "";
        });

        // multipart: return (8) or reject (9) an item not yet received
        s.route("POST /rejectApply", true, r -> {
            String st = r.need("status");
            if (!"8".equals(st) && !"9".equals(st)) throw new ApiError("500", "状态错误");
            JsonObject a = state(s, r, "0", "receive_unit");
            a.addProperty("status", st);
            record(r, a, st, null, r.need("describe"), files(r, "file"));
            return "";
        });

        // multipart: pass on to user_id (the leader, or a circulation user), or the leader's pass (1) / reject (2)
        s.route("POST /applyCirculation", true, r -> {
            JsonObject a = item(s, r);
            String st = ApiServer.str(a, "status"), verdict = r.get("approve_status");
            boolean approver = "3".equals(st) && me(r).equals(ApiServer.str(a, "approve_user"));
            if (verdict != null) {
                if (!approver) throw new ApiError("500", "当前状态不能批注");
                a.addProperty("status", "1".equals(verdict) ? "4" : "6");
                record(r, a, "1".equals(verdict) ? "4" : "6", null, r.get("approve_view"), files(r, "file"));
                return "";
            }
            if (!approver && !(inDep(r, ApiServer.str(a, "receive_unit")) && in(st, "1", "2"))) throw new ApiError("500", "当前状态不能提交");
            JsonObject to = s.find("users", "user_id", r.need("user_id"));
            if (to == null) throw new ApiError("500", "提交人不存在");
            r.need("approve_position_id");
            a.addProperty("status", "3");
            a.addProperty("approve_user", ApiServer.str(to, "user_id"));
            record(r, a, "11", to, r.get("approve_view"), files(r, "file"));
            return "";
        });

        // multipart: archive
        s.route("POST /confirmApply", true, r -> {
            JsonObject a = item(s, r);
            if (!inDep(r, ApiServer.str(a, "receive_unit")) || !in(ApiServer.str(a, "status"), "1", "2", "4")) throw new ApiError("500", "当前状态不能归档");
            a.addProperty("status", "5");
            record(r, a, "5", null, r.get("describe"), files(r, "file"));
            return "";
        });

        // multipart: a dispatched department's feedback (apply_status 1) or request for material (2)
        s.route("POST /agreeApply", true, r -> {
            JsonObject a = item(s, r);
            String st = r.need("apply_status");
            JsonObject d = null;
            for (JsonElement e : a.getAsJsonArray("departments")) {
                JsonObject x = e.getAsJsonObject();
                if ("0".equals(ApiServer.str(x, "status")) && inDep(r, ApiServer.str(x, "department_id"))) d = x;
            }
            if (d == null || !"2".equals(ApiServer.str(a, "status"))) throw new ApiError("500", "没有待处理的派发");
            if (!"1".equals(st) && !"2".equals(st)) throw new ApiError("500", "状态错误");
            d.addProperty("status", st);
            d.addProperty("confirm_time", String.valueOf(now()));
            d.addProperty("confirm_describe", r.need("apply_describe"));
            d.getAsJsonArray("records").add(newRecord(r, a, st, null, r.get("apply_describe"), files(r, "file")));
            if ("2".equals(st)) a.addProperty("status", "10");
            return "";
        });

        // multipart: a remark on a dispatched sub-task
        s.route("POST /applyRemarks", true, r -> {
            JsonObject a = item(s, r);
            if (!inDep(r, ApiServer.str(a, "receive_unit"))) throw new ApiError("500", "无权备注");
            for (JsonElement e : a.getAsJsonArray("departments")) {
                JsonObject d = e.getAsJsonObject();
                if (r.need("apply_unit_id").equals(ApiServer.str(d, "apply_unit_id"))) {
                    d.getAsJsonArray("records").add(newRecord(r, a, "12", null, r.need("remarks"), files(r, "file")));
                    return "";
                }
            }
            throw new ApiError("500", "子任务不存在");
        });

        s.route("GET /getApplyUnitRecords/{apply_id}/{apply_unit_id}", true, r -> {
            for (JsonElement e : item(s, r).getAsJsonArray("departments")) {
                JsonObject d = e.getAsJsonObject();
                if (r.get("apply_unit_id").equals(ApiServer.str(d, "apply_unit_id"))) {
                    JsonObject msg = new JsonObject();
                    msg.add("records", d.get("records"));
                    return msg;
                }
            }
            throw new ApiError("500", "子任务不存在");
        });

        // leaders (tag "leader") and the users of user_ids (a JSON array: those it was passed to), grouped by unit
        s.route("GET /getOnLeader", true, r -> {
            List<String> passed = new ArrayList<>();
            String ids = r.get("user_ids");
            if (ids != null && ids.startsWith("[")) for (JsonElement e : JsonParser.parseString(ids).getAsJsonArray()) if (!e.isJsonNull()) passed.add(e.getAsString());
            JsonArray positions = new JsonArray();
            for (JsonElement e : s.table("units")) {
                JsonObject unit = e.getAsJsonObject(), head = new JsonObject();
                JsonArray p = new JsonArray();
                for (JsonElement ue : s.table("users")) {
                    JsonObject u = ue.getAsJsonObject();
                    String id = ApiServer.str(u, "user_id");
                    if (id.equals(me(r)) || !ApiServer.str(unit, "unit_id").equals(ApiServer.str(u, "unit_id"))) continue;
                    if (!String.valueOf(u.get("tags")).contains("\"leader\"") && !passed.contains(id)) continue;
                    JsonObject c = new JsonObject();
                    c.addProperty("type", "4");
                    c.addProperty("user_id", id);
                    c.addProperty("user_name", ApiServer.str(u, "name"));
                    c.addProperty("position_name", ApiServer.str(u, "title"));
                    JsonArray deps = u.getAsJsonArray("departments");
                    c.addProperty("department_position_id", deps == null || deps.size() == 0 ? id : ApiServer.str(deps.get(0).getAsJsonObject(), "department_id"));
                    p.add(c);
                }
                if (p.size() == 0) continue;
                head.addProperty("type", "3");
                head.addProperty("position_name", ApiServer.str(unit, "unit_name"));
                head.add("p", p);
                positions.add(head);
            }
            JsonObject msg = new JsonObject();
            msg.add("positions", positions);
            return msg;
        });
    }

    private static String me(Req r) {
        return ApiServer.str(r.user, "user_id");
    }

    private static String myDep(Req r) {
        JsonArray deps = r.user.getAsJsonArray("departments");
        return deps == null || deps.size() == 0 ? null : ApiServer.str(deps.get(0).getAsJsonObject(), "department_id");
    }

    private static boolean inDep(Req r, String dep) {
        JsonArray deps = r.user.getAsJsonArray("departments");
        if (deps == null || dep == null) return false;
        for (JsonElement e : deps) if (dep.equals(ApiServer.str(e.getAsJsonObject(), "department_id"))) return true;
        return false;
    }

    private static boolean named(JsonObject row, String q) {
        if (String.valueOf(ApiServer.str(row, "department_name")).contains(q)) return true;
        if (row.has("d")) for (JsonElement k : row.getAsJsonArray("d")) if (named(k.getAsJsonObject(), q)) return true;
        return false;
    }

    /** The item concerns the user: applicant, receiver, a dispatched department, the leader, or one it was passed to. */
    private static boolean concerns(ApiServer s, Req r, JsonObject a) {
        if (me(r).equals(ApiServer.str(a, "apply_user"))) return true;
        if ("-1".equals(ApiServer.str(a, "status"))) return false;
        if (inDep(r, ApiServer.str(a, "receive_unit")) || me(r).equals(ApiServer.str(a, "approve_user"))) return true;
        for (JsonElement e : a.getAsJsonArray("departments")) if (inDep(r, ApiServer.str(e.getAsJsonObject(), "department_id"))) return true;
        for (JsonElement e : a.getAsJsonArray("records")) if (me(r).equals(ApiServer.str(e.getAsJsonObject(), "lower_user_id"))) return true;
        return false;
    }

    private static JsonObject item(ApiServer s, Req r) throws ApiError {
        JsonObject a = s.find("applys", "apply_id", r.need("apply_id"));
        if (a == null || "-1".equals(ApiServer.str(a, "status")) && !me(r).equals(ApiServer.str(a, "apply_user"))) {
            throw new ApiError("500", "请示事项不存在");
        }
        return a;
    }

    /** The item, when it is in the status and (if named) the user belongs to the department in that field. */
    private static JsonObject state(ApiServer s, Req r, String status, String depField) throws ApiError {
        JsonObject a = item(s, r);
        boolean ok = status.equals(ApiServer.str(a, "status"))
                && (depField == null ? me(r).equals(ApiServer.str(a, "approve_user")) : inDep(r, ApiServer.str(a, depField)));
        if (!ok) throw new ApiError("500", "当前状态不能进行此操作");
        return a;
    }

    private static void record(Req r, JsonObject a, String status, JsonObject lower, String remarks, JsonArray files) {
        a.getAsJsonArray("records").add(newRecord(r, a, status, lower, remarks, files));
    }

    private static JsonObject newRecord(Req r, JsonObject a, String status, JsonObject lower, String remarks, JsonArray files) {
        JsonObject rec = new JsonObject();
        rec.addProperty("apply_record_id", String.valueOf(++seq));
        rec.addProperty("apply_id", ApiServer.str(a, "apply_id"));
        rec.addProperty("user_id", me(r));
        rec.addProperty("user_name", ApiServer.str(r.user, "name"));
        rec.addProperty("record_time", String.valueOf(now()));
        rec.addProperty("status", status);
        rec.addProperty("remarks", remarks);
        if (lower != null) {
            rec.addProperty("lower_user_id", ApiServer.str(lower, "user_id"));
            rec.addProperty("lower_user_name", ApiServer.str(lower, "name"));
        }
        rec.add("files", files == null ? new JsonArray() : files);
        return rec;
    }

    /** The uploaded parts as file rows; type from the name (1 picture, 5 pdf, 4 doc, 9 xls, 0 other). */
    private static JsonArray files(Req r, String part) {
        JsonArray out = new JsonArray();
        if (!r.files.containsKey(part)) return out;
        for (String url : r.files.get(part)) {
            JsonObject f = new JsonObject();
            String name = ApiServer.fileName(url);
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            f.addProperty("apply_mime_id", String.valueOf(++seq));
            f.addProperty("mime", url);
            f.addProperty("name", name);
            f.addProperty("type", ext.matches("jpe?g|png|gif|bmp") ? "1" : ext.equals("pdf") ? "5" : ext.startsWith("doc") ? "4" : ext.startsWith("xls") ? "9" : "0");
            f.addProperty("insert_time", String.valueOf(now()));
            out.add(f);
        }
        return out;
    }

    static void flag(JsonObject o, String name, boolean on) {
        o.addProperty(name, on ? "1" : "0");
    }

    static JsonObject pick(JsonObject from, String... fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) if (from.has(f)) o.add(f, from.get(f));
        return o;
    }

    private static String depName(ApiServer s, String id) {
        JsonObject d = s.find("departments", "department_id", String.valueOf(id));
        return d == null ? null : ApiServer.str(d, "department_name");
    }

    private static String typeName(ApiServer s, JsonObject a) {
        JsonObject t = s.find("apply_types", "apply_type_id", String.valueOf(ApiServer.str(a, "apply_type_id")));
        return t == null ? null : ApiServer.str(t, "apply_type_name");
    }

    private static boolean contains(JsonObject a, String field, String part) {
        return part == null || part.isEmpty() || String.valueOf(ApiServer.str(a, field)).contains(part);
    }

    /** The numbers of a JSON int array such as "[3,4]", as text; none for null. */
    private static List<String> ints(String json) {
        List<String> out = new ArrayList<>();
        if (json == null || !json.startsWith("[")) return out;
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) out.add(e.getAsString());
        return out;
    }

    private static boolean in(String v, String... values) {
        return java.util.Arrays.asList(values).contains(v);
    }

    private static int month(String year, String month) {
        return year == null ? 0 : Integer.parseInt(year) * 12 + Integer.parseInt(month);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
