/*
 * Holds a list of Permission entries, each carrying only a sole_name string.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * desc:获取用户权限
 */
public class GetUserPermissions implements Serializable{
    public List<Permission> permissions;


    public class Permission implements Serializable{
        public String sole_name;
    }
}
