/*
 * Lists groups; ProjectBean is static nested, so each group, holding an id, name and system
 * string, needs no enclosing instance.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

public class DhytProjectBean implements Serializable {


    /**
     * project_group_id : 1
     *"name":"委领导批示办理"
     *"system":"系统名"
     *
     *
     */

    public List<ProjectBean> groups;

    public static class ProjectBean implements Serializable {
        public String project_group_id;
        public String name;
        public String system;
    }
}
