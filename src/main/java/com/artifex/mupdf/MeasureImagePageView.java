/*
 * A RelativeLayout page view that renders one document page into a bitmap sized to fit the parent,
 * then stacks overlays on top of it. The overlays are an optional sharper patch for the zoomed
 * visible area, search and link highlight rectangles, marker and text-label views, and image views
 * placed in page coordinates. setPage sizes the page and starts a background task that calls the
 * subclass's drawPage and then getLinkInfo. addHq renders the visible region again at the current
 * zoomed size. onLayout scales each overlay's stored page position by the view's current size and
 * shows formal overlays only on their own page. addViews, and the parallel lists paintViews and
 * paintDatas, are the shared state that the add, remove and layout methods keep in step.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanor.css.R;
import com.mivanor.css.bean.PaintImageData;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.utils.UtilVar;
import com.mivanor.css.view.PdfTuYa;
import com.xinhui.handwrite.RecyclingResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the rendering through drawPage and getLinkInfo; both are called from AsyncTask
 * worker threads, never from the UI thread.
 */
public abstract class MeasureImagePageView extends RelativeLayout {
	private final Context mContext;
	private boolean mIsBlank;
	private boolean mHighlightLinks;

	private ImageView mEntire; // Image rendered at minimum zoom
	private Bitmap mEntireBm;
	protected Point mSize; // Size of page at minimum zoom
	/**
	 * Multiplier from page units to pixels at minimum zoom, set in setPage; the search overlay
	 * multiplies it by the current zoom to place boxes.
	 */
	protected float mSourceScale;

	private ImageView mPatch;
	private Point mPatchViewSize; // View size on the basis of which the patch
									// was created
	private Rect mPatchArea;

	private ProgressBar mBusyIndicator;
	/**
	 * Bound to the thread that builds the view, normally the UI thread, and used only to post the
	 * delayed reveal of the busy indicator.
	 */
	private final Handler mHandler = new Handler();

	private static final int HIGHLIGHT_COLOR = 0x805555FF;
	private static final int LINK_COLOR = 0x80FFCC88;
	private static final int BACKGROUND_COLOR = 0xFFFFFFFF;
	/**
	 * Milliseconds the busy indicator stays invisible after a render starts, so quick renders
	 * never show it.
	 */
	private static final int PROGRESS_DIALOG_DELAY = 200;

	private Point mParentSize;
	/**
	 * Set by blank and setPage and returned by getPage; onLayout compares overlay pages against
	 * getPage() + 1.
	 */
	protected int mPageNumber;

	private View mSearchView;
	/**
	 * When true, setPage allocates a new page bitmap on every call instead of redrawing a
	 * matching-size one in place.
	 */
	private boolean mUsingHardwareAcceleration;
	private RectF[] mSearchBoxes;
	private LinkInfo[] mLinks;
	/**
	 * Only one whole-page render runs at a time; blank, setPage and onDetachedFromWindow cancel it
	 * before replacing or dropping it.
	 */
	private AsyncTask<Void, Void, LinkInfo[]> mDrawEntire;

	private AsyncTask<PatchInfo, Void, PatchInfo> mDrawPatch;

	public PdfTuYa pty;

	/**
	 * Holds the most recently requested patch bitmap so onDetachedFromWindow can recycle it.
	 */
	private Bitmap bm;

	private float scale = 1.0f;
	public int page = 1;

	/**
	 * Marker and label overlays in insertion order; modifyIndex makes each element's index equal
	 * its position here.
	 */
	public List<MoveLayout> addViews = new ArrayList<MoveLayout>();

	/**
	 * Increases by one with each marker or label added and is never reset, so a tag is not reused
	 * after removal.
	 */
	private int mNextTag;

	/**
	 * Nothing is rendered here; mSize stays null until setPage or blank, and onMeasure needs it.
	 */
	public MeasureImagePageView(Context context, Point parentSize, MuPDFCore localDoc) {
		super(context);
		mContext = context;
		mParentSize = parentSize;
		setBackgroundColor(BACKGROUND_COLOR);
		// Treats API level 14 and above as hardware accelerated; the SDK string is parsed as a
		// number.
		mUsingHardwareAcceleration = Build.VERSION.SDK != null && Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
		page = localDoc.page;
		UtilLog.e("tag", page+ "startpage");
		addViews.clear();
		paintViews.clear();
		paintDatas.clear();

	}

	/**
	 * Shows an empty page with a busy indicator, for example while the real page size is not yet
	 * known.
	 */
	public void blank(int page) {
		if (mDrawEntire != null) {
			mDrawEntire.cancel(true);
			mDrawEntire = null;
		}
		mIsBlank = true;
		mPageNumber = page;
		// Falls back to the parent size so onMeasure has a size to report in UNSPECIFIED mode.
		if (mSize == null)
			mSize = mParentSize;

		if (mEntire != null) {
			mEntire.setImageBitmap(null);
		}
		if (mPatch != null) {
			mPatch.setImageBitmap(null);
		}

		// Unlike the indicator in setPage, this one is visible at once; if it still exists when
		// setPage runs, onPreExecute reuses it and does not hide it.
		if (mBusyIndicator == null) {
			mBusyIndicator = new ProgressBar(mContext);
			mBusyIndicator.setIndeterminate(true);
			mBusyIndicator.setBackgroundResource(R.drawable.busy);
			addView(mBusyIndicator);
		}
	}

