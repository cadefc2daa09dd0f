/*
 * Holds a list of entries, each pairing a department and position with one user, all as String
 * fields. DepartUserBean is a non-static inner class, so it needs an enclosing DepartmentBean
 * instance to exist.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

public class DepartmentBean implements Serializable {

    /**
     * department_id : 1
     * department_name : 市办（市委督察室）
     * position_name : 主任
     * department_position_id : 1
     * user_id : 14
     * user_name :
     */

    public List<DepartUserBean> departmentUser;

    public class DepartUserBean implements Serializable {
        public String department_id;
        public String department_name;
        public String department_position_id;
        public String user_id;
        public String user_name;
        public String position_name;

    }
}
