/*
 * Wraps a single project description in project. The three lists hang off that ProjectBean and
 * hold files, project leaders and government leaders. All three nested list types are static, so
 * each can be built on its own. Every scalar is a String, start_time included.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

public class ProjectSurveyBean implements Serializable{
    public ProjectBean project;
    public static class ProjectBean implements Serializable{
        public String project_id;
        public String start_time;
        public String build_address;
        public String project_info;
        public String department_name;
        public String project_leader;
        public String project_founder;
        public String project_type;
        public String project_type_name;
        /**
         * government_leader is a single string kept alongside the government_leaders list below;
         * nothing here keeps the two in step.
         */
        public String government_leader;
        public String government_leader_remark;
        public String founder_department;
        public String project_name;
        public String name;
        public String project_leader_remark;
        public List<FileBean> files;
        public List<PersonBean> project_leaders;
        public List<LeaderBean> government_leaders;


        /**
         * The file ids here are key_project_task_id and key_project_son_tack_id, not project_id,
         * so matching a file to this project must go through those fields.
         */
        public static class FileBean implements Serializable{
            public String key_project_task_id;
            public String key_project_son_tack_id;
            public String key_project_task_mime_id;
            public String type;
            public String mime;
            public String name;
            public String user_id;
            public String insert_time;
        }

        public static class PersonBean implements Serializable{
            public String apply_user_id;
            public String apply_user_name;
        }
        /**
         * LeaderBean only carries name and project_person_id. PersonBean carries apply_user_id and
         * apply_user_name instead, so the two lists cannot share one element type.
         */
        public static class LeaderBean implements Serializable{
            public String name;
            public String project_person_id;
        }
    }
}
