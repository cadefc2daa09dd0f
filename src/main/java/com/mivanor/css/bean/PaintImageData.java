/*
 * Holds one mark placed on an image: mark type, int position, float size, comment, owner, file and
 * page data, plus a temporary flag.
 */
package com.mivanor.css.bean;

import java.io.Serializable;

/**
 * desc:图标标注
 */
public class PaintImageData implements Serializable {

    /**备注id*/
    public String mime_mark_id;

    /**标记类型 1为圆圈，2为箭头 **/
    public int mark_type;
    /**圆圈或箭头的X坐标 **/
    public int loc_x;
    /**圆圈或箭头的Y坐标 **/
    public int loc_y;
    /**箭头为宽 **/
    public float wide;
    /** 箭头为长 **/
    public float length;
    /** 备注内容**/
    public String comment;

    /**
     * istemporary starts false, and page further down defaults to 1, not 0.
     */
    public boolean istemporary = false;

    public String path;
    public String user_id;
    public String file_name;

    /**图片所在页码**/
    public int page=1;
    public int pdfwidth;
    public int pdfheight;
}
