package com.mivanor.css.easeui.bean;

/**
 * 视频文件
 */
public class VideoEntity {
	//标题
	public String title;
	//大小
	public int size;
	//时长
	public int duration;
	//文件路径
	public String filePath;
	//ID
	public int ID;

}
