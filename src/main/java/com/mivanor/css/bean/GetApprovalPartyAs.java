/*
 * Holds one page of approval party records: paging counters plus an Approvals list of inner
 * Approval objects whose ids, name, time and status are all strings.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * desc:项目审批之甲方列表
 */
public class GetApprovalPartyAs implements Serializable {

    public int totalRecorder;
    public int curPage;
    public int totalPage;
    public List<Approval> Approvals;

    public class Approval implements Serializable{
        public String name;
        public String insert_time;
        public String project_approval_partyA_id;
        public String status;
        public String project_approval_official_id;
    }
}
