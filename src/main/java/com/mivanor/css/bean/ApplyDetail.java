/*
 * Models a response made of an error code and a message that wraps one task record; the task holds
 * applicant and approver details and a list of attached files. Each level is a static nested class
 * implementing Serializable, so the whole tree can be written with Java serialization as long as
 * every value reachable from it is serializable. Fields are public and also exposed through plain
 * getters and setters. Both read or write the same storage with no checks, so either style of
 * access sees the same value.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Root of a chain that runs from ApplyDetail to MsgBean to TaskBean, with FilesBean under each
 * task. Reaching a file means walking msg, then task, then files, and each link can be null.
 */
public class ApplyDetail implements Serializable {

    /**
     * Defaults to 0 if never assigned; nothing in this class reads it to decide whether msg is
     * usable.
     */
    public int errcode;
    public MsgBean msg;

    /**
     * Accessors in all four classes only read or write their field, with no defaulting or copying,
     * so getMsg returns null when msg was never set.
     */
    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public MsgBean getMsg() {
        return msg;
    }

    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    /**
     * Static nested, so it can be created without an ApplyDetail instance and serialized on its
     * own.
     */
    public static class MsgBean implements Serializable {

        public TaskBean task;

        /**
         * Null when no task was set, so a chain like getMsg().getTask().getFiles() must check each
         * step.
         */
        public TaskBean getTask() {
            return task;
        }

        public void setTask(TaskBean task) {
            this.task = task;
        }

        /**
         * Task record mixing int, String and Object fields; int fields read 0 and the others read
         * null until assigned.
         */
        public static class TaskBean implements Serializable {
            /**
             * project_status : 0
             * key_project_item_id : 131
             * reject_cause : 23
             * apply_time : 2017-12-21 17:43:52
             * apply_user : 62
             * approve_user :
             * apply_user_name :
             * approve_time : null
             * approve_user_name :
             * invest_unit : 9
             * apply_status : 4
             * approve_unit : 13
             * apply_name : 22
             * approve_unit_name : 21
             * content : 2
             * name : xm
             * project_id : 65
             * key_project_task_id : 1649
             * files : [{"key_project_task_mime_id":5,"key_project_task_id":1649,"name":"IMG_20160919_113544.jpg","insert_time":"2017-12-21 17:43:52","user_id":62,"mime":"2017_12_21/17/43/1648ySLGSsTNY/IMG_20160919_113544.jpg","type":1},{"key_project_task_mime_id":6,"key_project_task_id":1649,"name":"IMG_20160923_141113.jpg","insert_time":"2017-12-21 17:43:52","user_id":62,"mime":"2017_12_21/17/43/6588OD9SICOiT/IMG_20160923_141113.jpg","type":1},{"key_project_task_mime_id":7,"key_project_task_id":1649,"name":"IMG_20160923_141208.jpg","insert_time":"2017-12-21 17:43:52","user_id":62,"mime":"2017_12_21/17/43/7118wsA8dM3gz/IMG_20160923_141208.jpg","type":1}]
             */

            public int project_status;
            /**
             * key_project_item_id and key_project_task_id are separate ints. In the sample, each
             * FilesBean carries the same key_project_task_id as its task.
             */
            public int key_project_item_id;
            public String reject_cause;
            /**
             * Kept as text in the format shown in the sample. Nothing here parses it into a date
             * type, so sorting or comparing times needs a conversion first.
             */
            public String apply_time;
            public int apply_user;
            /**
             * Declared Object, so any value can be stored. Reading it needs a cast or toString and
             * a null check. For Java serialization the stored value must itself be serializable,
             * or writing the object throws NotSerializableException.
             */
            public Object approve_user;
            public String apply_user_name;
            /**
             * Same Object typing as approve_user, so the same cast, null and serializability rules
             * apply.
             */
            public Object approve_time;
            public String approve_user_name;
            public int invest_unit;
            public int apply_status;
            /**
             * approve_unit is a String while invest_unit is an int, so the two unit values cannot
             * be compared without converting one.
             */
            public String approve_unit;
            public String apply_name;
            public String approve_unit_name;
            public String content;
            public String name;
            public int project_id;
            public int key_project_task_id;
            /**
             * List of attachments; it stays null when no files were set, so iterate only after a
             * null check. The list is held by reference, so changes made through getFiles are
             * visible in this object.
             */
            public List<FilesBean> files;

