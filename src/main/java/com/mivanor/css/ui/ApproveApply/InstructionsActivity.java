/*
 * Hosts a tabbed pager of QingshiFragment request lists, one page per status, with a filter
 * button, an optional add button and an optional all/mine toggle. Permissions passed in the intent
 * decide whether the editing tab, the add button and the toggle appear, so fetchIntent has to run
 * before initData and initViewPager. The fragments list, rebound to the pager's live instances, is
 * how the toggle and onActivityResult reach pages to call refresh. Search, add and detail screens
 * are started for a result. An OK result refreshes, respectively, the current page, the editing
 * and in-progress pages, or every page.
 */
package com.mivanor.css.ui.ApproveApply;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivanor.css.R;
import com.mivanor.css.bean.ApplyItems;
import com.mivanor.css.bean.GetUserPermissions;
import com.mivanor.css.bean.OverseePerformDepartment;
import com.mivanor.css.bean.UserInfo;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.MyViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InstructionsActivity extends BaseActivity {

    private static final String TAG = "InstructionsActivity";
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them.
     */
    private static final int ADD_STRUCTION = 1;
    private static final int SEARCHAPPLY = 3;
    private static final int DETAIL = 2;
    /**
     * fragments and tabTitles are kept index-aligned, so entry i of each describes the same pager
     * page. onActivityResult relies on this when it matches pages by title.
     */
    private List<Fragment> fragments = new ArrayList<>();
    public List<String> tabTitles = new ArrayList<>();
    /**
     * Filled from the launching intent. Its sole_name values decide which tabs, buttons and
     * toggles appear.
     */
    private List<GetUserPermissions.Permission> permissions = new ArrayList<>();
    private QingShiAdapter qingShiAdapter;
    private TabLayout tb_title_qingshi;
    private MyViewPager mvp_content_qingshi;
    private String token;
    private boolean isapply_add;
    private boolean isapply_send;
    private ArrayList<Integer> apply_departments = new ArrayList<>();
    private ArrayList<Integer> handing_departments = new ArrayList<>();
    private ArrayList<Integer> apply_type = new ArrayList<>();
    private String department_level;
    private String area_level;
    private List<OverseePerformDepartment.Department> department = new ArrayList<>();
    private String type = "0";
    private String local_user_id;
    private String department_id;
    private String content;
    private String title;
    private String user_type;
    private List<UserInfo.Department> local_departments = new ArrayList<>();//登陆人的汇报部门
    private String monthTime;
    private ApplyItems applyItems;
    private LinearLayout ll_qingshi;
    private LinearLayout ll_all;
    private ImageView iv_all;
    private ImageView iv_my;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_instructions);
        fetchIntent();
        // bindViews must precede initData, which sets visibility and selection on the bound views.
        bindViews();
        initData();
        initViewPager();
        bindListener();
    }

    private void bindListener() {
        iv_all.setOnClickListener(this);
        iv_my.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_all://全部请示事项

                iv_all.setSelected(true);
                iv_my.setSelected(false);
                // Every page is told to reload with "1"; the my-items branch below passes "0" to
                // the same method.
                for (int i = 0; i < fragments.size(); i++) {
                    ((QingshiFragment) fragments.get(i)).refresh("1");
                }
                break;
            case R.id.iv_my://我的请示事项
                iv_all.setSelected(false);
                iv_my.setSelected(true);
                for (int i = 0; i < fragments.size(); i++) {
                    ((QingshiFragment) fragments.get(i)).refresh("0");
                }
                break;
            default:
                break;
        }
    }

    private void initViewPager() {
        // The editing tab is added first and only with APPLY_ADD. Pages are therefore either [编辑中
        // type -1, 进行中 type 1, 已完成 type 2] or just the last two.
        if (isapply_add) {
            tabTitles.add("编辑中");
            QingshiFragment bjzFragment = new QingshiFragment();
            Bundle bjzbundle = new Bundle();
            bjzbundle.putString("type", "-1");
            if (department_id != null) {
                bjzbundle.putString("department_id", department_id);
            }
            // Each page receives the same permission list through its arguments.
            bjzbundle.putSerializable("permissions", (Serializable) permissions);
            bjzFragment.setArguments(bjzbundle);
            fragments.add(bjzFragment);
        }
        tabTitles.add("进行中");
        tabTitles.add("已完成");
        QingshiFragment jxzFragment = new QingshiFragment();
        Bundle jxzbundle = new Bundle();
        jxzbundle.putString("type", "1");
        if (department_id != null) {
            jxzbundle.putString("department_id", department_id);
        }
        jxzbundle.putSerializable("permissions", (Serializable) permissions);
        jxzFragment.setArguments(jxzbundle);

        QingshiFragment ywcFragment = new QingshiFragment();
        Bundle ywcbundle = new Bundle();
        ywcbundle.putString("type", "2");
        if (department_id != null) {
            ywcbundle.putString("department_id", department_id);
        }
        ywcbundle.putSerializable("permissions", (Serializable) permissions);
        ywcFragment.setArguments(ywcbundle);

        fragments.add(jxzFragment);
        fragments.add(ywcFragment);

        qingShiAdapter = new QingShiAdapter(getSupportFragmentManager());
        mvp_content_qingshi.setAdapter(qingShiAdapter);
        // After recreation the adapter reuses the fragments the FragmentManager restored, so the
        // list is pointed at the instances the pager actually shows.
        qingShiAdapter.startUpdate(mvp_content_qingshi);
        for (int i = 0; i < fragments.size(); i++) {
            fragments.set(i, (Fragment) qingShiAdapter.instantiateItem(mvp_content_qingshi, i));
        }
        // startUpdate and finishUpdate bracket the instantiateItem calls, as PagerAdapter
        // requires; finishUpdate commits the pending fragment transaction.
        qingShiAdapter.finishUpdate(mvp_content_qingshi);
        tb_title_qingshi.setupWithViewPager(mvp_content_qingshi);
        // A limit equal to the page count keeps off-screen pages from being torn down while
        // swiping, so the loops that refresh every fragment reach live pages.
        mvp_content_qingshi.setOffscreenPageLimit(fragments.size());
    }

    private class QingShiAdapter extends FragmentPagerAdapter {

        public QingShiAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only for pages the FragmentManager has not restored; a restored fragment is
            // used instead when one exists.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            UtilLog.e("tag", tabTitles.get(position));
            return tabTitles.get(position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case ADD_STRUCTION://刷新 编辑中 进行中的
                    for (int i = 0; i < fragments.size(); i++) {
                        // Matching by title works whether or not the editing tab exists. With
                        // APPLY_ADD, pages 0 and 1 refresh; without it, only page 0 does.
                        if (tabTitles.get(i).equals("编辑中") || tabTitles.get(i).equals("进行中")) {
                            ((QingshiFragment) fragments.get(i)).refresh();
                        }
                    }
                    break;
                case DETAIL:
                    // A detail result refreshes every page regardless of status.
                    for (int i = 0; i < fragments.size(); i++) {
                        ((QingshiFragment) fragments.get(i)).refresh();
                    }
                    break;
                case SEARCHAPPLY:
                    apply_departments = data.getIntegerArrayListExtra("apply_departments");
                    handing_departments = data.getIntegerArrayListExtra("handing_departments");
                    apply_type = data.getIntegerArrayListExtra("apply_type");
                    content = data.getStringExtra("content");
                    title = data.getStringExtra("title");
                    UtilLog.e("tag", title + "--" + "content::" + content + "--" + "apply_type::" + apply_type + "apply_departments--" + JsonUtils.toJSonStr(apply_departments) + "--" + JsonUtils.toJSonStr(handing_departments));
                    // Only the visible page gets the search filters. Pager positions and fragments
                    // share indices, so the current item picks its fragment directly.
                    int curitem = mvp_content_qingshi.getCurrentItem();
                    ((QingshiFragment) fragments.get(curitem)).refresh(title, content, apply_departments, handing_departments, apply_type);
                    break;
                default:
                    break;
            }
    }

    private void initData() {
        for (int i = 0; i < permissions.size(); i++) {
            // Each permission is checked against three names. APPLY_ADD also shows the add button
            // that onRight2Click answers.
            if ("APPLY_ADD".equals(permissions.get(i).sole_name)) {
                isapply_add = true;
                setRight2ResouceId(R.drawable.add_change_task);
            }
            if ("APPLY_SEND".equals(permissions.get(i).sole_name)) {
                isapply_send = true;
            }
            // ll_qingshi, which holds the all/mine toggle, is made visible only for APPLY_ALL.
            if ("APPLY_ALL".equals(permissions.get(i).sole_name)) {
                ll_qingshi.setVisibility(View.VISIBLE);
            }
        }
        setBaseTitle("请示事项");
        setRight1ResouceId(R.drawable.screen);
        // Starts in the my-items state, matching the "0" branch of onClick.
        iv_my.setSelected(true);
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // Filters are cleared before the search screen opens. A cancelled search therefore leaves
        // them empty until a later OK result overwrites them.
        apply_departments = new ArrayList<>();
        handing_departments = new ArrayList<>();
        apply_type = null;
        content = null;
        title = null;
        Intent intent = new Intent(context, SearchApplyActivity.class);
        startActivityForResult(intent, SEARCHAPPLY);
    }

    @Override
    public void onRight2Click() {
        super.onRight1Click();
        Intent intent = new Intent(context, AddForInstructionsActivity.class);
        startActivityForResult(intent, ADD_STRUCTION);
    }

    private void bindViews() {
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        tb_title_qingshi = (TabLayout) findViewById(R.id.tb_title_qingshi);
        mvp_content_qingshi = (MyViewPager) findViewById(R.id.mvp_content_qingshi);
        ll_qingshi = (LinearLayout) findViewById(R.id.ll_qingshi);
        iv_all = (ImageView) findViewById(R.id.iv_all);
        iv_my = (ImageView) findViewById(R.id.iv_my);

    }

    private void fetchIntent() {
        token = SpUtils.getInstance(context).getString("token", null);
        permissions = (List<GetUserPermissions.Permission>) getIntent().getSerializableExtra("permissions");
        local_user_id = SpUtils.getInstance(context).getString("user_id", null);
        department_level = SpUtils.getInstance(context).get("DEPARTMENT_LEVEL", null);
        area_level = SpUtils.getInstance(context).get("area_level", null);
        // Falls back to an empty list when the extra is missing, so initData and the page bundles
        // always have a list to read.
        if (permissions == null) {
            permissions = new ArrayList<>();
        }
        // Parses the stored user profile JSON to get the login user's reporting departments.
        UserInfo userInfo = JsonUtils.ToGson(SpUtils.getInstance(context).getString("userinfo", null), UserInfo.class);
        local_departments = userInfo.departments;

    }

}
