/*
 * Holds one GroupInfo whose ids, counts and create_time are ints, along with a users list of
 * UserInfo members.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Desc:群组类型
 */
public class GroupDetailInfo implements Serializable{

    public GroupInfo group;

    public class GroupInfo implements Serializable{
        public int user_id;
        public String group_name;
        public String em_group_id;
        public String comment;
        public int create_time;
        public int group_id;
        public int is_show;
        public int users_count;
        public int max_users_count;
        public List<UserInfo> users;
    }

    /**
     * UserInfo is a member of GroupDetailInfo, not of GroupInfo, so outside code refers to it as
     * GroupDetailInfo.UserInfo.
     */
    public class UserInfo implements Serializable{
        public String user_pic;
        public int user_id;
        public String name;

    }
}
