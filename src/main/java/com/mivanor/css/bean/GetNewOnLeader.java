/*
 * Holds a list of PositionBean entries, each with a nested list p of PersonBean entries;
 * PersonBean has the same fields as PositionBean except isAllchecked and p.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * desc:领导上临时岗位
 */
public class GetNewOnLeader implements Serializable {

    public List<PositionBean> positions;

    public class PositionBean implements Serializable {

        public String type;
        public String user_name;
        public String department_position_id;
        public String position_name;
        public String user_id;
        public boolean ischecked;
        public boolean isAllchecked;
        public String except_time;

        /**
         * p has no initializer, so it stays null until assigned, unlike the pre-filled list in
         * GetOnLeader.Position; callers must check for null before iterating.
         */
        public List<PersonBean> p;

        public class PersonBean implements Serializable {
            public String type;
            public String user_name;
            public String department_position_id;
            public String position_name;
            public String user_id;
            public boolean ischecked;
            public String except_time;

        }
    }
}
