// Part of the REST stand-in (see ApiServer): files and PDF marks.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import apiserver.ApiServer.ApiError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class FileApi {
    static void register(final ApiServer s) {
        // the marks of one file in one module: mime {mime_id, marks[]}
        s.route("GET /getMarks/{mime_id}/{modulel}", true, r -> {
            JsonArray marks = new JsonArray();
            for (JsonElement e : s.table("marks")) {
                JsonObject m = e.getAsJsonObject();
                if (r.need("mime_id").equals(ApiServer.str(m, "mime_id")) && r.need("modulel").equals(ApiServer.str(m, "module"))) marks.add(m);
            }
            JsonObject mime = new JsonObject();
            mime.addProperty("mime_id", r.need("mime_id"));
            mime.add("marks", marks);
            JsonObject msg = new JsonObject();
            msg.add("mime", mime);
            return msg;
        });

        // multipart: mime_id, page, module, markList JSON; images of new paint/signature marks under addFiles,
        // matched by file_name. A mark with mime_mark_id is updated, one without is added.
        s.route("POST /markAdd", true, r -> {
            String mimeId = r.need("mime_id"), module = r.need("module");
            r.need("page");
            JsonArray list = JsonParser.parseString(r.need("markList")).getAsJsonArray();
            for (JsonElement e : list) {
                JsonObject in = e.getAsJsonObject();
                String type = ApiServer.str(in, "mark_type");
                if (type == null || !type.matches("\\d+") || Integer.parseInt(type) > 13) throw new ApiError("500", "标注类型错误");
                String id = ApiServer.str(in, "mime_mark_id");
                JsonObject m = id == null ? null : s.find("marks", "mime_mark_id", id);
                if (m == null) {
                    if (id != null) throw new ApiError("500", "标注不存在");
                    m = new JsonObject();
                    m.addProperty("mime_mark_id", nextId(s, "marks", "mime_mark_id"));
                    m.addProperty("mime_id", mimeId);
                    m.addProperty("module", module);
                    m.addProperty("mark_type", type);
                    m.addProperty("inser_time", now());
                    if ("11".equals(type) || "12".equals(type)) m.addProperty("mime", upload(r.files.get("addFiles"), ApiServer.str(in, "file_name")));
                    s.table("marks").add(m);
                }
                for (String k : new String[]{"page", "comment", "color", "loc_x", "loc_y", "wide", "length", "user_id"}) {
                    if (in.has(k)) m.add(k, in.get(k));
                }
            }
            return "保存成功";
        });

        s.route("GET /getMarkMimes/{mime_mark_id}", true, r -> {
            JsonArray mimes = new JsonArray();
            for (JsonElement e : s.table("mark_mimes")) {
                if (r.need("mime_mark_id").equals(ApiServer.str(e.getAsJsonObject(), "mime_mark_id"))) mimes.add(e);
            }
            JsonObject msg = new JsonObject();
            msg.add("mimes", mimes);
            return msg;
        });

        // multipart: mime_mark_id, mime_mark_mime_ids (deleted ids), "remarks" [{mime_mark_mime_id, mime_name, remark}];
        // new images under addFiles, matched by mime_name
        s.route("POST /markMimeUpload", true, r -> {
            String markId = r.need("mime_mark_id");
            if (s.find("marks", "mime_mark_id", markId) == null) throw new ApiError("500", "标注不存在");
            String gone = r.get("mime_mark_mime_ids");
            if (gone != null && !gone.isEmpty()) {
                for (JsonElement id : JsonParser.parseString(gone).getAsJsonArray()) {
                    JsonObject old = s.find("mark_mimes", "mime_mark_mime_id", id.getAsString());
                    if (old != null) s.table("mark_mimes").remove(old);
                }
            }
            String remarks = r.get("remarks");
            for (JsonElement e : JsonParser.parseString(remarks == null ? "[]" : remarks).getAsJsonArray()) {
                JsonObject in = e.getAsJsonObject();
                String id = ApiServer.str(in, "mime_mark_mime_id");
                JsonObject m = id == null ? null : s.find("mark_mimes", "mime_mark_mime_id", id);
                if (m == null) {
                    m = new JsonObject();
                    m.addProperty("mime_mark_mime_id", nextId(s, "mark_mimes", "mime_mark_mime_id"));
                    m.addProperty("mime_mark_id", markId);
                    m.addProperty("name", ApiServer.str(in, "mime_name"));
                    m.addProperty("mime", upload(r.files.get("addFiles"), ApiServer.str(in, "mime_name")));
                    m.addProperty("type", "1");
                    m.addProperty("user_id", ApiServer.str(r.user, "user_id"));
                    m.addProperty("inser_time", now());
                    s.table("mark_mimes").add(m);
                }
                m.addProperty("remark", ApiServer.str(in, "remark"));
            }
            return "上传成功";
        });
    }

    /** The URL an uploaded part was stored under, found by its file name. */
    static String upload(List<String> urls, String name) throws ApiError {
        if (urls != null && name != null) {
            for (String u : urls) {
                if (u.endsWith("-" + name.replaceAll("[^\\w.\\-]", "_"))) return u;
            }
        }
        throw new ApiError("500", "文件未上传: " + name);
    }

    static String nextId(ApiServer s, String table, String field) {
        int max = 7000;
        for (JsonElement e : s.table(table)) max = Math.max(max, Integer.parseInt(ApiServer.str(e.getAsJsonObject(), field)));
        return String.valueOf(max + 1);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
