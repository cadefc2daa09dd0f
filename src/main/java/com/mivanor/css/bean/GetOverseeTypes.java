/*
 * Holds a list of Type entries, each with a name, an id and two time values kept as strings.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * desc:获取督查事项类型
 */
public class GetOverseeTypes implements Serializable {

    public List<Type> types;

    public class Type implements Serializable {
        public String type_name;
        public String preset_time;
        public String time;
        public String oversee_type_id;
    }
}
