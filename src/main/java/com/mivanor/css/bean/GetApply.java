/*
 * Models one application detail: an Apply object and a time string. Apply holds its own String
 * fields and four lists for units, departments, records and files. Records occur at two levels.
 * Apply.Record and Department.Record carry the same ten String fields and a files list, and each
 * declares its own RecordFile, so the same shape exists as distinct types. Every nested type is a
 * Serializable non-static inner class, so serializing one also writes its outer objects. All
 * values are Strings, so status and id checks compare text.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

public class GetApply implements Serializable {
    /**
     * apply : {"apply_id":1,"title":"标题","des":"描述","status":1,"insert_time":"2017-07-08 12:30","is_after":"1",
     * "apply_type_id":1,"apply_type_name":"事项类型","apply_user":1,"approve_unit":"","approve_user":"","recevie_user":"",
     * "receive_unit":1,"receive_user":1,"receive_time":"","approve_time":"","confirm_user":2,"confirm_time":"2017-07-08 12:30",
     * "receive_estimate_end_time":"2017-07-08 12:30","apply_unit":"领导办","fkyj":"","reject_reason":"
     * ","wj":"文件","cx":"3","pf":"4","sl":"5","tj":"3","bh":"","cxsq":"","szbh":"","sztg":"","lz":"",
     * "approve_view":"","return_time":"","approve_status":"","reject_time":,"return_name":"",
     * "return_reson":"","receive_name":"","receive_unit_name":"","reject_name":"","apply_unit_name":"21",
     * "apply_name":"20","approve_name":"","bczl":"","units":[{"apply_id":1,"apply_unit_id":1,"unit_id":1,
     * "deadline":"2017-07-08 12:30","assign_user":2,"assign_time":"2017-07-08 12:30","confirm_time":"2017-07-08 12:30",
     * "status":1}],"departments":[{"apply_id":1,"apply_unit_id":1,"department_id":1,"assign_user":2,
     * "assign_time":"2017-07-08 12:30","deadline":"2017-07-09 12:30","confirm_time":"2017-07-09 12:30",
     * "status":1,"confirm_user":1,"unit_name":"备注","confirm_describe":"确认","confirm_user_name":"奔波霸","records":
     * [{"apply_record_id":1,"apply_id":1,"apply_unit_id":1,"lower_user_id":2,"record_time":"2017-07-08 12:30",
     * "remarks":"提交","user_id":2,"status":0,"lower_user_name":"深渊巨口","user_name":"卡牌大师"}]}],"records":
     * [{"apply_record_id":2,"apply_id":1,"apply_unit_id":0,"title":"测试",
     * "files":[{"apply_mime_id":2,"type":1,"name":"D3激活码.txt","insert_time":"2017-07-08 12:30",
     * "apply_id":2,"user_id":2,"mime":"2017_7_8/12/17/0412v35y8x6d6/D3激活码.txt" }]}]},
     * "time":"2017-07-08 12:30"}
     * //形参
     * apply_user 接收人Id
     * 场景1
     * 转改时，是送呈领导登录。
     * gd接收单位是用户所属单位
     * 场景2
     * 1.登录用户是收文处领导，登录与处理时，所在单位、所在处处一致， 也可能登录用户为拟办负责人则有处理与登陆功能 。也可能登录用户既是收文处领导也是拟办负责人
     */
    public Apply apply;
    /**
     * Stored beside apply rather than inside it, so it can be read even when apply is null.
     */
    public String time;

    /**
     * Fields never assigned stay null. Per the notes below, some lists are filled only in certain
     * cases, so each must be null-checked before iteration.
     */
    public class Apply implements Serializable {
        public String apply_id;
        public String title;
        public String des;
        public String status;
        public String insert_time;
        public String apply_type_id;
        public String apply_type_name;
        public String apply_user;
        public String approve_user;
        public String recevie_user;

        public String receive_unit;
        public String receive_time;
        public String approve_time;
        public String confirm_user;
        public String confirm_time;//为空则未确认
        public String receive_estimate_end_time;
        public String apply_unit;//填写的拟办单位名称
        public String fkyj;
        public String reject_reason;
        public String wj;
        public String cx;
        public String pf;
        public String sl;
        public String tj;
        public String tijiao;
        public String bh;
        public String cxsq;
        public String szbh;
        public String sztg;
        public String lz;
        public String approve_view;
        public String return_time;
        public String approve_status;//0待办，1已办',
        public String reject_time;
        public String return_name;
        public String return_reson;
        public String receive_name;//登陆用户不可操作的提示语，21单位，20处
        public String receive_unit_name;
        public String reject_name;
        public String apply_unit_name;
        public String apply_name;
        public String approve_name;
        public String bczl;

        public List<Unit> units;//已收文和我办理的有值
        public List<Department> departments;//联合
        //有值且confirm_user=我的Id的情况+我拟办
        public List<Record> records;//领导，联合办理，我拟办
        // 与记录字段相同records里面含有文件record 里面有文件
        public List<File> files;//联合情况下为申请附件

        //中间组织
        public class Record implements Serializable {
            public String apply_record_id;//唯一的
            /**
             * Each record repeats apply_id and apply_unit_id, so a record taken out of the list
             * still carries its owning keys.
             */
            public String apply_id;
            public String apply_unit_id;
            public String lower_user_id;
            public String lower_user_name;
            public String user_id;//记录生成者，即提交者
            public String user_name;
            public String record_time;
            public String remarks;
            public String status;//链接下级的，1确认查看，链接上级，否则为0
            public List<RecordFile> files;

            /**
             * Nested in Record, so its full type is GetApply.Apply.Record.RecordFile. It is
             * separate from the RecordFile inside Department.Record and from
             * GetApplyUnitRecords.HisFile, despite identical fields.
             */
            public class RecordFile implements Serializable {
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

        /**
         * Attachment on the application itself. It has the same seven fields as RecordFile,
         * including user_id, but is not nested in any record.
         */
        public class File implements Serializable {
            public String apply_mime_id;
            public String apply_id;
            public String user_id;
            public String insert_time;
            public String mime;
            public String name;
            public String type;
        }

        public class Unit implements Serializable {//下级领导和非领导

            public String apply_id;
            //是父单位,点击 在 统计单位的apply_id，否则为
            // 0为点击 再 统计单位的apply_id
            public String apply_unit_id;
            public String unit_id;
            public String unit_name;
            /**
             * deadline and the other time fields are plain text. Ordering or overdue checks need
             * parsing first, since comparing strings orders correctly only when every value has
             * the same fixed-width format.
             */
            public String deadline;
            public String assign_user;
            public String assign_time;
            public String confirm_user;
            public String confirm_time;
            //添加文件已经提交需要给该单位责任人发送消息同时步过他，apply内state为4相当于数据删除，非总任务0未提交确认，1已提交确认
            public String status;
        }

        /**
         * Department row with its own records list. Those records are Department.Record, not
         * Apply.Record, so code that handles both levels needs two loops or a conversion.
         */
        public class Department implements Serializable {
            //1数据是unit名称和confirm_describe，和接收处接收处责任人信息
            //0数据是用户相关，和上下级相关
            //如果是0，直接赋值记录，只要16个字段后面的重新赋值就好
            public String apply_id;
            public String apply_unit_id;
            public String department_id;
            public String unit_name;
            public String assign_user;
            public String assign_time;
            public String deadline;
            public String confirm_time;
            public String status;
            public String confirm_describe;
            public String confirm_user_name;
            //只有处办理记录
            public List<Record> records;
            public String bz;
            public String cx;
            /**
             * Declared after the list, while confirm_user_name sits above it; the two are separate
             * fields, and neither fills the other.
             */
            public String confirm_user;

            public class Record implements Serializable {
                //只有上下级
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
                /**
                 * The element type resolves to Department.Record.RecordFile, the class declared
                 * just below.
                 */
                public List<RecordFile> files;

                public class RecordFile implements Serializable {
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

        }
    }
}
