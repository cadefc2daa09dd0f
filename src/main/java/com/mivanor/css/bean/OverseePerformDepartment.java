/*
 * Holds two separate lists of one Department type, departments and department; each stays null
 * until assigned, so callers must check which one was set.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * desc:督办点对点单位选择实体类
 */
public class OverseePerformDepartment implements Serializable {


    public List<Department> departments;
    public List<Department> department;

    public class Department implements Serializable {
        public String department_name;
        public String user_name;
        public String department_id;
        public boolean isSelected;
        public String except_time;
    }


}
