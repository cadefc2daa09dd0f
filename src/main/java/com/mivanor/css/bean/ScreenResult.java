/*
 * Carries a list of project entries, each of which may hold image entries. Both nested types are
 * inner, non-static classes, so a projectList needs a ScreenResult instance and an image needs a
 * projectList instance. The only logic is in the toString methods used to print the result.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

public class ScreenResult implements Serializable {
    public List<projectList> projectList;

    @Override
    public String toString() {
        // Prints the list under the label tasks, so the output reads ScreenResult{tasks=[...]}; a
        // null list prints tasks=null.
        return "ScreenResult{" +
                "tasks=" + projectList +
                '}';
    }

    public class projectList implements Serializable {

        public String apply_company;
        public String project_son_name;
        public String project_name;
        public int status;
        public String isHanding;
        public List<image> imgs;
        public String projectType;
        public String build_address;
        public String project_leader;
        public String project_son_id;
        public int project_type;
        public String government_leader;
        /**
         * start_time and end_time are longs while the ids are ints, so they are not
         * interchangeable without conversion.
         */
        public long end_time;
        public String project_info;
        public int project_id;
        public long start_time;
        public String project_founder;
        public String name;
        public String department_name;
        public int department_id;
        public String img;

        @Override
        public String toString() {
            // Uses the label task{ and omits name, department_name, department_id and img, so
            // those four values never appear in the text.
            return "task{" +
                    "apply_company='" + apply_company + '\'' +
                    ", project_son_name='" + project_son_name + '\'' +
                    ", project_name='" + project_name + '\'' +
                    ", status=" + status +
                    ", isHanding='" + isHanding + '\'' +
                    ", imgs=" + imgs +
                    ", projectType='" + projectType + '\'' +
                    ", build_address='" + build_address + '\'' +
                    ", project_leader='" + project_leader + '\'' +
                    ", project_son_id='" + project_son_id + '\'' +
                    ", project_type=" + project_type +
                    ", government_leader='" + government_leader + '\'' +
                    ", end_time=" + end_time +
                    ", project_info='" + project_info + '\'' +
                    ", project_id=" + project_id +
                    ", start_time=" + start_time +
                    ", project_founder='" + project_founder + '\'' +
                    '}';
        }

        /**
         * image overrides no toString, so each element of imgs prints as the default Object form
         * of class name and hash code.
         */
        public class image implements Serializable {
            public int key_project_task_id;
            public String mime;
            public int key_project_son_tack_id;
            public int key_project_task_mime_id;
            public String name;
            public int type;
            public int user_id;
            public long insert_time;
        }
    }
}
