/*
 * Holds one page of approval tasks: a Task list and three int paging counters declared on one
 * line, all of which default to 0 when never set. Task keeps every value, including ids, status
 * and the timeout flag, as a String. As a non-static inner class, Task needs an enclosing
 * ApprovalItems instance.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

public class ApprovalItems implements Serializable {
    /**
     * 申请时间以插入时间为准
     * "task_id":123 字段名修改
     */
    /*
    "key_project_item_id " : 4 ,
        "title" : "实时审批" ,
        "estimate_time" : "预估完成时间" ,
        "approval_department" : "审批组" ,
        "insert_user" : "插入用户" ,
        "insert_time" : "插入时间" ,
        "status" : 0 ,
        "is_timeout" : 1 ,
        "project_approval_official_id":审批的状态
        "project_approval_partyA_id":审批的状态*/
    public List<Task> tasks;
    public int curPage, totalPage, totalRecorder;

    public class Task implements Serializable {
        public String key_project_item_id;
        public String project_approval_official_id;
        public String project_approval_partyA_id;
        public String title;
        public String estimate_time;
        public String approval_department;
        public String insert_user;
        public String insert_time;
        public String status;
        public String is_timeout;
    }
}
