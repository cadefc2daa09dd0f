package com.mivanor.css.bean;

/**
 * Response of the "me" request: {errcode, msg: {user: {user_pic, ...}}}.
 */
public class GetMeInfo {
    private Msg msg;

    public Msg getMsg() {
        return msg;
    }

    public static class Msg {
        private User user;

        public User getUser() {
            return user;
        }
    }

    public static class User {
        private String user_pic;

        public String getUser_pic() {
            return user_pic;
        }
    }
}
