/*
 * Classifies a user's role by matching department-level codes exactly, and for the two-argument
 * check the area-level code too. A null argument never matches, so it yields false.
 */
package com.mivanor.css.utils;

public class UserFirstDepartmentType {


	/**
	 * 是否是督办人
	 */
	public static boolean isDBM(String department_level) {
		return "4".equals(department_level);
	}

	/**
	 * 是否是督办人，按部门级别和区域级别判断
	 */
	public static boolean isDBM(String department_level, String area_level) {
		return ("1".equals(department_level) && "4".equals(area_level)) ||
				("4".equals(department_level) && "3".equals(area_level));
	}

	public static boolean isXF(String department_level) {
		return "3".equals(department_level);
	}

	public static boolean isLB(String department_level) {
		return "2".equals(department_level);
	}
}
