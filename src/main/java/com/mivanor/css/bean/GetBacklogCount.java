/*
 * Holds a single Backlog of integer counts: a total plus keyProject, oversee and apply figures.
 */
package com.mivanor.css.bean;

import java.io.Serializable;

/**
 * desc:待办事宜统计
 */
public class GetBacklogCount implements Serializable {
    public Backlog backlog;

    public class Backlog implements Serializable{
        public int total;
        public int keyProject;
        public int oversee;
        public int apply;
    }
}
