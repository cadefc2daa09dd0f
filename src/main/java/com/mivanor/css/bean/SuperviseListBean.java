/*
 * Holds one page of supervision summaries: curPage and totalPage count pages, totalRecorder counts
 * records, and posts holds the entries of the current page. SuperviseBean is an inner class, so it
 * needs a SuperviseListBean instance.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

public class SuperviseListBean implements Serializable {
    public int curPage;
    public int totalPage;
    public int totalRecorder;
    public List<SuperviseBean> posts;

    public class SuperviseBean implements Serializable {
        public String supervise_id;
        public String title;
        public String is_revoke;
        public String is_secrecy;
        public String originator_id;
        public String name;
        public String status;
        /**
         * The field name originator_deprtment is spelled as it stands here.
         */
        public String originator_deprtment;
        public String expect_complete_time;
        public String is_timeout;
    }
}
