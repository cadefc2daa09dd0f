/*
 * Lists departments with an id, a name and a user name; ischecked is a selection flag defaulting
 * to false.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

public class GetApprovalDepartments implements Serializable {
    public List<Department> department;

    public class Department implements Serializable {
        public String department_id;
        public String department_name;
        public String user_name;

        //额外变量
        public boolean ischecked;
    }
}
