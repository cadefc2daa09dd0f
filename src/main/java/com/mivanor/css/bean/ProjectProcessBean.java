/*
 * Holds projectProgressS, a list of ProcessBean progress records keyed by project and sub-project
 * ids, with year and month as strings. ProcessBean is a static nested class, so it can be created
 * without a ProjectProcessBean.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * desc:项目进度
 */
public class ProjectProcessBean implements Serializable {

    public List<ProcessBean> projectProgressS;

    public static class ProcessBean implements Serializable {
        public String insert_user_name;
        public String status;
        public String project_son_department_name;
        public String project_id;
        public String month;
        public String project_progress_details_id;
        public String create_time;
        public String year;
        public String project_son_name;
        public String project_name;
        public String project_department_name;
        public String project_son_id;

    }
}
