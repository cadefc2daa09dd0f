/*
 * Loads and shows the operation history for one oversee record. onCreate reads the record id and
 * task type from the Intent and the token from SpUtils, binds the views, then sends an authorized
 * GET. A successful reply is parsed into InstructionHistoryBean, and its operationRecord list
 * becomes historyList, which HistoryAdapter draws as numbered rows titled by status code. A row
 * with remarks shows a detail link, and that link opens a dialog with the remarks and one tappable
 * view per attachment. Each attachment opens a viewer chosen by its file_type code.
 */
package com.mivanor.css.ui.Supervise;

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
import com.mivanor.css.bean.InstructionHistoryBean;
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
 * 描述:督办流程历史
 */
public class InstructionHistoryActivity extends BaseActivity {
    private RelativeLayout rl_back;
    private SuperRecyclerView super_recycler_view;
    /**
     * Starts empty and is replaced as a whole only after a successful load with at least one
     * record; HistoryAdapter reads it directly for both count and binding.
     */
    private List<InstructionHistoryBean.HistoryBean> historyList = new ArrayList<InstructionHistoryBean.HistoryBean>();
    private String oversee_id;
    /**
     * Read only in onBindViewHolder, where status "1" picks between two wordings of the
     * created-entry title.
     */
    private String task_type;
    /**
     * Sent unchanged as the Authorization header; it falls back to "" when SpUtils holds no
     * "token" entry.
     */
    private String token;
    private InstructionHistoryBean instructionHistoryBean;
    private LinearLayout ll_all;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_instruction_history, R.id.rl_top, R.id.xlv_base);
        // fetchIntent must run before getData because the URL and the header are built from its
        // fields. bindView must run before setListener because setListener dereferences the bound
        // views.
        fetchIntent();
        bindView();
        setListener();
        getData();
    }

    private void setListener() {
        rl_back.setOnClickListener(this);
        // The layout manager is set here, before getData ever attaches an adapter, so the list can
        // lay out rows as soon as data arrives.
        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(R.color.title_red,
                R.color.title_red, R.color.title_red, R.color.title_red);
        super_recycler_view.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; this override only adds closing the screen for
        // the back button.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back: {
                finish();
            }
            break;
            default:
                break;
        }
    }

    private void bindView() {
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        super_recycler_view = (SuperRecyclerView) findViewById(R.id.super_recycler_view);
    }

    private void fetchIntent() {
        oversee_id = getIntent().getStringExtra("oversee_id");
        task_type = getIntent().getStringExtra("task_type");
        token = SpUtils.getInstance(this).getString("token", "");
    }

    private void getData() {
        // The record id is joined as a path segment, e.g. an id of 42 gives the constant followed
        // by "/42".
        String url = ConstantUtils.getOperationRecord + "/" + oversee_id;
        HttpUtils httpUtils = new HttpUtils();
        // xUtils measures cache expiry in milliseconds, so a repeated GET within about one second
        // may be answered from cache.
        httpUtils.configDefaultHttpCacheExpiry(1000);
        httpUtils.configDefaultHttpCacheExpiry(1000);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // Puts the screen into its loading state; every callback path below leaves it through
        // loadSuccess, loadNoData or loadNonet.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Called before parsing, so a malformed body or a non-200 errcode still
                        // moves on to loadNonet afterwards.
                        loadSuccess();
                        UtilLog.e("tag", responseInfo.result.toString());
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // getString throws JSONException when "errcode" or "msg" is absent,
                            // and the catch below turns that into loadNonet.
                            String errCode = json.getString("errcode");
                            String msg = json.getString("msg");
                            // The code is compared as text, so the body must carry "200". On
                            // success, "msg" holds the nested JSON for InstructionHistoryBean
                            // rather than a message.
                            if (errCode.equals("200")) {
                                instructionHistoryBean = JsonUtils.ToGson(msg, InstructionHistoryBean.class);
                                // A null or empty operationRecord shows the no-data state and
                                // leaves historyList and any earlier adapter untouched.
                                if (instructionHistoryBean.operationRecord != null && instructionHistoryBean.operationRecord.size() > 0) {
                                    historyList = instructionHistoryBean.operationRecord;
                                    // A fresh adapter is attached on every successful load,
                                    // including loads started by onReloadClick.
                                    HistoryAdapter historyAdapter=new HistoryAdapter();
                                    super_recycler_view.setAdapter(historyAdapter);
                                } else {
                                    loadNoData();
                                }
                            } else {
                                loadNonet();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadNonet();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        UtilLog.e("tag", msg.toString());
                        // Any transport failure shows the same no-network state as a bad errcode,
                        // and the retry path comes back through onReloadClick.
                        loadNonet();
                    }
                });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Reload repeats the whole request with the same id and token captured in onCreate.
        getData();
    }

    /**
     * Builds the detail dialog for one history entry. The entry's remarks always fill the content,
     * its status picks the title, and its files become tappable rows.
     */
    private void showPopDialog(final InstructionHistoryBean.HistoryBean historyBean) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // The dialog is shown first and then resized and given its custom content through its
        // Window, so those window changes are made after the dialog is showing.
        alertDialog.show();
        // With outside touches ignored, the close icon wired at the end of this method is the only
        // dismiss control set up here.
        alertDialog.setCanceledOnTouchOutside(false);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // Worked example: on a 1080 px wide screen at density 3, 40 dp is 120 px, so the dialog
        // becomes 960 px wide.
        params.width = screenWidth - Util.dip2px(context, 40);// 20dp左边，20dp右边
        alertDialog.getWindow().setAttributes(params);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.instruction_history_dialog);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
        LinearLayout ll_file_title = (LinearLayout) window.findViewById(R.id.ll_file_title);
        LinearLayout ll_file = (LinearLayout) window.findViewById(R.id.ll_file);
        ImageView iv_close = (ImageView) window.findViewById(R.id.iv_close);
        tv_content.setText("内容：" + historyBean.remarks);
        // Status codes 4/14 and 5/15 share titles. Codes with no branch here, such as 9 and 16,
        // leave whatever title the dialog layout holds.
        if ("8".equals(historyBean.status)) {//跟进状态，0：撤销；1：新建；2：派发；3：提交；4：审核通过；5：驳回；6：存档；
            tv_title.setText("回访确认详情");
        } else if ("6".equals(historyBean.status)) {
            tv_title.setText("存档详情");
        } else if ("7".equals(historyBean.status)) {
            tv_title.setText("开始回访详情");

        } else if ("4".equals(historyBean.status) || "14".equals(historyBean.status)) {
            tv_title.setText("审核通过详情");
        } else if ("5".equals(historyBean.status) || "15".equals(historyBean.status)) {
            tv_title.setText("驳回详情");
        } else if ("3".equals(historyBean.status)) {
            tv_title.setText("提交详情");
        } else if ("0".equals(historyBean.status)) {
            tv_title.setText("撤销详情");
        } else if ("1".equals(historyBean.status)) {
            tv_title.setText("新建详情");
        } else if ("2".equals(historyBean.status)) {
            tv_title.setText("派发详情");
        } else if ("17".equals(historyBean.status)) {
            tv_title.setText("备注详情");
        } else if ("12".equals(historyBean.status)) {
            tv_title.setText("催办详情");

        } else if ("13".equals(historyBean.status)) {

            tv_title.setText("执行详情");
        }
        // Attachments are appended to ll_file in list order; the heading is hidden when the list
        // is null or empty.
        if (historyBean.files != null && historyBean.files.size() > 0) {
            ll_file_title.setVisibility(View.VISIBLE);
            for (int i = 0; i < historyBean.files.size(); i++) {
                addExchangeFileView(ll_file, historyBean.files.get(i), historyBean.files);
            }
        } else {
            ll_file_title.setVisibility(View.GONE);
        }
        // Dismissing only hides the dialog. A new dialog with freshly added attachment views is
        // built on each tap of a detail link.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    //批示详情中的附件列表项
    private void addExchangeFileView(LinearLayout ll_file, final InstructionHistoryBean.HistoryBean.FileBean fileBean,
                                     final List<InstructionHistoryBean.HistoryBean.FileBean> files) {
        // These one-item lists carry only the tapped file to Util.openFileListActivity.
        final ArrayList<String> urllist = new ArrayList<>();
        final ArrayList<String> namelist = new ArrayList<>();
        urllist.add(fileBean.file_url);
        namelist.add(fileBean.file_name);
        // A new BitmapUtils is created for each attachment row, so loading and failure images are
        // configured per row.
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60),
                Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        tv_name.setText("" + fileBean.file_name);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // Icons are set only for non-empty URLs starting with "http". Otherwise the image from
        // base_item_attachment stays, though the row is still clickable.
        if (!StringUtil.isNullOrEmpty(fileBean.file_url)) {
            if (fileBean.file_url.startsWith("http")) {
                // Type "1" loads the real picture from its URL and uses history_jpg both while
                // loading and on failure. Other types get a fixed icon, with 7 and 8 sharing one
                // and 0 reusing the document icon.
                if (fileBean.file_type.equals("1")) {
                    bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
                    bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);
                    bitmapUtils.display(iv, fileBean.file_url);
                } else if (fileBean.file_type.equals("2")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));
                } else if (fileBean.file_type.equals("3")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
                } else if (fileBean.file_type.equals("4")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
                } else if (fileBean.file_type.equals("5")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));
                } else if (fileBean.file_type.equals("6")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));
                } else if (fileBean.file_type.equals("7")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
                } else if (fileBean.file_type.equals("8")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
                } else if (fileBean.file_type.equals("9")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
                } else if (fileBean.file_type.equals("0")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
                }
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "0" falls through with no action, and so does any code not listed below.
                if (!"0".equals(fileBean.file_type)) {
                    //0:其他;1:图片;2:录音；3:音频；4:文档；5:pdf；6:cad;7:html;8:web 9:excel
                    if ("1".equals(fileBean.file_type)) {
                        // Opens a full-screen gallery of every image-type attachment in the entry,
                        // not only the tapped one.
                        Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                        Bundle bundle = new Bundle();
                        List<String> list = new ArrayList<String>();
                        //代表点击我的具体位置
                        int startindex = 0;
                        // Collects image URLs in file order and records where the tapped one
                        // lands. Example: types [4, 1, 2, 1] and a tap on the second image give a
                        // two-URL list with startindex 1. If URLs repeat, the last match wins.
                        for (int i = 0; i < files.size(); i++) {
                            if ("1".equals(files.get(i).file_type)) {
                                if (fileBean.file_url.equals(files.get(i).file_url)) {
                                    //里面的各项图片的顺序就是在下面集合中的顺序
                                    startindex = list.size();
                                }
                                list.add(files.get(i).file_url);
                            }
                        }
                        // The key names "imgPath" and "startIndex" must match what
                        // PicFullScreenShowActivity reads.
                        bundle.putSerializable("imgPath", (Serializable) list);
                        bundle.putInt("startIndex", startindex);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if ("2".equals(fileBean.file_type)) {
                        // The second argument passed to Util.openFileListActivity differs by type:
                        // 2 and 3 pass 1, 4 passes 3, 6 passes 7, 7 and 8 pass 6, and 9 passes 5.
                        Util.openFileListActivity(context, 1, urllist, namelist);
                    } else if ("3".equals(fileBean.file_type)) {
                        Util.openFileListActivity(context, 1, urllist, namelist);
                    } else if ("4".equals(fileBean.file_type)) {
                        Util.openFileListActivity(context, 3, urllist, namelist);
                    } else if ("5".equals(fileBean.file_type)) {
                        // PDFs skip the file list and open MivaNorPdfActivity directly with the
                        // URL, name, the file's oversee_mime_id, and "modulel" set to "1".
                        Intent intent = new Intent(context, MivaNorPdfActivity.class);
                        intent.putExtra("url_path", fileBean.file_url);
                        intent.putExtra("pdf_name", fileBean.file_name);
                        intent.putExtra("mime_id", fileBean.oversee_mime_id);
                        intent.putExtra("modulel", "1");
                        startActivity(intent);
                    } else if ("6".equals(fileBean.file_type)) {
                        Util.openFileListActivity(context, 7, urllist, namelist);
                    } else if ("7".equals(fileBean.file_type)) {
                        Util.openFileListActivity(context, 6, urllist, namelist);
                    } else if ("8".equals(fileBean.file_type)) {
                        Util.openFileListActivity(context, 6, urllist, namelist);
                    } else if ("9".equals(fileBean.file_type)) {
                        Util.openFileListActivity(context, 5, urllist, namelist);
                    }
                }
            }
        });
        // The row is added without its own layout params, so ll_file's default sizing applies.
        ll_file.addView(view);
    }

    /**
     * Caches the three text views of item_instruction_history_two so binding does not search the
     * row each time.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_title;
        public TextView tv_time;
        public TextView tv_detail;

        public LocalViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_detail = (TextView) itemView.findViewById(R.id.tv_detail);
        }
    }

    class HistoryAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same layout whatever viewType is passed.
            View leftView = View.inflate(context, R.layout.item_instruction_history_two, null);
            LocalViewHolder viewHolder = new LocalViewHolder(leftView);
            return viewHolder;
        }

        //跟进状态，0：撤销；1：新建；2：派发；3：提交；4：审核通过；5：驳回；6：存档；
        @Override
        public void onBindViewHolder(LocalViewHolder holder, final int position) {
            // Titles are numbered from 1, so position 0 shows "1." followed by the user name and
            // the action.
            final InstructionHistoryBean.HistoryBean historyBean = historyList.get(position);
            // Non-empty record times are formatted with TimeUtil.parseTime using BAR_YMD_HMS;
            // otherwise only the "时间：" label is shown.
            if (!TextUtils.isEmpty(historyBean.record_time)) {
                holder.tv_time.setText("时间：" + TimeUtil.parseTime(historyBean.record_time, TimeUtil.BAR_YMD_HMS));
            } else {
                holder.tv_time.setText("时间：");
            }
            // The list title handles codes 9 and 16, which the dialog does not. Codes 0, 2, 3,
            // 4/14, 5/15, 12 and 17 append lower_user_name as the other party.
            if ("8".equals(historyBean.status)) {
                holder.tv_title.setText((position + 1) + "." + historyBean.user_name + "回访结束");
            } else if ("9".equals(historyBean.status) || "16".equals(historyBean.status)) {
                holder.tv_title.setText((position + 1) + "." + historyBean.user_name + "已阅件");
            } else if ("6".equals(historyBean.status)) {
                //1.xxx存档
                holder.tv_title.setText((position + 1) + "." + historyBean.user_name + "存档");
            } else if ("7".equals(historyBean.status)) {
                //1.xxx开始回访
                holder.tv_title.setText((position + 1) + "." + historyBean.user_name + "开始回访");
            } else if ("4".equals(historyBean.status) || "14".equals(historyBean.status)) {
                //1.xxx审核通过
                holder.tv_title.setText((position + 1) + "." + historyBean.user_name + "审核通过" + historyBean.lower_user_name);
            } else if ("5".equals(historyBean.status) || "15".equals(historyBean.status)) {
                //1.xxx驳回
                holder.tv_title.setText((position + 1) + "." + historyBean.user_name + "驳回" + historyBean.lower_user_name);
            } else if ("3".equals(historyBean.status)) {
                //1.xxx提交
                holder.tv_title.setText((position + 1) + "." + historyBean.user_name + "提交给" + historyBean.lower_user_name);
            } else if ("13".equals(historyBean.status)) {
                //1.xxx执行完成
                holder.tv_title.setText((position + 1) + "." + historyBean.user_name + "执行完成");
            } else if ("0".equals(historyBean.status)) {
                holder.tv_title.setText((position + 1) + "." + historyBean.user_name + "撤销" + historyBean.lower_user_name);
            } else if ("1".equals(historyBean.status)) {
                //1.xxx新建
                if ("1".equals(task_type)) {
                    holder.tv_title.setText((position + 1) + "." + historyBean.user_name + "新建了督办");
                } else {
                    holder.tv_title.setText((position + 1) + "." + historyBean.user_name + "新建了批示");
                }
            } else if ("2".equals(historyBean.status)) {
                //1.xxx派发
                holder.tv_title.setText((position + 1) + "." + historyBean.user_name + "派发给" + historyBean.lower_user_name);
            } else if ("17".equals(historyBean.status)) {
                holder.tv_title.setText((position + 1) + "." + historyBean.user_name + "备注" + historyBean.lower_user_name);
            } else if ("12".equals(historyBean.status)) {
                holder.tv_title.setText((position + 1) + "." + historyBean.user_name + "催办" + historyBean.lower_user_name);
            }
            // The detail link appears only when remarks are non-empty. The listener is reset on
            // each bind, so a recycled row always opens its current entry.
            if (!TextUtils.isEmpty(historyBean.remarks)) {
                holder.tv_detail.setVisibility(View.VISIBLE);
                holder.tv_detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPopDialog(historyBean);
                    }
                });
            } else {
                holder.tv_detail.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Reads historyList directly, so the count follows whichever list the last successful
            // load stored.
            return historyList.size();
        }
    }

}
