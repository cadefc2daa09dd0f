// Stand-in for MuPDF's native document core (com.artifex.mupdf.MuPDFCore), which can't be had here:
// the document is opened, measured and rendered with PDFBox 2 (org.apache.pdfbox) into java.awt
// images whose pixels are copied into Android bitmaps. One page is drawn at a time.
package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.PointF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MuPDFCore {
	/** Page a new page view starts on (0-based). */
	public int page;

	private final PDDocument doc;
	private final PDFRenderer renderer;

	/** Throws for a missing, damaged or password-protected file. */
	public MuPDFCore(String path) throws IOException {
		doc = PDDocument.load(new File(path));
		renderer = new PDFRenderer(doc);
	}

	public synchronized int countPages() {
		return doc.getNumberOfPages();
	}

	/** A protected file fails to open, so an open document never needs one. */
	public boolean needsPassword() {
		return false;
	}

	/** Page size in points, as shown (rotation applied). */
	public synchronized PointF getPageSize(int index) {
		PDPage p = doc.getPage(index);
		PDRectangle r = p.getCropBox();
		if (p.getRotation() % 180 != 0)
			return new PointF(r.getHeight(), r.getWidth());
		return new PointF(r.getWidth(), r.getHeight());
	}

	/**
	 * Draws the part (patchX, patchY, patchW, patchH) of the page scaled to sizeX x sizeY pixels
	 * into bm, from its top left corner.
	 */
	public synchronized void drawPage(Bitmap bm, int index, int sizeX, int sizeY, int patchX, int patchY, int patchW, int patchH) {
		if (bm == null || bm.isRecycled())
			return;
		int w = Math.min(patchW, bm.getWidth());
		int h = Math.min(patchH, bm.getHeight());
		if (w <= 0 || h <= 0)
			return;
		PointF size = getPageSize(index);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setBackground(Color.WHITE);
		g.clearRect(0, 0, w, h);
		g.translate(-patchX, -patchY);
		try {
			renderer.renderPageToGraphics(index, g, sizeX / size.x, sizeY / size.y);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			g.dispose();
		}
		if (!bm.isRecycled())
			bm.setPixels(img.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
	}

	/** Link areas of a page in points, from the top left corner. */
	public synchronized LinkInfo[] getPageLinks(int index) {
		List<LinkInfo> links = new ArrayList<LinkInfo>();
		try {
			PDRectangle box = doc.getPage(index).getCropBox();
			for (PDAnnotation a : doc.getPage(index).getAnnotations()) {
				if (a instanceof PDAnnotationLink) {
					PDRectangle r = a.getRectangle();
					links.add(new LinkInfo(r.getLowerLeftX() - box.getLowerLeftX(), box.getUpperRightY() - r.getUpperRightY(),
							r.getUpperRightX() - box.getLowerLeftX(), box.getUpperRightY() - r.getLowerLeftY()));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return links.toArray(new LinkInfo[0]);
	}

	/** Closes the document and releases the file. */
	public synchronized void onDestroy() {
		try {
			doc.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
