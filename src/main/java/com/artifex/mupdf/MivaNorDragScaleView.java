/*
 * Shows one picture in a box that the user can drag around its parent and resize from a corner
 * handle, and deletes it from shared lists kept on MivaNorPdfActivity. Both touch paths compare
 * raw screen coordinates with those saved on the previous event. They turn the change into new
 * layout margins or a new size, held inside parentWidth by parentHeight. The bounds start as the
 * screen size and are replaced by the parent's measured size once the view is first shown. The
 * first layout records the starting size, and resizing is measured against it.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivanor.css.R;
import com.mivanor.css.utils.Util;

/**
 * Movable, resizable overlay holding one picture. Dragging the body moves it inside its parent;
 * dragging the scale handle resizes it, keeping the aspect ratio. The delete icon removes it from
 * MivaNorPdfActivity.signList and rl_sign.
 */
public class MivaNorDragScaleView extends RelativeLayout {
	/**
	 * Holds the result of inflate with this view as root, which returns that root, so it refers to
	 * this view itself.
	 */
	private RelativeLayout instance;
	public ImageView iv;
	private ImageView iv_delete;
	private ImageView iv_scale;
	private View parentView;
	/**
	 * Limits for dragging and resizing: the display size from initDatas until
	 * onWindowVisibilityChanged reads the parent's real size.
	 */
	private int parentHeight;
	private int parentWidth;

	private int preX;
	private int preY;
	/**
	 * Raw screen position of the last applied resize step, kept apart from preX/preY so the two
	 * gestures do not mix.
	 */
	private int preScaleX;
	private int preScaleY;
	/**
	 * Size after the first layout; scaleDegree is the current width divided by initWidth.
	 */
	private int initWidth;
	private int initHeight;
	private double scaleDegree = 1;
	/**
	 * Stays true until a drag passes three move events; while true, touches go to the default
	 * handling so a click can still fire.
	 */
	private boolean isOnClickEvent = true;
	private int moveEnvenNumber = 0;
	private Context context;
	public String picPath;
	public int type;
	public int id;

