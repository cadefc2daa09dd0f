/*
 * Holds a list of UnitType entries, each an id, a name and a comment string.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * desc:获取单位类型
 */
public class GetUnitTypes implements Serializable {
    public List<UnitType> unitTypes;

    public class UnitType implements Serializable{
        public String unit_type_id;
        public String unit_type_name;
        public String comment;
    }
}
