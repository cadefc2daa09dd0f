/*
 * Holds a list of DepartmentBean entries, each with a nested list d of ChildDepartmentBean
 * entries; both are static nested classes, so either can be created without an enclosing instance.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * desc:选择单位
 */
public class NewDepartmentBean implements Serializable {
    public List<DepartmentBean> departments;


    public static class DepartmentBean implements Serializable {

        public String type;
        public String user_name;
        public String department_id;
        public String department_name;
        public String except_time;
        public boolean ischecked;
        public boolean isAllchecked;

        /**
         * d has no initializer, so it stays null until assigned.
         */
        public List<ChildDepartmentBean> d;

        public static class ChildDepartmentBean implements Serializable {
            public String type;
            public String user_name;
            public String department_id;
            public String department_name;
            public String except_time;
            public boolean ischecked;

        }
    }
}
