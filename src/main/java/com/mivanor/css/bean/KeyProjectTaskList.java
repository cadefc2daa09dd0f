/*
 * Holds a list of TasksBean entries whose fields are public, mostly strings, with
 * key_project_task_id and apply_status as ints. Only apply_time, key_project_task_id and name also
 * have getters and setters. These read and write the same public fields, so direct field access
 * and the accessors always agree.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Desc:计划列表
 *
 */
public class KeyProjectTaskList implements Serializable {
    public List<TasksBean> tasks;

    public class TasksBean implements Serializable {
        public String insert_time;
        public String name;
        public String estimate_time;
        public String apply_time;
        /**
         * key_project_task_id is an int here, while the other ids on this bean are strings.
         */
        public int key_project_task_id;
        /** 1:超时项目  0:正常项目  **/
        public String is_timeout;
        public String project_id;
        public String project_son_id;
        public String project_approval_partyA_id;
        public String project_approval_official_id;
        public String key_project_item_id;
        public String status;
        public String work_time;
        /**申报状态**/
        public int apply_status;
        public String getApply_time() {
            return apply_time;
        }

        public void setApply_time(String apply_time) {
            this.apply_time = apply_time;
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
    }
}
