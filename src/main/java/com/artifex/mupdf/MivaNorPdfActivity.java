/*
 * Downloads a PDF from the URL passed in the intent into a local template folder, opens it with
 * MuPDFCore and shows it in a paging ReaderView. On that page the user can place shape, equipment
 * and photo markers, freehand paint images, and signature images each followed by a date image.
 * After download, initPage builds the viewer; the first PDF_LOAD_FINISHI broadcast runs getScale
 * and then getMarks, and parseMarks draws the server's marks. The save button sends the displayed
 * page's marks, paints and all pending signatures as one multipart upload. The static core,
 * mDocView, rl_sign and signList are shared with other code, and the scale fields sclaeX/sclaeY
 * must be set before any view coordinate is turned into PDF units.
 */
package com.artifex.mupdf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mivanor.css.R;
import com.mivanor.css.bean.GetMarkMimes;
import com.mivanor.css.bean.GetMarks;
import com.mivanor.css.bean.PaintImageData;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.ui.BaseSignatureActivity;
import com.mivanor.css.utils.AnimationUtil;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.MultipartRequest;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.utils.UtilVar;
import com.mivanor.css.view.FloatingDraftButton;
import com.mivanor.css.view.PdfTuYa;
import com.mivanor.css.view.SquareLayout;
import com.xinhui.handwrite.HandWriteToPDF;
import com.xinhui.utils.TextToPicUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模块介绍：pdf页面的处理，包括pdf图层处理
 */
public class MivaNorPdfActivity extends BaseActivity {
    // 添加签名 添加标签 添加画笔  拍照
    private FloatingDraftButton fab_menu;
    /**
     * Each of these four buttons is registered with fab_menu in bindViews, and initPage shows or
     * hides all of them together according to cando_pdf.
     */
    private FloatingActionButton fab_menu_qianming,
            fab_menu_biaozhu,
            fab_menu_paint,
            fab_menu_photo;
    private RelativeLayout rl_content;//显示信息的容器
    private PdfTuYa tyv_pdf;
    private PdfTuYa pdfTuYa;
    /**
     * The remote PDF address read from the intent; getData also builds the local file name from it
     * with StringUtil.getHtmlName.
     */
    private String url_path;// 下载的地址
    /**
     * Local copy of the PDF, assigned in getData before the download starts; getScale, markAdd and
     * SubmitPdf all reopen this file to read page sizes or to overwrite it.
     */
    public String path;//存储地址
    /**
     * Temporary sibling of path; SubmitPdf copies it over path and then deletes it.
     */
    String out_path;//临时地址
    private RelativeLayout rl_all;//总容器
    private Dialog saveDialog; //保存的dialog
    /**
     * Screen density taken from the display metrics in initPage.
     */
    private float density;
    private boolean cando_pdf;
    private String pdf_name;//传回来的pdf的名字
    private PopupWindow pw_paint, //画笔
            pw_biao_zhu,//标注
            pw_overlay_top;//添加标签
    private PhotoAdapter photoAdapter;
    private int paint_color;
    /**
     * Stroke width in pixels; showPwPaint resets it to 9 each time the paint popup opens, and the
     * size chips change it.
     */
    private int paint_width = 9;
    /**
     * Sent as the "module" field on upload and used as the last path segment of the getMarks URL;
     * fetchIntent sets it to "1" when the extra is absent.
     */
    private String modulel = "1";//判断是在哪个模块打开
    /**
     * Document id used in the getMarks URL; when the intent has none, fetchIntent puts in a fixed
     * default.
     */
    private String mime_id;
    private String token;//认证
    private String local_user_id;
    /**
     * Last successful getMarks response, null until the first fetch returns; markAdd refuses to
     * upload while it or its mime is null, and onMoveToChild redraws from it on every page change.
     */
    private GetMarks getMarks;
    private final int TAP_PAGE_MARGIN = 5;
    public static MivaNorPdfActivity THIS;
    /**
     * Photo records shown by PhotoAdapter; getMarkPhoto replaces the whole list, so the adapter
     * reads this field anew in getCount rather than keeping its own copy.
     */
    private List<GetMarkMimes.Mime> mimes=new ArrayList<>();

    /**
     * The steps run in order: intent extras, then views, then the load receiver, then listeners,
     * then the download. Registering before getData means the receiver is already listening when
     * the load broadcast arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_empty_rl);
        fetchIntent();
        bindViews();
        registeReceiver();
        bindListeners();
        getData();
        // This must run after getData, because getData is what assigns path; dropping the last
        // four characters turns ".../plan.pdf" into ".../plantemp.pdf".
        out_path = path.substring(0, path.length() - 4) + "temp.pdf";
    }

    /**
     * Non-null means the first page-load broadcast has not come yet; onMoveToChild treats null as
     * proof that getScale has run.
     */
    private PdfLoadFinishReceiver pdfLoadFinishReceiver;

