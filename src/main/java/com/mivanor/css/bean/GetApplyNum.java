/*
 * Holds per-department counters for a list of departments and builds debug strings. Concatenating
 * a null applyCount yields the text null rather than throwing.
 */
package com.mivanor.css.bean;

import java.util.List;

public class GetApplyNum {
    public List<count> applyCount;

    @Override
    public String toString() {
        return "OverseeCount{" +
                "overSeeCount=" + applyCount +
                '}';
    }

    public class count {
        public int finish;//已完成
        public int allCount;//全部
        public int onGoing;//进行中
        public int department_id;
        public String department_name;

        @Override
        public String toString() {
            // department_name is wrapped in single quotes, so an empty name shows as '' rather
            // than vanishing.
            return "count{" +
                    "finish=" + finish +
                    ", allCount=" + allCount +
                    ", onGoing=" + onGoing +
                    ", department_id=" + department_id +
                    ", department_name='" + department_name + '\'' +
                    '}';
        }
    }
}
