/*
 * Holds an error code and a paged list of units, with nested classes for the page and for each
 * unit. Unlike ApplyDetail it does not implement Serializable, and its msg and errcode fields are
 * private and reachable only through accessors. The three public fields name, time and status sit
 * beside the envelope, but none of its methods reads or writes them.
 */
package com.mivanor.css.bean;

import java.util.List;

public class ApplyInfo {
    public String name;
    public String time;
    public int status;
    private MsgEntity msg;
    private int errcode;

    public void setMsg(MsgEntity msg) {
        this.msg = msg;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public MsgEntity getMsg() {
        return msg;
    }

    public int getErrcode() {
        return errcode;
    }

    /**
     * Page metadata plus the unit list. totalRecorder, curPage and totalPage default to 0 and
     * units to null when never set, so an unset page reports 0 for every count.
     */
    public static class MsgEntity {
        private int totalRecorder;
        private int curPage;
        private int totalPage;
        private List<UnitsEntity> units;

        public void setTotalRecorder(int totalRecorder) {
            this.totalRecorder = totalRecorder;
        }

        public void setCurPage(int curPage) {
            this.curPage = curPage;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        public void setUnits(List<UnitsEntity> units) {
            this.units = units;
        }

        public int getTotalRecorder() {
            return totalRecorder;
        }

        public int getCurPage() {
            return curPage;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public List<UnitsEntity> getUnits() {
            return units;
        }

        public static class UnitsEntity {
            private String name;
            private int unit_id;

            public void setName(String name) {
                this.name = name;
            }

            public void setUnit_id(int unit_id) {
                this.unit_id = unit_id;
            }

            public String getName() {
                return name;
            }

            public int getUnit_id() {
                return unit_id;
            }
        }
    }
}
