/*
 * Holds a list of Group entries, each an int group_id with group_name and em_group_id strings.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * desc:群组类型
 */
public class Groups implements Serializable{
    public List<Group> groups;

    public class Group implements Serializable{
        public int group_id;
        public String group_name;
        public String em_group_id;
    }
}
