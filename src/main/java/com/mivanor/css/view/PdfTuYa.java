/*
 * A drawing view that records finger strokes as smoothed paths, commits each finished stroke onto
 * an offscreen bitmap and can export the drawn region as a PNG. Touch events drive touch_start,
 * touch_move and touch_up in that order, and each ACTION_DOWN creates a new Path and DrawPath
 * record. onDraw shows the committed bitmap plus the stroke in progress, and every touch event
 * also widens the public bounding box minX..maxY that the save methods crop to. undo drops the
 * last record and redrawOnBitmap replays the rest onto a fresh bitmap, while redo clears all
 * records and the box.
 */
package com.mivanor.css.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.mivanor.css.R;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.utils.UtilVar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PdfTuYa extends View {

	/**
	 * Size of the offscreen bitmap, taken from the constructor arguments or from the screen size
	 * when inflated from XML; redrawOnBitmap rebuilds at this size.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * One Paint is shared by the live stroke and every saved DrawPath, because each dp.paint is
	 * set to this object; that is why redrawOnBitmap resets colour and width before drawing each
	 * path.
	 */
	private Paint mPaint;
	private Path mPath;
	private Bitmap mBitmap;
	private Canvas mCanvas;// 画布
	private Paint mBitmapPaint;// Canvas的画笔
	private float mX, mY; // 临时点坐标
	private static final float TOUCH_TOLERANCE = 4; // 滑动大于这个时才记录
	/**
	 * paintWidth and paintColor are static, so they are shared by all instances. Each view keeps
	 * its own savePath.
	 */
	private static float paintWidth = 10f; //画笔粗细
	private static int paintColor = Color.BLACK; //画笔颜色
	private DrawPath dp; //路径
	private List<DrawPath> savePath; //保存路径集合
	private Bitmap selectBitmap; //剪切后的图片，但是宽高与剪切区域一致且位置也与剪切区域一致
	
	/**
	 * Bounding box of every touch point since creation or the last redo, in view pixels. -1 marks
	 * an unset minimum and the maxima start at 0; undo does not shrink it.
	 */
	public int minX = -1;
	public int minY = -1;
	public int maxX = 0;
	public int maxY = 0;


	public PdfTuYa(Context context, int w, int h) {
		super(context);
		
		screenWidth = w;
		screenHeight = h;
		mBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);
		setBitmaptDrawable(screenWidth, screenHeight);
		mCanvas = new Canvas(mBitmap); // 所有mCanvas画的东西都被保存在了mBitmap中
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(paintWidth);
		mPaint.setColor(paintColor);
		savePath = new ArrayList<DrawPath>();
	}
	
	public PdfTuYa(Context context,
            AttributeSet attrs) {
		super(context,attrs);
		
		screenWidth = Util.getScreenWidth(context);
		screenHeight = Util.getScreenHeight(context);
		mBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);
		setBitmaptDrawable(screenWidth, screenHeight);
		mCanvas = new Canvas(mBitmap); // 所有mCanvas画的东西都被保存在了mBitmap中
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(paintWidth);
		mPaint.setColor(paintColor);
		savePath = new ArrayList<DrawPath>();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// mPath is null between strokes, so only the committed bitmap shows then.
		canvas.drawColor(getResources().getColor(R.color.transparent));
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);// 显示旧的画布
		
		if (mPath != null) {
			// 实时的显示
			canvas.drawPath(mPath, mPaint);
		}

	}
	
	private void setBitmaptDrawable(int w,int h){
		// The array starts all zero, so every pixel becomes R=G=B=0xff with alpha 0, that is
		// 0x00FFFFFF, fully transparent white over the whole w×h area; mBitmap must be mutable and
		// at least that size.
		int pix[] = new int[w * h];
        for(int y = 0; y < h; y++){
        	for(int x = 0; x < w; x++){
        		int index = y * w + x;
        		int R = (pix[index] >> 16) & 0xff;
        		int G = (pix[index] >> 8) & 0xff;
        		int B = pix[index] & 0xff;
        		R = 0xff | R;
        		G = 0xff | G;
        		B = 0xff | B;
        		pix[index] = 0x00 << 24 | R << 16 | G << 8 | B;
        	}
        	
        }
		mBitmap.setPixels(pix, 0, w, 0, 0, w, h);
		BitmapDrawable bitmapdrawable = new BitmapDrawable(mBitmap);
		mBitmap = bitmapdrawable.getBitmap();
	}
	
	private void touch_start(float x, float y) {
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
	}

	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(mY - y);
		// The previous point becomes the control point and the midpoint the end. For example,
		// moving from (0,0) to (10,4) adds a curve ending at (5,2), while a move of (3,3) is under
		// 4 on both axes and is ignored, leaving mX and mY unchanged.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}
		UtilLog.e("tag", "x:" + x + "--y:" + y);
	}

	private void touch_up() {
		// Ends the stroke at the last recorded point, then commits it into mBitmap through mCanvas
		// so it survives once mPath is cleared.
		mPath.lineTo(mX, mY);
		mCanvas.drawPath(mPath, mPaint);
		
		dp.paint.setColor(paintColor);
		dp.paint.setStrokeWidth(paintWidth);
		dp.paint_color = paintColor;
		dp.paint_width = paintWidth;
		savePath.add(dp);
		// 将一条完整的路径保存下来(相当于入栈操作)

		mPath = null;// 重新置空
	}
	
	/**
	 * Removes only the newest stroke and redraws from the remaining records; with no strokes it
	 * does nothing.
	 */
	public void undo(){
		if (this.savePath != null && this.savePath.size() > 0) {
			this.savePath.remove(this.savePath.size() - 1);
			redrawOnBitmap();
		}
	}

	/**
	 * Clears every stroke and resets the bounding box to its start values before redrawing an
	 * empty bitmap; with no strokes, the box is left as it is.
	 */
	public void redo(){
		if (this.savePath != null && this.savePath.size() > 0) {
			this.savePath.clear();
			
			minX = -1;
			minY = -1;
			maxX = 0;
			maxY = 0;
			
			redrawOnBitmap();
		}
	}
	
	public boolean getEmpty(){
		return savePath == null || savePath.size() == 0;
	}

	/**
	 * 返撤回或者清除时，重新绘图
	 */
	private void redrawOnBitmap() {
		// Binding a new bitmap to the existing canvas drops the old pixels; setBitmaptDrawable
		// makes it transparent, and the saved paths are then replayed in insertion order.
		mBitmap = Bitmap.createBitmap(screenWidth,screenHeight, Bitmap.Config.ARGB_8888);
		mCanvas.setBitmap(mBitmap);// 重新设置画布，相当于清空画布
		setBitmaptDrawable(screenWidth, screenHeight);

		Iterator<DrawPath> iter = savePath.iterator();
		while (iter.hasNext()) {
			DrawPath drawPath = iter.next();
			drawPath.paint.setColor(drawPath.paint_color);
			drawPath.paint.setStrokeWidth(drawPath.paint_width);
			mCanvas.drawPath(drawPath.path, drawPath.paint);
		}
		invalidate();// 刷新
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 通知父控件不要拦截
			getParent().requestDisallowInterceptTouchEvent(true);
			Log.e("tag", "3+ACTION_DOWN");
			break;
		case MotionEvent.ACTION_UP:
			// 通知父控件进行拦截
			getParent().requestDisallowInterceptTouchEvent(false);
			Log.e("tag", "3+ACTION_UP");
			break;
		case MotionEvent.ACTION_MOVE:
			// 通知父控件不要拦截
			getParent().requestDisallowInterceptTouchEvent(true);
			Log.e("tag", "3+ACTION_MOVE");
			break;
		}
		
		float x = event.getX();
		float y = event.getY();
		
		// Down, move and up events all widen the box, and the first event after a reset fills both
		// minima from the -1 sentinel. For example, touches at (50,80) and then (20,120) give minX
		// 20, minY 80, maxX 50 and maxY 120.
		if(-1 == minX){
			minX = (int) x;
		}
		
		if(-1 == minY){
			minY = (int) y;
		}
		
		if(minX > x){
			minX = (int) x;
		}
		
		if(minY > y){
			minY = (int) y;
		}
		
		if(maxX < x){
			maxX = (int) x;
		}
		
		if(maxY < y){
			maxY = (int) y;
		}
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			UtilLog.e("tag", "x+y" + x + "--" + y);
			mPaint.setColor(paintColor);
			mPath = new Path();
			// paint_color and paint_width capture the style at stroke start and are set again in
			// touch_up; the record's paint is the shared mPaint.
			dp = new DrawPath();
			dp.path = mPath;
			dp.paint = mPaint;
			dp.paint_color = paintColor;
			dp.paint_width = paintWidth;
			touch_start(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			UtilLog.e("tag", "x+y" + "ACTION_MOVE"+x + "--" + y);
			touch_move(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			UtilLog.e("tag", "x+y" + "ACTION_MOVE"+x + "--" + y);
			touch_up();
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * Runs before onTouchEvent for every event, so the release on ACTION_UP there lasts only until
	 * the next event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {  
	       // 请求父控件及祖宗控件不要拦截事件      
	       getParent().requestDisallowInterceptTouchEvent(true); 
	       return super.dispatchTouchEvent(event);
	}
	
	 /** 
     * 将drawPath保存到本地 
     * @param fileName 
     * @return 图片路径，保存失败时返回null
     */  
    public String saveToSDCard(String fileName) {

    		// Box size without margins. When both sides are non-zero, the short side grows to a
    		// 3:2 ratio, dividing first: width 300 and height 100 give height 300/3*2 = 200, and
    		// width 100 and height 100 give width 100/2*3 = 150.
    		int width = maxX-minX;
    		int height = maxY-minY;
    		
    		Log.i("mypath", minX+"--"+minY+"--"+maxX+"--"+maxY+"--"+width+"--"+height);
    		
    		if(0 != width && 0 != height) {
	    		//按3比2调整宽高
	    		if(width > 1.5 * height){
	    			height = width / 3 * 2 ;
	    		}else{
	    			width = height / 2 * 3 ;
	    		}
    		}
    		Log.i("mypath", minX+"--"+minY+"--"+maxX+"--"+maxY+"--"+width+"--"+height);
    	
    	int fx = 10 , fy = 10 , offx = 5 ,offy = 5;
		// fx is 10 when minX < 15, otherwise minX - 10; the crop starts there.
		// Bitmap.createBitmap throws unless the crop lies inside mBitmap.
		if(minX - offx < fx)
			fx = 10;
		else
			fx = minX - offx * 2;
		if(minY - offy < fy)
			fy = 10;
		else
			fy = minY - offy * 2;
		//在画布中裁剪所画的路径区域
		selectBitmap = Bitmap.createBitmap(mBitmap, fx, fy, maxX-minX + 10, maxY-minY + 10); 
		// After this, the canvas draws into the crop, and setBitmaptDrawable clears the
		// screen-sized mBitmap, which is replaced just below.
		mCanvas.setBitmap(selectBitmap);
		setBitmaptDrawable(screenWidth, screenHeight);
		
		//将裁剪后的位图区域显示在大画布中居中显示
		mBitmap = Bitmap.createBitmap(width+15, height+15,
				Bitmap.Config.ARGB_8888);
		// The output is the 3:2 size plus 15 px, and the crop is centred only along the short
		// axis.
		mCanvas = new Canvas(mBitmap); // 所有mCanvas画的东西都被保存在了mBitmap中
		//剪切的图片居中显示到新的Bitmap上
		
		if(width > 1.5 * height)   
		{
			// Wide case: the crop goes at the left edge, centred vertically, so height 200 and a
			// crop height of 110 give y = 45; the other branch centres horizontally at y 0.
			mCanvas.drawBitmap(selectBitmap, 0, (height-selectBitmap.getHeight())/2, mBitmapPaint);
		}else{
			mCanvas.drawBitmap(selectBitmap, (width-selectBitmap.getWidth())/2, 0, mBitmapPaint);
		}
		
		
		// With no name, a timestamp is used. Any existing file is replaced. The path is returned
		// only if the file exists afterwards; on a write error the file is removed. After saving,
		// mBitmap and mCanvas are rebuilt from the saved strokes.
		String fileUrl;
		if (StringUtil.isNullOrEmpty(fileName))
			fileUrl = UtilVar.TEMPLATE_SIGNATURE + "/" + System.currentTimeMillis() + ".png";
		else
			fileUrl = UtilVar.TEMPLATE_SIGNATURE+"/" + fileName + ".png";
		File file = new File(fileUrl);// 保存图片
		if(file.exists()){
			file.delete();
		}
		// 判断目录是否存在，不存在就创建一个
		File filePic = new File(fileUrl).getParentFile();
		if (!filePic.exists()) {
			filePic.mkdirs();
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			boolean saved = mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			if (!saved) {
				file.delete();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		}
		redrawOnBitmap();
		if (file.exists()) {
			return fileUrl;
		}
        return null;  
    }  
	
    /**
     * 将绘制的路径以图片形式返回
     * @param fileName 
     * @param fileWidth 为文件存贮提供自动缩放功能
     * @param fileHeight 
     * @param scale 
     * @return 图片路径，保存失败时返回null
     */
    public String saveToSDCard(String fileName,int fileWidth,int fileHeight,float scale) {  
    	
    	int width = fileWidth + 10;
    	int height = fileHeight + 10 ;

    	Log.e("mypath", minX+"--"+minY+"--"+maxX+"--"+maxY+"--"+width+"--"+height);
    	
    	Log.e("mypath", minX+"--"+minY+"--"+maxX+"--"+maxY+"--"+width+"--"+height);
    	
    	int fx = 10 , fy = 10 , offx = 5 ,offy = 5;
		// As in the other save, except the crop starts 10 px left of fx, its size adds 12dp
		// (24dp/2) to the box, and it is clipped to mBitmap.
		if(minX - offx < fx)
			fx = 10;
		else
			fx = minX - offx * 2;
		if(minY - offy < fy)
			fy = 10;
		else
			fy = minY - offy * 2;

		//在画布中裁剪所画的路径区域
		int cx = Math.max(0, fx-10), cy = Math.max(0, fy-10);
		selectBitmap = Bitmap.createBitmap(mBitmap, cx, cy, Math.min(maxX-minX+Util.dip2px(getContext(), 24)/2, mBitmap.getWidth()-cx), Math.min(maxY-minY+Util.dip2px(getContext(), 24)/2, mBitmap.getHeight()-cy)); 
		mCanvas.setBitmap(selectBitmap);
		setBitmaptDrawable(screenWidth, screenHeight);
		
		//将裁剪后的位图区域显示在大画布中居中显示
		mBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap); // 所有mCanvas画的东西都被保存在了mBitmap中
		//剪切的图片居中显示到新的Bitmap上
		
		if(width > 1.5 * height)   
		{
			mCanvas.drawBitmap(selectBitmap, 0, (height-selectBitmap.getHeight())/2, mBitmapPaint);
		}else{
			mCanvas.drawBitmap(selectBitmap, (width-selectBitmap.getWidth())/2, 0, mBitmapPaint);
		}
		
		String fileUrl;
		if (StringUtil.isNullOrEmpty(fileName))
			fileUrl = UtilVar.TEMPLATE_SIGNATURE + "/" + System.currentTimeMillis() + ".png";
		else
			fileUrl = UtilVar.TEMPLATE_SIGNATURE+"/" + fileName + ".png";
		File file = new File(fileUrl);// 保存图片
		if(file.exists()){
			file.delete();
		}
		// 判断目录是否存在，不存在就创建一个
		File filePic = new File(fileUrl).getParentFile();
		if (!filePic.exists()) {  
			filePic.mkdirs();  
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// The file holds the crop stretched by resizeImage to exactly width×height, not the
			// centred mBitmap drawn above.
			boolean saved = resizeImage(selectBitmap,width,height).compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			if (!saved) {
				file.delete();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		}
		// Unlike the other overload, this does not call redrawOnBitmap, so mBitmap and mCanvas
		// stay the width×height output until undo or redo rebuilds them.
		if (file.exists()) {
			return fileUrl;
		}
		return null;  
    }  

	/**
	 * 配置画笔的颜色
	 * @param color
	 */
	public void setPaintColor(int color){
		// The colour is static, so it applies to every instance's next stroke. This view's mPaint
		// changes at once, and other views take it on their next ACTION_DOWN.
		paintColor = color;
		mPaint.setColor(paintColor);
	}
	
	/**
	 * 配置画笔的粗细
	 * @param size
	 */
	public void setPaintWidth(float size){
		paintWidth = size;
		mPaint.setStrokeWidth(paintWidth);
	}
	
	public static Bitmap resizeImage(Bitmap bitmap,int w,int h)  
	{  
	        Bitmap BitmapOrg = bitmap;  
	        
	          int width = BitmapOrg.getWidth();  
	           int height = BitmapOrg.getHeight();  
	           int newWidth = w;  
	            int newHeight = h;  
	
	            // Each axis is scaled on its own, so 100×50 resized to 200×200 uses factors 2 and
	            // 4 and does not keep the aspect ratio.
	            float scaleWidth=(float)newWidth/width;  
	          float scaleHeight=(float)newHeight/height;  
	         Matrix matrix = new Matrix();  
	         matrix.postScale(scaleWidth, scaleHeight);  
	            Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,height, matrix, true);
	            
	      return resizedBitmap;  
	}    
    
	private class DrawPath {
		public Path path;//路径    
		public Paint paint; //画笔    
		public int paint_color;  
		public float paint_width;
	}

}
