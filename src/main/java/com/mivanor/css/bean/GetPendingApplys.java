/*
 * Holds one page of pending Apply entries with paging counters; each Apply keeps its type name,
 * title, status, id and two times, all as strings.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * desc:待处理
 */
public class GetPendingApplys implements Serializable {
    public List<Apply> applys;
    public int totalRecorder;
    public int curPage;
    public int totalPage;

    public class Apply implements Serializable{
        public String apply_type_name;
        public String confirm_time;
        public String title;
        public String insert_time;
        public String apply_id;
        public String status;
    }
}
