/*
 * Holds a list of PhoneBookUser entries with name, picture and loginid strings and int user_id and
 * is_friend.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * desc:获取通讯录信息
 */
public class PhoneBookInfoUsers implements Serializable{

    public List<PhoneBookUser> users;

    public class PhoneBookUser implements Serializable{
        public String name;
        public String user_pic;
        public int is_friend;
        public String loginid;
        public int user_id;

    }
}