    /**
     * Listens only for UtilVar.PDF_LOAD_FINISHI, the signal that a page has been laid out and its
     * size can be measured.
     */
    private void registeReceiver() {
        pdfLoadFinishReceiver = new PdfLoadFinishReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UtilVar.PDF_LOAD_FINISHI); // 加载完有的pdf，需要获取坐标
        registerReceiver(pdfLoadFinishReceiver, intentFilter);
    }

    /**
     * One-shot handler: getScale must run before getMarks, because placing marks reads
     * pdfwidth/pdfheight and converting taps reads sclaeX/sclaeY. The receiver unregisters itself,
     * so later broadcasts have no effect here.
     */
    public class PdfLoadFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            UtilLog.e("tag", "加载完成pdf");
            getScale();
            if (pdfLoadFinishReceiver != null) {
                // Nulling the field after unregistering keeps onDestroy from unregistering a
                // second time, and it also tells onMoveToChild that marks may now be redrawn.
                unregisterReceiver(pdfLoadFinishReceiver);
                pdfLoadFinishReceiver = null;
            }
            getMarks();
        }
    }


    /**
     * Reads the launch extras and the stored login data; the token and user id can be null when
     * nothing is stored, and cando_pdf defaults to true.
     */
    private void fetchIntent() {
        Intent intent = getIntent();
        url_path = intent.getStringExtra("url_path");
        pdf_name = intent.getStringExtra("pdf_name");
        modulel = intent.getStringExtra("modulel");
        mime_id = intent.getStringExtra("mime_id");
        UtilLog.e("tag", mime_id + "---mime_id");
        if (modulel == null) {
            modulel = "1";
        }
        if (mime_id == null) {
            mime_id = "145";
        }
        token = SpUtils.getInstance(context).getString("token", null);
        local_user_id = SpUtils.getInstance(context).getString("user_id", null);
        cando_pdf = intent.getBooleanExtra("cando_pdf", true);
    }

    /**
     * Retry from the base load-error screen runs getData again, which deletes any partial file and
     * downloads it anew.
     */
    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    private SeekBar mPageSlider;
    private TextView mPageNumberView;

    /**
     * Looks up the layout views and registers the four sub-buttons with the floating menu. It also
     * adds the page slider bar along the bottom of rl_content; the page number is visible from the
     * start, while the slider stays hidden until showButtons.
     */
    private void bindViews() {
        rl_all = (RelativeLayout) findViewById(R.id.rl_all);
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        fab_menu = (FloatingDraftButton) findViewById(R.id.fab_menu);
        fab_menu_qianming = (FloatingActionButton) findViewById(R.id.fab_menu_1);
        fab_menu_biaozhu = (FloatingActionButton) findViewById(R.id.fab_menu_2);
        fab_menu_paint = (FloatingActionButton) findViewById(R.id.fab_menu_3);
        fab_menu_photo = (FloatingActionButton) findViewById(R.id.fab_menu_4);
        fab_menu.registerButton(fab_menu_photo);
        fab_menu.registerButton(fab_menu_qianming);
        fab_menu.registerButton(fab_menu_biaozhu);
        fab_menu.registerButton(fab_menu_paint);
        /*****---------调色板--添加画笔------------******/
        tyv_pdf = (PdfTuYa) findViewById(R.id.tyv_pdf);
        rl_sign = (RelativeLayout) findViewById(R.id.rl_sign);
        // Created once here and dismissed by SubmitPdf when a save finishes.
        saveDialog = Util.createProgressDialog(context, "...");
        /*******--------------------下方的页面 标记框------------------*******/
        View mButtonsView = getLayoutInflater().inflate(R.layout.pdf_seekbar, null);
        mPageSlider = (SeekBar) mButtonsView.findViewById(R.id.pageSlider);
        mPageNumberView = (TextView) mButtonsView.findViewById(R.id.pageNumber);
        mPageNumberView.setVisibility(View.VISIBLE);
        mPageSlider.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The bar is added to rl_content before initPage adds the document view to the same
        // container.
        rl_content.addView(mButtonsView, params);
    }

    /**
     * Runs once the download succeeds. It opens the core only when none exists yet and stops early
     * if the file needs a password, which leaves no viewer on screen. The title comes from
     * pdf_name, or else from the file path.
     */
    private void initPage() {
        if (core == null) {
            Intent intent = getIntent();
            core = openFile(path);
            if (core != null && core.needsPassword()) {
                return;
            }
        }

        if (!StringUtil.isNullOrEmpty(pdf_name)) {
            setBaseTitle(pdf_name);
        } else {
            String title = StringUtil.getHtmlName(path);
            setBaseTitle(title);
        }
        File file = new File(path);
        /***********************计算手机显示的轮廓宽度和高度******************/
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        density = metric.density;
        if (core != null)
        {
            mDocView = new ReaderView(this) {
                // Returning false lets touches pass through to the page views, where marks are
                // added and dragged.
                @Override
                public boolean onInterceptTouchEvent(MotionEvent ev) {
                    return false;
                }
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // The page is split into fifths: with a width of 1000, a tap at x below 200
                    // goes back, above 800 goes forward, and anything in between toggles the page
                    // slider.
                    if (e.getX() < super.getWidth() / 5) {
                        super.moveToPrevious();
                    } else if (e.getX() > super.getWidth() * 4 / 5) {
                        super.moveToNext();
                    } else if (!showButtonsDisabled) {
                        int linkPage = -1;
                        if (linkPage != -1) {
                            mDocView.setDisplayedViewIndex(linkPage);
                        } else {
                            if (!mButtonsVisible)
                                showButtons();
                            else
                                hideButtons();
                        }
                    }
                    return super.onSingleTapUp(e);
                }
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    if (!showButtonsDisabled)
                        hideButtons();

                    return super.onScroll(e1, e2, distanceX, distanceY);
                }
                @Override
                public boolean onScaleBegin(ScaleGestureDetector d) {
                    // Disable showing the buttons until next touch.
                    showButtonsDisabled = true;
                    return super.onScaleBegin(d);
                }
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    // Only a new ACTION_DOWN clears the pinch flag, so buttons stay suppressed
                    // until the finger goes down again.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        showButtonsDisabled = false;
                    }
                    return super.onTouchEvent(event);
                }

                @Override
                protected void onChildSetup(int i, View v) {
                }

                // Keeps the page label and slider in step with the shown page (0-based i shown as
                // i+1). Marks are redrawn for the new page only after getScale has run and marks
                // have loaded.
                @Override
                protected void onMoveToChild(int i) {
                    if (core == null)
                        return;

                    // Stores the 1-based page number in a static field of HandWriteToPDF.
                    HandWriteToPDF.writePageNumble = i+1;
                    mPageNumberView.setText(String.format("%d/%d", i + 1, core.countPages()));
                    mPageSlider.setMax((core.countPages() - 1));
                    mPageSlider.setProgress(i);

                    if (getMarks!=null&&getMarks.mime!=null&&pdfLoadFinishReceiver==null) {
                        parseMarks(getMarks.mime);
                    }

                }

                // A page that comes to rest gets its high-quality layer, and a page that starts
                // moving drops it.
                @Override
                protected void onSettle(View v) {
                    ((MeasureImagePageView)v).addHq();
                }
                @Override
                protected void onUnsettle(View v) {
                    ((MeasureImagePageView)v).removeHq();
                }
            };
            mDocView.setAdapter(new MeasureImageAdapter(this, core));
            // At -1 the last page viewed is restored from activity preferences under "page" plus
            // the file name (0 when none is stored); otherwise that fixed index is shown.
            if (writingPageNumble == -1) {
                SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
                mDocView.setDisplayedViewIndex(prefs.getInt("page" + mFileName, 0));
            } else {
                mDocView.setDisplayedViewIndex(writingPageNumble);
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rl_content.addView(mDocView);
            // cando_pdf (default true) shows the editing controls and the save button.
            if (cando_pdf) {
                setRight1Text("保存");
                fab_menu.setVisibility(View.VISIBLE);
                fab_menu_qianming.setVisibility(View.VISIBLE);
                fab_menu_paint.setVisibility(View.VISIBLE);
                fab_menu_biaozhu.setVisibility(View.VISIBLE);
                fab_menu_photo.setVisibility(View.VISIBLE);
                AnimationUtil.slideButtons(MivaNorPdfActivity.this, fab_menu);
            } else {
                setRight1Text("");
                fab_menu.setVisibility(View.GONE);
                fab_menu_qianming.setVisibility(View.GONE);
                fab_menu_paint.setVisibility(View.GONE);
                fab_menu_biaozhu.setVisibility(View.GONE);
                fab_menu_photo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The title bar's right button, labelled "保存" when editing is allowed, starts the upload of
     * marks.
     */
    @Override
    public void onRight1Click() {
        super.onRight1Click();
        markAdd();
    }

    /**
     * Builds a Mark list from three sources: paint images and markers on the displayed page only,
     * plus every pending signature image. It posts them with their files as one multipart request.
     * Only uploaded files are sent; the PDF itself is not changed.
     */
    private void markAdd() {
        Log.e("TAG", "modulel" + modulel);
        List<MoveLayout> list = ((MeasureImagePageView) mDocView.getDisplayedView()).getAddViews();
        List<PaintImageData> paints = ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintData();
        List<Mark> markList = new ArrayList<MivaNorPdfActivity.Mark>();
        HashMap<String, String> map = new HashMap<String, String>();
        String token = SpUtils.getInstance(context).getString("token", null);
        // The mime_id sent comes from the server response, not from the intent, so nothing can be
        // uploaded until getMarks has succeeded.
        if (getMarks == null || getMarks.mime == null) {
            ToastUtils.shortgmsg(context, "标注数据未加载");
            return;
        }
        map.put("mime_id", getMarks.mime.mime_id);
        //从0开始
        map.put("page", mDocView.getDisplayedViewIndex() + 1 + "");
        map.put("module", modulel);

        // Paint images keep their server id and comment when they have one; items drawn in this
        // session have no id, and missing user ids fall back to the logged-in user.
        for (int i = 0; i < paints.size(); i++) {
            Mark mark = new Mark();
            if (paints.get(i).mime_mark_id != null) {
                mark.mime_mark_id = paints.get(i).mime_mark_id;
            }
            mark.page = paints.get(i).page;
            if (paints.get(i).comment != null) {
                mark.comment = paints.get(i).comment;
            }
            mark.mark_type = "" + paints.get(i).mark_type;
            mark.loc_x = paints.get(i).loc_x;
            mark.loc_y = paints.get(i).loc_y;
            if (paints.get(i).user_id != null) {
                mark.user_id = paints.get(i).user_id;
            } else {
                mark.user_id = local_user_id;
            }
            mark.file_name = paints.get(i).file_name;
            mark.wide = paints.get(i).wide;
            mark.length = paints.get(i).length;
            markList.add(mark);
        }

        // Markers send their type number as a string along with their colour and PDF-unit
        // position.
        for (int i = 0; i < list.size(); i++) {
            Mark mark = new Mark();
            if (list.get(i).id != null) {
                mark.mime_mark_id = list.get(i).id;
            }
            mark.page = list.get(i).page;
            if (list.get(i).comment != null) {
                mark.comment = list.get(i).comment;
            }

            mark.color = list.get(i).color;
            mark.mark_type = "" + list.get(i).type;
            mark.loc_x = list.get(i).loc_x;
            mark.loc_y = list.get(i).loc_y;
            if (list.get(i).user_id != null) {
                mark.user_id = list.get(i).user_id;
            } else {
                mark.user_id = local_user_id;
            }
            markList.add(mark);
        }
//添加签字图片
        for (int i = 0; i < signList.size(); i++) {
            // Signatures and date stamps use type "11" and the currently displayed page, whatever
            // page they were placed on.
            Mark mark = new Mark();
            mark.page = mDocView.getDisplayedViewIndex() + 1;
            mark.mark_type = "11";
            // Turns the image's screen position into PDF units using page 1's size. Example: page
            // 595×842, page view 1190×1684 px, image 119×168 px at offset (238,337). Width becomes
            // 59.5 and height 84; the left edge maps to 119 and the top to 168.5.
            int[] picLocation = new int[2];
            signList.get(i).iv.getLocationOnScreen(picLocation);
            View pdfShowView = mDocView.getDisplayedView();
            int[] pdfShowViewPostion = new int[2];
            pdfShowView.getLocationOnScreen(pdfShowViewPostion);
            try {
                // If reading the file fails, the mark is still added with zero position and size.
                PdfReader reader = new PdfReader(path, "PDF".getBytes());
                Rectangle rectangle = reader.getPageSize(1);
                float imgScaleWidth = ((float) signList.get(i).iv.getWidth()) / pdfShowView.getWidth() * rectangle.getWidth();
                float imgScaleHeight = ((float) signList.get(i).iv.getHeight()) / pdfShowView.getHeight() * rectangle.getHeight();
                float pdfX = rectangle.getWidth() * (((float) (picLocation[0] - pdfShowViewPostion[0])) / pdfShowView.getWidth());
                float pdfY = rectangle.getHeight() * (((float) (picLocation[1] - pdfShowViewPostion[1])) / pdfShowView.getHeight());
                // The stored location is the image's centre: 119+59.5/2 = 148.75 and 168.5+84/2 =
                // 210.5 in the example above.
                mark.loc_x = pdfX + imgScaleWidth / 2;
                mark.loc_y = pdfY + imgScaleHeight / 2;
                mark.wide = imgScaleWidth;
                mark.length = imgScaleHeight;
            } catch (IOException e) {
                e.printStackTrace();
            }
            mark.user_id = local_user_id;
            // The file name is the last path segment, so it matches the name of the file in
            // filelist.
            mark.file_name = signList.get(i).picPath.substring(signList.get(i).picPath.lastIndexOf("/") + 1);
            markList.add(mark);
        }
        map.put("markList", JsonUtils.toJSonStr(markList));
        ArrayList<File> filelist = new ArrayList<>();
        // Only local paint images of type 12 send a file; paints with an empty path or an http URL
        // add no file.
        for (int i = 0; i < paints.size(); i++) {
            if (!StringUtil.isNullOrEmpty(paints.get(i).path) && !paints.get(i).path.startsWith("http")) {
                if (12 == paints.get(i).mark_type) {
                    filelist.add(new File(paints.get(i).path));
                }
            }
        }
        // Every pending signature and date image sends its file, in the same order as its mark.
        for (int i = 0; i < signList.size(); i++) {
            UtilLog.e("tag", signList.get(i).picPath + "--");
            filelist.add(new File(signList.get(i).picPath));
        }
        final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
        Util.showDialog(dialog, context);
        // The queue is created on first upload and stopped in onDestroy.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
        MultipartRequest request = new MultipartRequest(ConstantUtils.markAdd, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
            }
        }, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                UtilLog.e("tag", "返回的结果" + o);
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(o.toString());
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // errcode "200" means success: pending signatures are removed, RESULT_OK is
                    // set for the caller, and marks are fetched again so the new items come back
                    // with server ids. Any other code shows the server's msg.
                    if ("200".equals(errcode)) {
                        rl_sign.removeAllViews();
                        signList.clear();
                        ToastUtils.shortgmsg(context, "上传成功");
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        getMarks();
                    } else {
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, "上传失败");
                }
            }
        }, "addFiles", filelist, map) {
            // The stored token is sent as the Authorization header, the same as on the GET
            // requests.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Authorization", token);
                return map;
            }
        };
        // A 10-second timeout with zero retries, so a slow upload is not sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        mQueue.add(request);
    }

    private RequestQueue mQueue;
    /**
     * Whether the page slider is showing; showButtons and hideButtons check it so a second call
     * does nothing.
     */
    private boolean mButtonsVisible;
    /**
     * Set when a pinch starts and cleared on the next ACTION_DOWN; while set, taps and scrolls do
     * not toggle the slider.
     */
    private boolean showButtonsDisabled;


    /**
     * Refreshes the label and range, then slides the slider up from one bar-height below over 200
     * ms. It does nothing when no document is open or the slider is already up.
     */
    public void showButtons() {
        if (core == null)
            return;
        if (!mButtonsVisible) {
            mButtonsVisible = true;
            // Update page number text and slider
            int index = mDocView.getDisplayedViewIndex();
            updatePageNumView(index);
            mPageSlider.setMax((core.countPages() - 1));
            mPageSlider.setProgress(index);
            // The animation starts one bar-height below, so the slider appears to rise into place.
            Animation anim = new TranslateAnimation(0, 0, mPageSlider.getHeight(), 0);
            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    mPageSlider.setVisibility(View.VISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    mPageNumberView.setVisibility(View.VISIBLE);
                }
            });
            mPageSlider.startAnimation(anim);
        }
    }

    /**
     * Slides the slider down by its own height and makes it invisible when the animation ends; the
     * page number label stays visible.
     */
    public void hideButtons() {
        if (mButtonsVisible) {
            mButtonsVisible = false;
            Animation anim = new TranslateAnimation(0, 0, 0, mPageSlider.getHeight());
            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    mPageSlider.setVisibility(View.INVISIBLE);
                }
            });
            mPageSlider.startAnimation(anim);
        }
    }

    /**
     * Index is 0-based: index 2 of a 10-page file reads "3/10".
     */
    public void updatePageNumView(int index) {
        if (core == null)
            return;
        mPageNumberView.setText(String.format("%d/%d", index + 1, core.countPages()));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Unregisters the receiver if the load broadcast never came, stops the network queue, and
     * destroys the shared core.
     */
    @Override
    public void onDestroy() {
        if (pdfLoadFinishReceiver != null) {
            unregisterReceiver(pdfLoadFinishReceiver);
            pdfLoadFinishReceiver = null;
        }
        if (mQueue != null) {
            mQueue.stop();
        }
        // rl_sign is static, so pending signatures are cleared only when the field still points at
        // this activity's own view and not at one set by another instance.
        if (rl_sign != null && rl_sign == findViewById(R.id.rl_sign)) {
            signList.clear();
            rl_sign = null;
        }
        if (core != null) {
            core.onDestroy();
        }
        core = null;
        // Sets the static NoTouch flag on ReaderView as the viewer is torn down.
        ReaderView.NoTouch = true;
        super.onDestroy();
    }

    private void bindListeners() {
        // Dragging only updates the label; the page jumps when the finger lifts, so intermediate
        // pages are not rendered.
        mPageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                mDocView.setDisplayedViewIndex(seekBar.getProgress());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updatePageNumView(progress);
            }
        });
