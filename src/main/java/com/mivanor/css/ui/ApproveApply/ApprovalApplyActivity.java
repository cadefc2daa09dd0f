/*
 * Shows a project's approval applications as one to three tabbed ApplyFragment pages, chosen from
 * the project passed in the intent. onCreate reads the intent extras and the stored user_type,
 * binds the views and click handlers, then initData builds the pages and their tab titles and
 * attaches them to the pager through ApprovalApplyFragmentPager. The add button opens
 * ApprovalApplicationActivity for a result, and a RESULT_OK reply makes the currently visible page
 * reload. The history button opens ReminderHistoryActivity with the same project.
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

import com.mivanor.css.R;
import com.mivanor.css.bean.KeyProjectList;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class ApprovalApplyActivity extends BaseActivity {


    private MyViewPager vpTask;
    /**
     * Parallel to tabTitles: page i in this list is shown under title i, and the adapter reads
     * both lists by the same index, so they must grow together.
     */
    private ArrayList<Fragment> list = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    private TabLayout tab_layout;
    private KeyProjectList.Projects project;
    private ImageView iv_back;
    private ImageView iv_add;
    private ImageView iv_history;
    private String user_type;
    /**
     * Request code for the add-approval screen; onActivityResult only reacts when the reply
     * carries this code.
     */
    private static final int ADDAPPROVE = 2;
    private String type;
    private boolean history;

    /**
     * The order matters: fetchIntent fills project, user_type, type and history before initData
     * reads them, and bindView must run before bindListener and initData touch the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approve_apply);
        fetchIntent();
        bindView();
        bindListener();
        initData();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == ADDAPPROVE) {
            // The cast holds because initData only ever adds ApplyFragment instances. The current
            // pager index picks the visible page: with project_nature "1" and the second tab
            // showing, index 1 is the fragment built with 2.
            ApplyFragment applyFragment = (ApplyFragment) list.get(vpTask.getCurrentItem());
            applyFragment.refresh();

        }
    }

    private void initData() {
        //根据项目类型和性质，创建不同数量的ApplyFragment及对应的tab
        UtilLog.e("TAG", "----" + project.project_type + "---" + user_type);
        // Only one branch runs. project_type "99" gives a single page built with 3, and only here
        // can the add button become visible (when user_type is "2"). Otherwise project_nature "1"
        // gives three pages, "2" gives one page built with 3, and any other nature leaves the
        // pager with no pages.
        if (project != null && "99".equals(project.project_type)) {
            if ("2".equals(user_type)) {
                iv_add.setVisibility(View.VISIBLE);
            }
            ApplyFragment fragment = new ApplyFragment(3, project);
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            bundle.putBoolean("history", history);
            fragment.setArguments(bundle);
            list.add(fragment);
            tabTitles.add("项目过程");

        } else if ("1".equals(project.project_nature)) {
            // i + 1 numbers the fragments 1, 2, 3 in the same order as the three titles appended
            // below, which keeps pages and titles aligned.
            for (int i = 0; i < 3; i++) {
                ApplyFragment fragment = new ApplyFragment(i + 1, project);
                Bundle bundle = new Bundle();
                bundle.putString("type", type);
                bundle.putBoolean("history", history);
                fragment.setArguments(bundle);
                list.add(fragment);
            }
            tabTitles.add("前期工作");
            tabTitles.add("招投标");
            tabTitles.add("项目过程");
        } else if ("2".equals(project.project_nature)) {
            ApplyFragment fragment = new ApplyFragment(3, project);
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            bundle.putBoolean("history", history);
            fragment.setArguments(bundle);
            list.add(fragment);
            tabTitles.add("项目过程");
        }


        // At most three pages are ever created, so an offscreen limit of 3 keeps every page alive
        // when switching tabs.
        vpTask.setAdapter(new ApprovalApplyFragmentPager(this.getSupportFragmentManager(), list));
        vpTask.setOffscreenPageLimit(3);
        // setupWithViewPager builds the tabs from the adapter's getPageTitle.
        tab_layout.setupWithViewPager(vpTask);
        vpTask.setCurrentItem(0);
    }

    private void fetchIntent() {
        project = (KeyProjectList.Projects) getIntent().getSerializableExtra("project");
        // Read from shared preferences through SpUtils. When nothing is stored it is null, so the
        // "2" check in initData fails and the add button is not made visible.
        user_type = SpUtils.getInstance(context).getString("user_type", null);
        type = getIntent().getStringExtra("type");
        history = getIntent().getBooleanExtra("history", false);
    }

    private void bindListener() {
        iv_back.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        iv_history.setOnClickListener(this);
        // Keeps the pager in step when a tab is tapped directly.
        tab_layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                vpTask.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_add:
                Intent intent = new Intent(context, ApprovalApplicationActivity.class);
                // The optional ids are added only when present, so the next screen sees a missing
                // extra rather than a null one. project_id is always sent.
                if (project.project_son_id != null)
                    intent.putExtra("project_son_id", project.project_son_id);
                intent.putExtra("project_id", project.project_id);
                if (project.department_id != null)
                    intent.putExtra("department_id", project.department_id);
                startActivityForResult(intent, ADDAPPROVE);

                break;
            case R.id.iv_history:
                Intent intentR = new Intent(context, ReminderHistoryActivity.class);
                intentR.putExtra("project", project);
                startActivity(intentR);
                break;
        }
    }

    private void bindView() {
        vpTask = (MyViewPager) findViewById(R.id.vp_task);
        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_history = (ImageView) findViewById(R.id.iv_history);

    }

    /**
     * Wraps the activity's own fragment list. The cast in the constructor keeps the same object
     * rather than a copy, and titles come from the enclosing activity's tabTitles. The
     * one-argument constructor leaves list null, so getItem and getCount need the two-argument
     * form.
     */
    public class ApprovalApplyFragmentPager extends FragmentPagerAdapter {

        private ArrayList<Fragment> list;

        public ApprovalApplyFragmentPager(FragmentManager fm) {
            super(fm);
        }

        public ApprovalApplyFragmentPager(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            // The caller must pass an ArrayList; any other List type fails this cast.
            this.list = (ArrayList<Fragment>) fragments;
        }

        @Override
        public Fragment getItem(int pos) {
            return list.get(pos);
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
            // position indexes the outer tabTitles, so there must be at least as many titles as
            // pages.
            return tabTitles.get(position);
        }
    }


}
