/*
 * Shows one supervision sub-task passed in as the serialized extra "superviseSonBean": its
 * reminder note, the handler's description with attached files, and an approval or rejection note.
 * onCreate reads the bean before binding views, and setData runs last because it both reads the
 * bean and toggles the bound sections. setData picks which sections appear from the bean's status
 * string and fills them, calling addExecutePicView once per attached file to add a thumbnail to
 * the horizontal strip. Each thumbnail carries its own click listener, which opens a viewer chosen
 * by file type.
 */
package com.mivanor.css.ui.Supervise;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.artifex.mupdf.MivaNorPdfActivity;
import com.lidroid.xutils.BitmapUtils;
import com.mivanor.css.R;
import com.mivanor.css.bean.SuperviseDetail;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.ui.PicFullScreenShowActivity;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SuperviseTaskDetailActivity extends BaseActivity
{
    private RelativeLayout rl_top;
    private RelativeLayout rl_back;
    private TextView tv_title;
    private LinearLayout ll_all;
    private LinearLayout ll_execute;
    private LinearLayout ll_press;
    private TextView tv_press_status;
    private TextView tv_press_time;
    private TextView tv_press_content;
    private EditText edt_describe;
    private HorizontalScrollView hsv_file_dbm;
    private LinearLayout ll_file_dbm;
    private LinearLayout ll_reject_through;
    private TextView tv_reject_through_status;
    private TextView tv_reject_through_time;
    private TextView tv_reject_through_content;
    private List<String> picList = new ArrayList<>();

    /**
     * Must be present: setData dereferences it without a null check.
     */
    private SuperviseDetail.SuperviseDetailBean.SuperviseSonBean superviseSonBean;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supervise_task_detail);
        fetchIntent();
        bindView();
        setListener();
        setData();
    }

    private void fetchIntent()
    {
        // The cast assumes the extra holds this bean type; a missing extra yields null.
        superviseSonBean = (SuperviseDetail.SuperviseDetailBean.SuperviseSonBean) getIntent().getSerializableExtra("superviseSonBean");
    }

    private void bindView()
    {
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_execute = (LinearLayout) findViewById(R.id.ll_execute);
        ll_press = (LinearLayout) findViewById(R.id.ll_press);
        tv_press_status = (TextView) findViewById(R.id.tv_press_status);
        tv_press_time = (TextView) findViewById(R.id.tv_press_time);
        tv_press_content = (TextView) findViewById(R.id.tv_press_content);
        edt_describe = (EditText) findViewById(R.id.edt_describe);
        hsv_file_dbm = (HorizontalScrollView) findViewById(R.id.hsv_file_dbm);
        ll_file_dbm = (LinearLayout) findViewById(R.id.ll_file_dbm);
        ll_reject_through = (LinearLayout) findViewById(R.id.ll_reject_through);
        tv_reject_through_status = (TextView) findViewById(R.id.tv_reject_through_status);
        tv_reject_through_content = (TextView) findViewById(R.id.tv_reject_through_content);
        tv_reject_through_time = (TextView) findViewById(R.id.tv_reject_through_time);
    }

    private void setListener()
    {
        rl_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    private void setData()
    {
        // Status "3" (催办中, reminder pending) shows only the reminder section. A status matching
        // none of the branches leaves every section as the layout inflated it.
        if ("3".equals(superviseSonBean.status))//催办中
        {
            ll_execute.setVisibility(View.GONE);
            ll_reject_through.setVisibility(View.GONE);
            ll_press.setVisibility(View.VISIBLE);
            tv_press_content.setText(superviseSonBean.cuiBan_describe);
            // Keeps the first 11 characters of the formatted time. An empty time leaves the
            // field's layout text in place.
            if (!TextUtils.isEmpty(superviseSonBean.cuiBan_time))
                tv_press_time.setText(TimeUtil.parseTime(superviseSonBean.cuiBan_time, TimeUtil.ZI_YMD).substring(0, 11));
        }
        else if ("4".equals(superviseSonBean.status))//办理中
        {
            // Status "4" (办理中, in progress) shows the editable execution section. The reminder
            // section is shown only if reminder text exists.
            ll_execute.setVisibility(View.VISIBLE);
            ll_reject_through.setVisibility(View.GONE);
            ll_press.setVisibility(View.GONE);

            //催办信息
            if (!TextUtils.isEmpty(superviseSonBean.cuiBan_describe))
            {
                // The reminder section reappears only when there is reminder text; its time is
                // filled separately and may stay empty.
                ll_press.setVisibility(View.VISIBLE);
                tv_press_content.setText(superviseSonBean.cuiBan_describe);
                if (!TextUtils.isEmpty(superviseSonBean.cuiBan_time))
                    tv_press_time.setText(TimeUtil.parseTime(superviseSonBean.cuiBan_time, TimeUtil.ZI_YMD).substring(0, 11));
            }

            //执行信息
            edt_describe.setText(superviseSonBean.describe);
            // The strip is cleared before adding, so each file gets exactly one thumbnail. With no
            // files, the strip keeps its inflated content.
            if (superviseSonBean.fileList != null && superviseSonBean.fileList.size() > 0)
            {
                ll_file_dbm.removeAllViews();
                for (int i = 0; i < superviseSonBean.fileList.size(); i++)
                {
                    addExecutePicView(superviseSonBean.fileList.get(i).file_url, superviseSonBean.fileList.get(i).file_type, superviseSonBean.fileList.get(i).supervise_mime_id);
                }
            }

        }
        else if ("5".equals(superviseSonBean.status) || "7".equals(superviseSonBean.status))//办理中,已审阅
        {
            // Statuses "5" and "7" share this branch. The description is shown read-only (the edit
            // box is disabled), and the feedback section is labelled as approval notes (通过批注) with
            // the submit time.
            ll_press.setVisibility(View.GONE);

            //催办信息
            if (!TextUtils.isEmpty(superviseSonBean.cuiBan_describe))
            {
                ll_press.setVisibility(View.VISIBLE);
                tv_press_content.setText(superviseSonBean.cuiBan_describe);
                if (!TextUtils.isEmpty(superviseSonBean.cuiBan_time))
                    tv_press_time.setText(TimeUtil.parseTime(superviseSonBean.cuiBan_time, TimeUtil.ZI_YMD).substring(0, 11));
            }

            //执行信息
            edt_describe.setEnabled(false);
            edt_describe.setText(superviseSonBean.describe);
            if (superviseSonBean.fileList != null && superviseSonBean.fileList.size() > 0)
            {
                ll_file_dbm.removeAllViews();
                for (int i = 0; i < superviseSonBean.fileList.size(); i++)
                {
                    addExecutePicView(superviseSonBean.fileList.get(i).file_url, superviseSonBean.fileList.get(i).file_type, superviseSonBean.fileList.get(i).supervise_mime_id);
                }
            }

            //通过批注
            ll_reject_through.setVisibility(View.VISIBLE);
            tv_reject_through_status.setText("通过批注");
            tv_reject_through_content.setText(superviseSonBean.feedback_describe);
            // The approval time comes from submit_time, prefixed with 通过时间 (approval time) and cut
            // to the same 11 characters.
            if (!TextUtils.isEmpty(superviseSonBean.submit_time))
                tv_reject_through_time.setText("通过时间：" + TimeUtil.parseTime(superviseSonBean.submit_time, TimeUtil.ZI_YMD).substring(0, 11));
        }
        else if ("6".equals(superviseSonBean.status))//办理中,被驳回
        {
            // Status "6" (被驳回, rejected) matches "4" for the reminder and files and keeps the
            // description editable. It fills the feedback section with the rejection reason.
            ll_press.setVisibility(View.GONE);

            //催办信息
            if (!TextUtils.isEmpty(superviseSonBean.cuiBan_describe))
            {
                ll_press.setVisibility(View.VISIBLE);
                tv_press_content.setText(superviseSonBean.cuiBan_describe);
                if (!TextUtils.isEmpty(superviseSonBean.cuiBan_time))
                    tv_press_time.setText("" + TimeUtil.parseTime(superviseSonBean.cuiBan_time, TimeUtil.ZI_YMD).substring(0, 11));
            }

            //执行信息
            edt_describe.setText(superviseSonBean.describe);
            if (superviseSonBean.fileList != null && superviseSonBean.fileList.size() > 0)
            {
                ll_file_dbm.removeAllViews();
                for (int i = 0; i < superviseSonBean.fileList.size(); i++)
                {
                    addExecutePicView(superviseSonBean.fileList.get(i).file_url, superviseSonBean.fileList.get(i).file_type, superviseSonBean.fileList.get(i).supervise_mime_id);
                }
            }

            //驳回原因
            ll_reject_through.setVisibility(View.VISIBLE);
            tv_reject_through_status.setText("驳回原因");
            tv_reject_through_content.setText(superviseSonBean.reject_describe);
            // The rejection time comes from reject_time, prefixed with 驳回时间 (rejection time).
            if (!TextUtils.isEmpty(superviseSonBean.reject_time))
                tv_reject_through_time.setText("驳回时间：" + TimeUtil.parseTime(superviseSonBean.reject_time, TimeUtil.ZI_YMD).substring(0, 11));
        }
    }

    /**
     * Adds one thumbnail for a file to ll_file_dbm and records its URL in picList. type picks the
     * picture: "1" loads the URL itself as an image, while other known codes show a fixed icon,
     * with "7" and "8" sharing the html icon and "4" and "0" sharing the doc icon. An unrecognised
     * code or an empty URL leaves the image unset. The same type also picks the viewer in the
     * click listener.
     */
    private void addExecutePicView(final String picPath, final String type, final String supervise_mime_id)
    {
        picList.add(picPath);
        // Created per call; the loading and failure placeholders set below are configured on this
        // instance.
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_add_view, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        // The upload-status marker is hidden whatever the path or type.
        iv_mark.setVisibility(View.GONE);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        if (!StringUtil.isNullOrEmpty(picPath))
        {

            if (type.equals("1"))
            {

                // The jpg history icon shows while the image loads and if loading fails.
                bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);
                bitmapUtils.display(iv, picPath);
            }
            else if (type.equals("2"))
            {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));
            }
            else if (type.equals("3"))
            {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
            }
            else if (type.equals("4"))
            {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            }
            else if (type.equals("5"))
            {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));
            }
            else if (type.equals("6"))
            {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));
            }
            else if (type.equals("7"))
            {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            }
            else if (type.equals("8"))
            {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            }
            else if (type.equals("9"))
            {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
            }
            else if (type.equals("0"))
            {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            }
        }
        else
        {
            iv_mark.setVisibility(View.GONE);
        }

        // Thumbnails appear in the order of fileList because setData calls this once per entry in
        // sequence.
        ll_file_dbm.addView(view);
        //设置监听
        view.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // A tap on type "1" opens the full-screen viewer on a one-image list starting at
                // index 0. Type "5" opens the PDF viewer with the mime id. Any other type passes
                // the URL to ACTION_VIEW, and the tap does nothing if no installed app handles
                // it.
                if ("1".equals(type))
                {
                    Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                    Bundle bundle = new Bundle();
                    List<String> list = new ArrayList<String>();
                    list.add(picPath);
                    bundle.putSerializable("imgPath", (Serializable) list);
                    bundle.putInt("startIndex", 0);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
                else if ("5".equals(type))
                {
                    // The PDF viewer gets the URL, the attachment's mime id and the fixed module
                    // value "1".
                    Intent intent = new Intent(context, MivaNorPdfActivity.class);
                    intent.putExtra("url_path", picPath);
                    intent.putExtra("mime_id", supervise_mime_id);
                    intent.putExtra("modulel", "1");
                    // Context.fileList() supplies the names of this app's private files as a
                    // string array under "cando_pdf".
                    intent.putExtra("cando_pdf", fileList());
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri path = Uri.parse(picPath);
                    intent.setData(path);
                    try
                    {
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
