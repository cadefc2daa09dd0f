/*
 * Holds the reminder remarks on a project or sub-project. Each remark carries its attachments in
 * mimes, and every MimeBean repeats the project_remarks_id of its owning remark. department_names
 * and department_ids are single Strings, not lists.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

public class ReminderHistoryBean implements Serializable {
    public List<ReminderBean> reminders;
    public static class ReminderBean implements Serializable {
        public String project_son_id;
        public String project_id;
        public String department_names;
        public String department_ids;
        public String project_remarks_id;
        public String remarks;
        public String user_id;
        public String type;
        public String user_name;
        public String insert_time;
        public List<MimeBean> mimes;
        /**
         * MimeBean is static and nested inside the static ReminderBean, so neither needs an
         * enclosing instance.
         */
        public static class MimeBean implements Serializable{
            public String project_remarks_id;
            public String project_remarks_mime_id;
            public String mime;
            public String type;
            public String user_id;
            public String name;
            public String insert_time;
        }
    }
}
