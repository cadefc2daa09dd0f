package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Approval detail: the request, the approvers and the attachments. All scalars are strings except
 * MimesBean.type.
 */
public class ApprovalDetailinfo implements Serializable {


    /**
     * errcode : 0
     * project_approval_partyA_id : 审批id（待定），
     * title : 标题,
     * remark : 申请详情（待定）,
     * details : 审批表(错别字,是detail)
     * "approval_department": 由用户选择后描述,
     * "approval_name": "",（此处有问题，应该直接是主要审批人的名字）
     * "users": [{ "user_name": "", "position_name": "执行长" }（副审批名字，可去掉）]
     * "status": 状态（待定）,
     * "insert_time": "2018-01-12 12:30" （申请时间）,
     * "insert_name":""
     * approval_official [未必有值]，
     * "approval_official": [{ "approval_name": "",
     * 抄送改成了审批人， "project_approval_official_id":"专项审批记录id，
     * 抄送id",
     * "department_name": "",
     * "position_name": "",
     * "approval_time": "判读为2017-01-01和null不用显示，否则显示2017-01-01.9点12",
     * "approval_remark": "留言", "status": "是否查看", "department_id":"查看时需要传"} ],
     */


    public String project_approval_partyA_id;
    public String title;
    public String details;
    public String approval_department;
    public String approval_department_id;
    public String approval_name;
    public String status;
    public String insert_time;
    public String insert_name;
    public String approval_time;
    public String approval_remark;
    public List<UsersBean> users;
    /**
     * Matched to the key approvalOfficial as named. It may be null or empty, since the header says
     * approvals need not have a value.
     */
    public List<ApprovalOfficial> approvalOfficial;
    public List<MimesBean> mimes;

    /**
     * One approver entry. Per the header, department_id has to be sent back when the entry is
     * viewed.
     */
    public class ApprovalOfficial  implements Serializable{
        public String approval_name;
        public String project_approval_official_id;
        public String status;
        public String approval_time;
        public String department_id;
        public String department_name;
        public String position_name;
        public String approval_remark;
    }

    public class UsersBean implements Serializable {
        /**
         * position_name : 执行长
         */

        public String user_name;
        public String position_name;
    }

    public class MimesBean implements Serializable {
        /**
         * name : test3.docx
         * type : 1
         * mime : 2018_2_1/15/8/1603D7KE07ZS3/test3.docx
         */

        public String name;
        /**
         * type is an int. mime is a relative storage path, e.g.
         * 2018_2_1/15/8/1603D7KE07ZS3/test3.docx.
         */
        public int type;
        public String mime;
    }
}
