/*
 * Holds a list of named entries, each with a parent_user_id, a c_id and a type, all kept as
 * Strings.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

public class RegisterDataBean implements Serializable{
    public List<ResultBean> resultLists;
    public static class ResultBean implements Serializable {
        public String name;
        public String parent_user_id;
        public String c_id;
        public String type;
    }
}
