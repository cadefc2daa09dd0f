/*
 * Groups a token with a user, a unit and a list of department positions. User, Unit and Department
 * are inner, non-static classes, so each must be created through a UserInfo instance and carries a
 * reference to it when serialized. Apart from tags, a List<String>, every field is a String, ids
 * and levels included. Numeric ordering or comparison therefore has to parse them first.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

public class UserInfo implements Serializable {
    public String token;
    public User user;
    public Unit unit;
    public List<Department> departments;

    public class User implements Serializable {
        public String user_id;
        public String unit_id;
        public String title;
        public String loginid;
        public String identity_document1;
        public String identity_document2;
        public String name;
        public String birthdate;
        public String emid;
        public String diploma1;
        public String diploma2;
        public String title_certificate1;
        public String title_certificate2;
        public String user_type;
        public String password;
        public String gunit_id;
        public String punit_id;
        public String user_pic;
        public String user_type_id;
        public String level;
        public String unit_name;
        public String sex;
        public String signature;
        public String status;
        /**
         * unit_neme is a separate field from unit_name, and each holds its own value.
         */
        public String unit_neme;
        public String update_time;
        public String user_license1;
        public String user_license2;
        public String unit_type;
        public String create_time;
        public String identity_card1;
        public String identity_card2;
        public String identity_code;
        public List<String> tags;
        public String position_name;
        public String gunit_name;
        public String speciaty;
        public String punit_name;

    }
    /**
     * Unit carries only unit_id, which is also present on User.
     */
    public class Unit implements Serializable{
        public String unit_id;
    }
    /**
     * Each entry links a position to its department and to the parent user and position above it.
     * Nothing here enforces that the parent ids refer to other entries in the list.
     */
    public class Department implements Serializable{
        public String position_name;
        public String parent_user_name;
        public String department_name;
        public String area_level;
        public String department_id;
        public String parent_position_name;
        public String department_position_id;
        public String position_category_id;
        public String position_level;
        public String parent_area_id;
        public String area_id;
        /**
         * sorting, position_level and department_level are Strings, so sorting by them directly
         * gives text order. For example, "10" sorts before "9".
         */
        public String sorting;
        public String parent_user_id;
        public String department_level;
        public String parent_position_id;
        public String parent_department_id;
        public String hierarchy;
    }
}