	public MivaNorDragScaleView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		instance = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.drag_scale, this);

		bindViews();

		bindListeners();

		initDatas();
	}

	/**
	 * Same setup as the other constructor, then stores the picture path, type and id and shows the
	 * bitmap loaded from picPath.
	 */
	public MivaNorDragScaleView(final Context context, AttributeSet attrs,String picPath, int type, int id) {
		super(context, attrs);
		this.context = context;
		instance = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.drag_scale, this);

		bindViews();

		bindListeners();

		initDatas();
		this.picPath=picPath;
		this.type=type;
		this.id=id;
		Bitmap bitmap=Util.getLoacalBitmap(picPath);
		iv.setImageBitmap(bitmap);

	}

	/**
	 * Returns the image view's current pixel size, which is 0 by 0 before layout.
	 */
	public int[] getPicSize(){
		return new int[]{iv.getWidth(), iv.getHeight()};
	}
	public void setImage(int snum){
		iv.setImageResource(snum);
	}

	private void bindViews() {
		iv_delete = (ImageView) findViewById(R.id.iv_delete_drag_scale);
		iv = (ImageView) findViewById(R.id.iv_drag_scale);
		iv_scale = (ImageView) findViewById(R.id.iv_scale_drag_scale);

	}

	private void bindListeners() {

		// Runs once, after the first layout pass, so the width and height read here are real
		// values.
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						initWidth = instance.getWidth();
						initHeight = instance.getHeight();
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}

				});


		iv_scale.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int eventaction = event.getAction(); // 获取动作
				switch (eventaction) {
				case MotionEvent.ACTION_DOWN: // 触摸控件

					preScaleX = (int) event.getRawX();
					preScaleY = (int) event.getRawY();

					Log.e("tag", "activity里面的onTouche会执行");
					break;
				case MotionEvent.ACTION_MOVE: // 手指移动的时候
					// Change since the last applied step, in raw screen pixels.
					int dx = (int) (event.getRawX() - preScaleX);
					int dy = (int) (event.getRawY() - preScaleY);
					Log.e("tag", "dx:" + dx + " dy:" + dy);
					// The larger signed change decides the factor, and both sides use it so the
					// aspect ratio holds: width 200, height 100, dx 20, dy 5 gives 220/200 = 1.1,
					// so the box becomes 220 by 110.
					double scale;
					// 判断x变化还是y变化 来决定缩放比例
					if (dx > dy) {
						scale = (double) (dx + instance.getWidth())
								/ instance.getWidth();
					} else {
						scale = (double) (dy + instance.getHeight())
								/ instance.getHeight();
					}

					int finaldx = dx > dy ? dx : dy;
					// If the grown box would reach the parent's right or bottom edge, the step is
					// dropped and the size stays as it was.
					int right = instance.getLeft() + (int) (instance.getWidth() * scale);
					int bottom = instance.getTop() + (int) (instance.getHeight() * scale);
					// ------------------------判断左右------------------------
					// 判断是不是很出右边界
					if (right >= parentWidth) {
						right = parentWidth;

						break;
					}
					// ----------------------------判断上下---------------------
					// 判读滑动终点的位置，在不在父控件的范围内
					// 下滑
					if (bottom >= parentHeight) {
						bottom = parentHeight;

						break;
					}

					Log.e("tag",
							"left :" + instance.getLeft() + "top: "
									+ instance.getTop());
					Log.e("tag", "right :" + right + "bottom: " + bottom);
					// --------------------------------------------------------
					// 要进行多参数的调整
					RelativeLayout.LayoutParams params = (LayoutParams) instance
							.getLayoutParams();
					params.width = (int) (instance.getWidth() * scale);
					params.height = (int) (instance.getHeight() * scale);
					// 这边可以限制一下缩放的比例 按照宽度计算比例
					scaleDegree = (double) params.width / initWidth;
					Log.e("im", "缩放的比例" + scaleDegree);
					// At or below half the starting width nothing is applied and
					// preScaleX/preScaleY stay put, so the next move is measured from the last
					// applied point.
					if (scaleDegree <= 0.5) {

					} else {
						Log.e("tag", "现在的宽度" + params.width + "现在的高度"
								+ params.height);

						// The margins are pinned to the current position so the box grows right
						// and down from its top-left corner.
						params.leftMargin = instance.getLeft();
						params.topMargin = instance.getTop();
						instance.setLayoutParams(params);
						instance.postInvalidate();
						preScaleX = (int) event.getRawX();
						preScaleY = (int) event.getRawY();

					}
					break;

				}

				return true; // 返回真 不执行后面的onClick事件（false执行onClick事件 cancel事件）

			}
		});
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("tag", "onclick--------------------------------onclik");

			}
		});
		iv_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// For types 0 and 1 this view is removed, and then every other entry in signList
				// with the same id is removed from the list and the layout; i-- keeps the loop
				// from skipping the item that moves into the removed slot. Any other type removes
				// only this view.
				if (type==0) {
					MivaNorPdfActivity.signList.remove(MivaNorDragScaleView.this);
					MivaNorPdfActivity.rl_sign.removeView(MivaNorDragScaleView.this);
					for (int i=0;i<MivaNorPdfActivity.signList.size();i++){
						MivaNorDragScaleView view=MivaNorPdfActivity.signList.get(i);
						if ((type==0||type==1)&&id==view.id){
							MivaNorPdfActivity.signList.remove(i);
							MivaNorPdfActivity.rl_sign.removeView(view);
							i--;
						}
					}

				}else if (type==1){
					MivaNorPdfActivity.signList.remove(MivaNorDragScaleView.this);
					MivaNorPdfActivity.rl_sign.removeView(MivaNorDragScaleView.this);

					for (int i=0;i<MivaNorPdfActivity.signList.size();i++){
						MivaNorDragScaleView view=MivaNorPdfActivity.signList.get(i);
						if ((type==0||type==1)&&id==view.id){
							MivaNorPdfActivity.signList.remove(i);
							MivaNorPdfActivity.rl_sign.removeView(view);
							i--;
						}
					}
				}else{
					MivaNorPdfActivity.signList.remove(MivaNorDragScaleView.this);
					MivaNorPdfActivity.rl_sign.removeView(MivaNorDragScaleView.this);
				}

			}
		});
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {

		// The parent is captured only on the first visible call, and its size is read once, after
		// its next layout.
		if (visibility == View.VISIBLE && parentView == null) {
			parentView = (View) getParent();
			if (parentView != null) {
				parentView.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {

								parentWidth = parentView.getWidth();
								parentHeight = parentView.getHeight();

								parentView.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							}
						});

			}

		}

		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * Uses the display size as the first bounds, before the parent has been measured.
	 */
	private void initDatas() {

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		parentWidth = dm.widthPixels;
		parentHeight = dm.heightPixels;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int eventaction = event.getAction(); // 获取动作
		switch (eventaction) {
		case MotionEvent.ACTION_DOWN: // 触摸控件

			preX = (int) event.getRawX();
			preY = (int) event.getRawY();

			// Each new press starts a new count, so a short tap can still be a click.
			moveEnvenNumber = 0;
			isOnClickEvent = true;

			Log.e("tag", "activity里面的onTouche会执行");
			break;
		case MotionEvent.ACTION_MOVE: // 手指移动的时候
			moveEnvenNumber++;
			// After more than three moves this is a drag, and from then on the event is consumed
			// here instead of going to the default handling.
			if (moveEnvenNumber > 3) {
				isOnClickEvent = false;
			}
			// The new box is shifted by the finger's change, then pushed back inside the bounds
			// while its size stays the same: left -15 with width 100 becomes left 0, right 100.
			int dx = (int) (event.getRawX() - preX);
			int dy = (int) (event.getRawY() - preY);
			// 获取控件自身的l top r b
			int left = getLeft() + dx;
			int top = getTop() + dy;
			int right = getRight() + dx;
			int bottom = getBottom() + dy;
			// ------------------------判断左右------------------------
			// 判读滑动起点的位置
			if (left < 0) {
				left = 0; // 让x轴左边 不能移动出屏幕
				right = left + getWidth(); // 不变保持一致
			}
			// 判断是不是很出右边界
			if (right > parentWidth) {
				right = parentWidth;
				left = right - getWidth();
			}
			// ----------------------------判断上下---------------------
			// 判读滑动起点的位置
			if (top < 0) {
				top = 0;
				bottom = top + getHeight(); // 不变保持一致
			}
			// 下滑
			if (bottom > parentHeight) {
				bottom = parentHeight;
				top = bottom - getHeight();
			}

			// --------------------------------------------------------
			// 要进行多参数的调整
			RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();
			// 在左 和上(set没有)
			params.leftMargin = left;
			// Margins set the position inside the RelativeLayout parent, and the saved raw point
			// moves on so the next step is measured from here.
			params.topMargin = top;
			setLayoutParams(params); // 请求布局 更新最新的位置
			postInvalidate(); // 界面刷新 ondraw重绘界面
			// 告诉下一次上一次x的坐标的值
			preX = (int) event.getRawX();
			preY = (int) event.getRawY();
			break;

		}
		// true 由当前的view调用自己的ontouche去消费
		// false 还是调用当前view自己的onclick方法
		return isOnClickEvent ? super.onTouchEvent(event) : true;

	}
}
