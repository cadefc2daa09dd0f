/*
 * Describes one supervision item with its attached files and its list of sub-items. Each sub-item
 * carries its own status, timing and description fields, plus files of its own. Every value is a
 * String, including status, is_secrecy, is_timeout and all times, so any check on them must
 * compare or parse text. All nested types are static.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

public class SuperviseDetail implements Serializable {
    public SuperviseDetailBean superviseDetails;

    public static class SuperviseDetailBean implements Serializable {
        public String supervise_id;
        public String title;
        public String originator_id;
        public String details;
        public String executor;
        public String expect_complete_time;
        public String actual_complete_time;
        public String status;
        public String create_time;
        public String is_secrecy;
        public String originator_type;
        public String originator_name;
        public String executor_name;
        public List<FileBean> fileList;
        /**
         * Each SuperviseSonBean repeats supervise_id, which ties it back to the parent item.
         */
        public List<SuperviseSonBean> superviseSon;

        /**
         * Its fields match SuperviseSonBean.FileBean, but the two are distinct types, so their
         * lists cannot be assigned to each other without copying.
         */
        public static class FileBean implements Serializable {
            public String supervise_mime_id;
            public String mime;
            public String file_url;
            public String file_type;
        }

        public static class SuperviseSonBean implements Serializable {
            public String supervise_son_id;
            public String supervise_id;
            public String title;
            public String executor;
            public String originator_id;
            public String originator_type;
            public String details;
            public String status;
            public String create_time;
            public String expect_complete_time;
            public String actual_complete_time;
            public String submit_time;
            public String is_revoke;
            public String describe;
            /**
             * cuiBan_describe, reject_describe and feedback_describe are separate texts.
             * cuiBan_time and reject_time are paired with the first two.
             */
            public String cuiBan_describe;
            public String reject_describe;
            public String feedback_describe;
            public String cuiBan_time;
            public String reject_time;
            public String executor_perform_id;
            public String executor_perform;
            public String executor_name;
            public String originator_name;
            public String is_timeout;
            public String id;

            public List<FileBean> fileList;

            public static class FileBean implements Serializable{
                public String supervise_mime_id;
                public String mime;
                public String file_url;
                public String file_type;
            }
        }
    }

}
