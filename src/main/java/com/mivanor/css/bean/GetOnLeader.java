/*
 * Holds two lists: positions, whose Position entries each own a list p of ChildPosition entries,
 * and departments, whose Department entries each own a users list of User entries. Position,
 * ChildPosition and User each carry an ischecked flag.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * desc:就位
 */
public class GetOnLeader implements Serializable {
    public List<Position> positions;
    public List<Department> departments;

    public class Position implements Serializable {
        public String type;
        public String user_name;
        public String department_position_id;
        public String position_name;
        public String user_id;
        public boolean ischecked;


        /**
         * p starts as an empty ArrayList rather than null, so entries can be added or iterated on
         * a new Position at once.
         */
        public List<ChildPosition> p = new ArrayList<>();
    }

    public class ChildPosition implements Serializable {
        public String type;
        public String user_name;
        public String department_position_id;
        public String position_name;
        public String user_id;
        public boolean ischecked;


    }

    public class Department implements Serializable {
        public String department_name;
        public String department_id;

        public List<User> users;

        public class User implements Serializable {
            public String position_name;
            public String user_id;
            public String user_name;
            public boolean ischecked;
        }
    }
}
