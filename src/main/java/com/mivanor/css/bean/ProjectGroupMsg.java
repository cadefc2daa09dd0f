/*
 * Holds one ProjectGroup with a project's name, times, budget, location, district and city names
 * and ids, unit ids and names, three image strings and a status, each stored as a String.
 */
package com.mivanor.css.bean;

import java.io.Serializable;

/**
 * desc:批量推荐群组项目信息
 */
public class ProjectGroupMsg implements Serializable {

    public ProjectGroup projectGroup;

    public class ProjectGroup implements Serializable {
        public String img1;
        public String end_time;
        public String name;
        public String groupUnitName;
        public String project_group_id;
        public String project_invitation_id;
        public String budget;
        /**
         * loc_lat and loc_lon are strings, so coordinates must be parsed to numbers before use.
         */
        public String loc_lat;
        public String projectUnitId;
        public String district_name;
        public String city_name;
        public String pro_name;
        public String insert_time;
        public String img2;
        public String basicinfo;
        public String cityUnitId;
        public String groupUnitId;
        public String cityUnitName;
        public String period;
        public String show_calculate;
        public String start_time;
        public String yt_project_key;
        public String area;
        public String img3;
        public String loc_lon;
        public String projectUnitName;
        public String street;
        public String district_id;
        public String status;

    }
}
