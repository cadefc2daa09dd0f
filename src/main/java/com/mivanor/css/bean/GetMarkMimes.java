/*
 * Holds a list of Mime remark entries with ids, file, type, author and time; length and wide are
 * strings here, while GetMarks.Mark keeps them as floats.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * desc:获取标记的图片备注列表
 */
public class GetMarkMimes implements Serializable {
    public List<Mime> mimes;

    public class Mime implements Serializable{
        public String remark;
        public String mime;
        public String mime_mark_id;
        public String type;
        public String inser_time;
        public String user_id;
        public String name;
        public String mime_mark_mime_id;
        public String length;
        public String wide;
    }
}
