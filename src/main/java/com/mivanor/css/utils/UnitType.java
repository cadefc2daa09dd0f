package com.mivanor.css.utils;

/**单位类型 90 省质监 91 联络办  92 监理  93 督办人*/
public class UnitType {
	/**
	 * These are the codes listed in the class comment.
	 */
	public static final int SZ = 90;
	public static final int LB = 91;
	public static final int XF = 92;
	public static final int DBM = 93;
}
