/*
 * Holds a list of ProjectType entries, each with an int id and status, a name, an img string and
 * an isSelect flag.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

public class KeyProjectType implements Serializable{

    public List<ProjectType> projectTypes;

    public class ProjectType implements Serializable{
        public int id;
        public String project_type_name;

        public int status;

        public String img;

        public boolean isSelect;
    }


}
