/*
 * Shows a tabbed list of key projects whose tabs depend on the signed-in user's first department,
 * read from stored user info. onCreate runs fetchIntent, bindViews, initData and bindListener in
 * that order: the stored departments and the incoming project_type must be read before initData
 * builds the pages, and the views must be bound before the later two use them. Each page is a
 * KeyProjectMyFragment whose "type" argument ("2", "1" or "0") selects what it requests. The
 * activity tracks the selected tab's type and passes it to the search screen, whose result
 * replaces the list on the page being shown.
 */
package com.mivanor.css.ui.KeyProject;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanor.css.R;
import com.mivanor.css.bean.KeyProjectList;
import com.mivanor.css.bean.UserInfo;
import com.mivanor.css.ui.ApproveApply.ApplyHistoryActivity;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class KeyProjectActivity extends BaseActivity {

    private TabLayout tab_layout;
    private ImageView iv_back, iv_search;
    private TextView tv_history;
    private MyViewPager vp_task;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Departments parsed from the stored user info; initData reads only the first entry, so the
     * list must hold at least one.
     */
    private List<UserInfo.Department> local_departments = new ArrayList<UserInfo.Department>();
    /**
     * Request type of the selected tab, sent to ScreenActivity as the "type" extra; it is kept
     * equal to the current page's "type" argument.
     */
    private String type;
    /**
     * Filled in the same order as fragments, so index i titles page i.
     */
    private List<String> tabTitles = new ArrayList<>();
    private String project_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_project);
        fetchIntent();
        bindViews();
        initData();
        bindListener();
    }

    /**
     * {@link Activity}间传值接收
     */
    private void fetchIntent() {
        // The stored user info is a JSON string parsed into UserInfo; its departments decide which
        // tabs initData builds.
        String userinfo = SpUtils.getInstance(context).getString("userinfo", null);
        UserInfo users_info = JsonUtils.ToGson(userinfo, UserInfo.class);
        local_departments = users_info.departments;
        project_type = getIntent().getStringExtra("project_type");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_search:
                Intent intent = new Intent(KeyProjectActivity.this, ScreenActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("project_type", project_type);
                // Request code 1 is matched in onActivityResult together with result code 2.
                startActivityForResult(intent,1);
                break;
            case R.id.tv_history:
                intent = new Intent(KeyProjectActivity.this, ApplyHistoryActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1 && resultCode == 2){
            // The search screen returns its filtered list under "projectLists", and it replaces
            // the list of the page currently showing.
            List<KeyProjectList.Projects> projectLists = (List<KeyProjectList.Projects>) data.getSerializableExtra("projectLists");
            KeyProjectMyFragment myProjectsFragment= (KeyProjectMyFragment) fragments.get(vp_task.getCurrentItem());
            myProjectsFragment.refresh(projectLists);
        }
    }

    /**
     * 绑定事件监听
     */
    private void bindListener() {
        iv_back.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        tv_history.setOnClickListener(this);
        tab_layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                vp_task.setCurrentItem(tab.getPosition());
                // Maps the tab index back to that page's "type" argument: with two pages the order
                // is 我负责的, 全部 ("1", "0"); with three it is 我审批的, 我负责的, 全部 ("2", "1", "0"). A
                // single page needs no mapping because initData already set type to "0".
                if (fragments.size() == 2) {
                    if (tab.getPosition() == 0) {
                        type = "1";
                    } else if (tab.getPosition() == 1) {
                        type = "0";
                    }
                } else if (fragments.size() == 3) {
                    if (tab.getPosition() == 0) {
                        type = "2";
                    } else if (tab.getPosition() == 1) {
                        type = "1";
                    } else if (tab.getPosition() == 2) {
                        type = "0";
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {

        KeyProjectMyFragment fragment_apply = new KeyProjectMyFragment();//我审批的
        Bundle bundle = new Bundle();
        bundle.putString("type", "2");//请求函数的type=2
        bundle.putString("project_type", project_type);
        fragment_apply.setArguments(bundle);
        KeyProjectMyFragment fragment_management = new KeyProjectMyFragment();//我负责的
        Bundle bundle1 = new Bundle();
        bundle1.putString("type", "1");//请求函数的type=1
        bundle1.putString("project_type", project_type);
        fragment_management.setArguments(bundle1);
        KeyProjectMyFragment fragment_total = new KeyProjectMyFragment();//全部
        Bundle bundle2 = new Bundle();
        bundle2.putString("type", "0");//请求函数的type=0
        bundle2.putString("project_type", project_type);
        fragment_total.setArguments(bundle2);
        // Only the first department decides the layout, and the first matching branch wins.
        // Example: empty department_id and empty position_category_id give [我负责的, 全部]; area_level
        // "3", empty department_id and department_level "50" give [我审批的, 我负责的, 全部];
        // position_category_id "2" with no earlier branch matching gives [全部] only.
        UserInfo.Department department = local_departments.get(0);
        if ((TextUtils.isEmpty(department.department_id) && TextUtils.isEmpty(department.position_category_id)) || "1".equals(department.position_category_id)) {
            //负责人
            fragments.add(fragment_management);
            tabTitles.add("我负责的");
        } else if ("3".equals(department.area_level) && TextUtils.isEmpty(department.department_id) && !TextUtils.isEmpty(department.department_level) && Integer.parseInt(department.department_level) < 100) {
            fragments.add(fragment_apply);
            fragments.add(fragment_management);
            tabTitles.add("我审批的");
            tabTitles.add("我负责的");
        } else if ("4".equals(department.area_level) && "1".equals(department.department_level)) {
            fragments.add(fragment_management);
            tabTitles.add("我负责的");
        } else if (!"2".equals(department.position_category_id)) {
            fragments.add(fragment_apply);
            fragments.add(fragment_management);
            tabTitles.add("我审批的");
            tabTitles.add("我负责的");
        }

        // The 全部 page (type "0") is added in every case and always last, so there is at least one
        // page.
        fragments.add(fragment_total);
        tabTitles.add("全部");
        vp_task.setAdapter(new ApprovalApplyFragmentPager(getSupportFragmentManager(), fragments));
        vp_task.setOffscreenPageLimit(1);
        tab_layout.setupWithViewPager(vp_task);
        vp_task.setCurrentItem(0);
        // bindListener runs after initData, so this first selection never reaches onTabSelected.
        // type is set here directly instead, from the first tab's page.
        type = fragments.get(0).getArguments().getString("type");
    }

    /**
     * {@link android.view.Window}绑定控件
     */
    private void bindViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
        vp_task = (MyViewPager) findViewById(R.id.vp_task);
        tv_history = (TextView) findViewById(R.id.tv_history);

    }

    public class ApprovalApplyFragmentPager extends FragmentPagerAdapter {

        private ArrayList<Fragment> list;

        public ApprovalApplyFragmentPager(FragmentManager fm) {
            super(fm);
        }

        public ApprovalApplyFragmentPager(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            // The cast keeps the activity's own list object rather than a copy, so both sides
            // share the page entries.
            list = (ArrayList) fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Writing the attached instance back keeps fragments.get(position) pointing at the
            // fragment on screen, which the cast in onActivityResult relies on.
            list.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the activity's tabTitles; setupWithViewPager uses them as tab
            // labels.
            return tabTitles.get(position);
        }
    }
}