// 主按纽的监听实现
        fab_menu.setOnClickListener(new View.OnClickListener() {
            // Both branches set the same icon, and then the sub-buttons are animated in or out.
            @Override
            public void onClick(View v) {
                if (fab_menu.isDraftable()) {
                    fab_menu.setImageResource(R.drawable.pdf_menu);
                } else {
                    fab_menu.setImageResource(R.drawable.pdf_menu);
                }
                AnimationUtil.slideButtons(MivaNorPdfActivity.this, fab_menu);
            }
        });
//画笔
        fab_menu_paint.setOnClickListener(new View.OnClickListener() {
            // Paint mode: opens the colour and size popup, hides the signature layer, closes any
            // marker popup, and prepares the displayed page for drawing.
            @Override
            public void onClick(View v) {
                ToastUtils.shortgmsg(context, "画笔");
                showPwPaint();
                rl_sign.setVisibility(View.INVISIBLE);
                if (pw_biao_zhu != null && pw_biao_zhu.isShowing()) {
                    pw_biao_zhu.dismiss();
                }
                ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence();
                AnimationUtil.slideButtons(MivaNorPdfActivity.this, fab_menu);

            }
        });
//标注
        fab_menu_biaozhu.setOnClickListener(new View.OnClickListener() {
            // Marker mode: hides the signature and tyv_pdf layers and closes the old popup before
            // showing a fresh shape panel (-1 means the full panel).
            @Override
            public void onClick(View v) {
                ToastUtils.shortgmsg(context, "标注");
                rl_sign.setVisibility(View.INVISIBLE);
                if (tyv_pdf.getVisibility() == View.VISIBLE) {
                    tyv_pdf.setVisibility(View.INVISIBLE);
                }
                if (pw_biao_zhu != null && pw_biao_zhu.isShowing()) {
                    pw_biao_zhu.dismiss();
                }
                showBiaoZhuPw(-1);
                AnimationUtil.slideButtons(MivaNorPdfActivity.this, fab_menu);
            }
        });