	private float newScale = 1.0f;

	/**
	 * size is the page size in page units. Example: parent 1080x1920 and page 612x792 give
	 * mSourceScale = min(1.7647, 2.4242) = 1.7647, so mSize is 1080x1397.
	 */
	public void setPage(int page, PointF size) {
		this.page = page;
		if (mDrawEntire != null) {
			mDrawEntire.cancel(true);
			mDrawEntire = null;
		}
		mIsBlank = false;
		mPageNumber = page;

		if (mEntire == null) {
			mEntire = new OpaqueImageView(mContext);
			mEntire.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(mEntire);
			UtilLog.e("tag1", "addView(mEntire);");


		}

		// Calculate scaled size that fits within the screen limits
		// This is the size at minimum zoom
		mSourceScale = Math.min(mParentSize.x / size.x, mParentSize.y / size.y);
		// The cast truncates, so mSize can be up to one pixel smaller than the exact scaled size.
		Point newSize = new Point((int) (size.x * mSourceScale), (int) (size.y * mSourceScale));
		mSize = newSize;

		// Dropping the reference makes the check below always allocate; without acceleration, a
		// bitmap of the same size is reused and drawn over.
		if (mUsingHardwareAcceleration) {
			mEntire.setImageBitmap(null);
			mEntireBm = null;
		}
		// A new bitmap is needed whenever the fitted size changes, for example when the page's
		// aspect ratio differs from the previous page.
		if (mEntireBm == null || mEntireBm.getWidth() != newSize.x || mEntireBm.getHeight() != newSize.y) {
			mEntireBm = Bitmap.createBitmap(mSize.x, mSize.y, Bitmap.Config.ARGB_8888);
		}

		// Render the page in the background
		mDrawEntire = new AsyncTask<Void, Void, LinkInfo[]>() {
			@Override
			protected LinkInfo[] doInBackground(Void... v) {
				drawPage(mEntireBm, mSize.x, mSize.y, 0, 0, mSize.x, mSize.y);
				return getLinkInfo();
			}

			@Override
			protected void onPreExecute() {
				mEntire.setImageBitmap(null);

				if (mBusyIndicator == null) {
					mBusyIndicator = new ProgressBar(mContext);
					mBusyIndicator.setIndeterminate(true);
					mBusyIndicator.setBackgroundResource(R.drawable.busy);
					addView(mBusyIndicator);
					mBusyIndicator.setVisibility(INVISIBLE);
					mHandler.postDelayed(new Runnable() {
						public void run() {
							if (mBusyIndicator != null)
								mBusyIndicator.setVisibility(VISIBLE);
						}
					}, PROGRESS_DIALOG_DELAY);
				}
			}

			@Override
			protected void onPostExecute(LinkInfo[] v) {
				removeView(mBusyIndicator);
				mBusyIndicator = null;
				mEntire.setImageBitmap(mEntireBm);
				mLinks = v;
				UtilLog.e("tag", "onPostExecute" + "当前所有View" + "size" + addViews.size());
				invalidate();
				requestLayout();
				// Broadcasts the PDF_LOAD_FINISHI action so other components learn that this
				// page's bitmap is shown.
				Intent inten = new Intent();
				inten.setAction(UtilVar.PDF_LOAD_FINISHI);
				getContext().sendBroadcast(inten);
			}
		};

		mDrawEntire.execute();

		// Created once and added after mEntire, so highlights are drawn above the page image.
		if (mSearchView == null) {
			mSearchView = new View(mContext) {
				@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);
					// getWidth() / mSize.x is the current zoom factor. Example: mSourceScale
					// 1.7647, width 2160 and mSize.x 1080 give scale 3.529, which maps a box edge
					// at page x = 100 to 352.9 pixels.
					final float scale = mSourceScale * (float) getWidth() / (float) mSize.x;
					final Paint paint = new Paint();
					if (!mIsBlank && mSearchBoxes != null) {
						paint.setColor(HIGHLIGHT_COLOR);
						for (RectF rect : mSearchBoxes)
							canvas.drawRect(rect.left * scale, rect.top * scale, rect.right * scale, rect.bottom * scale, paint);
					}
					if (!mIsBlank && mLinks != null && mHighlightLinks) {
						paint.setColor(LINK_COLOR);
						// Each LinkInfo is drawn by its own rectangle bounds in page units, like
						// the search boxes.
						for (RectF rect : mLinks)
							canvas.drawRect(rect.left * scale, rect.top * scale, rect.right * scale, rect.bottom * scale, paint);
					}
				}
			};

