/*
 * Shows the processing history of one application as a list and opens a detail dialog for any
 * entry. onCreate reads apply_id from the launching Intent and the saved token, binds the views
 * and sets up the list, then getData sends a GET to getApplyRecords plus "/" plus apply_id with
 * the token as its Authorization header. On errcode "200" the msg string is parsed into
 * RequestHistoryBean, whose records replace recordList and feed a new HistoryAdapter; other
 * outcomes switch the screen to a no-data or no-network state. A row's detail link opens
 * showPopDialog, which titles the dialog by status and adds an attachment tile per file through
 * addExchangeFileView, whose click opens a viewer chosen by mime_type.
 */
package com.mivanor.css.ui.request;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.mivanor.css.bean.RequestHistoryBean;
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

public class RequestHistoryActivity extends BaseActivity {
    private LinearLayout ll_all;
    private RelativeLayout rl_back;
    private SuperRecyclerView super_recycler_view;
    private String token;
    /**
     * Application id from the Intent extra "apply_id"; it becomes the last path segment of the
     * request URL.
     */
    private String apply_id;
    private String task_type;
    /**
     * Last parsed response; set only when errcode is "200".
     */
    private RequestHistoryBean requestHistoryBean;
    /**
     * Starts empty so getItemCount returns 0 before any data arrives; onSuccess replaces the whole
     * list with the response records rather than appending to it.
     */
    private List<RequestHistoryBean.HistoryBean> recordList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_instruction_history, R.id.rl_top, R.id.xlv_base);
        // Order matters: fetchIntent must run before getData because the URL and header use
        // apply_id and token, and bindView must run before setListener, which dereferences the
        // bound views.
        fetchIntent();
        bindView();
        setListener();
        getData();
    }

    private void setListener() {
        rl_back.setOnClickListener(this);
        // The layout manager is attached here, before any adapter, so the list can lay out rows as
        // soon as getData sets the adapter.
        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        // All four colour slots use the same colour, so the refresh spinner shows one colour
        // throughout.
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(R.color.title_red, R.color.title_red, R.color.title_red, R.color.title_red);

        super_recycler_view.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the back area is handled here; the base class gets every click first through
        // super.onClick.
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    private void bindView() {
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        super_recycler_view = (SuperRecyclerView) findViewById(R.id.super_recycler_view);
    }

    private void fetchIntent() {
        apply_id = getIntent().getStringExtra("apply_id");
        task_type = getIntent().getStringExtra("task_type");
        // Falls back to an empty string when no token is stored; the value is sent unchanged as
        // the Authorization header.
        token = SpUtils.getInstance(RequestHistoryActivity.this).getString("token", "");
    }

    private void getData() {
        // For example, an apply_id of "42" gives getApplyRecords + "/42"; a missing extra is null,
        // and string concatenation turns that into "/null".
        final String url = ConstantUtils.getApplyRecords + "/" + apply_id;
        HttpUtils httpUtils = new HttpUtils();
        // The expiry is given in milliseconds, so this and the repeated call below both set the
        // default cache expiry to one second; the later call is the one that holds.
        httpUtils.configDefaultHttpCacheExpiry(1000);
        //设置缓存
        httpUtils.configDefaultHttpCacheExpiry(1 * 1000);
        RequestParams params = new RequestParams();
        // The raw token is sent with no scheme prefix in front of it.
        params.addHeader("Authorization", token);
        // The loading state is entered before the request is sent; the callback later moves it to
        // success, no data or no network.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Success is signalled before parsing, so a non-200 code, empty records or a JSON
                // error then calls loadNoData or loadNonet after it.
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // getString throws JSONException when a key is missing, and that lands in the
                    // catch below as a no-network state; a numeric errcode is coerced to text, so
                    // a JSON 200 still matches "200".
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        // msg is itself a JSON string holding the history, decoded into the bean
                        // here.
                        requestHistoryBean = JsonUtils.ToGson(msg, RequestHistoryBean.class);
                        if (requestHistoryBean.records != null && requestHistoryBean.records.size() > 0) {
                            // A fresh adapter is built for each successful load instead of
                            // notifying an existing one; it reads recordList, which has just been
                            // replaced.
                            recordList = requestHistoryBean.records;
                            HistoryAdapter historyAdapter = new HistoryAdapter();
                            super_recycler_view.setAdapter(historyAdapter);
                        } else {
                            // A null or empty records list shows the no-data state; an adapter set
                            // by an earlier load stays attached.
                            loadNoData();
                        }
                    } else {
                        // Any errcode other than "200" is shown as the no-network state rather
                        // than the server's message.
                        loadNonet();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Transport failures only log the message and show the no-network state.
                UtilLog.e("tag", msg.toString());
                loadNonet();
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    private void showPopDialog(RequestHistoryBean.HistoryBean historyBean) {
        // show() runs before the window is changed because an AlertDialog builds its own content
        // when first shown; setting the custom layout afterwards keeps it from being replaced.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        // Touching outside does not dismiss the dialog, so the close icon wired at the end is the
        // on-screen way out.
        alertDialog.setCanceledOnTouchOutside(false);
        //获取屏幕宽度
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        //将自定义的宽度应用到dialog中：
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // The dialog width is the screen width minus Util.dip2px(context, 40), leaving a margin on
        // both sides.
        params.width = screenWidth - Util.dip2px(context, 40);
        alertDialog.getWindow().setAttributes(params);

        Window window = alertDialog.getWindow();
        // 设置显示内容界面
        window.setContentView(R.layout.request_history_dialog);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
        TextView tv_title_content = (TextView) window.findViewById(R.id.tv_title_content);
        LinearLayout ll_file_title = (LinearLayout) window.findViewById(R.id.ll_file_title);
        LinearLayout ll_file = (LinearLayout) window.findViewById(R.id.ll_file);
        LinearLayout ll_text_title = (LinearLayout) window.findViewById(R.id.ll_text_title);
        LinearLayout ll_text_file = (LinearLayout) window.findViewById(R.id.ll_text_file);
        ImageView iv_close = (ImageView) window.findViewById(R.id.iv_close);
        // Remarks are the default body; statuses "0", "7" and "13" overwrite it with des and also
        // reveal the title line, while the others keep the remarks.
        tv_content.setText("内容：" + historyBean.remarks);
        // Each branch sets only the dialog heading; a status with no branch here, such as "6",
        // "14", "15", "31" or "32", leaves the layout's default heading text.
        if ("0".equals(historyBean.status)) {
            tv_title_content.setVisibility(View.VISIBLE);
            tv_title_content.setText("公文标题：" + historyBean.title);
            tv_content.setText("收文正文：" + historyBean.des);
            tv_title.setText("新建详情");
        } else if ("7".equals(historyBean.status)) {
            tv_title_content.setVisibility(View.VISIBLE);
            tv_title_content.setText("公文标题：" + historyBean.title);
            tv_content.setText("收文正文：" + historyBean.des);
            tv_title.setText("补充资料详情");
        } else if ("2".equals(historyBean.status)) {
            tv_title.setText("驳回详情");
        } else if ("3".equals(historyBean.status)) {
            tv_title.setText("查收详情");
        } else if ("12".equals(historyBean.status)) {
            tv_title.setText("退件详情");
        } else if ("4".equals(historyBean.status)) {
            tv_title.setText("拟办意见详情");
        } else if ("5".equals(historyBean.status)) {
            tv_title.setText("已拟办意见详情");
        } else if ("8".equals(historyBean.status)) {
            tv_title.setText("审批详情");
        } else if ("22".equals(historyBean.status)) {
            tv_title.setText("要求补充资料详情");
        } else if ("21".equals(historyBean.status)) {
            tv_title.setText("反馈意见详情");
        } else if ("9".equals(historyBean.status)) {
            tv_title.setText("通过详情");
        } else if ("10".equals(historyBean.status)) {
            tv_title.setText("驳回详情");
        } else if ("11".equals(historyBean.status)) {
            tv_title.setText("归档详情");
        } else if ("23".equals(historyBean.status)) {
            tv_title.setText("备注详情");
        } else if ("24".equals(historyBean.status)) {
            tv_title.setText("撤销详情");
        } else if ("13".equals(historyBean.status)) {
            tv_title_content.setVisibility(View.VISIBLE);
            tv_title_content.setText("公文标题：" + historyBean.title);
            tv_content.setText("收文正文：" + historyBean.des);
            tv_title.setText("重新申请详情");
        }

        // For "0", "7" and "13", files of type "1" go to the first section and others to the
        // text-file section, and each section's header appears only when it gets a file. For
        // example, files typed "1" and "2" put one tile in each section with both headers shown.
        if ("0".equals(historyBean.status) || "7".equals(historyBean.status) || "13".equals(historyBean.status)) {
            if (historyBean.files != null && historyBean.files.size() > 0) {
                for (int s = 0; s < historyBean.files.size(); s++) {
                    if ("1".equals(historyBean.files.get(s).type)) {
                        addExchangeFileView(ll_file, historyBean.files.get(s));
                        ll_file_title.setVisibility(View.VISIBLE);
                    } else {
                        addExchangeFileView(ll_text_file, historyBean.files.get(s));
                        ll_text_title.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // With no files only the first header is hidden; the text-file header keeps its
                // layout visibility.
                ll_file_title.setVisibility(View.GONE);
            }
        } else {
            // For every other status all files go into the first section whatever their type.
            if (historyBean.files != null && historyBean.files.size() > 0) {
                ll_file_title.setVisibility(View.VISIBLE);
                for (int s = 0; s < historyBean.files.size(); s++) {
                    addExchangeFileView(ll_file, historyBean.files.get(s));
                }
            } else {
                ll_file_title.setVisibility(View.GONE);
            }
        }
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Builds one attachment tile and adds it to the given container; the caller decides which
     * section that is. The one-element url and name lists are final so the click listener can pass
     * them on.
     */
    private void addExchangeFileView(LinearLayout ll_file, final RequestHistoryBean.HistoryBean.FileBean listBean) {
        final ArrayList<String> urllist = new ArrayList<String>();
        final ArrayList<String> namelist = new ArrayList<String>();
        urllist.add(listBean.mime);
        namelist.add(listBean.name);
        // A new BitmapUtils is created for each tile.
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment,
                null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60),
                Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        tv_name.setText("" + listBean.name);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // An icon is chosen only when mime is non-empty and starts with "http"; otherwise the tile
        // keeps the layout's default image but still gets the click listener.
        if (!StringUtil.isNullOrEmpty(listBean.mime) && listBean.mime.startsWith("http")) {
            // Type "1" loads the remote image itself, using one drawable both while loading and on
            // failure; the other types show a fixed icon, with "7" and "8" sharing one and "4" and
            // "0" sharing another.
            if (listBean.mime_type.equals("1")) {
                bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);

                bitmapUtils.display(iv, listBean.mime);
            } else if (listBean.mime_type.equals("2")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));
            } else if (listBean.mime_type.equals("3")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
            } else if (listBean.mime_type.equals("4")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            } else if (listBean.mime_type.equals("5")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));
            } else if (listBean.mime_type.equals("6")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));
            } else if (listBean.mime_type.equals("7")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            } else if (listBean.mime_type.equals("8")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            } else if (listBean.mime_type.equals("9")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
            } else if (listBean.mime_type.equals("0")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            }
        }
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Type "0" and any type without a branch do nothing on click, even though "0"
                // shows a document icon.
                if (!("0").equals(listBean.mime_type)) {
                    if (("1").equals(listBean.mime_type)) {
                        // Images open full screen with a one-item path list starting at index 0;
                        // the cast to Serializable holds because the list is an ArrayList.
                        Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                        Bundle bundle = new Bundle();
                        List<String> list = new ArrayList<>();
                        list.add(listBean.mime);
                        bundle.putSerializable("imgPath", (Serializable) list);
                        bundle.putInt("startIndex", 0);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (("2").equals(listBean.mime_type)) {
                        // Types "2" and "3" pass code 1, "4" passes 3, "6" passes 7, "7" and "8"
                        // pass 6 and "9" passes 5 to Util.openFileListActivity, each with the
                        // single url and name.
                        Util.openFileListActivity(context, 1, urllist, namelist);
                    } else if (("3").equals(listBean.mime_type)) {
                        Util.openFileListActivity(context, 1, urllist, namelist);
                    } else if (("4").equals(listBean.mime_type)) {
                        Util.openFileListActivity(context, 3, urllist, namelist);
                    } else if (("5").equals(listBean.mime_type)) {
                        // PDFs open in MivaNorPdfActivity with the file URL, name and
                        // apply_mime_id, plus the "modulel" extra set to "2".
                        Intent intent = new Intent(context, MivaNorPdfActivity.class);
                        intent.putExtra("url_path", listBean.mime);
                        intent.putExtra("pdf_name", listBean.name);
                        intent.putExtra("mime_id", listBean.apply_mime_id);
                        intent.putExtra("modulel", "2");
                        startActivity(intent);
                    } else if (("6").equals(listBean.mime_type)) {
                        Util.openFileListActivity(context, 7, urllist, namelist);
                    } else if (("7").equals(listBean.mime_type)) {
                        Util.openFileListActivity(context, 6, urllist, namelist);
                    } else if (("8").equals(listBean.mime_type)) {
                        Util.openFileListActivity(context, 6, urllist, namelist);
                    } else if (("9").equals(listBean.mime_type)) {
                        Util.openFileListActivity(context, 5, urllist, namelist);
                    }
                }
            }
        });
        ll_file.addView(view);
    }


    /**
     * 适配器：
     */
    class HistoryAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the row root's XML layout params are not applied,
            // so the layout manager's default params are used.
            View leftView = View.inflate(context, R.layout.item_instruction_history_two, null);
            LocalViewHolder viewHolder = new LocalViewHolder(leftView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            // Rows are read straight from recordList; because the list is replaced only together
            // with a new adapter, positions stay in step.
            final RequestHistoryBean.HistoryBean historyBean = recordList.get(position);
            if (!TextUtils.isEmpty(historyBean.record_time)) {
                // record_time is formatted with the BAR_YMD_HMS pattern; an empty or null time
                // leaves only the label.
                holder.tv_time.setText("时间：" + TimeUtil.parseTime(historyBean.record_time, TimeUtil.BAR_YMD_HMS));
            } else {
                holder.tv_time.setText("时间：");
            }

            // Each status gets its own row text, mostly user_name followed by an action and, for
            // hand-offs, lower_user_name; for example status "4" with users A and B reads A, the
            // action text, then B. Any status not listed shows a placeholder.
            if ("0".equals(historyBean.status)) {
                holder.tv_title.setText(historyBean.user_name + "新建请示");
            } else if ("2".equals(historyBean.status)) {
                holder.tv_title.setText(historyBean.user_name + "驳回");
            } else if ("6".equals(historyBean.status)) {
                holder.tv_title.setText(historyBean.user_name + "添加了" + historyBean.lower_user_name);
            } else if ("7".equals(historyBean.status)) {
                holder.tv_title.setText(historyBean.user_name + "补充资料给" + historyBean.lower_user_name);
            } else if ("3".equals(historyBean.status)) {
                holder.tv_title.setText(historyBean.user_name + "查收");
            } else if ("12".equals(historyBean.status)) {
                holder.tv_title.setText(historyBean.user_name + "退件");
            } else if ("4".equals(historyBean.status)) {
                holder.tv_title.setText(historyBean.user_name + "提交给" + historyBean.lower_user_name);
            } else if ("5".equals(historyBean.status)) {
                holder.tv_title.setText(historyBean.user_name + "提出意见");
            } else if ("8".equals(historyBean.status)) {
                holder.tv_title.setText(historyBean.user_name + "提交给" + historyBean.lower_user_name);
            } else if ("22".equals(historyBean.status)) {
                holder.tv_title.setText(historyBean.user_name + "要求" + historyBean.lower_user_name + "补充资料");
            } else if ("21".equals(historyBean.status)) {
                holder.tv_title.setText(historyBean.user_name + "已反馈意见");
            } else if ("9".equals(historyBean.status)) {
                holder.tv_title.setText(historyBean.user_name + "通过");
            } else if ("10".equals(historyBean.status)) {
                holder.tv_title.setText(historyBean.user_name + "驳回");
            } else if ("11".equals(historyBean.status)) {
                holder.tv_title.setText(historyBean.user_name + "归档");
            } else if ("23".equals(historyBean.status)) {
                holder.tv_title.setText(historyBean.user_name + "对" + historyBean.lower_user_name + "进行了备注");
            } else if ("13".equals(historyBean.status)) {
                holder.tv_title.setText(historyBean.user_name + "重新申请");
            } else if ("14".equals(historyBean.status)) {
                holder.tv_title.setText(historyBean.user_name + "提交给" + historyBean.lower_user_name);
            } else if ("15".equals(historyBean.status)) {
                holder.tv_title.setText(historyBean.user_name + "转给" + historyBean.lower_user_name);
            } else if ("31".equals(historyBean.status)) {
                holder.tv_title.setText(historyBean.user_name + "添加阅件");
            } else if ("32".equals(historyBean.status)) {
                holder.tv_title.setText(historyBean.user_name + "阅件");
            } else if ("24".equals(historyBean.status)) {
                holder.tv_title.setText(historyBean.user_name + "撤销处理方" + historyBean.lower_user_name);
            } else {
                holder.tv_title.setText("暂无");
            }

            // The detail link shows when there are remarks, or for statuses "0", "7" and "13",
            // which always have title and body to show. Both branches set visibility explicitly
            // because recycled rows otherwise keep the previous row's state.
            if (!TextUtils.isEmpty(historyBean.remarks)) {
                holder.tv_detail.setVisibility(View.VISIBLE);
                holder.tv_detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopDialog(historyBean);
                    }
                });
            } else {
                if ("0".equals(historyBean.status) || "7".equals(historyBean.status) || "13".equals(historyBean.status)) {
                    holder.tv_detail.setVisibility(View.VISIBLE);
                    holder.tv_detail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPopDialog(historyBean);
                        }
                    });
                } else {
                    holder.tv_detail.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Row count follows recordList, which is empty until a load succeeds.
            return recordList.size();
        }
    }

    /**
     * Holds the three text views found once per inflated row so that binding does not search the
     * view tree again.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_time;
        public TextView tv_title;
        public TextView tv_detail;

        public LocalViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_detail = (TextView) itemView.findViewById(R.id.tv_detail);
        }
    }

}
