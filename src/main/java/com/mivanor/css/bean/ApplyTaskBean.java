/*
 * Models the detail of one item: a time string and an ApplyDetailBean that holds the item's String
 * fields plus six lists for units, circulations, two kinds of record, files and text files. Every
 * nested type is a non-static inner class implementing Serializable. Each instance therefore holds
 * a hidden reference to its enclosing object, and serializing a leaf object also writes the whole
 * chain of outer objects up to ApplyTaskBean. All values, including ids, statuses and flags, are
 * kept as Strings, so numeric checks need parsing first.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

public class ApplyTaskBean implements Serializable {

    /**
     * apply : {"apply_id":1,"title":"标题",
     * "status":1,"insert_time":"2017-07-08 12:30","is_after":"1",
     * "apply_type_id":1,"apply_type_name":"事项类型", "apply_user":1,"apply_department_name":"04部","apply_position_name":"市长","apply_name":"盖伦",
     * "units":[{"apply_unit_id":1,"department_id":1,"department_name":"公司","user_id":1,"user_name":"阿萨","position_name":"主任",
     * "assign_user":1,"assign_time":"2017-07-08 12:30","deadline":"2017-07-08 12:30","confirm_time":"2017-07-08 12:30",
     * "status":1,"is_timeout":1,"assign_department_name":"05部","assign_position_name":"市长","assign_name":"拉克丝"
     * }],"circulations":[{"apply_circulation_id":1,"department_id":1,"department_name":"公司",
     * "user_id":1,"user_name":"阿萨","remarks":"备注","read_time":"2017-07-08 12:30",
     * "insert_time":"2017-07-08 12:30","status":0}
     * ],"gdRecords":[{"apply_record_id":1,"title":"领导标题","des":"领导汇报","from_unit":"22",
     * "from_user":1,"from_user_name":"阿萨","remarks":"备注","record_time":"2017-07-08 12:30",
     * "status":1,"insert_time":"2017-07-08 12:30","receive_unit":"2","receive_unit_name":"单位",
     * "receive_user":1,"receive_user_name":"拉克丝","files":[{"apply_mime_id":1,"apply_id":1,
     * "user_id":1,"insert_time":"2017-07-08 12:30","mime":"应用宝","name":"异次元" ,"type":1}
     * ]}],"lzRecords":[{"apply_record_id":1,"title":"领导汇报","des":"领导汇报","from_unit":"22",
     * "from_user":1,"from_user_name":"阿萨","remarks":"备注","record_time":"2017-07-08 12:30",
     * "status":1,"insert_time":"2017-07-08 12:30","receive_unit":"2","receive_unit_name":"单位",
     * "receive_user":1,"receive_user_name":"拉克丝","type":1,"files":[{"apply_mime_id":1,"apply_id":1,"user_id":1,"insert_time":"2017-07-08 12:30","mime":"应用宝","name":"异次元" ,"type":1}]}], "files":[{"type":1,"name":"名称","mime":"应用宝","apply_mime_id":1,"mime_type":1}]},
     * "time":"2017-07-08 12:30","gd_tj"
     * :"提交" ,"gd_user"
     * :"用户Id" ,"gd_receive_unit_name" : "单元名称" ,"gd_receive_user_name" : "用户姓名" ,"gd_title"
     * :"抄送标题" ,"gd_content" : "抄送内容"}
     */

    public ApplyDetailBean apply;
    public String time;


    /**
     * Detail record whose scalar fields are all Strings; any field never assigned stays null, and
     * so do the lists below.
     */
    public class ApplyDetailBean implements Serializable {
        public String apply_id;
        public String title;
        public String status;
        public String insert_time;
        public String is_after;
        public String apply_type_id;
        public String apply_type_name;
        public String apply_user;
        /**
         * The apply_ group and the receive_ group each hold a department, a position and a name
         * for one side, all as display text.
         */
        public String apply_department_name;
        public String apply_position_name;
        public String apply_name;
        public String receive_department_name;
        public String receive_position_name;
        public String receive_name;
        public String apply_unit;
        public String receive_unit;
        public String receive_user;
        public String approve_user;//不为空则为审批件，
        public String zrwcx;
        public String zrwbh;
        public String zrwtg;
        public String bh;//部号
        public String cs;//册数
        public String fs;//份数
        public String wyj;//无意见
        public String tjspf;//提交审批粉
        public String tj;//提交
        public String tjld;//提交领导
        public String gd;//归档
        public String nbyj;//内部阅件
        public String ynbyj;//阅内部阅钤件
        public String gdlz;//归档留宗
        public String zgmsk;
        public String zgld;//责攻领导
        public String ldbh;//领导编号
        public String ldtg;//领导退供
        public String gz_user_name;//阅，工作领导
        public String lb_user_name;
        public String collect_number;//是审批件时有值，汇总编号
        public String hair_number;//是审批件时有值，编发号
        public String bc;
        public String bczl;
        public String czls;
        public String cxfq;
        public String des;
        public String task_type;

        /**
         * Each of the six lists stays null when never assigned, and each holds a different inner
         * type. A loop written for one list cannot reuse the element handling of another without
         * conversion.
         */
        public List<UnitBean> units;
        public List<Circulation> circulations;
        public List<GDRecordBean> gdRecords;
        public List<RecordBean> lzRecords;
        /**
         * files and textFiles use FileBean and TextFileBean, which have identical fields but are
         * separate types. A list of one cannot be assigned to the field of the other, and elements
         * cannot be moved across without copying.
         */
        public List<FileBean> files;
        public List<TextFileBean> textFiles;

        /**
         * One unit assignment, holding assignee, assigner and deadline as text. deadline,
         * assign_time and the other times must be parsed before date comparison, since string
         * order matches time order only for equally formatted values.
         */
        public class UnitBean  implements Serializable {
            public String apply_unit_id;

            public String department_id;//处部门编号
            public String department_name;//处部门中文
            public String user_id;
            public String user_name;
            public String position_name;
            public String assign_user;
            public String assign_name;
            public String assign_position_name;
            public String assign_department_name;
            public String assign_time;
            public String deadline;
            /**
             * Held as text, so a check against a value must use equals on the string, e.g.
             * "1".equals(status); == compares references and can be false for equal text.
             */
            public String status;
            public String is_timeout;
            public String bz;
            public String bzNumber;

        }

        /**
         * One circulation entry. Every field is a String, so department_id and user_id must be
         * parsed to compare them numerically; as text, "10" sorts before "9".
         */
        public class Circulation implements Serializable {
            /**
             * apply_circulation_id : 1
             * department_id : 1
             * department_name : 公司
             * user_id : 1
             * user_name : 阿萨
             * remarks : 备注
             * read_time : 2017-07-08 12:30
             * insert_time : 2017-07-08 12:30
             * status : 0
             */

            public String apply_circulation_id;
            public String department_id;
            public String department_name;
            public String user_id;
            public String user_name;
            public String remarks;
            public String read_time;
            public String insert_time;
            public String status;//为1已阅
        }

        /**
         * GDRecordBean and RecordBean declare the same nine String fields and a files list. Each
         * declares its own RecordFileBean class, so their file objects are different types even
         * with identical fields.
         */
        public class GDRecordBean implements Serializable {
            /**
             * apply_record_id : 1
             * title : 领导标题
             * des : 领导汇报
             * lower_unit : 22
             * lower_user : 1
             * lower_user_name : 阿萨
             * remarks : 备注
             * record_time : 2017-07-08 12:30
             * status : 1
             * insert_time : 2017-07-08 12:30
             * receive_unit : 2
             * receive_unit_name : 单位
             * receive_user : 1
             * receive_user_name : 拉克丝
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
            public List<RecordFileBean> files;

            /**
             * Inner to GDRecordBean, so its type is GDRecordBean.RecordFileBean, distinct from
             * RecordBean.RecordFileBean further down, and each instance needs an enclosing record.
             */
            public class RecordFileBean  implements Serializable {
                /**
                 * apply_mime_id : 1
                 * apply_id : 1
                 * user_id : 1
                 * insert_time : 2017-07-08 12:30
                 * mime : 应用宝
                 * name : 异次元
                 * type : 1
                 */

                public String apply_mime_id;

                public String mime;
                public String name;
                public String type;
                public String mime_type;
            }
        }

        /**
         * 流转记录
         */
        public class RecordBean implements Serializable {
            /**
             * apply_record_id : 1
             * title : 领导汇报
             * des : 领导汇报
             * lower_user : 22
             * lower_user : 1
             * lower_user_name : 阿萨
             * remarks : 备注
             * record_time : 2017-07-08 12:30
             * status : 1
             * insert_time : 2017-07-08 12:30
             * type : 1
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


            /**
             * The element type resolves to RecordBean.RecordFileBean, the nested class just below,
             * not the like-named class inside GDRecordBean.
             */
            public List<RecordFileBean> files;

            public class RecordFileBean  implements Serializable {
                public String apply_mime_id;

                public String mime;
                public String name;
                public String type;
                public String mime_type;
            }
        }

        /**
         * Attachment of the item itself, with the same five String fields as both RecordFileBean
         * classes, yet a distinct type.
         */
        public class FileBean  implements Serializable {
            public String apply_mime_id;

            public String mime;
            public String name;
            public String type;
            public String mime_type;//mime_type等于 内部阅钤件  为  零内部阅钤件
        }
        /**
         * Same fields as FileBean, but a separate class that backs textFiles, so a FileBean cannot
         * be added to that list.
         */
        public class TextFileBean  implements Serializable {
            public String apply_mime_id;

            public String mime;
            public String name;
            public String type;
            public String mime_type;//mime_type等于 内部阅钤件  为  零内部阅钤件
        }
    }
}
