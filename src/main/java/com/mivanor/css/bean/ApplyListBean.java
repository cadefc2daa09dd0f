package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Paged application list. The page counters are ints and default to 0 when absent.
 */
public class ApplyListBean implements Serializable {


    /**
     * curPage : 页码
     * totalPage : 总页码
     * totalRecorder : 总条数
     * applys : [{"apply_id":1,"title":"标题","status":1,"type":"1","insert_time":"2017-07-08 12:30","is_after":"1",
     * "apply_type_id":1,"apply_type_name":"事项类型", "apply_user":1,"apply_unit":1或“1 2 3”,"confirm_user":1,
     * "confirm_time":"2017-07-08 12:30","is_timeout":1 , "des":"描述" //以下两项是由接收人的状态决定的 "au_id":1,"ac_id":1 ,
     * "receive_position_name":"00单位00处" "receive_user_name":"盖伦"}]
     */

    public int curPage;
    public int totalPage;
    public int totalRecorder;
    public List<ApplyBean> applys;

    /**
     * Every value is a String, so flags compare as text, e.g. "1" rather than 1.
     */
    public class ApplyBean implements Serializable {
        /**
         * apply_id : 1
         * title : 标题
         * status : 1
         * type : 1
         * insert_time : 2017-07-08 12:30
         * is_after : 1
         * apply_type_id : 1
         * apply_type_name : 事项类型
         * apply_user : 1
         * apply_unit : 1或“1 2 3”
         * confirm_user : 1
         * confirm_time : 2017-07-08 12:30
         * is_timeout : 1
         * des : 描述
         * au_id : 1
         * ac_id : 1
         * receive_position_name : 00单位00处
         * receive_user_name : 盖伦
         */

        public String apply_id;
        public String title;
        public String status;
        public String type;
        public String insert_time;
        public String is_after;
        public String apply_type_id;
        public String apply_type_name;
        public String apply_user;
        /**
         * Can be a single id or a space-separated list such as "1 2 3", which is why it stays a
         * String.
         */
        public String apply_unit;
        public String des;
        public String is_timeout;
        public String receive_user_name;
        public String au_id;
        public String ac_id;//是否看过，0未看，1已看
        public String task_type;//是否抢办
        public String receive_position_name;



    }
}
