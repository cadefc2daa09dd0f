/*
 * Holds a user name, a department name and id, and an expected completion time, all as strings.
 */
package com.mivanor.css.bean;

import java.io.Serializable;

/**
 * desc:点对点实体类
 */
public class Perform implements Serializable{
    public String user_name;
    public String department_name;
    public String department_id;
    public String expect_complete_time;

}
