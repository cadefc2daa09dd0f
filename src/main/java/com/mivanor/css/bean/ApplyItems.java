/*
 * Holds one page of items: a list of Post records and the paging counters, with every Post field
 * typed String, even ids and flags. Post is a non-static inner class, so each instance is tied to
 * an enclosing ApplyItems and cannot be created on its own.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

public class ApplyItems implements Serializable {
    /* "apply_id":1,"title":"标题","des":"描述","apply_type_id":1,"apply_type_name":"事项类型",
    "apply_user":1,"apply_unit":1,"status":1,"receive_unit":1,"is_timeout":1,"confirm_user":1,
    "confirm_time":"2017-07-08 12:30"*/
    public List<Post> applys;
    public int totalRecorder;
    public int curPage;
    public int totalPage;

    public class Post implements Serializable {
        public String apply_id;
        public String title;
        public String des;
        public String apply_type_id;
        public String apply_type_name;
        public String apply_user;
        public String apply_unit;
        public String status;
        public String receive_unit;
        public String confirm_user;
        public String confirm_time;
        public String is_timeout;
        public String insert_time;
    }
}
