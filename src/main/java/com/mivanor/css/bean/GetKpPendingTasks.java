/*
 * Holds one page of pending key project tasks: totalRecorder, curPage and totalPage describe the
 * paging, and tasks lists KpPendingTask rows whose ids and times are all strings.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * desc:重点项目待处理任务
 */
public class GetKpPendingTasks implements Serializable {
    public List<KpPendingTask> tasks;
    public int totalRecorder;
    public int curPage;
    public int totalPage;

    public class KpPendingTask implements Serializable {

        public String key_project_task_id;
        public String project_name;
        public String town_name;
        public String name;
        public String invest_unit_name;
        public String apply_time;
        public String apply_id;
    }
}