			addView(mSearchView);
		}
		requestLayout();
	}



	/**
	 * Boxes are in page units; only the overlay is redrawn, with no re-render of the page.
	 */
	public void setSearchBoxes(RectF searchBoxes[]) {
		mSearchBoxes = searchBoxes;
		if (mSearchView != null)
			mSearchView.invalidate();
	}

	public void setLinkHighlighting(boolean f) {
		mHighlightLinks = f;
		if (mSearchView != null)
			mSearchView.invalidate();
	}

	@Override
	protected void onMeasure(int parentWidth, int parentHeight) {
		int x, y;
		switch (MeasureSpec.getMode(parentWidth)) {
		case MeasureSpec.UNSPECIFIED:
			x = mSize.x;
			break;
		default:
			x = MeasureSpec.getSize(parentWidth);
		}
		switch (MeasureSpec.getMode(parentHeight)) {
		case MeasureSpec.UNSPECIFIED:
			y = mSize.y;
			break;
		default:
			y = MeasureSpec.getSize(parentHeight);
		}

		setMeasuredDimension(x, y);

		if (mBusyIndicator != null) {
			// Caps the indicator at half the smaller parent side. OR-ing AT_MOST with the size
			// builds the measure spec directly, because mode bits and size bits do not overlap.
			int limit = Math.min(mParentSize.x, mParentSize.y) / 2;
			mBusyIndicator.measure(MeasureSpec.AT_MOST | limit, MeasureSpec.AT_MOST | limit);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Page image and highlight overlay always fill the view, so they stretch with zoom until a
		// sharper patch arrives.
		int w = right - left;
		int h = bottom - top;

		if (mEntire != null) {
			mEntire.layout(0, 0, w, h);
		}

		if (mSearchView != null) {
			mSearchView.layout(0, 0, w, h);
		}

		if (mPatchViewSize != null) {
			// A different view size means the zoom changed after the patch was drawn, so its
			// pixels no longer line up and it is discarded.
			if (mPatchViewSize.x != w || mPatchViewSize.y != h) {
				// Zoomed since patch was created
				mPatchViewSize = null;
				mPatchArea = null;
				if (mPatch != null) {
					mPatch.setImageBitmap(null);
				}
			} else {
				mPatch.layout(mPatchArea.left, mPatchArea.top, mPatchArea.right, mPatchArea.bottom);
			}
		}

		if (mBusyIndicator != null) {
			int bw = mBusyIndicator.getMeasuredWidth();
			int bh = mBusyIndicator.getMeasuredHeight();

			mBusyIndicator.layout((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
		}

		// Each marker is centred on its page position scaled to the current size. Example: loc_x
		// 300, pdfwidth 600, width 1080 and marker width 150 give left 465 and right 615.
		for (int i = 0; i < addViews.size(); i++) {

			MoveLayout moveLayout = addViews.get(i);
			if (i == 0) {
				UtilLog.e("tag", "--moveLayout.loc_x:" + moveLayout.loc_x + "--scale:" + scale + "--moveLayout.newscale:" + moveLayout.newscale);
			}
			moveLayout.dispagewidth = getWidth();
			moveLayout.dispageheight = getHeight();
			moveLayout.layout((int) (moveLayout.loc_x * getWidth() / (moveLayout.pdfwidth) - moveLayout.width / 2), (int) (moveLayout.loc_y * getHeight() / (moveLayout.pdfheight) - moveLayout.height / 2),
					(int) (moveLayout.loc_x * getWidth() / (moveLayout.pdfwidth) + moveLayout.width / 2), (int) (moveLayout.loc_y * getHeight() / (moveLayout.pdfheight) + moveLayout.height / 2));

			// Temporary markers and markers with a null id keep their visibility unchanged; other
			// markers show only when their page equals getPage() + 1.
			if (moveLayout.istemporary == false) {
				if ((moveLayout.id != null)) {
					if (moveLayout.page == getPage() + 1) {
						moveLayout.setVisibility(View.VISIBLE);
					} else
						moveLayout.setVisibility(View.INVISIBLE);
				}
			}

		}

		// paint
		for (int i = 0; i < paintViews.size(); i++) {
			// paintViews and paintDatas are parallel lists: element i of each describes the same
			// overlay, so every add or remove must touch both.
			ImageView piv = paintViews.get(i);
			PaintImageData paintImageData = paintDatas.get(i);
			// The centre is computed in integer arithmetic and truncates, while the half-extents
			// use float division before the cast. Example: loc_x 100, pdfwidth 600, width 1080 and
			// wide 60 give centre 180, half 54, left 126 and right 234.
			piv.layout(paintImageData.loc_x * getWidth() / (paintImageData.pdfwidth) - (int) (paintImageData.wide / 2f * getWidth() / (paintImageData.pdfwidth)),
					paintImageData.loc_y * getHeight() / (paintImageData.pdfheight) - (int) (paintImageData.length / 2f * getHeight() / (paintImageData.pdfheight)),
					paintImageData.loc_x * getWidth() / (paintImageData.pdfwidth) + (int) (paintImageData.wide / 2f * getWidth() / (paintImageData.pdfwidth)),
					paintImageData.loc_y * getHeight() / (paintImageData.pdfheight) + (int) (paintImageData.length / 2f * getHeight() / (paintImageData.pdfheight)));
			if (i == 0) {
				// The log line casts the parent to ReaderView, so this view must sit in a
				// ReaderView whenever paint overlays exist.
				UtilLog.e("tag", "paintDatas.get(i).page:" + paintDatas.get(i).page + "--page:" + page + "--" + ((ReaderView) getParent()).getDisplayedViewIndex() + "--" + getPage());
			}
			if (paintDatas.get(i).istemporary == false) {
				if ((paintDatas.get(i).page == getPage() + 1)) {
					piv.setVisibility(View.VISIBLE);
				} else
					piv.setVisibility(View.INVISIBLE);
			}
		}

	}

	public void addHq() {
		// viewArea is in parent coordinates, so its left and top are negative when the zoomed page
		// is panned past the parent's top-left corner.
		final Rect viewArea = new Rect(getLeft(), getTop(), getRight(), getBottom());
		// At unzoomed size the whole-page bitmap already has full resolution.
		if (viewArea.width() == mSize.x && viewArea.height() == mSize.y) {
			// If the viewArea's size matches the unzoomed size, there is no
			// need for an hq patch
		} else {
			// Example: view at (-500, -300) sized 2160x2794 inside a 1080x1920 parent. The
			// intersection is (0, 0, 1080, 1920), and after the offset the patch is (500, 300,
			// 1580, 2220) in view coordinates.
			final Point patchViewSize = new Point(viewArea.width(), viewArea.height());
			final Rect patchArea = new Rect(0, 0, mParentSize.x, mParentSize.y);

			// Intersect and test that there is an intersection
			if (!patchArea.intersect(viewArea))
				return;

			// Offset patch area to be relative to the view top left
			patchArea.offset(-viewArea.left, -viewArea.top);

			// mPatchArea and mPatchViewSize describe the patch already on screen, so an unchanged
			// view needs no new render.
			if (patchArea.equals(mPatchArea) && patchViewSize.equals(mPatchViewSize))
				return;

			// Stop trying to draw any other patch
			if (mDrawPatch != null) {
				mDrawPatch.cancel(true);
				mDrawPatch = null;
			}

			// Created once; bringing the search overlay to the front keeps highlights above the
			// patch. This call needs setPage to have created mSearchView.
			if (mPatch == null) {
				mPatch = new OpaqueImageView(mContext);
				mPatch.setScaleType(ImageView.ScaleType.FIT_CENTER);
				addView(mPatch);
				mSearchView.bringToFront();
			}

			final BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			opts.outWidth = patchArea.width();
			opts.outHeight = patchArea.height();

			// A new bitmap is created for every request; the field keeps the latest one for
			// recycling on detach.
			bm = Bitmap.createBitmap(patchArea.width(), patchArea.height(), Bitmap.Config.ARGB_8888);

			mDrawPatch = new AsyncTask<PatchInfo, Void, PatchInfo>() {
				protected PatchInfo doInBackground(PatchInfo... v) {
					// patchViewSize is the full zoomed page size and patchArea the visible part of
					// it, so drawPage renders only that region at zoomed resolution.
					drawPage(v[0].bm, v[0].patchViewSize.x, v[0].patchViewSize.y, v[0].patchArea.left, v[0].patchArea.top, v[0].patchArea.width(), v[0].patchArea.height());
					return v[0];
				}

				@Override
				protected void onPostExecute(PatchInfo v) {
					// Patch geometry is recorded only when the patch is shown, so onLayout
					// compares against the patch actually on screen.
					mPatchViewSize = v.patchViewSize;
					mPatchArea = v.patchArea;
					mPatch.setImageBitmap(v.bm);
					mPatch.layout(mPatchArea.left, mPatchArea.top, mPatchArea.right, mPatchArea.bottom);
					invalidate();
				}
			};

			mDrawPatch.execute(new PatchInfo(bm, patchViewSize, patchArea));
		}
	}

	/**
	 * The patch view stays attached but empty; the next addHq fills it again.
	 */
	public void removeHq() {
		// Stop trying to draw the patch
		if (mDrawPatch != null) {
			mDrawPatch.cancel(true);
			mDrawPatch = null;
		}
		mPatchViewSize = null;
		mPatchArea = null;
		if (mPatch != null) {
			mPatch.setImageBitmap(null);
		}
	}

	public int getPage() {
		return mPageNumber;
	}

	@Override
	public boolean isOpaque() {
		return true;
	}

	/**
	 * Renders into bm the region starting at (patchX, patchY) of size patchWidth x patchHeight,
	 * taken from the page scaled to sizeX x sizeY. It is called on a worker thread.
	 */
	protected abstract void drawPage(Bitmap bm, int sizeX, int sizeY, int patchX, int patchY, int patchWidth, int patchHeight);

	/**
	 * Called on the worker thread right after the whole-page drawPage; the result is stored in
	 * mLinks.
	 */
	protected abstract LinkInfo[] getLinkInfo();

	@Override
	protected void onDetachedFromWindow() {
		// Tasks are cancelled and bitmaps are removed from the image views before recycling, so no
		// view draws a recycled bitmap.
		super.onDetachedFromWindow();
		if (mDrawEntire != null) {
			mDrawEntire.cancel(true);
			mDrawEntire = null;
		}
		removeHq();
		if (mEntire != null) {
			mEntire.setImageBitmap(null);
		}
		RecyclingResources sDrawables = new RecyclingResources();
		sDrawables.recycleBitmap(mEntireBm);
		sDrawables.recycleBitmap(bm);
		mEntireBm = null;
		bm = null;
	}

	/**
	 * Copies the zoom factor into every marker and requests a new layout.
	 */
	public void setScal(float newscale) {
		newScale = newscale;
		for (int i = 0; i < addViews.size(); i++) {

			addViews.get(i).newscale = newscale;
		}
		requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {

		switch (evt.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			Log.e("tag", "3+" + "ACTION_DOWN");
			break;
		case MotionEvent.ACTION_UP:
			getParent().requestDisallowInterceptTouchEvent(false);
			Log.e("tag", "3+" + "ACTION_UP");
			break;
		case MotionEvent.ACTION_MOVE:
			getParent().requestDisallowInterceptTouchEvent(true);
			Log.e("tag", "3+" + "ACTION_MOVE");
			break;
		}

		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}

	/***************
	 * 添加图形标注
	 ************************/
	public void addChildView(MoveLayout moveLayout) {

		// Builds one shape marker from the item_measure_drag layout: a sequence number over an
		// icon chosen by type.
		View view = View.inflate(mContext, R.layout.item_measure_drag, null);
		TextView tv_sorting = (TextView) (view.findViewById(R.id.tv_sorting));
		ImageView iv_sorting = (ImageView) (view.findViewById(R.id.iv_sorting));

		RelativeLayout rl_image = (RelativeLayout) (view.findViewById(R.id.rl_image));
		// A sorting of 0 means unset and becomes the next position. Example: with three markers
		// already added, it becomes 4.
		if (moveLayout.sorting == 0) {
			moveLayout.sorting = addViews.size() + 1;
		}

		tv_sorting.setText(moveLayout.sorting + "");

		view.measure(Util.dip2px(mContext, 50), Util.dip2px(mContext, 50));
		// 默认显示图形标注
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Util.dip2px(mContext, 50), Util.dip2px(mContext, 50));
		// 根据类别选择不同背景点，设置图标
		if (moveLayout.type == 2) {
			iv_sorting.setImageDrawable(getResources().getDrawable(R.drawable.pdf_red_sanjiao));
		} else if (moveLayout.type == 1) {
			iv_sorting.setImageDrawable(getResources().getDrawable(R.drawable.pdf_red_yuan));
		} else if (moveLayout.type == 0) {
			iv_sorting.setImageDrawable(getResources().getDrawable(R.drawable.pdf_red_location));
		} else if (moveLayout.type == 3) {
			iv_sorting.setImageDrawable(getResources().getDrawable(R.drawable.pdf_red_zhengfangxing));
		} else if (moveLayout.type == 4) {
			iv_sorting.setImageDrawable(getResources().getDrawable(R.drawable.pdf_red_xingxing));
		} else if (moveLayout.type == 5) {
			iv_sorting.setImageDrawable(getResources().getDrawable(R.drawable.pdf_red_duigou));
		} else if (moveLayout.type == 6) {
			iv_sorting.setImageDrawable(getResources().getDrawable(R.drawable.pdf_red_cha));

		} else if (moveLayout.type == 7) {
			iv_sorting.setImageDrawable(getResources().getDrawable(R.drawable.pdf_red_camera));

		} else if (moveLayout.type == 8) {
			iv_sorting.setImageDrawable(getResources().getDrawable(R.drawable.pdf_red_sensor));

		} else if (moveLayout.type == 9) {
			iv_sorting.setImageDrawable(getResources().getDrawable(R.drawable.pdf_red_power_box));

		} else if (moveLayout.type == 10) {
			iv_sorting.setImageDrawable(getResources().getDrawable(R.drawable.pdf_red_indicator));

		} else if (moveLayout.type == 13) {
			iv_sorting.setImageDrawable(getResources().getDrawable(R.drawable.pdf_red_photo));

		}
		// The tag is a number unique among the markers added to this view. removeData and change
		// look markers up by this string, so every marker must carry a tag.
		moveLayout.setTag(mNextTag++ + "");
		moveLayout.addView(view, lp);
		UtilLog.e("tag", view.getWidth() + "111--" + view.getHeight() + "--" + moveLayout.getWidth());
		// Stored so onLayout can centre the 50dp square marker on its page position.
		moveLayout.width = Util.dip2px(mContext, 50);
		moveLayout.height = Util.dip2px(mContext, 50);
		addViews.add(moveLayout);
		moveLayout.dispagewidth = (getWidth());
		moveLayout.dispageheight = (getHeight());
		// Same centring as onLayout, using a 25dp half-size. Before the first layout getWidth() is
		// 0, so the marker starts 25dp above and left of the origin until onLayout runs.
		moveLayout.layout((int) ((moveLayout.loc_x * getWidth()) / moveLayout.pdfwidth - Util.dip2px(mContext, 25)),
				(int) ((moveLayout.loc_y * getHeight()) / (moveLayout.pdfheight) - Util.dip2px(mContext, 25)),
				(int) (moveLayout.loc_x * getWidth() / (moveLayout.pdfwidth) + Util.dip2px(mContext, 25)),
				(int) (moveLayout.loc_y * getHeight() / (moveLayout.pdfheight) + Util.dip2px(mContext, 25)));

		addView(moveLayout, Util.dip2px(mContext, 50), Util.dip2px(mContext, 50));
		requestLayout();

		if (addViews.size() == 1) {
			UtilLog.e("tag", "loc_x+loc_y--" + moveLayout.loc_x + "--" + moveLayout.loc_y);
			UtilLog.e("tag", "getLeft+getTop--" + getLeft() + "--" + getTop() + "--" + getX() + "--" + getY());
			UtilLog.e("tag", "moveLayout.getLeft--moveLayout.getTop--" + moveLayout.getLeft() + "--" + moveLayout.getTop());
			UtilLog.e("tag", "getWidth--" + getWidth() + "--" + getHeight() + "--" + getWidth() / (moveLayout.pdfwidth) + "--" + moveLayout.loc_x * getWidth() / (moveLayout.pdfwidth) * newScale);
			UtilLog.e("tag", "getWidth--" + moveLayout.loc_x * getWidth() / (moveLayout.pdfwidth) * newScale + getLeft());
		}

	}

	/********** 添加文字标注 *****************/
	public void addChildView(MoveLayout moveLayout, int type) {

		// Text labels are 32dp high and 16dp wide per unit. Width is name length + 1 units, 2
		// units for an empty name and 8 units above six characters. Example: "ABC" gives 64dp.
		if (type == 2 || type == 1 || type == 3 || type == 6) {

			View view = View.inflate(mContext, R.layout.pdf_mark_floor, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_base_tv_blue_back);
			tv.setText(moveLayout.name);
			moveLayout.setTag(addViews.size() + "");
			view.measure(Util.dip2px(mContext, 50), Util.dip2px(mContext, 50));
			UtilLog.e("tag", view.getWidth() + "111--" + view.getHeight() + "--" + moveLayout.getWidth());

			int view_width = 0;
			int view_height = 0;

			view_width = Util.dip2px(getContext(), 16);
			view_height = view_width * 2;
			if (StringUtil.isNullOrEmpty(moveLayout.name)) {
				view_width = view_width * 2;
			} else if (moveLayout.name.length() > 6) {
				view_width = view_width * 8;
			} else {
				view_width = view_width * (moveLayout.name.length() + 1);
			}

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(view_width, view_height);
			// Replaces the size-based tag set above, so labels carry mNextTag values just as shape
			// markers do.
			moveLayout.setTag(mNextTag++ + "");
			moveLayout.addView(view, lp);
			moveLayout.width = view_width;
			moveLayout.height = view_height;
			addViews.add(moveLayout);
			moveLayout.dispagewidth = (getWidth());
			moveLayout.dispageheight = (getHeight());
			moveLayout.layout((int) ((moveLayout.loc_x * getWidth()) / moveLayout.pdfwidth - view_width / 2), (int) ((moveLayout.loc_y * getHeight()) / (moveLayout.pdfheight) - view_height / 2),
					(int) (moveLayout.loc_x * getWidth() / (moveLayout.pdfwidth) + view_width / 2), (int) (moveLayout.loc_y * getHeight() / (moveLayout.pdfheight) + view_height / 2));

			addView(moveLayout, view_width, view_height);
			requestLayout();

		} else if (type == 4) {

			// Types 4 and 5 build the same label, but they call name.length() directly, so name
			// must not be null.
			View view = View.inflate(mContext, R.layout.pdf_mark_floor, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_base_tv_blue_back);
			tv.setText(moveLayout.name);

			moveLayout.setTag(addViews.size() + "");
			view.measure(Util.dip2px(mContext, 50), Util.dip2px(mContext, 50));
			UtilLog.e("tag", view.getWidth() + "111--" + view.getHeight() + "--" + moveLayout.getWidth());

			int view_width = 0;
			int view_height = 0;

			view_width = Util.dip2px(getContext(), 16);
			view_height = view_width * 2;
			if (moveLayout.name.length() > 6) {
				view_width = view_width * 8;
			} else {
				view_width = view_width * (moveLayout.name.length() + 1);
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(view_width, view_height);
			moveLayout.setTag(mNextTag++ + "");
			moveLayout.addView(view, lp);
			moveLayout.width = view_width;
			moveLayout.height = view_height;
			addViews.add(moveLayout);
			moveLayout.dispagewidth = (getWidth());
			moveLayout.dispageheight = (getHeight());
			moveLayout.layout((int) ((moveLayout.loc_x * getWidth()) / moveLayout.pdfwidth - view_width / 2), (int) ((moveLayout.loc_y * getHeight()) / (moveLayout.pdfheight) - view_height / 2),
					(int) (moveLayout.loc_x * getWidth() / (moveLayout.pdfwidth) + view_width / 2), (int) (moveLayout.loc_y * getHeight() / (moveLayout.pdfheight) + view_height / 2));

			addView(moveLayout, view_width, view_height);
			requestLayout();

		} else if (type == 5) {

			View view = View.inflate(mContext, R.layout.pdf_mark_floor, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_base_tv_blue_back);

			tv.setText(moveLayout.name);

			moveLayout.setTag(addViews.size() + "");
			view.measure(Util.dip2px(mContext, 50), Util.dip2px(mContext, 50));
			UtilLog.e("tag", view.getWidth() + "111--" + view.getHeight() + "--" + moveLayout.getWidth());

			int view_width = 0;
			int view_height = 0;

			view_width = Util.dip2px(getContext(), 16);
			view_height = view_width * 2;
			if (moveLayout.name.length() > 6) {
				view_width = view_width * 8;
			} else {
				view_width = view_width * (moveLayout.name.length() + 1);
			}

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(view_width, view_height);
			moveLayout.setTag(mNextTag++ + "");
			moveLayout.addView(view, lp);
			moveLayout.width = view_width;
			moveLayout.height = view_height;
			addViews.add(moveLayout);
			moveLayout.dispagewidth = (getWidth());
			moveLayout.dispageheight = (getHeight());
			moveLayout.layout((int) ((moveLayout.loc_x * getWidth()) / moveLayout.pdfwidth - view_width / 2), (int) ((moveLayout.loc_y * getHeight()) / (moveLayout.pdfheight) - view_height / 2),
					(int) (moveLayout.loc_x * getWidth() / (moveLayout.pdfwidth) + view_width / 2), (int) (moveLayout.loc_y * getHeight() / (moveLayout.pdfheight) + view_height / 2));

			addView(moveLayout, view_width, view_height);
			requestLayout();
		}

	}

	/**
	 * Every marker must have a non-null tag because equals is called on it; a null argument only
	 * shows a toast.
	 */
	public void removeData(String tag) {
		if (tag != null) {
			for (int i = 0; i < addViews.size(); i++) {

				if (tag != null && addViews.get(i).getTag().equals(tag)) {
					removeView(addViews.get(i));
					addViews.remove(addViews.get(i));
					requestLayout();

				}
			}
		} else {
			ToastUtils.shortgmsg(mContext, "无法移除");
		}

	}

	/**
	 * Returns the live list, so callers' changes affect what onLayout positions.
	 */
	public List<MoveLayout> getAddViews() {
		return addViews;
	}


	/**
	 * Updates num on each marker whose tag matches; a null tag only shows a toast.
	 */
	public void change(String tag, String num) {
		if (tag != null) {
			for (int i = 0; i < addViews.size(); i++) {

				if (tag != null && addViews.get(i).getTag().equals(tag)) {
					addViews.get(i).num = num;
					requestLayout();

				}
			}
		} else {
			ToastUtils.shortgmsg(mContext, "无法修改");
		}

	}

	/**
	 * Decrementing i after each removal keeps the loop at index 0 while the list shrinks.
	 */
	public void clearAddViews() {
		for (int i = 0; i < addViews.size(); i++) {

			removeView(addViews.get(i));
			addViews.remove(addViews.get(i));
			i--;
			requestLayout();

		}
		for (int i = 0; i < paintViews.size(); i++) {
			removeView(paintViews.get(i));
			paintViews.remove(paintViews.get(i));
			// Removing the data entry at the same index keeps paintDatas parallel to paintViews.
			paintDatas.remove(i);
			i--;
			requestLayout();
		}
		paintViews.clear();
		paintDatas.clear();
	}

	/**
	 * Removes every marker with the given index, then renumbers the rest from 0.
	 */
	public void removeIndex(int index) {
		for (int i = 0; i < addViews.size(); i++) {

			if (addViews.get(i).index == index) {
				removeView(addViews.get(i));
				addViews.remove(addViews.get(i));
				i--;
			}
		}
		modifyIndex();

	}

	public void modifyView(int index, String name, int type) {

		// Only type 1 labels are resized, using the same width rule as addChildView; other types
		// only trigger a layout.
		if (type == 1) {
			int view_width = 0;
			int view_height = 0;

			view_width = Util.dip2px(getContext(), 16);
			view_height = view_width * 2;

			if (StringUtil.isNullOrEmpty(name)) {
				view_width = view_width * 2;
			} else if (name.length() > 6) {
				view_width = view_width * 8;
			} else {
				view_width = view_width * (name.length() + 1);
			}

			for (int i = 0; i < addViews.size(); i++) {

				if (addViews.get(i).index == index) {

					addViews.get(i).width = view_width;
					addViews.get(i).height = view_height;
					addViews.get(i).name = name;
					TextView tv = (TextView) addViews.get(i).findViewById(R.id.tv_base_tv_blue_back);
					tv.setText(name);
					addViews.get(i).measure(view_width, view_height);
				}
			}
		}
		requestLayout();
	}

	/**
	 * Relies on the marker's first child being a LinearLayout whose first child is a
	 * RelativeLayout holding the icon ImageView. The marker at position gets the checked
	 * background and others the normal one; types 3 and 4 also swap between white and blue icons.
	 */
	public void setFocusView(int position) {

		for (int i = 0; i < addViews.size(); i++) {
			if (i == position) {
				((RelativeLayout) (((LinearLayout) addViews.get(i).getChildAt(0)).getChildAt(0))).setBackground(getResources().getDrawable(R.drawable.tuzhibiaozhu_checked));
				if (addViews.get(i).type == 4) {
					((ImageView) (((RelativeLayout) (((LinearLayout) addViews.get(i).getChildAt(0)).getChildAt(0))).getChildAt(0))).setImageDrawable(getResources().getDrawable(R.drawable.pdf_white_xingxing));
				} else if (addViews.get(i).type == 3) {
					((ImageView) (((RelativeLayout) (((LinearLayout) addViews.get(i).getChildAt(0)).getChildAt(0))).getChildAt(0)))
							.setImageDrawable(getResources().getDrawable(R.drawable.pdf_white_zhengfangxing));
				}
			} else {
				((RelativeLayout) (((LinearLayout) addViews.get(i).getChildAt(0)).getChildAt(0))).setBackground(getResources().getDrawable(R.drawable.tuzhibiaozhudi));
				if (addViews.get(i).type == 4) {
					((ImageView) (((RelativeLayout) (((LinearLayout) addViews.get(i).getChildAt(0)).getChildAt(0))).getChildAt(0))).setImageDrawable(getResources().getDrawable(R.drawable.pdf_blue_xingxing));
				} else if (addViews.get(i).type == 3) {
					((ImageView) (((RelativeLayout) (((LinearLayout) addViews.get(i).getChildAt(0)).getChildAt(0))).getChildAt(0))).setImageDrawable(getResources().getDrawable(R.drawable.pdf_blue_zhengfangxing));
				}
			}

		}
	}

	/**
	 * Drops every temporary marker, then renumbers the rest so indices stay contiguous.
	 */
	public void clearTemporary() {

		for (int i = 0; i < addViews.size(); i++) {

			if (addViews.get(i).istemporary == true) {
				removeView(addViews.get(i));
				addViews.remove(i);
				i--;
			}
		}
		modifyIndex();
	}

	/**
	 * Once formal, markers fall under onLayout's page filter and show only on their own page.
	 */
	public void temToformal() {
		for (int i = 0; i < addViews.size(); i++) {

			if (addViews.get(i).istemporary == true) {
				addViews.get(i).istemporary = false;
			}
		}
		modifyIndex();
	}

	/**
	 * Makes each marker's index equal its list position, which removeIndex and modifyView look up.
	 */
	public void modifyIndex() {
		for (int i = 0; i < addViews.size(); i++) {

			addViews.get(i).index = i;
		}
		requestLayout();
	}

	/**
	 * Each call adds a new full-size overlay and repoints pty at it; earlier overlays stay
	 * attached until removePaint removes every child tagged "paint".
	 */
	public void addPaint() {

		// The overlay is tagged "paint" so removePaint can find it.
		pty = new PdfTuYa(mContext, getWidth(), getHeight());
		pty.measure(getWidth(), getHeight());
		pty.layout(0, 0, getWidth(), getHeight());
		pty.setTag("paint");
		addView(pty);

	}

	/**
	 * Creates the overlay lazily and returns the same one on later calls until removePaint clears
	 * pty.
	 */
	public PdfTuYa getPaintIntence() {
		if (pty == null) {
			pty = new PdfTuYa(mContext, getWidth(), getHeight());
			pty.measure(getWidth(), getHeight());
			pty.layout(0, 0, getWidth(), getHeight());
			pty.setTag("paint");
			addView(pty);
		}

		return pty;
	}

	/**
	 * Decrementing i after removeViewAt stops the loop from skipping the child that shifts into
	 * slot i.
	 */
	public void removePaint() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getTag() != null && getChildAt(i).getTag().equals("paint")) {
				removeViewAt(i);
				requestLayout();
				i--;
				pty = null;
			}
		}
	}

	/**
	 * Image overlays and their page-position data, kept at matching indices for onLayout.
	 */
	public List<ImageView> paintViews = new ArrayList<ImageView>();
	public List<PaintImageData> paintDatas = new ArrayList<PaintImageData>();

	/**
	 * Sized from wide and length cast to int; onLayout then positions and scales it from
	 * paintImageData.
	 */
	public void addPaintView(ImageView iv_paint, PaintImageData paintImageData) {
		iv_paint.measure((int) paintImageData.wide, (int) paintImageData.length);
		UtilLog.e("tag", iv_paint.getWidth() + "--" + iv_paint.getHeight());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) paintImageData.wide, (int) paintImageData.length);
		lp.width = (int) paintImageData.wide;
		lp.height = (int) paintImageData.length;
		addView(iv_paint, lp);
		paintViews.add(iv_paint);
		paintDatas.add(paintImageData);
		UtilLog.e("tag", "paintImageData" + "--" + paintImageData.wide + "--" + paintImageData.length);
		requestLayout();

	}

	/**
	 * Returns the live list, so callers share it with onLayout.
	 */
	public List<PaintImageData> getPaintData() {
		if (paintDatas != null) {
			return paintDatas;

		}
		return null;

	}

	/**
	 * Kept apart from paintViews and paintDatas, so onLayout neither positions these views nor
	 * filters them by page.
	 */
	private List<MivaNorDragScaleView> signViews = new ArrayList<MivaNorDragScaleView>();
	private List<PaintImageData> signDatas = new ArrayList<PaintImageData>();

	/**
	 * Adds a MivaNorDragScaleView at the given size; it is recorded only in signViews and
	 * signDatas.
	 */
	public void addPaintView(MivaNorDragScaleView iv_paint, PaintImageData paintImageData) {
		iv_paint.measure((int) paintImageData.wide, (int) paintImageData.length);
		UtilLog.e("tag", iv_paint.getWidth() + "--" + iv_paint.getHeight());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) paintImageData.wide, (int) paintImageData.length);
		lp.width = (int) paintImageData.wide;
		lp.height = (int) paintImageData.length;
		addView(iv_paint, lp);
		signViews.add(iv_paint);
		signDatas.add(paintImageData);
		requestLayout();

	}

}
