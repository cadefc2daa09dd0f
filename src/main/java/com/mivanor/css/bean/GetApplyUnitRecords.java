/*
 * Holds a list of records, each with String fields and a list of HisFile attachments. HisFile is
 * declared beside Record rather than inside it, so its type is GetApplyUnitRecords.HisFile. Both
 * are non-static inner classes implementing Serializable, so each instance needs and serializes an
 * enclosing GetApplyUnitRecords.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

public class GetApplyUnitRecords implements Serializable {
    public List<Record> records;

    public class Record implements Serializable {
        public String apply_record_id;
        public String apply_id;
        public String apply_unit_id;
        public String lower_user_id;
        public String record_time;
        public String remarks;
        public String user_id;
        public String status;
        public String lower_user_name;
        public String user_name;
        public List<HisFile> files;
    }

    public class HisFile implements Serializable {
        public String apply_mime_id;
        public String apply_id;

        //添加记录」与「领导批示」的文件user_id是添加文件人的id，而下载文件时，回传user_id为该条记录生成者的id
        public String user_id;
        public String insert_time;
        public String mime;//添加记录的文件存储路径
        public String name;
        public String type;
    }
}
