/*
 * Carries a user id, key and name as public Strings, null until assigned.
 */
package com.mivanor.css.bean;

import java.io.Serializable;

public class AuthUserBean implements Serializable {

    /**
     * jt_user_id : 用户Id
     * jt用户key
     */

    public String jt_user_id;
    public String jt_user_key;
    public String jt_user_name;
}
