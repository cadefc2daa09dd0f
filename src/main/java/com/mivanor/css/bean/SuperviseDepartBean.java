/*
 * Holds a list of departments, each with a name, a user name, a time and an isSelected flag. The
 * flag starts as false.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

public class SuperviseDepartBean implements Serializable{
    public List<DepartmentBean> department;

    public static class DepartmentBean implements Serializable {
        public String department_id;
        public String department_name;
        public String user_name;
        public String time;
        public boolean isSelected;
    }
}
