package com.mivanor.css.utils;

import android.os.Environment;

/**
 * Shared paths and values.
 */
public class UtilVar {
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dhyt";
    /** downloaded documents */
    public static final String FILE_PARENT_PATH = ROOT + "/file";
    /** downloaded PDFs */
    public static final String TEMPLATE_PARENT_PATH = ROOT + "/template";
    /** signature images */
    public static final String TEMPLATE_SIGNATURE = ROOT + "/signature";
    /** broadcast action: a PDF page has been drawn */
    public static final String PDF_LOAD_FINISHI = "com.mivanor.css.PDF_LOAD_FINISHI";

    public static int screenWidth;
    public static int screenHeight;
}
