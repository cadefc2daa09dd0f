/*
 * Loads the records of one unit inside an application and lists them, each with its attached
 * files. onCreate reads the saved token and the two ids, binds views, sets up the list and then
 * calls getData, whose GET response fills taskBeanList and installs UnitTaskAdapter. Each bound
 * row builds its attachment views through addExchangeFileView, which picks an icon from the file's
 * type code and opens a matching viewer on tap. The base class calls loadStart, loadSuccess,
 * loadNoData and loadNonet mark the progress and outcome of the request.
 */
package com.mivanor.css.ui.request;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.artifex.mupdf.MivaNorPdfActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mivanor.css.R;
import com.mivanor.css.bean.ApplyUnitTaskBean;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.ui.PicFullScreenShowActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.DividerItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请单位任务的二级记录
 */
public class RequestChildDetailActivity extends BaseActivity {
    private ImageView iv_back;
    private SuperRecyclerView super_recycler_view;
    /**
     * Sent as the Authorization header; null when no token has been saved.
     */
    private String token;
    /**
     * Both come from the intent and form the last two path segments of the request URL.
     */
    private String apply_id, apply_unit_id;
    /**
     * Starts empty so getItemCount is 0 before data arrives; getData replaces it with the
     * response's units.
     */
    private List<ApplyUnitTaskBean.UnitTaskBean> taskBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout through the base class together with the top bar and list ids, before
        // any view lookup in bindView.
        setViewLoad(R.layout.activity_request_child_detail, R.id.rl_top, R.id.super_recycler_view);
        fetchIntent();
        bindView();
        setListener();
        getData();
    }

    private void fetchIntent() {
        token = SpUtils.getInstance(context).getString("token", null);
        apply_id = getIntent().getStringExtra("apply_id");
        apply_unit_id = getIntent().getStringExtra("apply_unit_id");
    }

    private void bindView() {
        iv_back = (ImageView) this.findViewById(R.id.iv_back);
        super_recycler_view = (SuperRecyclerView) this.findViewById(R.id.super_recycler_view);
    }

    private void setListener() {
        iv_back.setOnClickListener(this);
        // The list needs its layout manager before getData sets an adapter; all four colour
        // entries use the same red, so the refresh spinner shows one colour.
        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(R.color.title_red, R.color.title_red, R.color.title_red, R.color.title_red);
        super_recycler_view.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * 请求任务二级数据
     */
    private void getData() {
        // For ids a1 and u7 the URL is getApplyUnit followed by "/a1/u7".
        String url = ConstantUtils.getApplyUnit + "/" + apply_id + "/" + apply_unit_id;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // loadSuccess runs before parsing, so a parse error or an empty list then switches
                // the state again to no-net or no-data.
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                JSONObject json = null;
                try {
                    json = new JSONObject(responseInfo.result);
                    // The body carries errcode and msg, where msg is itself JSON text mapped to
                    // ApplyUnitTaskBean; only errcode "200" counts as success, and any other code,
                    // like a missing key caught as JSONException, shows the no-net state.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        final ApplyUnitTaskBean applyUnitTaskBean = JsonUtils.ToGson(msg, ApplyUnitTaskBean.class);
                        // A fresh adapter is set only when units are present; a null or empty list
                        // shows the no-data state and leaves the list without an adapter.
                        if (applyUnitTaskBean.units != null && applyUnitTaskBean.units.size() > 0) {// 判断非空
                            taskBeanList = applyUnitTaskBean.units;
                            UnitTaskAdapter unitTaskAdapter = new UnitTaskAdapter();
                            super_recycler_view.setAdapter(unitTaskAdapter);
                        } else {// 为空
                            loadNoData();
                        }

                    } else {// 失败
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Network or HTTP failure: logs the message and shows the no-net state.
                UtilLog.e("tag", s.toString());
                loadNonet();
            }
        });
    }

    /**
     * 添加附件项目
     */
    private void addExchangeFileView(LinearLayout linearLayout, final ApplyUnitTaskBean.UnitTaskBean.FileBean fileBean,
            final List<ApplyUnitTaskBean.UnitTaskBean.FileBean> files) {
        // Single-entry lists holding only this file's URL and name, handed to the file viewer for
        // the non-image types.
        final ArrayList<String> urllist = new ArrayList<>();
        final ArrayList<String> namelist = new ArrayList<>();
        urllist.add(fileBean.mime);
        namelist.add(fileBean.name);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60.0F),
                Util.dip2px(context, 60.0F));
        params.rightMargin = Util.dip2px(context, 10.0F);
        tv_name.setText("" + fileBean.name);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // An icon is chosen only for a non-empty URL starting with http, otherwise the layout's
        // default image stays; codes 7 and 8 share the html icon and code 0 shows the word icon.
        if (!StringUtil.isNullOrEmpty(fileBean.mime) && fileBean.mime.startsWith("http")) {

            // Images load from the URL, with the same placeholder shown while loading and on
            // failure.
            if ("1".equals(fileBean.mime_type)) {// 图片
                bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);
                bitmapUtils.display(iv, fileBean.mime);
            } else if ("2".equals(fileBean.mime_type)) {// 音频文件wav
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));
            } else if ("3".equals(fileBean.mime_type)) {// 音频文件mp3
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
            } else if ("4".equals(fileBean.mime_type)) {// word文档
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            } else if ("5".equals(fileBean.mime_type)) {// pdf文件
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));
            } else if ("6".equals(fileBean.mime_type)) {// cad
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));
            } else if ("7".equals(fileBean.mime_type)) {// html
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            } else if ("8".equals(fileBean.mime_type)) {// html
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            } else if ("9".equals(fileBean.mime_type)) {// Excel
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
            } else if ("0".equals(fileBean.mime_type)) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "0" and any code outside 1 to 9 do nothing on tap.
                if (!"0".equals(fileBean.mime_type)) {
                    if ("1".equals(fileBean.mime_type)) {// 图片
                        Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                        Bundle bundle = new Bundle();
                        List<String> list = new ArrayList<String>();// 图片类型的mime_type类型的集合
                        int startIndex = 0;
                        // Collects every image of this record in order and finds where the tapped
                        // one sits; for types 4, 1, 1 with the third file tapped, the second file
                        // is added at index 0, then the match sets startIndex to 1 before the
                        // third is added. If two images share a URL, the later one sets the index.
                        for (int i = 0; i < files.size(); i++) {
                            if ("1".equals(files.get(i).mime_type)) {// 图片数据
                                if (fileBean.mime.equals(files.get(i).mime)) {
                                    startIndex = list.size();
                                }
                                list.add(files.get(i).mime);
                            }
                        }
                        bundle.putSerializable("imgPath", (Serializable) list);
                        bundle.putInt("startIndex", startIndex);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if ("2".equals(fileBean.mime_type)) {// 音频文件
                        // Non-image types other than pdf pass the single-file lists to
                        // Util.openFileListActivity with a numeric code per type; types 2 and 3
                        // share code 1, and types 7 and 8 share code 6.
                        Util.openFileListActivity(context, 1, urllist, namelist);
                    } else if ("3".equals(fileBean.mime_type)) {// 音频文件
                        Util.openFileListActivity(context, 1, urllist, namelist);
                    } else if ("4".equals(fileBean.mime_type)) {// word文档
                        Util.openFileListActivity(context, 3, urllist, namelist);
                    } else if ("5".equals(fileBean.mime_type)) {// pdf文件
                        // PDF files open in MivaNorPdfActivity with the URL, the name, the
                        // attachment id and the "modulel" extra set to "2".
                        Intent intent = new Intent(context, MivaNorPdfActivity.class);
                        intent.putExtra("url_path", fileBean.mime);
                        intent.putExtra("pdf_name", fileBean.name);
                        intent.putExtra("mime_id", fileBean.apply_mime_id);
                        intent.putExtra("modulel", "2");
                        startActivity(intent);

                    } else if ("6".equals(fileBean.mime_type)) {// cad的格式
                        Util.openFileListActivity(context, 7, urllist, namelist);
                    } else if ("7".equals(fileBean.mime_type)) {// html
                        Util.openFileListActivity(context, 6, urllist, namelist);
                    } else if ("8".equals(fileBean.mime_type)) {// html
                        Util.openFileListActivity(context, 6, urllist, namelist);
                    } else if ("9".equals(fileBean.mime_type)) {// Excel
                        Util.openFileListActivity(context, 5, urllist, namelist);
                    }
                }
            }
        });
        // Views are appended in call order, so attachments appear in the order of the files list.
        linearLayout.addView(view);
    }

    /**
     * Holder for one record row; looks up the title, description, attachment header and attachment
     * container once per inflated row.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_title, tv_describe;
        public LinearLayout ll_file_title, ll_file;

        public LocalViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_describe = (TextView) itemView.findViewById(R.id.tv_describe);
            ll_file_title = (LinearLayout) itemView.findViewById(R.id.ll_file_title);
            ll_file = (LinearLayout) itemView.findViewById(R.id.ll_file);
        }
    }

    /**
     * 任务二级列表适配器
     */
    class UnitTaskAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so this call does not apply the row root's layout params
            // from XML.
            View view = View.inflate(context, R.layout.item_instruction_history, null);
            LocalViewHolder viewHolder = new LocalViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            // Statuses "22" (supplement requested), "21" (feedback) and "23" (remark) set the
            // texts. Any other status clears both texts.
            ApplyUnitTaskBean.UnitTaskBean unitTaskBean = taskBeanList.get(position);
            final String time;
            // An empty record_time gives an empty time; otherwise TimeUtil formats it with the
            // BAR_YMD_HMS pattern, and the result sits in the title between the user name and the
            // action.
            if (TextUtils.isEmpty(unitTaskBean.record_time)) {
                time = "";
            } else {
                time = TimeUtil.parseTime(unitTaskBean.record_time, TimeUtil.BAR_YMD_HMS);
            }
            if ("22".equals(unitTaskBean.status)) {
                holder.tv_title.setText(unitTaskBean.user_name + "于" + time + "要求补充资料");
                holder.tv_describe.setText("补充原因：" + unitTaskBean.remarks);
            } else if ("21".equals(unitTaskBean.status)) {
                holder.tv_title.setText(unitTaskBean.user_name + "于" + time + "已反馈意见");
                holder.tv_describe.setText("意见详情：" + unitTaskBean.remarks);
            } else if ("23".equals(unitTaskBean.status)) {
                holder.tv_title.setText(unitTaskBean.user_name + "于" + time + "备注");
                holder.tv_describe.setText("备注信息：" + unitTaskBean.remarks);
            } else {
                // Empty text also wipes whatever a recycled row showed before.
                holder.tv_title.setText("");
                holder.tv_describe.setText("");
            }
            // 复用的条目先清掉旧附件
            holder.ll_file.removeAllViews();
            // Each file gets its own view, and the full list goes along so an image tap can page
            // through all images of this record; with no files the attachment header is hidden.
            if (unitTaskBean.files != null && unitTaskBean.files.size() > 0) {
                holder.ll_file_title.setVisibility(View.VISIBLE);
                for (int i = 0; i < unitTaskBean.files.size(); i++) {
                    addExchangeFileView(holder.ll_file, unitTaskBean.files.get(i), unitTaskBean.files);
                }
            } else {
                holder.ll_file_title.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Counts the rows of the last successful response, or 0 before one arrives.
            return taskBeanList.size();
        }
    }
}
