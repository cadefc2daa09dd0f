/*
 * Runs the signed-in home screen: a four-page ViewPager with a bottom tab bar, a left SlidingMenu
 * of key projects, chat and push hooks, and an update check. onCreate first loads stored
 * credentials and checks the launching intent's third-party extras. Those extras may send the user
 * to LoginActivity or straight to ApprovalApplyActivity, and setting LoginOut makes onCreate skip
 * the rest of setup. Otherwise it builds views, fragments, menu, listeners and receivers,
 * registers a JPush alias and tags, and starts the update check. keyprojectList is filled page by
 * page by getKeyProject and drawn by LeftMenuAdapter, and picking a row pushes that project into
 * the first page's ProjectFragment. Chat callbacks, local broadcasts and resume events all end in
 * updateUnreadLabel or refreshUIWithMessage, which keep the tab badges current.
 */
package com.mivanor.css.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.EMLog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.mivanor.css.BaseHelper;
import com.mivanor.css.R;
import com.mivanor.css.adapter.BaseFragmentPagerAdapter;
import com.mivanor.css.bean.AuthUserBean;
import com.mivanor.css.bean.KeyProjectList;
import com.mivanor.css.easeui.bean.InviteMessage;
import com.mivanor.css.easeui.db.InviteMessgeDao;
import com.mivanor.css.fragment.AddressFragment;
import com.mivanor.css.fragment.MessageFragment;
import com.mivanor.css.fragment.MyFragment;
import com.mivanor.css.fragment.ProjectFragment;
import com.mivanor.css.listener.DialogButtonOnClickListener;
import com.mivanor.css.ui.ApproveApply.ApprovalApplyActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.DataCleanManager;
import com.mivanor.css.utils.ExampleUtil;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.MyViewPager;
import com.mivanor.css.view.SquareLayout;
import com.mivanor.css.view.XListView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context field used throughout is not declared here, so it comes from BaseActivity.
 */
public class MainActivity extends BaseActivity {

    public static boolean isForeground = false;
    /**
     * MessageReceiver compares incoming actions against this string. KEY_MESSAGE and KEY_EXTRAS
     * name the extras it reads and also prefix each line of the toast it builds.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    private MessageReceiver mMessageReceiver;

    /**
     * initDatas sets this static handle to the live activity. onDestroy clears it only while it
     * still points at this object, so an older instance's teardown never wipes a newer one.
     */
    public static MainActivity instance;
    private ViewPager vp;
    private BaseFragmentPagerAdapter baseFragmentPagerAdapter;
    private LinearLayout rg_content_fragment;
    private RelativeLayout rl_project, rl_message, rl_addresslist, rl_find, rl_my;
    private ImageView iv_project, iv_message, iv_addresslist, iv_find, iv_my;
    private TextView tv_project, tv_unreadmsg_number, tv_message, tv_addresslist, tv_unreadmsg_friend, tv_find, tv_my;
    /**
     * Each list holds the tab views in bottom-bar order: project, message, address list, my. Index
     * i in each list matches page i of the ViewPager, which initTab and bindListeners rely on.
     */
    private List<View> tvLiist = new ArrayList<>();
    private List<View> ivLiist = new ArrayList<>();
    private List<View> rlLiist = new ArrayList<>();


    /**
     * Index of the current page; 0 makes the project page the first one shown.
     */
    private int selectTab = 0;
    private SlidingMenu menu;
    private String token;
    private XListView xlv_left_menu;
    private LeftMenuAdapter leftMenuAdapter;
    private List<String> leftData = new ArrayList<>();
    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means there has
     * been none yet.
     */
    private long firstTime = 0;

    private String local_unit_type;
    /**
     * Next page of key projects to request. Pull-to-refresh resets it to 1, and it advances only
     * after a page arrives while more records remain.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * getKeyProject fills this list and LeftMenuAdapter draws and selects from it. The code keeps
     * at most one entry with isSelected set.
     */
    private List<KeyProjectList.Projects> keyprojectList = new ArrayList<>();


    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver broadcastReceiver;

    private MessageFragment messageFragment;
    private AddressFragment addressFragment;
    private String user_type;
    /**
     * getThirdData sets this after it has started LoginActivity. onCreate then skips all view and
     * listener setup, so menu, fragments and receivers stay null for this instance.
     */
    private boolean LoginOut = false;
    // 处理异常的dialog
    private AlertDialog.Builder exceptionBuilder;
    private AlertDialog exceptionDialog;

    /**
     * While a dialog from an earlier intent is still up, this flag makes
     * showExceptionDialogFromIntent do nothing, so dialogs never stack.
     */
    private boolean isExceptionDialogShow = false;
    public boolean isConflict = false;
    private String TAG = "tag";
    // 第三方信息-----------
    private String dhyt_user_id;
    private String rj_user_id;
    private String yt_user_key;
    private String rj_project_id;
    private String yt_project_key;


