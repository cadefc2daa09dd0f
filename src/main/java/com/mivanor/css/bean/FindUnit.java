/*
 * Wraps a list of units, each an inner Unit with a String id and name.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

public class FindUnit implements Serializable {
    public List<Unit> units;

    public class Unit implements Serializable {
        public String unit_id;
        public String name;
    }
}
