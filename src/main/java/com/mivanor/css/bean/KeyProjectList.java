/*
 * Holds one page of key projects: paging counters, the projectList of Projects entries, and a
 * separate single Projects in tasks. Each Projects keeps almost every value, ids and status codes
 * included, as a String. town_id is the only int, isSelected the only boolean, and imgs lists
 * imgBean attachment records.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

public class KeyProjectList implements Serializable{

    public int totalRecorder;
    public int curPage;
    public int totalPage;
    public List<Projects> projectList;

    /**
     * tasks reuses the Projects type but holds one object, not a list.
     */
    public Projects tasks;

    public class Projects implements Serializable{
        /**创建时间**/
        public String start_time;
        /**实施机构ID**/
        public String department_id;
        /**进度状态**/
        public String status;
        public String img;
        public String end_time;

        public String project_founder;
        public String project_leader;
        /**筹划单位**/
        public String apply_company;

        public String t;
        public String build_address;
        /**项目编号**/
        public String yt_project_id;
        public String project_id;
        public String project_son_id;

        /**超时任务数量**/
        public String timeOutCount;

        public String isHanding;
        /**新增任务备注数量**/
        public String remindersCount;
        public String yt_project_key;
        public String name;
        /** 项目性质   政府建筑格式：1$2 ==  1$财政性融资,2$党政机关办公用房; 商业格式：true   ==  1$true **/
        public String project_nature;
        /** 1:超时项目  0:正常项目  **/
        public String is_timeout;
        public String project_son_name;

        public String town_name;
        public String project_name;
        public String project_info;

        /**
         * project_type and the later projectType are separate fields; setting one leaves the other
         * unchanged.
         */
        public String project_type;
        public List<imgBean> imgs;
        /** * 镇 id */
        public int town_id;
        /** 行业 */
        public String projectType;

        public String department_name;
        /** 施工单位ID */
        public String invest_unit;

        public String government_leader;
        /** 单位名称 */
        public String invest_unit_name;

        public boolean isSelected;
        /**
         * imgBean is an inner class of the inner Projects, so each instance holds a hidden
         * reference to its Projects and, through it, to the KeyProjectList; serializing one
         * imgBean writes all of them.
         */
        public class imgBean implements Serializable {
            public String user_id;
            public String mime;
            public String key_project_task_mime_id;
            public String name;
            public String key_project_son_tack_id;
            public String insert_time;
            public String type;
            public String key_project_task_id;
        }

    }

}
