/*
 * Fetches a project list from the server, filtered by the "type" and "project_type" fragment
 * arguments, and shows it in an XListView with one row per project. initView reads the arguments
 * and the saved token, binds the views, then calls getData, which sends an authorized GET and
 * hands the parsed list to the inner MyAdapter. Each row's taps open the detail, approval,
 * reminder and reminder-history screens, or launch an external app named by
 * ConstantUtils.dhytPackage, falling back to its download page. Screens started with request code
 * 1 (ADDAPPROVE) reload the list through onActivityResult when they finish with RESULT_OK.
 */
package com.mivanor.css.ui.KeyProject;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.KeyProjectList;
import com.mivanor.css.fragment.BaseFragment;
import com.mivanor.css.listener.DialogButtonOnClickListener;
import com.mivanor.css.ui.ApproveApply.ApplyReminderActivity;
import com.mivanor.css.ui.ApproveApply.ApprovalApplyActivity;
import com.mivanor.css.ui.ApproveApply.ReminderHistoryActivity;
import com.mivanor.css.ui.thirdattachment.DHYTRelevanceActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.SquareLayout;
import com.mivanor.css.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyProjectMyFragment extends BaseFragment {
    /**
     * Bound in bindView; getData swaps in a new adapter after each successful load.
     */
    private XListView xlv_fragment;
    /**
     * Read from SpUtils in fetchIntent and sent as the Authorization header; it stays null if
     * nothing was saved under "token".
     */
    private String token;
    private TextView tv_load_no_data;
    /**
     * Holds the last list parsed by getData; rows read from the adapter's list, not from this
     * field.
     */
    private KeyProjectList keyProjectList;
    private MyAdapter adapter;
    /**
     * Root view from createViewLoad; bindView looks its children up here, so it must be set first.
     */
    private View view = null;
    /**
     * Fragment argument sent as a query parameter and passed on to ApprovalApplyActivity when a
     * row is tapped.
     */
    private String type;
    private String project_type;
    /**
     * Shared request code for the reminder, reminder-history and project-linking screens, so an OK
     * result from any of them reloads the list.
     */
    private static final int ADDAPPROVE = 1;

    @Override
    public View initView() {
        // The order matters: the root must exist before bindView, and fetchIntent must set token,
        // type and project_type before getData builds its request.
        view = createViewLoad(R.layout.fragment_key_project_my, 0,R.id
                .xlv_fragment);
        // 获取intent
        fetchIntent();
        //绑定布局
        bindView();
        //请求数据
        getData();
        return view;
    }

    /**
     * Replaces the adapter with the given list without changing the pull-refresh or load-more
     * settings that getData turns off.
     */
    public void refresh(List<KeyProjectList.Projects> lists) {
        adapter = new MyAdapter(context, lists);
        xlv_fragment.setAdapter(adapter);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that are cancelled, or that carry any request code other than ADDAPPROVE, are
        // ignored and the list is not reloaded.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case ADDAPPROVE:
                    getData();
                    break;
            }
        }
    }


    /*
           * 数据
           */
    private void getData() {
        // The loading state ends in either callback, because both onSuccess and onFailure call
        // loadSuccess first.
        loadStart();
        UtilLog.e("tag", "fragment" + type);
        HttpUtils httpUtils = new HttpUtils();
        String url = ConstantUtils.getProjects;
        RequestParams params = new RequestParams();
        // The token is sent as the raw header value, with no scheme prefix added here.
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("type", type);
        params.addQueryStringParameter("project_type", project_type);
        // The xUtils callbacks run later, after getData has returned, so nothing after send may
        // rely on the list being loaded.
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // 加载成功
                loadSuccess();
                UtilLog.e("TAG", "responseInfo" + "=" + responseInfo.result);

                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // A missing "errcode" key throws JSONException and ends in loadNoData through
                    // the catch below.
                    int errcode=jsonObject.getInt("errcode");
                    // Only errcode 200 counts as success; any other code shows the empty view
                    // instead of an error toast.
                    if (errcode==200){
                        String msg = jsonObject.getString("msg");
                        if (!StringUtil.isNullOrEmpty(msg)) {
                            Gson gson = new Gson();
                            // "msg" holds the list as a JSON string and is parsed a second time
                            // with Gson into KeyProjectList.
                            keyProjectList = gson.fromJson(msg, KeyProjectList.class);
                            // An empty projectList counts as no data, so the empty view stays in
                            // place and no adapter is set.
                            if (keyProjectList!=null&&keyProjectList.projectList.size()>0) {
                                adapter = new MyAdapter(context, keyProjectList.projectList);
                                xlv_fragment.setAdapter(adapter);
                                // The whole list comes in one response, so pull-to-refresh and
                                // load-more are both turned off once it is shown.
                                xlv_fragment.setPullRefreshEnable(false);
                                xlv_fragment.setPullLoadFinish();
                                xlv_fragment.setPullLoadEnable(false);
                            } else {
                                loadNoData();
                            }
                        }else{
                            loadNoData();
                        }

                    }else{
                        loadNoData();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNoData();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadSuccess();
                // Network failures only show a toast and leave the current adapter as it is.
                ToastUtils.shortgmsg(context, "服务器异常");
            }
        });

    }

    /*
    绑定布局
     */
    private void bindView() {
        xlv_fragment = (XListView) view.findViewById(R.id.xlv_fragment);
        tv_load_no_data = (TextView) view.findViewById(R.id.tv_load_no_data);
        // XListView then shows tv_load_no_data whenever the adapter is missing or empty.
        xlv_fragment.setEmptyView(tv_load_no_data);
    }

    /*
    获取intent
     */
    private void fetchIntent() {
        token = SpUtils.getInstance(context).get("token", null);
        // getArguments() must be non-null, so the fragment has to be created with an argument
        // bundle; absent keys leave type or project_type null.
        type = getArguments().getString("type");
        project_type = getArguments().getString("project_type");
    }

    /**
     * Row adapter for the project list; the context parameter is not used, and rows inflate with
     * the fragment's own context field.
     */
    class MyAdapter extends BaseAdapter {
        private List<KeyProjectList.Projects> list = new ArrayList<>();

        public MyAdapter(Context context, List<KeyProjectList.Projects> list) {
            // Keeps the caller's list by reference, so later changes to that list show up in the
            // rows without a new adapter.
            this.list = list;

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // ViewHolder caches the child views on a recycled row through setTag, so findViewById
            // runs only when a row is first inflated.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_key_project, null);
                holder.tv_key_project_company_name = (TextView) convertView.findViewById(R.id.tv_key_project_company_name);
                holder.iv_key_project_pic = (ImageView) convertView.findViewById(R.id.iv_key_project_pic);
                holder.tv_key_project_name = (TextView) convertView.findViewById(R.id.tv_key_project_name);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
                holder.tv_key_project_address = (TextView) convertView.findViewById(R.id.tv_key_project_address);
                holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
                holder.sl_over_time_num = (SquareLayout) convertView.findViewById(R.id.sl_over_time_num);
                holder.tv_over_time_num = (TextView) convertView.findViewById(R.id.tv_over_time_num);
                holder.rl_reminder = (RelativeLayout) convertView.findViewById(R.id.rl_reminder);
                holder.ll_reminder_history = (LinearLayout) convertView.findViewById(R.id.ll_reminder_history);
                holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
                holder.tv_reminders = (TextView) convertView.findViewById(R.id.tv_reminders);
                holder.iv_dhyt_relevance = (ImageView) convertView.findViewById(R.id.iv_dhyt_relevance);
                holder.tv_project = (TextView) convertView.findViewById(R.id.tv_project);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 未加载图片，给默认图片
            holder.iv_key_project_pic.setImageResource(R.drawable.mivanor_icon);
            holder.tv_key_project_company_name.setText(list.get(position).apply_company);

            // Sub-project name wins when it is non-empty; for example, project_name "A" with
            // project_son_name "A-2" shows "A-2".
            if (list.get(position).project_son_name != null && !"".equals(list.get(position).project_son_name)) {
                holder.tv_key_project_name.setText(list.get(position).project_son_name);
            } else {
                holder.tv_key_project_name.setText(list.get(position).project_name);
            }
            //如果请求的开始时间不为空，则显示，否则隐藏
            if (!StringUtil.isNullOrEmpty(String.valueOf(list.get(position).start_time))) {
                holder.tv_time.setVisibility(View.VISIBLE);
                holder.tv_start_time.setVisibility(View.VISIBLE);
                holder.tv_start_time.setText(TimeUtil.parseTime
                        (String.valueOf(list.get(position).start_time), TimeUtil.BAR_YMD));
            } else {
                holder.tv_time.setVisibility(View.INVISIBLE);
                holder.tv_start_time.setVisibility(View.INVISIBLE);
            }

            // project_type picks the label: "1" with project_nature "2" shows "类型:基建-在建", "99"
            // with "1" shows "类型:其他-新建", and "0" or any other type hides the field.
            if ("1".equals(list.get(position).project_type)) {
                holder.tv_key_project_address.setVisibility(View.VISIBLE);
                if ("1".equals(list.get(position).project_nature)) {
                    holder.tv_key_project_address.setText("类型:基建-新建");
                } else if ("2".equals(list.get(position).project_nature)) {
                    holder.tv_key_project_address.setText("类型:基建-在建");
                } else {
                    holder.tv_key_project_address.setText("");
                }
            } else if ("0".equals(list.get(position).project_type)) {
                holder.tv_key_project_address.setVisibility(View.GONE);
            } else if ("99".equals(list.get(position).project_type)) {
                holder.tv_key_project_address.setVisibility(View.VISIBLE);
                if ("1".equals(list.get(position).project_nature)) {
                    holder.tv_key_project_address.setText("类型:其他-新建");
                } else if ("2".equals(list.get(position).project_nature)) {
                    holder.tv_key_project_address.setText("类型:其他-在建");
                } else {
                    holder.tv_key_project_address.setText("");
                }
            } else {
                holder.tv_key_project_address.setVisibility(View.GONE);
            }

            // Listeners are reassigned on each bind because convertView is reused and would
            // otherwise keep the previous row's position.
            holder.tv_project.setVisibility(View.VISIBLE);
            holder.tv_project.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, KeyProjectDetailActivity.class);
                    intent.putExtra("project_id", list.get(position).project_id);
                    intent.putExtra("project_son_id", list.get(position).project_son_id);
                    intent.putExtra("project_name", list.get(position).project_name);
                    intent.putExtra("project_son_name", list.get(position).project_son_name);
                    startActivity(intent);
                }
            });
            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ApprovalApplyActivity.class);
                    // The row object is cast to Serializable to fit in the Intent;
                    // ApprovalApplyActivity is started without a request code, so returning from
                    // it does not reload the list.
                    intent.putExtra("project", (Serializable) list.get(position));
                    //传类型
                    intent.putExtra("type",type);
                    startActivity(intent);
                }
            });
            //判断是否是管理中心的登录，非管理中心则不显示催办相关功能,如果是管理中心，则显示
            String department_level = SpUtils.getInstance(context).getString("DEPARTMENT_LEVEL", "");
            if ("99".equals(department_level)) {
                //地厚云图入口
                holder.iv_dhyt_relevance.setVisibility(View.VISIBLE);
                holder.iv_dhyt_relevance.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
//                            获取地厚云图账号信息，没有关联的去关联
                        String dhyt_user_id = SpUtils.getInstance(context).getString("dhyt_user_id", "");
                        SpUtils.getInstance(context).getString("dhyt_user_name", "");
                        String dhyt_user_key = SpUtils.getInstance(context).getString("dhyt_user_key", "");
                        // With level "99" the icon is always shown and the checks happen on tap:
                        // no linked account gives a toast, no yt_project_id opens linking,
                        // otherwise the app is launched.
                        if (TextUtils.isEmpty(dhyt_user_id)) {
                            ToastUtils.shortgmsg(context, "请在设置里关联地厚云图账号！");
                        } else {
//                                关联了再判断，是否有云图project_id和project_key
//                                如果project_id为空，则先去关联
                            if (TextUtils.isEmpty(list.get(position).yt_project_id)) {
                                ToastUtils.shortgmsg(context, "请先关联地厚云图项目！");
                                Intent intent = new Intent(context, DhytProjectListActivity.class);
                                intent.putExtra("project_id", list.get(position).project_id);
                                intent.putExtra("project_son_id", list.get(position).project_son_id);
                                // Request code 1 equals ADDAPPROVE, so an OK result from
                                // DhytProjectListActivity reloads the list and brings in the new
                                // yt_project_id.
                                startActivityForResult(intent, 1);
                            } else {
//                                当project_id不为空，判断是否下载地厚云图
                                if (isAvilible(context, ConstantUtils.dhytPackage)) {

                                    // An explicit component targets the activity in
                                    // ConstantUtils.dhytActivity; NEW_TASK lets it start in its
                                    // own task through the plain context.
                                    ComponentName componet = new ComponentName(ConstantUtils.dhytPackage, ConstantUtils.dhytActivity);
                                    Intent intent = new Intent();
                                    intent.putExtra("dhyt_user_id", dhyt_user_id);
                                    intent.putExtra("rj_user_id", SpUtils.getInstance(context).getString("user_id", ""));
                                    intent.putExtra("dhyt_user_key", dhyt_user_key);
                                    intent.putExtra("yt_project_id", list.get(position).yt_project_id);
                                    intent.putExtra("yt_project_key", list.get(position).yt_project_key);
                                    intent.setComponent(componet);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } else {
//                                        下载地厚云图
                                    uploadMivaNor();
                                }
                            }
                        }

                    }
                });
                holder.rl_reminder.setVisibility(View.VISIBLE);
                holder.tv_reminders.setVisibility(View.VISIBLE);
                // With level "99" the reminder row and button are shown; the history link and
                // count appear only when remindersCount parses above zero, so "2" shows "2" and
                // "0" hides them.
                if (!TextUtils.isEmpty(list.get(position).remindersCount) && Integer.parseInt(list.get(position).remindersCount) > 0) {
                    holder.ll_reminder_history.setVisibility(View.VISIBLE);
                    holder.tv_count.setText(list.get(position).remindersCount);
                } else {
                    holder.ll_reminder_history.setVisibility(View.GONE);
                }
            } else {
//                非管理中心登录
                //如果带云图project_id则显示，否则隐藏
                if (!TextUtils.isEmpty(list.get(position).yt_project_id)) {
                    holder.iv_dhyt_relevance.setVisibility(View.VISIBLE);
                    holder.iv_dhyt_relevance.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
//                        获取地厚云图账号信息，没有关联的去关联
                            String dhyt_user_id = SpUtils.getInstance(context).getString("dhyt_user_id", "");
                            SpUtils.getInstance(context).getString("dhyt_user_name", "");
                            String dhyt_user_key = SpUtils.getInstance(context).getString("dhyt_user_key", "");
                            if (TextUtils.isEmpty(dhyt_user_id)) {
//                                没有关联则先判断是否下载，再关联
                                if (isAvilible(context, ConstantUtils.dhytPackage)) {
                                    Util.showDialog(context, "是否关地厚云图账号?", "取消", "关联账号", new DialogButtonOnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }, new DialogButtonOnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(context, DHYTRelevanceActivity.class);
                                            startActivity(intent);
                                        }
                                    });

                                } else {
                                    Util.showDialog(context, "是否关联地厚云图账号?", "下载注册", "关联账号", new DialogButtonOnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            uploadMivaNor();
                                        }
                                    }, new DialogButtonOnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(context, DHYTRelevanceActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                                }
                            } else {
//                                已关联，直接跳转云图
                                if (isAvilible(context, ConstantUtils.dhytPackage)) {

                                    ComponentName componet = new ComponentName(ConstantUtils.dhytPackage, ConstantUtils.dhytActivity);
                                    Intent intent = new Intent();
                                    intent.putExtra("dhyt_user_id", dhyt_user_id);
                                    intent.putExtra("dhyt_user_key", dhyt_user_key);
                                    intent.putExtra("rj_user_id", SpUtils.getInstance(context).getString("user_id", ""));
                                    intent.putExtra("yt_project_id", list.get(position).yt_project_id);
                                    intent.putExtra("yt_project_key", list.get(position).yt_project_key);
                                    intent.setComponent(componet);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } else {
//                                        下载地厚云图
                                    uploadMivaNor();
                                }
                            }
                        }
                    });
                } else {
//                    没有云图id，则隐藏
                    holder.iv_dhyt_relevance.setVisibility(View.GONE);
                }
                //不是管理中心，隐藏催办按钮
                if (!TextUtils.isEmpty(list.get(position).remindersCount) && Integer.parseInt(list.get(position).remindersCount) > 0) {
                    holder.ll_reminder_history.setVisibility(View.VISIBLE);
                    holder.rl_reminder.setVisibility(View.VISIBLE);
                    holder.tv_count.setText(list.get(position).remindersCount);
                } else {
                    holder.rl_reminder.setVisibility(View.GONE);
                }
                holder.tv_reminders.setVisibility(View.GONE);
            }


            //催办
            holder.tv_reminders.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ApplyReminderActivity.class);
                    intent.putExtra("project", (Serializable) list.get(position));
                    startActivityForResult(intent, ADDAPPROVE);
                }
            });
            //催办历史
            holder.ll_reminder_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ReminderHistoryActivity.class);
                    intent.putExtra("project", (Serializable) list.get(position));
                    startActivityForResult(intent, ADDAPPROVE);
                }
            });
            //如果超时为0则隐藏，1显示,非0和1也隐藏,显示超时次数
            if ("0".equals(list.get(position).is_timeout)) {
                holder.sl_over_time_num.setVisibility(View.GONE);
            } else if ("1".equals(list.get(position).is_timeout)) {
                if (!"0".equals(list.get(position).timeOutCount)) {
                    holder.tv_over_time_num.setText("" + list.get(position).timeOutCount);
                    holder.sl_over_time_num.setVisibility(View.VISIBLE);
                } else {
                    holder.sl_over_time_num.setVisibility(View.GONE);
                }
            } else {
                holder.sl_over_time_num.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Scans every package returned by getInstalledPackages(0) and matches names
     * case-insensitively, returning true on the first match and false after a full scan with none.
     */
    public boolean isAvilible(Context context, String packageName) {
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        //逐一比较已安装程序的包名
        for (int i = 0; i < pinfo.size(); i++) {
            String pn = pinfo.get(i).packageName;
            if (pn.equalsIgnoreCase(packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 打开地厚云图下载页面
     */
    private void uploadMivaNor() {
        // Opens ConstantUtils.dhytUploadUrl through a VIEW intent, so the system picks the
        // handler, usually a browser.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri path = Uri.parse(ConstantUtils.dhytUploadUrl);
        intent.setData(path);
        startActivity(intent);
    }

    /**
     * Child views of one item_key_project row, filled once on inflate and reused through the row's
     * tag.
     */
    class ViewHolder {
        public TextView tv_key_project_company_name;
        public ImageView iv_key_project_pic;
        public TextView tv_key_project_name;
        public TextView tv_time;
        public TextView tv_start_time;
        public TextView tv_key_project_address;
        public LinearLayout ll_item;
        public SquareLayout sl_over_time_num;
        public TextView tv_over_time_num;
        public RelativeLayout rl_reminder;
        public LinearLayout ll_reminder_history;
        public TextView tv_count;
        public TextView tv_reminders;
        public ImageView iv_dhyt_relevance;
        public TextView tv_project;
    }
}
