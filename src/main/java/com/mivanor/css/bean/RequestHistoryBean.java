/*
 * Holds a list of request records, each with status, remarks and attached files. Every value is a
 * String, so status and record_time must be parsed before any comparison. The nested types are
 * static.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

public class RequestHistoryBean implements Serializable{
    public List<HistoryBean> records;
    public static class HistoryBean implements Serializable{
        public String user_name;
        public String title;
        public String des;
        public String type;
        public String record_time;
        public String status;
        public String lower_user_name;
        public String remarks;
        public String apply_record_id;
        public List<FileBean> files;
        /**
         * FileBean has both type and mime_type fields, kept separately.
         */
        public static class FileBean implements Serializable{
            public String apply_mime_id;
            public String mime;
            public String type;
            public String mime_type;
            public String name;
        }
    }
}
