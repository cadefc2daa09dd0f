/*
 * Holds per-department count entries and prints them; it does not implement Serializable.
 */
package com.mivanor.css.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * desc:督办数据统计
 */
public class OverseeCount {

    /**
     * The list starts empty, so toString prints overSeeCount=[] rather than null when nothing was
     * added.
     */
    public List<count> overSeeCount = new ArrayList<>();

    @Override
    public String toString() {
        return "OverseeCount{" +
                "overSeeCount=" + overSeeCount +
                '}';
    }

    public class count {

        public int finish;
        public int allCount;
        public int onGoing;
        public String department_name;
        public int department_id;

        /**
         * Prints one entry inline, for example count{finish=2, allCount=5, onGoing=3,
         * department_name='A', department_id=7}; the outer toString embeds these through the
         * list's own toString.
         */
        @Override
        public String toString() {
            return "count{" +
                    "finish=" + finish +
                    ", allCount=" + allCount +
                    ", onGoing=" + onGoing +
                    ", department_name='" + department_name + '\'' +
                    ", department_id=" + department_id +
                    '}';
        }
    }
}
