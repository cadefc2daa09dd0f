/*
 * Holds one page of oversee list entries: totalRecorder, curPage and totalPage surround posts, a
 * list of OverseList rows whose ids, type codes and status are all strings.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * desc:督办列表实体类
 */
public class OverseeList implements Serializable {
    public int totalRecorder;
    public int curPage;
    public List<OverseList> posts;
    public int totalPage;


    public class OverseList implements Serializable {


        public String title;
        public String type_name;
        public String department_name;
        public String task_type;

        //任务的id
        public String id;
        /**
         * type, type_name, task_type and oversee_type are four separate string fields, and none is
         * derived from another here.
         */
        public String type;
        public String expect_complete_time;

        //任务类型id
        public String oversee_type;

        //扭转超90%期限为1，默认为0
        public String is_timeout;
        public String cx;
        //等待办理 为0 等待确认1
        public String status;
        public String originator_id;
        public String user_name;
        public String position_name;
        public String user_type;
    }
}
