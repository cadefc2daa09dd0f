/*
 * Builds an EaseUser from the username in lower case; a null username throws.
 */
package com.mivanor.css.easeui.bean;

import com.hyphenate.easeui.domain.EaseUser;

public class RobotUser extends EaseUser {
    public RobotUser(String username){
        super(username.toLowerCase());
    }
}
