/*
 * Groups users under departments in a two-level list. ischecked on each User is a boolean
 * selection flag that starts false and sits beside the id, position and name strings.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

public class GetApprovalCopy implements Serializable {
    public List<Department> leaders;

    public class Department implements Serializable {
        public String department_id;
        public String department_name;
        public List<User> users;

        public class User implements Serializable {
            public String user_id;
            public String position_name;
            public String user_name;
            public boolean ischecked;
        }
    }
}
