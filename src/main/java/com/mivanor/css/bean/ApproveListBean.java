package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

public class ApproveListBean implements Serializable {
    /**
     * 	:
     {
     "curPage":当前页码,
     "totalPage":总页码数,
     "totalRecorder":总记录数,
     "teams":[{//审批组列表
     "department_id":部门Id,
     "department_name":部门中文
     }],
     "approvers": [{
     "realname": "真实姓名",
     "username":  "用户名"
     }]//审批人员数组
     */

    public List<ApproveBean> approvers;

    /**
     * isSelect is not a payload key; it starts false for every parsed item.
     */
    public static class ApproveBean implements Serializable{
        public boolean isSelect;
        public String department_id;
        public String department_name;
    }
}