            public int getProject_status() {
                return project_status;
            }

            public void setProject_status(int project_status) {
                this.project_status = project_status;
            }

            public int getKey_project_item_id() {
                return key_project_item_id;
            }

            public void setKey_project_item_id(int key_project_item_id) {
                this.key_project_item_id = key_project_item_id;
            }

            public String getReject_cause() {
                return reject_cause;
            }

            public void setReject_cause(String reject_cause) {
                this.reject_cause = reject_cause;
            }

            public String getApply_time() {
                return apply_time;
            }

            public void setApply_time(String apply_time) {
                this.apply_time = apply_time;
            }

            public int getApply_user() {
                return apply_user;
            }

            public void setApply_user(int apply_user) {
                this.apply_user = apply_user;
            }

            public Object getApprove_user() {
                return approve_user;
            }

            public void setApprove_user(Object approve_user) {
                this.approve_user = approve_user;
            }

            public String getApply_user_name() {
                return apply_user_name;
            }

            public void setApply_user_name(String apply_user_name) {
                this.apply_user_name = apply_user_name;
            }

            public Object getApprove_time() {
                return approve_time;
            }

            public void setApprove_time(Object approve_time) {
                this.approve_time = approve_time;
            }

            public String getApprove_user_name() {
                return approve_user_name;
            }

            public void setApprove_user_name(String approve_user_name) {
                this.approve_user_name = approve_user_name;
            }

            public int getInvest_unit() {
                return invest_unit;
            }

            public void setInvest_unit(int invest_unit) {
                this.invest_unit = invest_unit;
            }

            public int getApply_status() {
                return apply_status;
            }

            public void setApply_status(int apply_status) {
                this.apply_status = apply_status;
            }

            public String getApprove_unit() {
                return approve_unit;
            }

            public void setApprove_unit(String approve_unit) {
                this.approve_unit = approve_unit;
            }

            public String getApply_name() {
                return apply_name;
            }

            public void setApply_name(String apply_name) {
                this.apply_name = apply_name;
            }

            public String getApprove_unit_name() {
                return approve_unit_name;
            }

            public void setApprove_unit_name(String approve_unit_name) {
                this.approve_unit_name = approve_unit_name;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getProject_id() {
                return project_id;
            }

            public void setProject_id(int project_id) {
                this.project_id = project_id;
            }

            public int getKey_project_task_id() {
                return key_project_task_id;
            }

            public void setKey_project_task_id(int key_project_task_id) {
                this.key_project_task_id = key_project_task_id;
            }

            public List<FilesBean> getFiles() {
                return files;
            }

            public void setFiles(List<FilesBean> files) {
                this.files = files;
            }

            /**
             * One attachment. In the sample, mime is a path ending in the file name and is kept
             * separate from name; type is an int whose meaning this class does not define.
             */
            public static class FilesBean implements Serializable {
                /**
                 * key_project_task_mime_id : 5
                 * key_project_task_id : 1649
                 * name : IMG_20160919_113544.jpg
                 * insert_time : 2017-12-21 17:43:52
                 * user_id : 62
                 * mime : 2017_12_21/17/43/1648ySLGSsTNY/IMG_20160919_113544.jpg
                 * type : 1
                 */

                public int key_project_task_mime_id;
                /**
                 * A separate field from TaskBean.key_project_task_id even though the names match;
                 * setting one never changes the other.
                 */
                public int key_project_task_id;
                public String name;
                public String insert_time;
                public int user_id;
                public String mime;
                public int type;

                public int getKey_project_task_mime_id() {
                    return key_project_task_mime_id;
                }

                public void setKey_project_task_mime_id(int key_project_task_mime_id) {
                    this.key_project_task_mime_id = key_project_task_mime_id;
                }

                public int getKey_project_task_id() {
                    return key_project_task_id;
                }

                public void setKey_project_task_id(int key_project_task_id) {
                    this.key_project_task_id = key_project_task_id;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getInsert_time() {
                    return insert_time;
                }

                public void setInsert_time(String insert_time) {
                    this.insert_time = insert_time;
                }

                public int getUser_id() {
                    return user_id;
                }

                public void setUser_id(int user_id) {
                    this.user_id = user_id;
                }

                public String getMime() {
                    return mime;
                }

                public void setMime(String mime) {
                    this.mime = mime;
                }

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }
            }
        }
    }
}
