/*
 * Holds operationRecord, a list of HistoryBean operation records with status, remarks, users,
 * record time and a files list of FileBean attachments.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

public class InstructionHistoryBean implements Serializable {

    public List<HistoryBean> operationRecord;

    /**
     * 点对点操作历史记录
     */
    public static class HistoryBean implements Serializable {

        public String status;
        public String remarks;
        public String lower_user_id;
        public String lower_user_name;
        public List<FileBean> files;
        public String oversee_id;
        public String oversee_son_id;
        public String oversee_record_id;

        public String record_time;
        public String user_id;
        public String user_name;
        /**
         * HistoryBean and FileBean are static nested classes, so they need no enclosing instance,
         * and serializing one does not write an outer object.
         */
        public static class FileBean implements Serializable {
            public String file_type;
            public String file_name;
            public String file_url;

            public String oversee_mime_id;
        }
    }
}
