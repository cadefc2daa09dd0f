/*
 * Holds a list of unit task records, each with String fields and a list of attached files.
 * UnitTaskBean and its FileBean are non-static inner classes implementing Serializable, so each
 * keeps a reference to its outer object, and serializing one also writes its outer chain.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

public class ApplyUnitTaskBean implements Serializable {


    /**
     * gdRecords:[{"apply_record_id":1,"title":"领导标题","des":"领导汇报","lower_user":1,"apply_unit_id":1, "receive_unit":"2","receive_unit_name":"单位", "files":[{"apply_mime_id":1,"apply_id":1,"user_id":1,"insert_time":"2017-07-08
     * 12:30","mime":"应用宝","name":"异次元" ,"type":1}] }]
     */

    public List<UnitTaskBean> units;

    public class UnitTaskBean  implements Serializable {
        /**
         * apply_record_id : 1
         * title : 领导标题
         * des : 领导汇报
         * lower_user : 1
         * apply_unit_id : 1
         * receive_unit : 2
         * receive_unit_name : 单位
         * files : [{"apply_mime_id":1,"apply_id":1,"user_id":1,"insert_time":"2017-07-08
         * 12:30","mime":"应用宝","name":"异次元" ,"type":1}]
         */


        public String apply_record_id;
        public String title;
        public String des;
        public String lower_user_name;
        public String remarks;
        public String record_time;
        public String status;
        public String type;
        public String user_name;

        public List<FileBean> files;

        /**
         * Same five fields as the file classes in ApplyTaskBean but a distinct type, so values
         * must be copied field by field to move between them.
         */
        public class FileBean  implements Serializable {
            public String apply_mime_id;

            public String mime;
            public String name;
            public String type;
            public String mime_type;
        }
    }
}
