/*
 * Holds one monthly progress record of a sub-project together with its attached files. Every
 * value, including year, month and the investment figures, is kept as a String, so any arithmetic
 * or date handling must parse it first. Each FileBean entry repeats the
 * project_progress_details_id of the record that owns it.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

public class ProjectProcessDetailBean implements Serializable {
    public String create_time;
    public String update_time;
    public String project_progress_details_id;
    public String project_progress_id;
    public String year;
    public String project_son_id;
    public String month;
    public String month_achieve_invest;
    public String target_task;
    public String project_son_name;
    public String project_id;
    public String insert_user_id;
    public String status;
    public String update_user_id;
    public String complete_situation;
    public String existence_problem;
    public String is_starts;
    public String project_name;
    public String reason;
    public String year_invest_plan;
    public List<FileBean> files;

    /**
     * FileBean is a static nested class, so it can be created without a ProjectProcessDetailBean
     * instance.
     */
    public static class FileBean implements Serializable {
        public String project_progress_details_file_id;
        public String project_progress_details_id;
        public String mime_name;
        public String mime;
        public String mime_type;
        public String upload_user;
        public String upload_time;
    }
}
