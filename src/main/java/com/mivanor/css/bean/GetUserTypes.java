/*
 * Holds a list of UserType entries with id, name and level strings and an is_checked flag.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * desc:用户类型信息
 */
public class GetUserTypes implements Serializable {
    public List<UserType> userTypes;

    public class UserType implements Serializable {
        public String user_type_id;
        public String name;
        public String level;
        public boolean is_checked;

    }

}
