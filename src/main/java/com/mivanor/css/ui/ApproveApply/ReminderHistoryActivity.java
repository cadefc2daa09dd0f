/*
 * Shows the reminder history of one project. onCreate reads the project passed in the launching
 * Intent and the saved token, prepares the list, then sends one GET request for that project's
 * reminders. If the response has errcode 200 and a non-empty msg, msg is parsed with Gson. Its
 * reminders list replaces the shared reminderBeanList, and a new adapter is installed so the
 * RecyclerView reads that list. Every other outcome switches the screen to a no-data or no-network
 * state. Binding a row adds one tappable tile per attachment through addResordFileView, which
 * picks the tile's icon and its click target from the attachment's type code.
 */
package com.mivanor.css.ui.ApproveApply;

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
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mivanor.css.R;
import com.mivanor.css.bean.KeyProjectList;
import com.mivanor.css.bean.ReminderHistoryBean;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.ui.PicFullScreenShowActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.DividerItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReminderHistoryActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_count;
    private SuperRecyclerView super_recycler_view;

    private String token;
    /**
     * Comes from the "project" Intent extra and must be non-null, because getData reads
     * project.project_son_id and project.project_id directly.
     */
    private KeyProjectList.Projects project;

    private ListAdapter listAdapter;
    private ReminderHistoryBean reminderHistoryBean;
    /**
     * Starts empty, so the adapter installed before the response reports zero rows. A successful
     * response replaces this list rather than adding to it, and both ListAdapter methods read
     * whatever list is current.
     */
    private List<ReminderHistoryBean.ReminderBean> reminderBeanList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_reminder_history, R.id.rl_top,R.id.ll_content);
        // fetchIntent must run before getData, which uses the token and project. bindView must run
        // before setListener, which attaches to the views it looks up.
        fetchIntent();
        bindView();
        setListener();
        getData();
    }

    private void fetchIntent() {
        project = (KeyProjectList.Projects) this.getIntent().getSerializableExtra("project");
        // When no token has been saved, this is the empty string, and it is sent unchanged as the
        // Authorization header.
        token= SpUtils.getInstance(this).getString("token","");
    }

    private void bindView() {
        iv_back= (ImageView) findViewById(R.id.iv_back);
        tv_count= (TextView) findViewById(R.id.tv_count);
        super_recycler_view= (SuperRecyclerView) findViewById(R.id.super_recycler_view);
    }

    private void setListener() {
        iv_back.setOnClickListener(this);
        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        // The same colour is given four times, so the refresh spinner keeps one colour through its
        // whole animation.
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(R.color.title_red, R.color.title_red, R.color.title_red,R.color.title_red);
        super_recycler_view.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's onClick runs first. Only the back arrow is handled here, and it closes
        // the screen.
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void getData() {
        // An adapter is attached before the request goes out, so the list starts out bound and
        // empty until the response arrives.
        listAdapter= new ListAdapter();
        super_recycler_view.setAdapter(listAdapter);
        HttpUtils http = new HttpUtils();
        String url= ConstantUtils.getProjectReminders;
        RequestParams params=new RequestParams();
        params.addHeader("Authorization", token);
        // type is always "0". project_son_id is added only when it is neither null nor empty,
        // while project_id is always sent.
        params.addQueryStringParameter("type", "0");
        if (!TextUtils.isEmpty(project.project_son_id)) {
            params.addQueryStringParameter("project_son_id", project.project_son_id);
        }
        params.addQueryStringParameter("project_id", project.project_id);
        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Called before the body is parsed, so the no-data and no-network branches below
                // can still override the success state.
                loadSuccess();
                UtilLog.e("TAG", "responseInfo=" + responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // getInt throws JSONException when errcode is missing or not numeric, which
                    // sends control to the catch block below.
                    if (jsonObject.getInt("errcode") == 200) {
                        String  msg = jsonObject.getString("msg");
                        if (!StringUtil.isNullOrEmpty(msg)) {
                            Gson gson = new Gson();
                            // msg holds a second JSON document inside the outer response, and Gson
                            // parses it into the bean.
                            reminderHistoryBean = gson.fromJson(msg, ReminderHistoryBean.class);
                            if (reminderHistoryBean.reminders!=null&&reminderHistoryBean.reminders.size()>0) {
                                // For example, a response with 3 reminders makes this the
                                // 3-element list, and the header then reports 3 records.
                                reminderBeanList=reminderHistoryBean.reminders;
                                listAdapter = new ListAdapter();
                                // Setting a new adapter makes the view rebind every row from the
                                // list that was just replaced.
                                super_recycler_view.setAdapter(listAdapter);
                                tv_count.setText("共"+reminderBeanList.size()+"条催办记录");
                            }else {
                                loadNoData();
                            }
                        }else {
                            loadNoData();
                        }
                    }else {
                        loadNoData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON is treated like a network failure: the
                    // no-network state plus a toast.
                    loadNonet();
                    ToastUtils.shortgmsg(context,"服务器异常");
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                loadNonet();
                ToastUtils.shortgmsg(context,"服务器异常");
            }
        });
    }

    class ListAdapter extends RecyclerView.Adapter<LocalViewHolder> {
        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so any layout params from the item's root are not
            // applied.
            View view = View.inflate(context, R.layout.item_reminder_history, null);
            return new LocalViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            ReminderHistoryBean.ReminderBean reminderBean=reminderBeanList.get(position);
            if (!TextUtils.isEmpty(reminderBean.insert_time)) {
                // A non-empty insert_time is formatted with TimeUtil's BAR_YMD_HM pattern.
                // Otherwise only the label is shown.
                holder.tv_time.setText("执行时间："+ TimeUtil.parseTime(reminderBean.insert_time, TimeUtil.BAR_YMD_HM));
            }else {
                holder.tv_time.setText("执行时间：");
            }
            holder.tv_people.setText("被催办方：" +reminderBean.department_names);
            holder.tv_content.setText(reminderBean.remarks);
            if (reminderBean.mimes != null&&reminderBean.mimes.size()>0) {
                // The tiles from an earlier bind are cleared before new ones are added, so a
                // reused holder does not pile up tiles.
                holder.ll_file.removeAllViews();
                holder.ll_file_title.setVisibility(View.VISIBLE);
                for (int i = 0; i < reminderBean.mimes.size(); i++) {
                    ReminderHistoryBean.ReminderBean.MimeBean mimeBean = reminderBean.mimes.get(i);
                    // Adds one tile per attachment, in list order.
                    ReminderHistoryActivity.this.addResordFileView(holder.ll_file, mimeBean);
                }
            }else {
                holder.ll_file_title.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return reminderBeanList.size();
        }
    }

    /**
     * Looks up the row's child views once, so each bind does not have to search for them again.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_time;
        public TextView tv_people;
        public TextView tv_content;
        public LinearLayout ll_file_title;
        public LinearLayout ll_file;
        public LocalViewHolder(View convertView) {
            super(convertView);
            tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            tv_people = (TextView) convertView.findViewById(R.id.tv_people);
            tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            ll_file_title = (LinearLayout) convertView.findViewById(R.id.ll_file_title);
            ll_file = (LinearLayout) convertView.findViewById(R.id.ll_file);
        }
    }

    /**
     * Builds one attachment tile and appends it to linearLayout. urllist and namelist each hold
     * just this attachment's URL and name, in the form Util.openFileListActivity expects.
     */
    private void addResordFileView(LinearLayout linearLayout, final ReminderHistoryBean.ReminderBean.MimeBean mimeBean) {
        final ArrayList<String> urllist = new ArrayList<String>();
        final ArrayList<String> namelist = new ArrayList<String>();
        urllist.add(mimeBean.mime);
        namelist.add(mimeBean.name);


        BitmapUtils bitmapUtils = new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        tv_name.setText("" + mimeBean.name);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // An icon is chosen only when mime is a non-empty string starting with "http". Otherwise
        // the tile keeps its image from the layout, and so does any type code not listed below. On
        // this path mimeBean.type must be non-null, since it is compared with type.equals.
        if (!StringUtil.isNullOrEmpty(mimeBean.mime) && mimeBean.mime.startsWith("http")) {
            if (mimeBean.type.equals("1")) {
                //加载网络图片
                bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);//默认背景图片
                // The same drawable is shown while the image loads and when loading fails.
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);
                // Only type "1" loads a remote image from the mime URL. Every other listed type
                // gets a fixed icon.
                bitmapUtils.display(iv, mimeBean.mime);

            } else if (mimeBean.type.equals("2")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));

            } else if (mimeBean.type.equals("3")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
            } else if (mimeBean.type.equals("4")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));

            } else if (mimeBean.type.equals("5")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));

            } else if (mimeBean.type.equals("6")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));

            } else if (mimeBean.type.equals("7")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));

            } else if (mimeBean.type.equals("8")) {
                // Types "7" and "8" share the html icon, and type "0" below reuses the doc icon of
                // type "4".
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));

            } else if (mimeBean.type.equals("9")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
            } else if (mimeBean.type.equals("0")) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            }

        }

        // The listener is set whether or not the URL check above passed. Because it compares with
        // "0".equals(...), a null type matches no branch and the tap does nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("0".equals(mimeBean.type)) {
                    // type 0 opens nothing
                } else if ("1".equals(mimeBean.type)) {
                    Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                    Bundle bundle = new Bundle();
                    List<String> list = new ArrayList<>();
                    list.add(mimeBean.mime);
                    // A one-image list starting at index 0 is passed, so the full-screen viewer
                    // shows only this attachment.
                    bundle.putSerializable("imgPath", (Serializable) list);
                    bundle.putInt("startIndex", 0);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if ("2".equals(mimeBean.type)) {
                    // The mode number passed depends on the type: "2" and "3" pass 1, "4" passes
                    // 3, "6" passes 7, "7" and "8" pass 6, and "9" passes 5.
                    Util.openFileListActivity(context, 1, urllist, namelist);
                } else if ("3".equals(mimeBean.type)) {
                    Util.openFileListActivity(context, 1, urllist, namelist);
                } else if ("4".equals(mimeBean.type)) {
                    Util.openFileListActivity(context, 3, urllist, namelist);
                } else if ("5".equals(mimeBean.type)) {
                    Intent intent = new Intent(context, MivaNorPdfActivity.class);
                    // PDFs go to MivaNorPdfActivity with their URL, name and attachment id, plus
                    // "modulel" set to "1".
                    intent.putExtra("url_path", mimeBean.mime);
                    intent.putExtra("pdf_name", mimeBean.name);
                    intent.putExtra("mime_id", mimeBean.project_remarks_mime_id);
                    intent.putExtra("modulel", "1");
                    startActivity(intent);

                } else if ("6".equals(mimeBean.type)) {
                    Util.openFileListActivity(context, 7, urllist, namelist);
                } else if ("7".equals(mimeBean.type)) {
                    Util.openFileListActivity(context, 6, urllist, namelist);
                } else if ("8".equals(mimeBean.type)) {
                    Util.openFileListActivity(context, 6, urllist, namelist);
                } else if ("9".equals(mimeBean.type)) {
                    Util.openFileListActivity(context, 5, urllist, namelist);
                }
            }
        });


        linearLayout.addView(view);
    }
}
