/*
 * Holds one UserInfo with string identity and unit fields plus integer appraise_count,
 * appraise_score and is_friend; is_friend is an int, not a boolean.
 */
package com.mivanor.css.bean;

import java.io.Serializable;

/**
 * desc:获取用户信息详情
 */
public class GetOtherUser implements Serializable {
    public UserInfo user;

    public class UserInfo implements Serializable{
        public String user_id;
        public String sex;
        public String name;
        public String unit_id;
        public String title;
        public int appraise_count;
        public String unit_name;
        public String user_pic;
        public int appraise_score;
        public int is_friend;
    }
}
