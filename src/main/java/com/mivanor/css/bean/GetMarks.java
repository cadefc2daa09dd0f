/*
 * Holds one Mime with its file fields and a marks list; each Mark adds a page, an int color, a
 * float size and a float position beside its comment.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * desc:获取标记和备注
 */
public class GetMarks implements Serializable {
    public Mime mime;


    public class Mime implements Serializable{

        public String mime;
        public String mime_type;
        public String mime_name;
        public String type;
        public List<Mark> marks;
        public String mime_id;

        /**
         * Mark sits inside the inner Mime, so each Mark keeps hidden references to its Mime and to
         * the GetMarks object, and serializing a Mark writes both of them.
         */
        public class Mark implements Serializable{
            public String mime;
            public String mime_mark_id;
            public String mime_type;
            public String inser_time;
            public String mark_type;
            public String comment;
            public int page;
            public int color;
            public float wide;
            public float length;
            public String user_id;
            public float loc_x;
            public float loc_y;
            public String mime_name;

        }
    }
}
