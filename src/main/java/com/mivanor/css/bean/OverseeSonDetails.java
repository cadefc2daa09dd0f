/*
 * Holds the detail of one oversee sub-task in a single OverseeSonDetail. It has ids, names, status
 * and times as strings, an exchange list of RecordBean entries and an overseeSon list of
 * OverseeSonInfo entries. The nested classes are inner, non-static classes, so each nested object
 * keeps a reference to its enclosing one.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * desc:督办子任务详情明细
 */
public class OverseeSonDetails implements Serializable{
    public OverseeSonDetail overseeSonDetails;
    public class OverseeSonDetail implements Serializable{
        public String unit_name;
        public String user_name;
        public String zrwbh;
        public String create_time;
        public String cuiBan_describe;
        public String oversee_id;
        /**
         * exchange holds this class's own RecordBean type, which is distinct from the same-named
         * type in OverseeDetail even though their fields match.
         */
        public List<RecordBean> exchange;
        public String oversee_son_id;
        public String audit_name;
        public String status;
        public String zrwtg;
        //子任务详情集合
        public List<OverseeSonInfo> overseeSon;

        /**
         * OverseeSonInfo has the fields of OverseeDetail's OverseeSonInfo except is_remarks, bz
         * and originator_position_name, yet it is a separate type. zrwbh and zrwtg appear both
         * here and on OverseeSonDetail as independent fields.
         */
        public class OverseeSonInfo implements Serializable {
            public String originator_type;
            public String status;
            public String originator_name;
            public String create_time;
            public String executor;
            public String id;
            public String expect_complete_time;
            public String actual_complete_time;
            public String executor_name;
            public String details;
            public String cx;
            public String executor_perform_id;
            public String reject_time;
            public String reject_describe;
            public String title;
            public String executor_perform;
            public String zrwbh;
            public String bh;
            public String lbtg;
            public String hcbg;
            public String zrwcb;
            public String remindersNum;
            public String lbbh;
            public String tj;
            public String zrwcx;
            public String sp;
            public String hfqr;
            public String zyzj;
            public String zrwtj;
            public String zrwtg;
            public String cb;
            public String zcx;
            public String cd;
            public String hf;
            public String zrwpf;
            public String bc;
            public String remarksNum;
            public String fq;
            public String cxfq;
            public String is_timeout;

            public String submit_time;
            public String executor_type;

        }
        public class RecordBean implements Serializable {
            public String status;
            public String record_time;
            public String user_name;
            //简报附件
            public List<RecordFile> files;
            //当前处理人
            public String lower_user_name;
            public String remarks;
            public String oversee_record_id;
            public String oversee_son_id;
            public String user_id;
            public String oversee_id;

            /**
             * RecordFile is three inner levels below OverseeSonDetails, so each instance reaches
             * the whole detail object through hidden enclosing references, and serializing it
             * writes that object too.
             */
            public class RecordFile implements Serializable {
                public String file_type;
                public String file_name;
                public String file_url;
                public String oversee_mime_id;

            }
        }
    }
}
