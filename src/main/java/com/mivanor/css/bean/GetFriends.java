/*
 * Holds a list of Friend entries with id, picture, name and title strings, plus a mutable
 * ischecked flag on each entry.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * desc:获取好友
 */
public class GetFriends implements Serializable{
    public List<Friend> friends;

    public class Friend implements Serializable{
        public String user_id;
        public String user_pic;
        public String name;
        public String title;
        public boolean ischecked;
    }
}