    /**
     * onResume adds this chat listener and onStop removes it, so it only runs between those two
     * callbacks.
     */
    EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // 提示新消息
            UtilLog.e("tag","messages.size():"+messages.size());
            // Each incoming message goes to the notifier one by one before the UI refresh.
            for (EMMessage message : messages) {
                BaseHelper.getInstance().getNotifier().onNewMsg(message);
            }
            // the chat client may call this on its own thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messageFragment.refresh();
                    updateUnreadLabel();
                }
            });
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            // Command, delivery and change events only recount the invitation badge; they leave
            // the unread chat count alone.
            refreshUIWithMessage();
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> message) {
            refreshUIWithMessage();
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            refreshUIWithMessage();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // fetchIntent must run first, because getThirdData may call getExistProject, which sends
        // the token loaded here.
        fetchIntent();
        getThirdData();

        // When getThirdData has already handed off to LoginActivity and finished this screen,
        // LoginOut is true and nothing else is built.
        if (!LoginOut) {
            bindViews();
            initDatas();
            initSlidingMenu();
            // Only user_type "2" loads key projects and gets a swipeable left menu. For any other
            // type the menu stays attached but touch cannot open it. getKeyProject may later turn
            // swiping off again if the list comes back empty.
            if (user_type != null && "2".equals(user_type)) {
                getKeyProject();
                menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
            } else {
                menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
            }
            bindListeners();
            registerBroadcastReceiver();
            // This handles a conflict or removal flag in the launching intent; flags in later
            // intents arrive through onNewIntent.
            showExceptionDialogFromIntent(getIntent());
            // Push delivery is resumed before setAlias queues the alias and tag registration.
            JPushInterface.resumePush(getApplicationContext());
            setAlias();
            initUpdata();
        }
    }

    /**
     * Reads five third-party extras from the launching intent and compares rj_user_id with the
     * stored user_id. With no stored user, it forwards the extras to LoginActivity and finishes.
     * With a stored user and a matching non-empty rj_user_id, it checks project access through
     * getExistProject. With a different rj_user_id, it wipes local data, logs the chat client out
     * and sends the extras to LoginActivity. An empty rj_user_id leaves normal startup untouched.
     */
    private void getThirdData() {
        // 第三方的信息
        dhyt_user_id = getIntent().getStringExtra("dhyt_user_id");
        rj_user_id = getIntent().getStringExtra("rj_user_id");
        yt_user_key = getIntent().getStringExtra("yt_user_key");
        rj_project_id = getIntent().getStringExtra("rj_project_id");
        yt_project_key = getIntent().getStringExtra("yt_project_key");

        String user_id = SpUtils.getInstance(this).getString("user_id", "");

        UtilLog.e("TAG", "MainActivity" + rj_user_id + "----"
                + yt_user_key + "----" + rj_project_id);
        // An empty string is the default when no user_id was ever saved, so this branch means
        // there was no earlier login.
        if (TextUtils.isEmpty(user_id)) {
            // 没有登录过
            LoginOut = true ;
            // 关闭登录页面
            if (LoginActivity.instance != null) {
                // Any login screen still open is finished first, so the one started below is the
                // only one.
                LoginActivity.instance.finish();
            }
            // The five extras are forwarded unchanged so LoginActivity receives the same
            // third-party values.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("dhyt_user_id", dhyt_user_id);
            intent.putExtra("rj_user_id", rj_user_id);
            intent.putExtra("yt_user_key", yt_user_key);
            intent.putExtra("rj_project_id", rj_project_id);
            intent.putExtra("yt_project_key", yt_project_key);
            startActivity(intent);
            finish();
        } else {
            //登录过
            //判读第三方rj_user_id是否存在，不存在返回MainActivity继续走下面流程
            if (!TextUtils.isEmpty(rj_user_id)) {
                // For example, a stored user_id of "15" with rj_user_id "15" goes on to check the
                // project. An rj_user_id of "16" instead forces a fresh login.
                if (user_id.equals(rj_user_id)) {
                    // 判断要跳入项目详情的项目是否存在该用户
                    getExistProject();
                } else {
                    // 跳转到登录页面
                    LoginOut = true ;
                    // 关闭登录页面
                    if (LoginActivity.instance != null) {
                        LoginActivity.instance.finish();
                    }
                    // 注销IM
                    DataCleanManager.cleanDatabases(context);
                    // Databases and shared preferences are cleared, then the chat client is logged
                    // out, then SpUtils is cleared with haslogined written back as false. No
                    // session data from the previous user is kept.
                    DataCleanManager.cleanSharedPreference(context);
                    EMClient.getInstance().logout(true);
                    SpUtils.getInstance(context).clear();
                    SpUtils.getInstance(context).save("haslogined", false);

                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("dhyt_user_id", dhyt_user_id);
                    intent.putExtra("rj_user_id", rj_user_id);
                    intent.putExtra("yt_user_key", yt_user_key);
                    intent.putExtra("rj_project_id", rj_project_id);
                    intent.putExtra("yt_project_key", yt_project_key);
                    startActivity(intent);
                    if (Util.isActivityRun(this)) {
                        finish();
                    }
                }
            }
        }
    }

    /**
     * 判断要跳入项目详情的项目是否存在该用户
     */
    private void getExistProject() {
        // 得到基本信息
        HttpUtils httpUtils = new HttpUtils();
        // Sends the token loaded by fetchIntent, with rj_project_id and yt_project_key as query
        // parameters. ApprovalApplyActivity opens only for errcode 200 with a non-empty msg whose
        // parsed tasks is non-null. HTTP failure, a JSON error or any other response shows the
        // same no-permission toast.
        String url = ConstantUtils.getYTcomeProject;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_id", rj_project_id);
        params.addQueryStringParameter("yt_project_key", yt_project_key);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        UtilLog.e("TAG", "responseInfo=" + responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            int errcode = jsonObject.getInt("errcode");
                            if (errcode == 200) {
                                String msg = jsonObject.getString("msg");
                                if (!StringUtil.isNullOrEmpty(msg)) {
                                    Gson gson = new Gson();
                                    KeyProjectList projectList = gson.fromJson(msg, KeyProjectList.class);
                                    if (projectList != null && projectList.tasks != null) {
                                        Intent intent = new Intent(context, ApprovalApplyActivity.class);
                                        // The tasks object is passed as the project extra and its
                                        // t field as the type extra.
                                        intent.putExtra("project", projectList.tasks);
                                        intent.putExtra("type", projectList.tasks.t);
                                        startActivity(intent);
                                    } else {
                                        ToastUtils.shortgmsg(context, "该项目没有权限，请先挂接!");
                                    }
                                } else {
                                    ToastUtils.shortgmsg(context, "该项目没有权限，请先挂接!");
                                }

                            } else {
                                ToastUtils.shortgmsg(context, "该项目没有权限，请先挂接!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.shortgmsg(context, "该项目没有权限，请先挂接!");
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        UtilLog.e("tag", "" + s.toString());
                        ToastUtils.shortgmsg(context, "该项目没有权限，请先挂接!");
                    }
                });
    }

    /**
     * 获取关联的第三方用户信息
     */
    private void getThirdUserData() {
        // This runs on every onResume. It reads the token from preferences instead of the field,
        // so it uses whatever token is stored at that moment.
        String getUserRelevance = ConstantUtils.getUserRelevance;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        String token = SpUtils.getInstance(this)
                .getString("token", "");
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, getUserRelevance, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        UtilLog.e("TAG", "" + s.toString());
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        UtilLog.e("getUserRelevance", responseInfo.result.toString());
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String str = json.getString("errcode");
                            String msg = json.getString("msg");
                            // Only errcode "200" changes stored data; other codes and parse errors
                            // leave the earlier dhyt_* values in place.
                            if (str.equals("200")) {
                                AuthUserBean authUserBean =
                                        JsonUtils.ToGson(msg, AuthUserBean.class);
                                // With a linked jt_user_id, its id, name and key are stored. With
                                // none, the three keys are written as empty strings, so readers
                                // can test them for emptiness.
                                if (authUserBean != null && !TextUtils.isEmpty(authUserBean.jt_user_id)) {
                                    SpUtils.getInstance(context).save("dhyt_user_id", authUserBean.jt_user_id);
                                    SpUtils.getInstance(context).save("dhyt_user_name", authUserBean.jt_user_name);
                                    SpUtils.getInstance(context).save("dhyt_user_key", authUserBean.jt_user_key);
                                } else {
                                    SpUtils.getInstance(context).save("dhyt_user_id", "");
                                    SpUtils.getInstance(context).save("dhyt_user_name", "");
                                    SpUtils.getInstance(context).save("dhyt_user_key", "");
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 显示异常信息的dialog
     *
     * @param intent
     */
    private void showExceptionDialogFromIntent(Intent intent) {
        // Checks the flags in a fixed order: conflict, then account_removed, then user_forbidden.
        // It shows at most one dialog, so an intent with several flags set shows only the first.
        EMLog.e(TAG, "showExceptionDialogFromIntent");
        if (!isExceptionDialogShow && intent.getBooleanExtra("conflict", false)) {
            showExceptionDialog("conflict");
        } else if (!isExceptionDialogShow && intent.getBooleanExtra("account_removed", false)) {
            showExceptionDialog("account_removed");
        } else if (!isExceptionDialogShow && intent.getBooleanExtra("user_forbidden", false)) {
            showExceptionDialog("user_forbidden");
        }
    }

    /**
     * Logs the helper out before building the dialog, so the session ends even when the activity
     * is finishing and no dialog is shown. The builder is reused across calls and set back to null
     * when OK is pressed. The dialog cannot be cancelled, so OK is the only way out. OK clears the
     * flag, finishes this screen and starts LoginActivity in a new, cleared task, leaving no older
     * screen on the back stack.
     */
    private void showExceptionDialog(String exceptionType) {
        isExceptionDialogShow = true;
        BaseHelper.getInstance().logout(false, null);
        String st = getResources().getString(R.string.Logoff_notification);
        if (!isFinishing()) {
            try {
                if (exceptionBuilder == null)
                    exceptionBuilder = new AlertDialog.Builder(this);
                exceptionBuilder.setTitle(st);
                exceptionBuilder.setMessage(getExceptionMessageId(exceptionType));
                exceptionBuilder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                exceptionBuilder = null;
                                isExceptionDialogShow = false;
                                finish();
                                SpUtils.getInstance(context).save("haslogined", false);
                                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        });
                exceptionBuilder.setCancelable(false);
                exceptionDialog = exceptionBuilder.create();
                exceptionDialog.show();
                // isConflict is set only after show returns. An exception while building or
                // showing is logged and leaves isConflict unchanged.
                isConflict = true;
            } catch (Exception e) {
                EMLog.e(TAG, "---------color conflictBuilder error" + e.getMessage());
            }
        }
    }

    /**
     * Requests one page of type 1 projects, pageSize rows at pageIndex, behind a progress dialog
     * that both callbacks close. Page 1 replaces the list, marks its first project selected, hands
     * it to the ProjectFragment on page 0 and installs a fresh adapter; later pages append.
     * pageIndex advances only while the list is shorter than totalRecorder. With totalRecorder 45,
     * page 1 gives 20 rows and index 2, page 2 gives 40 and index 3, and page 3 gives 45, turning
     * load-more off with index left at 3.
     */
    private void getKeyProject() {
        String getProjects = ConstantUtils.getProjects;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("pageIndex", "" + pageIndex);
        params.addQueryStringParameter("pageSize", "" + pageSize);
        params.addQueryStringParameter("type", "1");
        final Dialog dialog = Util.createProgressDialog(context,"正在请求");
        Util.showDialog(dialog, context);
        httpUtils.send(HttpRequest.HttpMethod.GET, getProjects, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.dismiss();
                        UtilLog.e("tag", "onSuccess--" + responseInfo.result.toString());
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String str = json.getString("errcode");
                            String msg = json.getString("msg");
                            if (str.equals("200")) {
                                KeyProjectList projectList =
                                        JsonUtils.ToGson(msg, KeyProjectList.class);
                                if (projectList.projectList != null && projectList.projectList.size() > 0) {
                                    if (pageIndex == 1) {
                                        keyprojectList.clear();
                                        projectList.projectList.get(0).isSelected = true;
                                        keyprojectList.addAll(projectList.projectList);
                                        if (keyprojectList.get(0) != null) {
                                            ((ProjectFragment) baseFragmentPagerAdapter.getFragment(0)).setProjectData(keyprojectList.get(0));
                                        }
                                        leftMenuAdapter = new LeftMenuAdapter();
                                        xlv_left_menu.setAdapter(leftMenuAdapter);
                                    } else {
                                        keyprojectList.addAll(projectList.projectList);
                                        leftMenuAdapter.notifyDataSetChanged();
                                    }
                                    xlv_left_menu.stopLoadMore();
                                    xlv_left_menu.stopRefresh();
                                    xlv_left_menu.setPullLoadFinish();
                                    if (keyprojectList.size() < projectList.totalRecorder) {
                                        xlv_left_menu.setPullLoadEnable(true);
                                        pageIndex++;
                                    } else {
                                        xlv_left_menu.setPullLoadEnable(false);
                                    }
                                } else {
                                    // On an empty page, an error code or an unparsable body, the
                                    // list's refresh and load states are stopped only when
                                    // pageIndex is past 1. pageIndex itself is unchanged, so the
                                    // next load-more asks for the same page again.
                                    if (pageIndex != 1) {
                                        xlv_left_menu.stopLoadMore();
                                        xlv_left_menu.stopRefresh();
                                        xlv_left_menu.setPullLoadFinish();
                                    }
                                }

                            } else {
                                if (pageIndex != 1) {
                                    xlv_left_menu.stopLoadMore();
                                    xlv_left_menu.stopRefresh();
                                    xlv_left_menu.setPullLoadFinish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (pageIndex != 1) {
                                xlv_left_menu.stopLoadMore();
                                xlv_left_menu.stopRefresh();
                                xlv_left_menu.setPullLoadFinish();
                            }
                        }
                        UtilLog.e("tag", user_type + "--user_type");
                        // This runs after every successful HTTP response, whatever its content.
                        // For user_type "2", an empty list hides the ProjectFragment menu controls
                        // and disables menu swiping, and a non-empty list shows them and enables
                        // it.
                        if (keyprojectList.size() == 0 && user_type.equals("2")) {
                            ((ProjectFragment) baseFragmentPagerAdapter.getFragment(0)).setMenuVisible(View.INVISIBLE);
                            ((ProjectFragment) baseFragmentPagerAdapter.getFragment(0)).setMenuButton(View.INVISIBLE);
                            menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                        } else if (keyprojectList.size() > 0 && user_type.equals("2")) {
                            ((ProjectFragment) baseFragmentPagerAdapter.getFragment(0)).setMenuVisible(View.VISIBLE);
                            ((ProjectFragment) baseFragmentPagerAdapter.getFragment(0)).setMenuButton(View.VISIBLE);
                            menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        UtilLog.e("tag", s + "--onFailure");
                        // The progress dialog is closed on failure too. As with an empty page,
                        // paging state is touched only past page 1.
                        dialog.dismiss();
                        if (pageIndex != 1) {
                            xlv_left_menu.stopLoadMore();
                            xlv_left_menu.stopRefresh();
                            xlv_left_menu.setPullLoadFinish();
                        }
                    }
                });
    }


    /**
     * Reads token, unit_type and user_type from SpUtils preferences, not from the intent; each is
     * null when absent.
     */
    private void fetchIntent() {
        token = SpUtils.getInstance(context).getString("token", null);
        local_unit_type = SpUtils.getInstance(context).getString("unit_type", null);
        user_type = SpUtils.getInstance(context).getString("user_type", null);
    }

    /**
     * Builds a left SlidingMenu over the activity content with a shadow, an offset and a 0.35
     * fade. It then sets an adapter over the still-empty keyprojectList, so the list has one
     * before any page loads. onCreate overrides the full-screen touch mode set here according to
     * user_type.
     */
    private void initSlidingMenu() {
        // configure the SlidingMenu
        menu = new SlidingMenu(context);
        Util.getScreenWidth(context);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.menu_main_left);

        xlv_left_menu = (XListView) menu.findViewById(R.id.xlv_left_menu);
        leftMenuAdapter = new LeftMenuAdapter();
        xlv_left_menu.setAdapter(leftMenuAdapter);
    }

    private void bindViews() {
        // The view is a MyViewPager held in a ViewPager field, so only ViewPager methods are
        // called on it.
        vp = (MyViewPager) findViewById(R.id.vp);
        rg_content_fragment = (LinearLayout) findViewById(R.id.rg_content_fragment);
        rl_project = (RelativeLayout) findViewById(R.id.rl_project);
        iv_project = (ImageView) findViewById(R.id.iv_project);
        tv_project = (TextView) findViewById(R.id.tv_project);
        //-----------消息
        rl_message = (RelativeLayout) findViewById(R.id.rl_message);
        iv_message = (ImageView) findViewById(R.id.iv_message);
        tv_unreadmsg_number = (TextView) findViewById(R.id.tv_unreadmsg_number);
        tv_message = (TextView) findViewById(R.id.tv_message);

        //------------通讯录
        rl_addresslist = (RelativeLayout) findViewById(R.id.rl_addresslist);
        iv_addresslist = (ImageView) findViewById(R.id.iv_addresslist);
        tv_addresslist = (TextView) findViewById(R.id.tv_addresslist);
        tv_unreadmsg_friend = (TextView) findViewById(R.id.tv_unreadmsg_friend);

        rl_find = (RelativeLayout) findViewById(R.id.rl_find);
        iv_find = (ImageView) findViewById(R.id.iv_find);
        tv_find = (TextView) findViewById(R.id.tv_find);

        rl_my = (RelativeLayout) findViewById(R.id.rl_my);
        iv_my = (ImageView) findViewById(R.id.iv_my);
        tv_my = (TextView) findViewById(R.id.tv_my);
    }

    /**
     * Must run after bindViews, because it collects the bound tab views into the index lists.
     */
    private void initDatas() {
        instance = this;
        tvLiist.add(tv_project);
        tvLiist.add(tv_message);
        tvLiist.add(tv_addresslist);
        tvLiist.add(tv_my);

        ivLiist.add(iv_project);
        ivLiist.add(iv_message);
        ivLiist.add(iv_addresslist);
        ivLiist.add(iv_my);

        rlLiist.add(rl_project);
        rlLiist.add(rl_message);
        rlLiist.add(rl_addresslist);
        rlLiist.add(rl_my);

        // Fragment order fixes the page indices: 0 project, 1 message, 2 address list, 3 my.
        // getKeyProject and LeftMenuAdapter cast page 0 to ProjectFragment, so it must stay first.
        List<Fragment> fragmentList = new ArrayList<>();
        messageFragment=new MessageFragment();
        addressFragment=new AddressFragment();
        fragmentList.add(new ProjectFragment());
        fragmentList.add(messageFragment);
        fragmentList.add(addressFragment);
        fragmentList.add(new MyFragment());
        baseFragmentPagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        vp.setAdapter(baseFragmentPagerAdapter);

        initTab(selectTab);

        // With four pages, a limit of 3 keeps every other page within reach of the current one, so
        // switching tabs never tears a fragment down.
        vp.setOffscreenPageLimit(3);
    }


    /**
     * Each tab click copies its index into a final variable for the listener to use.
     * Pull-to-refresh restarts paging at 1, while load-more requests whatever pageIndex
     * getKeyProject left behind.
     */
    private void bindListeners() {
        for (int i = 0; i < rlLiist.size(); i++) {
            final int index = i;
            rlLiist.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initTab(index);
                }
            });
        }

        xlv_left_menu.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                getKeyProject();
            }

            @Override
            public void onLoadMore() {
                getKeyProject();
            }
        });

    }

    /**
     * Moves the pager and marks only the matching icon as selected; text and container views are
     * not changed here.
     */
    private void initTab(int index) {
        selectTab = index;
        vp.setCurrentItem(index);
        for (int i = 0; i < ivLiist.size(); i++) {
            if (i == index) {
                ivLiist.get(i).setSelected(true);
            } else {
                ivLiist.get(i).setSelected(false);
            }
        }
    }

    /**
     * menu is null when onCreate skipped setup after a login hand-off, and this then does nothing.
     */
    public void setMenuOpen() {
        if (menu != null) {
            menu.toggle();
        }
    }

    /**
     * Exiting needs two back presses within 2000 ms. A press at 10000 ms with firstTime 0 gives a
     * gap of 10000, so the hint shows and firstTime becomes 10000. A press at 11500 gives 1500,
     * not above 2000, so the activity finishes and the process exits. A press at 13000 would show
     * the hint again. Back key-down events report true; other events go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isEvent = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {
                ToastUtils.shortgmsg(context, "再按一次退出程序");
                firstTime = secondTime;
            } else {
                finish();
                System.exit(0);
            }
            isEvent = true;
        } else {
            isEvent = super.onKeyDown(keyCode, event);
        }
        return isEvent;
    }

    /**
     * Listens on the app-local broadcast bus for contact and group changes. Each one recounts the
     * invitation badge and refreshes the address fragment. onDestroy unregisters the receiver.
     */
    private void registerBroadcastReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_contact_changed");
        intentFilter.addAction("action_group_changed");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UtilLog.e("tag", "收到消息" + intent.getAction());
                // 刷新
                refreshUIWithMessage();
                if (addressFragment != null) {
                    addressFragment.refresh();
                }
            }
        };

        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Uses the chat client's total unread count. 0 hides the badge, and any other value is shown
     * as text, so 7 shows "7".
     */
    public void updateUnreadLabel() {
        int count = EMClient.getInstance().chatManager().getUnreadMessageCount();
        if (count != 0) {
            tv_unreadmsg_number.setText(count + "");
            tv_unreadmsg_number.setVisibility(View.VISIBLE);
        } else {
            tv_unreadmsg_number.setVisibility(View.GONE);
        }
    }

    /**
     * Number of invitations with status BEINVITEED, counted again from zero on each
     * refreshUIWithMessage call.
     */
    int beinviteed_num = 0;

    /**
     * Copies the stored invitation list, counts the BEINVITEED entries and shows that number on
     * the address-list tab, hidden at 0. With three stored invitations of which two are
     * BEINVITEED, the badge shows "2". It then asks the address fragment to update its own marker
     * and the pager adapter to refresh.
     */
    public void refreshUIWithMessage() {
        // 刷新底部栏好友邀请数
        beinviteed_num = 0;
        InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(context);
        List<InviteMessage> inviteMessages = new ArrayList<InviteMessage>();
        // A null or empty list leaves inviteMessages empty, so the count stays 0.
        if (inviteMessgeDao.getMessagesList() != null && inviteMessgeDao.getMessagesList().size() > 0) {
            inviteMessages.addAll(inviteMessgeDao.getMessagesList());
        }
        for (InviteMessage inviteMessage : inviteMessages) {
            if (inviteMessage.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED) {
                beinviteed_num++;
            }
        }
        UtilLog.e("tag", "beinviteed_num:" + beinviteed_num);
        if (beinviteed_num == 0) {
            tv_unreadmsg_friend.setVisibility(View.GONE);
        } else {
            tv_unreadmsg_friend.setVisibility(View.VISIBLE);
            tv_unreadmsg_friend.setText(beinviteed_num + "");
        }
        addressFragment.showPoint();
        if (baseFragmentPagerAdapter != null) {
            baseFragmentPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Flags carried by a later intent to this existing activity get the same dialog handling as
     * the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showExceptionDialogFromIntent(intent);
    }

    /**
     * Each resume refreshes the stored linked-user data. It also adds back the chat listener that
     * onStop removed and recounts messages that arrived while stopped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getThirdUserData();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        updateUnreadLabel();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    /**
     * Dismisses any exception dialog and resets its flag so the dialog does not outlive the
     * window. The receiver is unregistered only if registerBroadcastReceiver ran, which onCreate
     * skips after a login hand-off.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
        if (exceptionBuilder != null) {
            if (exceptionDialog != null) {
                exceptionDialog.dismiss();
                exceptionDialog = null;
            }
            exceptionBuilder = null;
            isExceptionDialogShow = false;
        }

        if (broadcastReceiver != null) {
            unregisterBroadcastReceiver();
        }
    }

    private void unregisterBroadcastReceiver() {
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Maps the three flag names used by showExceptionDialogFromIntent to message strings; any
     * other value falls back to the network error text.
     */
    private int getExceptionMessageId(String exceptionType) {
        if (exceptionType.equals("conflict")) {
            return R.string.connect_conflict;
        } else if (exceptionType.equals("account_removed")) {
            return R.string.em_user_remove;
        } else if (exceptionType.equals("user_forbidden")) {
            return R.string.user_forbidden;
        }
        return R.string.Network_error;
    }

// -----------实现推送---------------------

    public class MessageReceiver extends BroadcastReceiver {

        /**
         * Every broadcast first refreshes the unread count, whatever its action. A message action
         * becomes a toast: message "hi" with extras "k" gives "message : hi\nextras : k\n". The
         * extras line is left out when ExampleUtil.isEmpty accepts the extras. Contact changes
         * recount invitations, and any exception is logged and swallowed inside onReceive.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUnreadLabel();
            UtilLog.e("tag", "收到新消息");

            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                    if (!ExampleUtil.isEmpty(extras)) {
                        showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                    }
                    setCostomMsg(showMsg.toString());
                } else if ("action_contact_changed".equals(intent.getAction())) {
                    refreshUIWithMessage();
                }
            } catch (Exception e) {
                Log.e("tag", "MessageReceiver onReceive error", e);
            }

        }
    }

    /**
     * Handles the result of the JPush alias and tag call. Code 0 saves the alias to the server
     * through updatePush(false). Code 6002, which the log line calls a timeout, posts the same
     * aliasAndTags to mHandler again after 1000 * 60 = 60000 ms. That repeats each minute until
     * another code comes back. Other codes are only logged.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    String logs = "Set tag and alias success";
                    Log.e("tag", logs);
                    // 保存别名到后台
                    updatePush(false);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.e("tag", logs);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, aliasAndTags), 1000 * 60);
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e("tag", logs);
            }
        }
    };

    private static final int MSG_SET_ALIAS = 1001;

    /**
     * Makes the JPush alias call from a queued message whose obj must be an AliasAndTags. setAlias
     * posts the first message and mAliasCallback posts the retries.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.e("tag", "Set alias in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), ((AliasAndTags) msg.obj).alias, ((AliasAndTags) msg.obj).tagSet, mAliasCallback);
                    break;

                default:
                    Log.e("tag", "Unhandled msg - " + msg.what);
            }
        }
    };

    private AliasAndTags aliasAndTags;

    /**
     * Shows the built push text as a short toast.
     */
    private void setCostomMsg(String msg) {
        ToastUtils.shortgmsg(context, msg);
    }

    /**
     * Takes the alias from the stored loginid and the tags from the comma-separated tags
     * preference. All whitespace is stripped from each item, and only items
     * ExampleUtil.isValidTagAndAlias accepts are kept. The LinkedHashSet keeps first-seen order
     * and drops repeats, so " a, b ,a" yields a then b if both pass. The result is kept in
     * aliasAndTags, which updatePush and retries read later, then posted to mHandler.
     */
    private void setAlias() {
        aliasAndTags = new AliasAndTags();
        aliasAndTags.alias = SpUtils.getInstance(context).getString("loginid", "");
        String[] sArray = SpUtils.getInstance(context).getString("tags", "").split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            if (ExampleUtil.isValidTagAndAlias(sTagItme.replaceAll("\\s*", ""))) {
                tagSet.add(sTagItme.replaceAll("\\s*", ""));
            }
        }
        aliasAndTags.tagSet = tagSet;

        UtilLog.e("tag", aliasAndTags.alias + "--" + JsonUtils.toJSonStr(aliasAndTags.tagSet));
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, aliasAndTags));

    }

    @Override
    public void setViewTitle(int resouceId) {
        super.setViewTitle(resouceId);
    }

    /**
     * Holds a row's subviews in the row's tag, so recycled rows skip the findViewById calls.
     */
    static class ViewHolder {
        public TextView tv_main_project_name;
        public LinearLayout ll_main_project;
        public TextView tv_project_name;
        public TextView tv_project_address;
        public TextView tv_project_type;// 区分其他项目和基建项目
        public LinearLayout ll_main_left_menu;
        public SquareLayout sl_over_time_num;
        public TextView tv_over_time_num;
    }

    /**
     * Draws keyprojectList in the left menu and handles single selection; getItemId returns 0 for
     * every row.
     */
    private class LeftMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return keyprojectList.size();
        }

        @Override
        public Object getItem(int position) {
            return keyprojectList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_main_left_menu, null);
                holder.tv_project_name = (TextView) convertView.findViewById(R.id.tv_project_name);
                holder.tv_project_address = (TextView) convertView.findViewById(R.id.tv_project_address);
                holder.ll_main_left_menu = (LinearLayout) convertView.findViewById(R.id
                        .ll_main_left_menu);
                holder.sl_over_time_num = (SquareLayout) convertView.findViewById(R.id
                        .sl_over_time_num);

                holder.tv_over_time_num = (TextView) convertView.findViewById(R.id
                        .tv_over_time_num);
                holder.ll_main_project = (LinearLayout) convertView.findViewById(R.id
                        .ll_main_project);
                holder.tv_main_project_name = (TextView) convertView.findViewById(R.id
                        .tv_main_project_name);
                holder.tv_project_type = (TextView) convertView.findViewById(R.id
                        .tv_project_type);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The selection icon is not kept in the holder, so it is looked up on every call.
            ImageView iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
            // A row with project_son_id shows the sub-project name as its title and the parent
            // name on an extra line. Otherwise the extra line is hidden and the project name is
            // the title.
            if (keyprojectList.get(position).project_son_id != null) {
                holder.ll_main_project.setVisibility(View.VISIBLE);
                holder.tv_project_name.setText(keyprojectList.get(position).project_son_name);
                holder.tv_main_project_name.setText(keyprojectList.get(position).project_name);
            } else {
                holder.ll_main_project.setVisibility(View.GONE);
                holder.tv_project_name.setText(keyprojectList.get(position).project_name);
            }
            holder.tv_project_address.setText(keyprojectList.get(position).build_address);
            if (keyprojectList.get(position).isSelected) {
                iv_selected.setSelected(true);
            } else {
                iv_selected.setSelected(false);
            }
            // A new click listener is set on each bind, and the final position ties it to the row
            // it was bound for. A click clears every isSelected flag, sets this row's, hands the
            // project to the ProjectFragment on page 0 and redraws the list, keeping exactly one
            // row selected.
            holder.ll_main_left_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < keyprojectList.size(); i++) {
                        keyprojectList.get(i).isSelected = false;
                    }
                    keyprojectList.get(position).isSelected = true;
                    if (keyprojectList.get(position) != null) {
                        ((ProjectFragment) baseFragmentPagerAdapter.getFragment(0)).setProjectData(keyprojectList.get(position));
                    }
                    leftMenuAdapter.notifyDataSetChanged();
                }
            });
            //设置超时信息
            if ("0".equals(keyprojectList.get(position).is_timeout)) {
                holder.sl_over_time_num.setVisibility(View.GONE);
                holder.tv_over_time_num.setVisibility(View.GONE);
            } else if ("1".equals(keyprojectList.get(position).is_timeout)) {
                if (!"0".equals(keyprojectList.get(position).timeOutCount)) {
                    holder.sl_over_time_num.setVisibility(View.VISIBLE);
                    holder.tv_over_time_num.setVisibility(View.VISIBLE);
                    holder.tv_over_time_num.setText("" + keyprojectList.get(position).timeOutCount);
                } else {
                    holder.sl_over_time_num.setVisibility(View.GONE);
                    holder.tv_over_time_num.setVisibility(View.GONE);
                }
            } else {
                holder.sl_over_time_num.setVisibility(View.GONE);
                holder.tv_over_time_num.setVisibility(View.GONE);
            }
            //设置项目类型
            if ("1".equals(keyprojectList.get(position).project_type)) {
                holder.tv_project_type.setVisibility(View.VISIBLE);
                if ("1".equals(keyprojectList.get(position).project_nature)) {
                    // 新建
                    holder.tv_project_type.setText("类型:基建-新建");
                } else if ("2".equals(keyprojectList.get(position).project_nature)) {
                    //在建
                    holder.tv_project_type.setText("类型:基建-在建");
                } else {
                    holder.tv_project_type.setText("");
                }
            } else if ("0".equals(keyprojectList.get(position).project_type)) {
                holder.tv_project_type.setVisibility(View.GONE);
            } else if ("99".equals(keyprojectList.get(position).project_type)) {
                holder.tv_project_type.setVisibility(View.VISIBLE);
                if ("1".equals(keyprojectList.get(position).project_nature)) {
                    // 新建
                    holder.tv_project_type.setText("类型:其他-新建");
                } else if ("2".equals(keyprojectList.get(position).project_nature)) {
                    //在建
                    holder.tv_project_type.setText("类型:其他-在建");
                } else {
                    holder.tv_project_type.setText("");
                }
            } else {
                holder.tv_project_type.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Alias and tag pair carried in the handler message's obj and kept in aliasAndTags.
     */
    class AliasAndTags implements Serializable {
        String alias;
        Set<String> tagSet;
    }

    // 更新别名
    private void updatePush(final boolean isCancel) {
        // Sends the push registration to the server as a JSON PUT body with app_type "1".
        // registration_id is the stored alias, or "[clear]" when isCancel is true. The alias comes
        // from the aliasAndTags field, so setAlias must have run first.
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);

        Map<String, String> hasMap = new HashMap<String, String>();

        int jpush_type = 0;
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            jpush_type = appInfo.metaData.getInt("JPUSH_TYPE");
        } catch (Exception e) {
            e.printStackTrace();
        }

        UtilLog.e("tag", "哈哈" + jpush_type);
        hasMap.put("app_type", "1");
        if (isCancel) {
            hasMap.put("registration_id", "[clear]");
        } else
            hasMap.put("registration_id", aliasAndTags.alias);
        Gson gson = new Gson();
        try {
            // Gson turns the map into JSON sent as a UTF-8 string entity. If encoding fails, the
            // body is left unset and the request is still sent.
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        httpUtils.send(HttpRequest.HttpMethod.PUT, ConstantUtils.updateUserJPushId, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        UtilLog.e("tag", "updateUserJPushId_filed");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            UtilLog.e("tag", responseInfo.result);
                            String str = json.getString("errcode");
                            String msg = json.getString("msg");
                            // Only the outcome is logged; neither path retries or changes any
                            // state.
                            if (Integer.parseInt(str) == 200) {
                                UtilLog.e("tag", "updateUserJPushId_sucess");
                            } else {
                                UtilLog.e("tag", "updateUserJPushId_filed" + msg);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    // -----------------检测更新----------------------------
    private void initUpdata() {
        // Registers the update check with this activity. When a new version is reported, result
        // becomes an AppBean and a confirm dialog is offered; confirming starts a download from
        // its URL. Cancel passes a null listener, and the no-update case does nothing.
        PgyUpdateManager.register(this, new UpdateManagerListener() {

            @Override
            public void onUpdateAvailable(String result) {
                // 将新版本信息封装到AppBean中
                final AppBean appBean = getAppBeanFromString(result);
                Util.showDialog(MainActivity.this, "有新版本是否更新?", "确定", "取消", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDownloadTask(MainActivity.this, appBean.getDownloadURL());
                    }
                }, null);
            }

            @Override
            public void onNoUpdateAvailable() {

            }
        });
    }
}
