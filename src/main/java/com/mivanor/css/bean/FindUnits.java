/*
 * Models an error code plus a paged unit list. It has the same private fields and accessors as
 * ApplyInfo, without ApplyInfo's three public fields and without Serializable. Its nested classes
 * are static, so MsgEntity and UnitsEntity can be built alone, and all state is reachable only
 * through setters and getters.
 */
package com.mivanor.css.bean;

import java.util.List;

public class FindUnits {

    /**
     * msg : {"totalRecorder":2,"curPage":0,"totalPage":1,"units":[{"name":"腾讯","unit_id
     * ":1},{"name":"阿里巴巴","unit_id":1}]}
     * errcode : 0
     */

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

    public static class MsgEntity {
        /**
         * totalRecorder : 2
         * curPage : 0
         * totalPage : 1
         * units : [{"name":"腾讯","unit_id":1},{"name":"阿里巴巴","unit_id":1}]
         */

        private int totalRecorder;
        private int curPage;
        private int totalPage;
        /**
         * The getter returns this list itself, so changes made through it alter the stored page;
         * it stays null until setUnits is called.
         */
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
            /**
             * name : 腾讯
             * unit_id : 1
             */

            private String name;
            /**
             * unit_id is an int here while FindUnit.Unit keeps its unit_id as a String, so ids
             * from the two classes must be converted before comparing.
             */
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
