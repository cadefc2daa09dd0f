/*
 * Draws each picture in MivaNorPdfActivity.signList onto page pageNum of the PDF at inPath and
 * saves the result to outPath. Each picture is placed by comparing its on-screen box with the box
 * of the page view the document view shows now. Those on-screen fractions are multiplied by the
 * page size in PDF units. The setters must be called before addText, and the views must still be
 * laid out on screen when it runs.
 */
package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.view.View;

import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.mivanor.css.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stamps every view in MivaNorPdfActivity.signList onto one page of the PDF at inPath and writes
 * the result to outPath. Screen positions and sizes are mapped to page units in proportion to the
 * displayed page view.
 */
public class MivanorSavePdf {

    String inPath, outPath;

    float widthScale, heightScale;
    private float scale, density;
    /**
     * Page number passed to iText, which counts pages from 1.
     */
    private int pageNum;
    private Bitmap bitmap;

    public void setWidthScale(float widthScale) {
        this.widthScale = widthScale;
    }

    public void setHeightScale(float heightScale) {
        this.heightScale = heightScale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public MivanorSavePdf(String inPath, String outPath) {
        this.inPath = inPath;
        this.outPath = outPath;
    }

    /**
     * Opens the source with the given password bytes and stamps onto the page's top content layer.
     * It writes the output only when close succeeds; any failure is printed and leaves outPath
     * partial or empty.
     */
    public void addText() {
        PdfReader reader = null;
        FileOutputStream outputStream = null;
        try {
            reader = new PdfReader(inPath, "PDF".getBytes());
            outputStream = new FileOutputStream(outPath);
            PdfStamper stamp = new PdfStamper(reader, outputStream);
            PdfContentByte over = stamp.getOverContent(pageNum);
            Bitmap bitmap;

            // Each picture is read again from its file path and encoded as PNG bytes for iText.
            for (MivaNorDragScaleView dragScaleView : MivaNorPdfActivity.signList) {
                bitmap = Util.getLoacalBitmap(dragScaleView.picPath);
                Image img = Image.getInstance(Bitmap2Bytes(bitmap));
                Rectangle rectangle = reader.getPageSize(pageNum);
                img.setAlignment(Image.MIDDLE);
                int[] picLocation = new int[2];
                dragScaleView.iv.getLocationOnScreen(picLocation);
                View pdfShowView = MivaNorPdfActivity.mDocView.getDisplayedView();
                int[] pdfShowViewPostion = new int[2];

                // Size is the image's share of the page view times the page size: a 200 px wide
                // image on a 1000 px wide view of a 595-unit page becomes 119 units wide.
                float imgScaleWidth =
                        ((float) dragScaleView.iv.getWidth() / (float) pdfShowView
                                .getWidth()) * rectangle.getWidth();
                float imgScaleHeight =
                        ((float) dragScaleView.iv.getHeight() / (float) pdfShowView
                                .getHeight()) * rectangle.getHeight();

                img.scaleAbsolute(imgScaleWidth, imgScaleHeight);

                pdfShowView.getLocationOnScreen(pdfShowViewPostion);
                float pdfX =
                        rectangle.getWidth()
                                * (((float) (picLocation[0] - pdfShowViewPostion[0])) / (float) pdfShowView
                                .getWidth());
                // PDF y counts up from the bottom, so the distance from the image's bottom edge to
                // the view's bottom edge is used: view top 200, height 1000, image bottom 700
                // gives (1200 - 700)/1000 = 0.5 of the page height.
                float pdfY =
                        rectangle.getHeight()
                                * (((float) ((pdfShowViewPostion[1] + pdfShowView.getHeight()) - (picLocation[1] + dragScaleView.iv
                                .getHeight()))) / (float) pdfShowView.getHeight());
                img.setAbsolutePosition(pdfX, pdfY);
                over.addImage(img);
            }
            // Closing the stamper writes the finished PDF to the output stream.
            stamp.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }


    /**
     * Encodes the bitmap losslessly as PNG; Android ignores the quality value of 100 for PNG.
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }


}
