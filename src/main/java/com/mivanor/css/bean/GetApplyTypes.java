/*
 * Lists application types; isSelected is a selection flag held beside the id and name, false by
 * default.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

public class GetApplyTypes implements Serializable {
    public List<Apply> applys;

    public class Apply implements Serializable {
        public String apply_type_id;
        public String apply_type_name;

        //局部变量，不参与解析
        public boolean isSelected;
    }
}
