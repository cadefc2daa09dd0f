// Stand-in for the xinhui handwriting helper (com.xinhui.handwrite), which can't be had here:
// only the 1-based page now shown, which MivaNorPdfActivity keeps current.
package com.xinhui.handwrite;

public class HandWriteToPDF {
    public static int writePageNumble = 1;
}