//签名
        fab_menu_qianming.setOnClickListener(new View.OnClickListener() {
            // Signature mode shows the signature layer and opens the signature screen; its result
            // arrives in onActivityResult under TO_SIGN.
            @Override
            public void onClick(View v) {
                ToastUtils.shortgmsg(context, "签名");
                rl_sign.setVisibility(View.VISIBLE);
                if (tyv_pdf.getVisibility() == View.VISIBLE) {
                    tyv_pdf.setVisibility(View.INVISIBLE);
                }
                if (pw_biao_zhu != null && pw_biao_zhu.isShowing()) {
                    pw_biao_zhu.dismiss();
                }
                AnimationUtil.slideButtons(MivaNorPdfActivity.this, fab_menu);
                Intent intent = new Intent(context, BaseSignatureActivity.class);
                startActivityForResult(intent, TO_SIGN);
            }
        });
//拍照 图片管理
        fab_menu_photo.setOnClickListener(new View.OnClickListener() {
            // Photo mode opens the same panel with type 13, which shows only the photo row.
            @Override
            public void onClick(View v) {

                rl_sign.setVisibility(View.INVISIBLE);
                if (tyv_pdf.getVisibility() == View.VISIBLE) {
                    tyv_pdf.setVisibility(View.INVISIBLE);
                }
                if (pw_biao_zhu != null && pw_biao_zhu.isShowing()) {
                    pw_biao_zhu.dismiss();
                }
                showBiaoZhuPw(13);
                AnimationUtil.slideButtons(MivaNorPdfActivity.this, fab_menu);
            }
        });
    }

    /**
     * Builds a new paint popup each time; the colour is reset to red and the width to 9, and the
     * first size chip is selected. Any popup still showing is dismissed before it is replaced.
     */
    private void showPwPaint() {
        paint_color = getResources().getColor(R.color.paint_red_pdf);
        if (pw_paint != null && pw_paint.isShowing()) {
            pw_paint.dismiss();
        }
        pw_paint = new PopupWindow();
        pw_paint.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        pw_paint.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_paint, null);
        SeekBar sb_paint_size = (SeekBar) view.findViewById(R.id.sb_paint);
        ImageView iv_paint_cancle = (ImageView) view.findViewById(R.id.iv_paint_cancle);
        final LinearLayout ll_paint_size = (LinearLayout) view.findViewById(R.id.ll_paint_size);
        ImageView iv_pdf_cha = (ImageView) view.findViewById(R.id.iv_pdf_cha);
        ImageView iv_pdf_duigou = (ImageView) view.findViewById(R.id.iv_pdf_duigou);
        paint_width = 9;
        ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().setPaintColor(getResources().getColor(R.color.paint_red_pdf));
        ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().setPaintWidth(9);
        ll_paint_size.getChildAt(0).setSelected(true);
        // After an undo, the current width and colour are applied again to the paint instance.
        iv_paint_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().undo();
                ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().setPaintWidth(paint_width);
                ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().setPaintColor(paint_color);
            }
        });
        // Chip i selects a width of 9 pixels plus the pixel size of 3·i dp, so chip 0 is the
        // thinnest.
        for (int i = 0; i < ll_paint_size.getChildCount(); i++) {
            final int finalI = i;
            ll_paint_size.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < ll_paint_size.getChildCount(); i++) {
                        ll_paint_size.getChildAt(i).setSelected(false);
                    }
                    ll_paint_size.getChildAt(finalI).setSelected(true);
                    paint_width = Util.dip2px(context, finalI * 3) + 9;
                    ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().setPaintWidth(paint_width);
                    ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().setPaintColor(paint_color);
                }
            });
        }
        // The colour bar works in bands of 16: 0–15 red, 16–31 yellow, 32–47 green, 48–63 light
        // blue, 64–79 blue, 80–96 violet. Progress 40 therefore picks green, and a value above 96
        // keeps the previous colour. The colour is applied only when the finger lifts.
        sb_paint_size.setProgress(1);
        sb_paint_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                UtilLog.e("tag", seekBar.getProgress() + "onStartTrackingTouch");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                UtilLog.e("tag", seekBar.getProgress() + "onStopTrackingTouch");
                int progress = seekBar.getProgress();
                if (progress >= 0 && progress < 16) {
                    paint_color = getResources().getColor(R.color.paint_red_pdf);
                } else if (16 <= progress && progress < 32) {
                    paint_color = getResources().getColor(R.color.paint_yellow_pdf);
                } else if (32 <= progress && progress < 48) {
                    paint_color = getResources().getColor(R.color.paint_green_pdf);
                } else if (48 <= progress && progress < 64) {
                    paint_color = getResources().getColor(R.color.paint_light_blue_pdf);
                } else if (64 <= progress && progress < 80) {
                    paint_color = getResources().getColor(R.color.paint_blue_pdf);
                } else if (80 <= progress && progress <= 96) {
                    paint_color = getResources().getColor(R.color.paint_violet_pdf);
                }
                ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().setPaintWidth(paint_width);
                ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().setPaintColor(paint_color);
            }
        });
        // Cancel throws away the strokes on the displayed page and closes the popup.
        iv_pdf_cha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MeasureImagePageView) mDocView.getDisplayedView()).removePaint();
                if (pw_paint != null && pw_paint.isShowing()) {
                    pw_paint.dismiss();
                }
            }
        });
        // Confirm saves the strokes as an image named from the current time, sized to their
        // bounding box. It then adds that image as a paint mark and removes the live strokes. A
        // null path means the save failed and nothing is added.
        iv_pdf_duigou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.centermsg(context, "保存");
                // These are the bounding box of the strokes in page-view pixels; with minX 100 and
                // maxX 300, the image is 200 wide and centred at x 200.
                int minX = ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().minX;
                int minY = ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().minY;
                int maxX = ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().maxX;
                int maxY = ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().maxY;

                String path = ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().saveToSDCard(TimeUtil.createTime(TimeUtil.getCurTime(), TimeUtil.ZI_YMD_HMS), maxX - minX, maxY - minY, 2);
                ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().redo();
                if (pw_paint != null && pw_paint.isShowing()) {
                    pw_paint.dismiss();
                }
                if (path == null)
                    ToastUtils.shortgmsg(context, "保存失败,请重新保存");
                else
                    addPaintToPdf(path, maxX - minX, maxY - minY, maxX - (maxX - minX) / 2, maxY - (maxY - minY) / 2);
                ((MeasureImagePageView) mDocView.getDisplayedView()).removePaint();
                UtilLog.e("tag", "path" + path);

            }
        });
        // The popup takes no focus and ignores outside touches, so the page beneath stays usable
        // for drawing.
        pw_paint.setContentView(view);
        pw_paint.setBackgroundDrawable(null);
        pw_paint.setFocusable(false);
        pw_paint.setOutsideTouchable(false);
        pw_paint.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_paint.showAtLocation(rl_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    // 添加画笔至需要显示的布局
    private void addPaintToPdf(String path, float width, float height, float loc_x, float loc_y) {
        // Converts a stroke image from view pixels to PDF units by multiplying by sclaeX/sclaeY
        // and dividing by the zoom. With sclaeX 0.5 and zoom 1, a 200 px width becomes 100; at
        // zoom 2 it becomes 50. The new mark is type 12, temporary, and on the displayed page
        // (1-based).
        ImageView iv_paint = new ImageView(context);
        PaintImageData data = new PaintImageData();
        data.wide = (int) (sclaeX * width / mDocView.getmScale());
        data.length = (int) (sclaeY * height / mDocView.getmScale());
        UtilLog.e("tag", data.wide + "--" + data.length);
        data.pdfwidth = (int) pdfwidth;
        data.pdfheight = (int) pdfheight;
        data.loc_x = (int) (sclaeX * loc_x / mDocView.getmScale());
        data.loc_y = (int) (sclaeY * loc_y / mDocView.getmScale());
        data.path = path;
        data.mark_type = 12;//画笔为12
        data.istemporary = true;
        data.page = ((MeasureImagePageView) mDocView.getDisplayedView()).getPage() + 1;
        data.file_name = path.substring(path.lastIndexOf("/") + 1);

        UtilLog.e("tag", "path---" + path + "--" + data.loc_x + "--" + data.loc_y + data.page);
        // Lays the view out as a box around the centre, padded by 10 px on each side.
        iv_paint.layout((int) (loc_x - width / 2 - 10), (int) (loc_y - height / 2 - 10), (int) (loc_x + (width / 2) + 10), (int) (loc_y + (height / 2) + 10));
        //根据宽和高测量尺寸
        iv_paint.measure((int) width, (int) height);
        if (path.startsWith("http")) {
            ImageLoader.getInstance().loadImage(path, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    iv_paint.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                }
            });
        } else {
            ImageLoader.getInstance().displayImage("file://" + path, iv_paint);
        }

        ((MeasureImagePageView) mDocView.getDisplayedView()).addPaintView(iv_paint, data);
    }

    /**
     * Restores a server mark of type 11 or 12. Its size and position are already in PDF units, so
     * they are used without conversion; its id and owner are kept, and the mark is marked as not
     * temporary.
     */
    private void addPaintToPdf(GetMarks.Mime.Mark mark) {
        ImageView iv_paint = new ImageView(context);
        PaintImageData data = new PaintImageData();
        data.wide = mark.wide;
        data.length = mark.length;
        data.pdfwidth = (int) pdfwidth;
        data.pdfheight = (int) pdfheight;
        data.loc_x = (int) mark.loc_x;
        data.loc_y = (int) mark.loc_y;
        data.path = mark.mime;
        data.mark_type = Integer.parseInt(mark.mark_type);
        data.file_name = mark.mime.substring(mark.mime.lastIndexOf("/") + 1);
        data.user_id = mark.user_id;
        data.page = mark.page;
        data.istemporary = false;
        data.mime_mark_id = mark.mime_mark_id;
        // The same 10 px padded box as above, but built from the stored PDF-unit values.
        iv_paint.layout((int) (mark.loc_x - mark.wide / 2 - 10), (int) (mark.loc_y - mark.length / 2 - 10), (int) (mark.loc_x + (mark.wide / 2) + 10), (int) (mark.loc_y + (mark.length / 2) + 10));
        //根据宽和高测量尺寸
        iv_paint.measure((int) mark.wide, (int) mark.length);

        if (mark.mime.startsWith("http")) {
            // Loaded for this view: loadImage keys its task by the URI alone, so a second load of the same mark
            // (the marks fetched again, or the PDF reopened) cancelled the other's picture.
            ImageLoader.getInstance().displayImage(mark.mime, iv_paint);
        } else {
            ImageLoader.getInstance().displayImage("file://" + mark.mime, iv_paint);
        }

        ((MeasureImagePageView) mDocView.getDisplayedView()).addPaintView(iv_paint, data);
    }


    /**
     * Shape chosen in the marker panel: 0–6 for the shape row, or 13 for a photo. It is read when
     * the next armed tap arrives.
     */
    private int addViewType;//加载新布局的类型

    /**
     * Page transformer for the photo carousel; it fades and shrinks the pages next to the centred
     * one.
     */
    class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MAX_SCALE = 1.0f;

        @Override
        public void transformPage(View view, float position) {
            float scale;
            // Within ±0.4 of centre, opacity falls linearly (position 0.2 gives 0.8); further out
            // it is fixed at 0.4.
            if (position > -0.4f && position < 0.4f) {
                view.setAlpha(1 - Math.abs(position));
            } else {
                view.setAlpha(0.4f);
            }

            // Off-screen pages sit at the minimum scale, 0.85.
            if (position < -1) {    // [-Infinity,-1)
                // This page is way off-screen to the left.
                scale = MIN_SCALE;
                view.setScaleX(scale);
                view.setScaleY(scale);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = MIN_SCALE + (1 - Math.abs(position)) * (MAX_SCALE - MIN_SCALE);
                // Scale goes from 1.0 at centre to 0.85 at ±1; position 0.5 gives 0.85 + 0.5·0.15
                // = 0.925. Pages are nudged about 2 px toward the centre.
                view.setScaleX(scaleFactor);
                if (position > 0) {
                    view.setTranslationX(-scaleFactor * 2);
                } else if (position < 0) {
                    view.setTranslationX(scaleFactor * 2);
                }
                view.setScaleY(scaleFactor);

            } else {    // (1,+Infinity]
                // This page is way off-screen to the right.
                scale = MIN_SCALE;
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        }
    }

    /**
     * Builds a new marker panel on each call. Type 13 shows only the photo row, and any other
     * value keeps the shape and equipment rows. Choosing an item arms the next tap on the page to
     * place that marker.
     */
    private void showBiaoZhuPw(int type) {
        pw_biao_zhu = new PopupWindow();
        pw_biao_zhu.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        pw_biao_zhu.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_buttom, null);
        //      标记点 圆圈 等 设备 风格不一
        final LinearLayout ll_image_overlays = (LinearLayout) view.findViewById(R.id.ll_image_overlays);
        LinearLayout ll_equipment = (LinearLayout) view.findViewById(R.id.ll_equipment);
        LinearLayout ll_photo = (LinearLayout) view.findViewById(R.id.ll_photo);
        SquareLayout sl_location = (SquareLayout) view.findViewById(R.id.sl_location);
        SquareLayout sl_yuan = (SquareLayout) view.findViewById(R.id.sl_yuan);
        SquareLayout sl_sanjiao = (SquareLayout) view.findViewById(R.id.sl_sanjiao);
        SquareLayout sl_zhengfangxing = (SquareLayout) view.findViewById(R.id.sl_zhengfangxing);
        SquareLayout sl_xingxing = (SquareLayout) view.findViewById(R.id.sl_xingxing);
        SquareLayout sl_camera = (SquareLayout) view.findViewById(R.id.sl_camera);
        SquareLayout sl_sensor = (SquareLayout) view.findViewById(R.id.sl_sensor);
        SquareLayout sl_power_box = (SquareLayout) view.findViewById(R.id.sl_power_box);
        SquareLayout sl_indicator = (SquareLayout) view.findViewById(R.id.sl_indicator);
        SquareLayout sl_duigou = (SquareLayout) view.findViewById(R.id.sl_duigou);
        SquareLayout sl_cha = (SquareLayout) view.findViewById(R.id.sl_cha);
        SquareLayout sl_photo = (SquareLayout) view.findViewById(R.id.sl_photo);
        TextView tv_pdf_title = (TextView) view.findViewById(R.id.tv_pdf_title);
        ImageView iv_pdf_cha = (ImageView) view.findViewById(R.id.iv_pdf_cha);
        ImageView iv_pdf_duigou = (ImageView) view.findViewById(R.id.iv_pdf_duigou);
        //区分 添加标签 添加照片
        if (type == 13) {
            ll_equipment.setVisibility(View.GONE);
            ll_image_overlays.setVisibility(View.GONE);
            ll_photo.setVisibility(View.VISIBLE);
        }
        // Child i of the shape row sets addViewType to i (0–6), highlights only that child, and
        // arms a tap; any other index leaves the type unchanged but still arms.
        for (int i = 0; i < ll_image_overlays.getChildCount(); i++) {
            final int finalI = i;
            ll_image_overlays.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < ll_image_overlays.getChildCount(); i++) {
                        ll_image_overlays.getChildAt(i).setSelected(false);
                    }
                    ll_image_overlays.getChildAt(finalI).setSelected(true);
                    switch (finalI) {
                        case 0:
                            addViewType = 0;
                            break;
                        case 1:
                            addViewType = 1;
                            break;
                        case 2:
                            addViewType = 2;
                            break;
                        case 3:
                            addViewType = 3;
                            break;
                        case 4:
                            addViewType = 4;
                            break;
                        case 5:
                            addViewType = 5;
                            break;
                        case 6:
                            addViewType = 6;
                            break;
                        default:
                            break;
                    }
                    setCanTouch();
                }
            });
        }
        // Confirm makes the temporary markers on the displayed page permanent, and cancel removes
        // them; both close the panel.
        iv_pdf_duigou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MeasureImagePageView) mDocView.getDisplayedView()).temToformal();
                if (pw_biao_zhu != null && pw_biao_zhu.isShowing()) {
                    pw_biao_zhu.dismiss();
                }
            }
        });
        iv_pdf_cha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MeasureImagePageView) mDocView.getDisplayedView()).clearTemporary();
                if (pw_biao_zhu != null && pw_biao_zhu.isShowing()) {
                    pw_biao_zhu.dismiss();
                }
            }
        });
        // The photo item arms a tap that places a type 13 marker.
        sl_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addViewType = 13;
                setCanTouch();
            }
        });
        // Like the paint popup, this one takes no focus, so the page beneath still receives the
        // placing tap.
        pw_biao_zhu.setContentView(view);
        pw_biao_zhu.setBackgroundDrawable(null);
        pw_biao_zhu.setFocusable(false);
        pw_biao_zhu.setOutsideTouchable(false);
        pw_biao_zhu.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_biao_zhu.showAtLocation(rl_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * One-shot flag: set by setCanTouch and cleared by the first ACTION_DOWN, so each arming
     * places exactly one marker.
     */
    private boolean isTouchable = false;

    /**
     * Clears any temporary markers first, then puts a touch listener on the page shown at this
     * moment. Returning false lets the page handle the event too. Taps after the first one are
     * ignored until setCanTouch runs again.
     */
    private void setCanTouch() {
        isTouchable = true;
        ((MeasureImagePageView) mDocView.getDisplayedView()).clearTemporary();
        mDocView.getDisplayedView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (isTouchable) {
                            UtilLog.e("tag", event.getX() + "--" + event.getY());
                            addBiaoZhuView(addViewType, event.getX(), event.getY());
                            isTouchable = false;
                        }
                        break;
                }
                return false;
            }
        });
    }

    /*********-----------------执行添加标签的方法--------******/
    private void addBiaoZhuView(final int addViewType, float x, float y) {
        // Converts the tap from page-view pixels to PDF units: with sclaeX 0.5 and zoom 2, x 400
        // becomes 100. The zoom at placement time, the PDF page size and the 1-based page go along
        // with it.
        final MoveLayout moveLayout = new MoveLayout(context);
        moveLayout.loc_x = sclaeX * x / mDocView.getmScale();
        moveLayout.loc_y = sclaeY * y / mDocView.getmScale();
        UtilLog.e("tag", "--" + mDocView.getmScale() + "--moveLayout.loc_x" + moveLayout.loc_x + "--" + mDocView.getDisplayedViewIndex());
        moveLayout.page = ((MeasureImagePageView) mDocView.getDisplayedView()).getPage() + 1;
        moveLayout.type = addViewType;
        moveLayout.newscale = mDocView.getmScale();
        moveLayout.pdfwidth = pdfwidth;
        moveLayout.pdfheight = pdfheight;
        moveLayout.istemporary = true;
        // Tapping a placed marker opens a popup with its icon, comment field and a delete button;
        // the photo controls are hidden for new markers.
        moveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilLog.e("tag", "走过");
                // One popup instance is created once and reused by every marker; only its content
                // view is replaced on each tap.
                if (pw_overlay_top == null) {
                    pw_overlay_top = new PopupWindow(context);
                    pw_overlay_top.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                    pw_overlay_top.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                }
                View view = View.inflate(context, R.layout.pw_show_overlay, null);
                ImageView iv_view_type = (ImageView) view.findViewById(R.id.iv_view_type);
                EditText et_view_name = (EditText) view.findViewById(R.id.et_view_name);
                ImageView iv_delete_view = (ImageView) view.findViewById(R.id.iv_delete_view);
                ImageView iv_photo_manage = (ImageView) view.findViewById(R.id.iv_photo_manage);
                ViewPager vp_photo = (ViewPager) view.findViewById(R.id.vp_photo);
                LinearLayout ll_photo = (LinearLayout) view.findViewById(R.id.ll_photo);
                iv_photo_manage.setVisibility(View.GONE);
                ll_photo.setVisibility(View.GONE);
                vp_photo.setVisibility(View.GONE);
                if (moveLayout.comment != null) {
                    et_view_name.setText(moveLayout.comment);
                }
                // Types 0–10 and 13 map to their red icons; any other type leaves the image
                // without a background.
                if (moveLayout.type == 2) {
                    // 三角形
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_red_sanjiao));
                } else if (moveLayout.type == 1) {
                    // 圆形
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_red_yuan));
                } else if (moveLayout.type == 0) {
                    // 位置 水滴
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_red_location));
                } else if (moveLayout.type == 3) {
                    // 正方形
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_red_zhengfangxing));
                } else if (moveLayout.type == 4) {
                    // 星形 5角星 xingxing
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_red_xingxing));
                } else if (moveLayout.type == 5) {
                    // 对钩
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_red_duigou));
                } else if (moveLayout.type == 6) {
                    // 叉
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_red_cha));
                } else if (moveLayout.type == 7) {
                    // camera
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_red_camera));
                } else if (moveLayout.type == 8) {
                    // 传感器
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_red_sensor));
                } else if (moveLayout.type == 9) {
                    // 接电箱
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_red_power_box));
                } else if (moveLayout.type == 10) {
                    // 指示器
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_red_indicator));
                } else if (moveLayout.type == 13) {
                    //照片
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_red_photo));
                }
                iv_delete_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UtilLog.e("tag", "删除");
                        ((MeasureImagePageView) mDocView.getDisplayedView()).removeData(moveLayout.getTag() + "");
                        pw_overlay_top.dismiss();
                    }
                });

                int width = Util.getScreenWidth(context);
                pw_overlay_top.setWidth(width);
                pw_overlay_top.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                pw_overlay_top.setContentView(view);
                pw_overlay_top.setBackgroundDrawable(new BitmapDrawable());
                pw_overlay_top.setFocusable(true);
                pw_overlay_top.setOutsideTouchable(true);
                View showiew = findViewById(R.id.view);
                // The popup is shown only while the activity is still running.
                if (Util.isActivityRun(context)) {
                    pw_overlay_top.showAsDropDown(showiew);
                }

                // The screen is dimmed to 0.7 while the popup is open and restored on dismiss. The
                // comment is saved only if the field is not empty, so clearing the text keeps the
                // old comment.
                Util.setScreenAlpha(MivaNorPdfActivity.this, 0.7f);
                pw_overlay_top.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (!StringUtil.isNullOrEmpty(et_view_name.getText().toString())) {
                            moveLayout.comment = et_view_name.getText().toString();
                        }
                        Util.setScreenAlpha(MivaNorPdfActivity.this, 1.0f);
                    }
                });
            }
        });
        ((MeasureImagePageView) mDocView.getDisplayedView()).addChildView(moveLayout);
    }


    /**
     * Restores a server marker of type 0–10 or 13, whose position is already in PDF units. Its id,
     * comment, colour and owner are kept so that markAdd sends them back unchanged.
     */
    private void addBiaoZhuView(final GetMarks.Mime.Mark mark) {
        int width = Util.getScreenWidth(context);
        int height = Util.getScreenHeight(context);
        final MoveLayout moveLayout = new MoveLayout(context);
        moveLayout.loc_x = mark.loc_x;
        moveLayout.loc_y = mark.loc_y;
        UtilLog.e("tag", "viewdata--" + mDocView.getmScale() + "--" + moveLayout.loc_x + "--" + pdfwidth + "--" + pdfheight);
        moveLayout.page = mark.page;

        moveLayout.type = Integer.parseInt(mark.mark_type);
        moveLayout.newscale = mDocView.getmScale();
        moveLayout.pdfwidth = pdfwidth;
        moveLayout.pdfheight = pdfheight;
        moveLayout.istemporary = false;
        moveLayout.id = mark.mime_mark_id;
        moveLayout.comment = mark.comment;
        moveLayout.color = mark.color;
        moveLayout.user_id = mark.user_id;
        moveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilLog.e("tag", "走过");
                if (pw_overlay_top == null) {
                    pw_overlay_top = new PopupWindow(context);
                    pw_overlay_top.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                    pw_overlay_top.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                }
                View view = View.inflate(context, R.layout.pw_show_overlay, null);
                ImageView iv_view_type = (ImageView) view.findViewById(R.id.iv_view_type);
                final EditText et_view_name = (EditText) view.findViewById(R.id.et_view_name);
                ImageView iv_delete_view = (ImageView) view.findViewById(R.id.iv_delete_view);
                ImageView iv_photo_manage = (ImageView) view.findViewById(R.id.iv_photo_manage);
                final ViewPager vp_photo = (ViewPager) view.findViewById(R.id.vp_photo);
                final LinearLayout ll_photo = (LinearLayout) view.findViewById(R.id.ll_photo);
                // Server markers hide the delete button in their popup.
                iv_delete_view.setVisibility(View.GONE);
                if (moveLayout.comment != null) {
                    et_view_name.setText(moveLayout.comment);
                }
                if (moveLayout.type == 2) {
                    // 三角形
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_red_sanjiao));
                } else if (moveLayout.type == 1) {
                    // 圆形
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_red_yuan));
                } else if (moveLayout.type == 0) {
                    // 位置 水滴
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_red_location));
                } else if (moveLayout.type == 3) {
                    // 正方形
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_red_zhengfangxing));
                } else if (moveLayout.type == 4) {
                    // 星形 5角星 xingxing
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_red_xingxing));
                } else if (moveLayout.type == 5) {
                    // 对钩
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_red_duigou));
                } else if (moveLayout.type == 6) {
                    // 叉
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_red_cha));
                } else if (moveLayout.type == 7) {
                    // camera
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_red_camera));
                } else if (moveLayout.type == 8) {
                    // 传感器
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_red_sensor));
                } else if (moveLayout.type == 9) {
                    // 接电箱
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_red_power_box));
                } else if (moveLayout.type == 10) {
                    // 指示器
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_red_indicator));
                } else if (moveLayout.type == 13) {
                    //照片
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_red_photo));
                }
                // For a photo marker, the old list is emptied and the old adapter told before a
                // new adapter replaces it. The photos for this mark are then fetched from the
                // server.
                if (moveLayout.type == 13) {
                    if (mimes != null && mimes.size() > 0) {
                        mimes.clear();
                        photoAdapter.notifyDataSetChanged();
                    }
                    iv_photo_manage.setVisibility(View.VISIBLE);
                    vp_photo.setVisibility(View.VISIBLE);
                    // The carousel is half the screen wide and a third of its height; a left
                    // margin of a quarter width centres it, and turning off child clipping lets
                    // the side pages show.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 2, height / 3);
                    params.setMargins(width / 4, 0, 0, 0);
                    vp_photo.setLayoutParams(params);
                    photoAdapter = new PhotoAdapter();
                    vp_photo.setClipChildren(false);
                    ll_photo.setClipChildren(false);
                    vp_photo.setAdapter(photoAdapter);
                    vp_photo.setPageTransformer(true, new ZoomOutPageTransformer());
                    vp_photo.setOffscreenPageLimit(2);
                    vp_photo.setPageMargin(100);
                    getMarkPhoto(mark.mime_mark_id);
                } else {
                    iv_photo_manage.setVisibility(View.GONE);
                    vp_photo.setVisibility(View.GONE);
                }

                // Photo management opens the upload screen with this mark's id and its current
                // photo list, using request code ADD_FILE.
                iv_photo_manage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.shortgmsg(context, "图片管理");
                        if (pw_overlay_top != null && pw_overlay_top.isShowing()) {
                            pw_overlay_top.dismiss();
                        }
                        Intent intent = new Intent(context, PdfMarkMimeUploadActivity.class);
                        intent.putExtra("mime_mark_id", mark.mime_mark_id);
                        intent.putExtra("mimes", (Serializable) mimes);
                        startActivityForResult(intent, ADD_FILE);
                    }
                });
                iv_delete_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UtilLog.e("tag", "删除");
                        ((MeasureImagePageView) mDocView.getDisplayedView()).removeData(moveLayout.getTag() + "");
                        pw_overlay_top.dismiss();
                    }
                });
                pw_overlay_top.setWidth(width);
                pw_overlay_top.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                pw_overlay_top.setContentView(view);
                pw_overlay_top.setBackgroundDrawable(new BitmapDrawable());
                pw_overlay_top.setFocusable(true);
                pw_overlay_top.setOutsideTouchable(true);
                View showiew = findViewById(R.id.view);
                if (Util.isActivityRun(context)) {
                    pw_overlay_top.showAsDropDown(showiew);
                }
                Util.setScreenAlpha(MivaNorPdfActivity.this, 0.7f);
                pw_overlay_top.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (!StringUtil.isNullOrEmpty(et_view_name.getText().toString())) {
                            moveLayout.comment = et_view_name.getText().toString();
                        }
                        Util.setScreenAlpha(MivaNorPdfActivity.this, 1.0f);
                    }
                });
            }
        });
        ((MeasureImagePageView) mDocView.getDisplayedView()).addChildView(moveLayout);
    }

    /**
     * Request codes for startActivityForResult: ADD_FILE for the photo upload screen, TO_SIGN for
     * the signature screen.
     */
    private final int ADD_FILE = 2;
    //签名
    private final int TO_SIGN = 0;
    /**
     * Pending signatures stay until a successful upload clears them or the activity that owns
     * them is destroyed.
     */
    public static RelativeLayout rl_sign;
    /**
     * Entries come in pairs, a signature then its date image; markAdd uploads each one as a type
     * 11 mark.
     */
    public static List<MivaNorDragScaleView> signList = new ArrayList<MivaNorDragScaleView>();

    /**
     * When the signature screen returns OK, its image is fitted to the screen and placed 50 dp
     * from the top. A date image made from the current time in seconds goes 100 dp from the top,
     * 20 dp taller than its bitmap. Both views get the list size from before they were added.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            //添加签名图片
            case TO_SIGN:
                if (resultCode == RESULT_OK) {
                    int signPicSize = signList.size();
                    String signPath = data.getStringExtra("path");
                    MivaNorDragScaleView scaleView = new MivaNorDragScaleView(this, null, signPath, 0, signPicSize);
                    int[] picSize = getPicShowRightSize(signPath);
                    RelativeLayout.LayoutParams scaleParams = new RelativeLayout.LayoutParams(picSize[0], picSize[1]);
                    scaleParams.topMargin = Util.dip2px(context, 50);
                    scaleParams.leftMargin = Util.dip2px(context, 0);
                    scaleView.setLayoutParams(scaleParams);
                    rl_sign.addView(scaleView, scaleParams);
                    signList.add(scaleView);
                    //添加时间图片
                    String signTime = TimeUtil.parseTimeYmd( System.currentTimeMillis() / 1000 + "");
                    // The date image is rendered from the day's text by TextToPicUtil and sized to
                    // fit the full screen.
                    String signTimePicPath = TextToPicUtil.toPic(context, signTime);
                    MivaNorDragScaleView timeDragScaleView = new MivaNorDragScaleView(this, null, signTimePicPath, 1, signPicSize);
                    int[] signTimePicSize = getDateRightSize(signTimePicPath);
                    RelativeLayout.LayoutParams timesSaleParams = new RelativeLayout.LayoutParams(signTimePicSize[0], signTimePicSize[1] + Util.dip2px(this, 20));
                    timesSaleParams.topMargin = Util.dip2px(context, 100);
                    timesSaleParams.leftMargin = Util.dip2px(context, 0);
                    timeDragScaleView.setLayoutParams(timesSaleParams);
                    rl_sign.addView(timeDragScaleView, timesSaleParams);
                    signList.add(timeDragScaleView);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Static and shared with SubmitPdf and the page views; onDestroy destroys it and sets it to
     * null.
     */
    public static MuPDFCore core;
    /**
     * Page to open on; -1 means restore the last page viewed from preferences.
     */
    private int writingPageNumble = -1;

    /**
     * Records the file name (the text after the last '/', or the whole path if there is none) as
     * the preference key, and stores the new core in the static field. On any exception it returns
     * null.
     */
    private MuPDFCore openFile(String path) {
        int lastSlashPos = path.lastIndexOf('/');
        mFileName = new String(lastSlashPos == -1 ? path
                : path.substring(lastSlashPos + 1));
        System.out.println("Trying to open " + path);
        try {
            core = new MuPDFCore(path);
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }
        return core;
    }

    /**
     * Static, so other classes reach the viewer through this field; it is set only in initPage.
     */
    public static ReaderView mDocView;
    private String mFileName;
    /**
     * sclaeX/sclaeY are PDF points per page-view pixel at zoom 1, and pdfwidth/pdfheight are page
     * 1's size in points. All four stay 0 until getScale runs.
     */
    private float sclaeX, sclaeY, pdfheight, pdfwidth;

    /**
     * GET marks for mime_id and modulel with the token header. The one-second cache expiry means
     * the fetch after an upload is not answered from an older cached copy.
     */
    private void getMarks() {
        String url = ConstantUtils.getMarks + "/" + mime_id + "/" + modulel;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(1000L);
        httpUtils.configDefaultHttpCacheExpiry(1000L);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        UtilLog.e("tag", "进入");
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        Util.showDialog(dialog, context);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                loadSuccess();
                UtilLog.e("tag", "zhazha" + responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // On errcode "200", msg holds the JSON payload and is parsed into GetMarks. A
                    // null mime shows msg, while other codes and network failures only close the
                    // dialog.
                    if (errcode.equals("200")) {
                        getMarks = JsonUtils.ToGson(msg, GetMarks.class);
                        if (getMarks.mime != null) {
                            parseMarks(getMarks.mime);
                        } else {
                            ToastUtils.shortgmsg(context, msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Clears the markers added to the displayed page, then routes each mark by its numeric type.
     * Types 11 and 12 become images, types below 11 and type 13 become markers, and all other
     * types, or a null type, are skipped.
     */
    private void parseMarks(GetMarks.Mime mime) {

        ((MeasureImagePageView) mDocView.getDisplayedView()).clearAddViews();
        if (mime.marks != null && mime.marks.size() > 0) {
            for (int i = 0; i < mime.marks.size(); i++) {

                String mark_type = mime.marks.get(i).mark_type;
                UtilLog.e("tag", mark_type);
                if (mark_type != null) {
                    if (Integer.parseInt(mark_type) == 12 || Integer.parseInt(mark_type) == 11) {
                        addPaintToPdf(mime.marks.get(i));
                    } else if (Integer.parseInt(mark_type) < 11 || Integer.parseInt(mark_type) == 13) {
                        addBiaoZhuView(mime.marks.get(i));
                    }
                }
            }
        }
    }

    //获取拍照的图片路径
    private void getMarkPhoto(String mime_mark_id) {
        // Fetches the photo list for one mark. The list is used only when a PhotoAdapter exists;
        // otherwise, or when the list is null, the "没有文件" toast is shown.
        String url = ConstantUtils.getMarkMimes + "/" + mime_mark_id;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(1000L);
        httpUtils.configDefaultHttpCacheExpiry(1000L);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        UtilLog.e("tag", "进入");
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        Util.showDialog(dialog, context);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                loadSuccess();
                UtilLog.e("tag", "getMarkMimes" + responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        GetMarkMimes getMarkMimes = JsonUtils.ToGson(msg, GetMarkMimes.class);
                        if (getMarkMimes.mimes != null) {
                            if (photoAdapter != null) {
                                mimes = getMarkMimes.mimes;
                                photoAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.shortgmsg(context, "没有文件");
                            }

                        } else {
                            ToastUtils.shortgmsg(context, "没有文件");
                        }
                    } else {
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 得到PDF的缩放比例
     */
    private void getScale() {
        // Divides page 1's size by the displayed page view's size; a 595-point-wide page in a 1190
        // px view gives sclaeX 0.5. Every page is converted with page 1's size, and on a read
        // error the fields keep their old values.
        PdfReader pdfReader = null;
        try {
            pdfReader = new PdfReader(path, "PDF".getBytes());
            Rectangle rectangle = pdfReader.getPageSize(1);
            sclaeX = rectangle.getWidth() / mDocView.getDisplayedView().getWidth();
            sclaeY = rectangle.getHeight() / mDocView.getDisplayedView().getHeight();
            pdfheight = rectangle.getHeight();
            pdfwidth = rectangle.getWidth();
            UtilLog.e("tag", sclaeX + "sclae--" + sclaeY + "--" + mDocView.getDisplayedView().getWidth() + "--" + rectangle.getWidth() + "--" + rectangle.getHeight());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * One entry of the markList JSON sent by markAdd. wide and length are set only for image marks
     * and stay 0 for markers, and page is 1-based.
     */
    public class Mark implements Serializable {
        public String mark_type;//标注类型
        public String mime_mark_id;
        public int page;//所在页
        public String comment;//评论
        public int color;//颜色
        public float loc_x;//X位置
        public float loc_y;// y位置
        public String user_id;
        /**
         * Image size in PDF units, the same units as loc_x/loc_y.
         */
        public float wide;
        public float length;
        public String file_name;
    }


    /**
     * Background save: addText runs first, then out_path is copied over path and the temporary
     * file is deleted. On the UI thread afterwards, the document is reopened and the result
     * returned to the caller.
     */
    class SubmitPdf extends AsyncTask {
        MivanorSavePdf savePdf;

        public SubmitPdf(MivanorSavePdf savePdf) {
            this.savePdf = savePdf;
        }

        /**
         * Runs off the main thread, so file copying does not block the UI.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            savePdf.addText();
            Util.copyFile(out_path, path);
            File file = new File(out_path);
            if (file.exists()) {
                file.delete();
            }
            return null;
        }

        /**
         * Opens a new core on the saved file and resets the zoom to 1 on the same page. It then
         * clears signatures, returns path with RESULT_OK and closes the activity; any exception
         * skips the remaining steps.
         */
        @Override
        protected void onPostExecute(Object o) {
            Toast.makeText(context, "存储完成", Toast.LENGTH_SHORT).show();
            try {
                core = new MuPDFCore(path);
                mDocView.setAdapter(new MeasureImageAdapter(context, core));
                mDocView.setmScale(1f);
                mDocView.setDisplayedViewIndex(mDocView.getDisplayedViewIndex());
                int i = 0;
                // The loop always works on index 0, so it removes each signature view from rl_sign
                // and from the list until the list is empty.
                while (signList.size() > 0) {
                    MivaNorDragScaleView dragScaleView = signList.get(i);
                    rl_sign.removeView(dragScaleView);
                    signList.remove(i);
                    i--;
                    i++;
                }
                saveDialog.dismiss();
                Intent intent = getIntent();
                intent.putExtra("path", path);
                setResult(RESULT_OK, intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    //签名方法缩放的倍数
    private int[] getPicShowRightSize(String path) {
        // Fits a signature bitmap inside the screen minus 100 dp each way, keeping its aspect
        // ratio, and never enlarges it. If 100 dp is 300 px on a 1080 px wide screen, the width
        // limit is 780; a 1560×400 bitmap has width ratio 2, so it becomes 780×200.
        Bitmap bitmap = Util.getLoacalBitmap(path);
        int maxWidth = Util.getScreenWidth(context) - Util.dip2px(context, 100);
        int maxHeight = Util.getScreenHeight(context) - Util.dip2px(context, 100);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        double scaleWidth = ((double) width) / maxWidth;
        double scaleHeight = ((double) height) / maxHeight;
        double maxScale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
        int[] size = new int[2];
        if (maxScale >= 1) {
            size[0] = (int) (((double) width) / maxScale);
            size[1] = (int) (((double) height) / maxScale);
        } else {
            size[0] = width;
            size[1] = height;
        }

        return size;
    }

    /**
     * Same fitting as above, but the limit is the full screen size, because the date image is
     * usually small and stays at its own size.
     */
    private int[] getDateRightSize(String path) {
        Bitmap bitmap = Util.getLoacalBitmap(path);
        int maxWidth = Util.getScreenWidth(context);
        int maxHeight = Util.getScreenHeight(context);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        double scaleWidth = ((double) width) / maxWidth;
        double scaleHeight = ((double) height) / maxHeight;
        double maxScale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
        int[] size = new int[2];
        if (maxScale >= 1) {
            size[0] = (int) (((double) width) / maxScale);
            size[1] = (int) (((double) height) / maxScale);
        } else {
            size[0] = width;
            size[1] = height;
        }

        return size;
    }

    /**
     * Carousel adapter for a photo marker's images. getCount reads the current mimes field, so
     * notifyDataSetChanged after getMarkPhoto replaces the list shows the new photos.
     */
    public class PhotoAdapter extends PagerAdapter {
        BitmapUtils bitmapUtils= new BitmapUtils(context);

        @Override
        public int getCount() {
            return mimes.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Each page is inflated anew, with the image sized to half the screen width and a third of
         * its height. BitmapUtils shows a placeholder while loading and when loading fails.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = View.inflate(context, R.layout.item_photo_pdf, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_mime);
            TextView tv_remark=(TextView)view.findViewById(R.id.tv_remark);
            int width = Util.getScreenWidth(context);
            int height = Util.getScreenHeight(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width / 2, height / 3);
            imageView.setLayoutParams(params);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.picture_suoluetu);
            bitmapUtils.configDefaultLoadingImage(R.drawable.picture_suoluetu);
            bitmapUtils.display(imageView,mimes.get(position).mime);
            tv_remark.setText(mimes.get(position).remark);
            container.addView(view, params);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((SquareLayout) object);
        }
    }

    /**
     * Ensures the template folder exists, works out the local path, and deletes any copy left from
     * before, so the download does not build on a stale file. An empty URL only shows a toast;
     * otherwise success opens the viewer through initPage, and failure shows the no-network state.
     */
    public void getData() {
        HttpUtils httpUtils = new HttpUtils();
        File file = new File(UtilVar.TEMPLATE_PARENT_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        path = UtilVar.TEMPLATE_PARENT_PATH + "/" + StringUtil.getHtmlName(url_path);
        File file_pdf = new File(path);
        if (file_pdf.exists()) {
            file_pdf.delete();
        }
        if (StringUtil.isNullOrEmpty(url_path)) {
            ToastUtils.shortgmsg(context, "当前文件不存在");
        } else {
            loadStart();
            httpUtils.download(url_path, path, true, false, new RequestCallBack<File>() {

                @Override
                public void onLoading(long total, long current,
                                      boolean isUploading) {
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    loadNonet();
                    ToastUtils.centermsg(context, "下载失败");
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    loadSuccess();
                    initPage();
                }
            });
        }
    }


}
