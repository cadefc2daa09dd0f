/*
 * Shows one project in two pages, an overview page and a process page, switched by two buttons
 * that also mark the current choice. onCreate reads the project ids and names from the intent,
 * binds views and listeners, builds the pages and then highlights the overview button to match
 * page 0. Both pages get the project id and name, plus the sub-project id and name when a
 * sub-project id was passed. The add button, shown only when a department_id is stored, opens
 * NewProjectProcessActivity, and a RESULT_OK reply makes the process page reload.
 */
package com.mivanor.css.ui.KeyProject;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.mivanor.css.R;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class KeyProjectDetailActivity extends BaseActivity {

    private ImageView iv_back, iv_add;
    private Button btn_survey, btn_process;
    private MyViewPager view_pager;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Request code for NewProjectProcessActivity, checked again in onActivityResult.
     */
    private static final int NEW_PROCESS = 1;
    /**
     * project_son_id and project_son_name are optional; they are forwarded to pages and the add
     * screen only when project_son_id is non-empty.
     */
    private String project_id, project_name, project_son_id, project_son_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_project_detail);
        fetchIntent();
        bindViews();
        bindListener();
        initViewPager();
        initSelect(btn_survey);
    }

    /**
     * {@link Activity}间传值接收
     */
    private void fetchIntent() {
        Intent intent = getIntent();
        project_id = intent.getStringExtra("project_id");
        project_son_id = intent.getStringExtra("project_son_id");
        project_name = intent.getStringExtra("project_name");
        project_son_name = intent.getStringExtra("project_son_name");
    }

    /**
     * {@link android.view.Window}绑定控件
     */
    private void bindViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        btn_survey = (Button) findViewById(R.id.btn_survey);
        btn_process = (Button) findViewById(R.id.btn_process);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        view_pager = (MyViewPager) findViewById(R.id.view_pager);
    }

    /**
     * 绑定事件监听
     */
    private void bindListener() {
        iv_back.setOnClickListener(this);
        btn_survey.setOnClickListener(this);
        btn_process.setOnClickListener(this);
        iv_add.setOnClickListener(this);
    }

    /**
     * Clears both buttons, then marks the given one selected with red text while the other stays
     * white.
     */
    private void initSelect(Button button) {
        btn_survey.setSelected(false);
        btn_process.setSelected(false);
        btn_survey.setTextColor(getResources().getColor(R.color.white));
        btn_process.setTextColor(getResources().getColor(R.color.white));
        button.setSelected(true);
        button.setTextColor(getResources().getColor(R.color.red));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_add:
                Intent intent = new Intent(this, NewProjectProcessActivity.class);
                intent.putExtra("project_id", project_id);
                intent.putExtra("project_name", project_name);
                if (!TextUtils.isEmpty(project_son_id)) {
                    intent.putExtra("project_son_id", project_son_id);
                    intent.putExtra("project_son_name", project_son_name);
                }
                startActivityForResult(intent, NEW_PROCESS);
                break;
            case R.id.btn_survey:
                // Page 0 is the overview fragment and page 1 the process fragment, in the order
                // initViewPager adds them.
                view_pager.setCurrentItem(0);
                initSelect(btn_survey);
                break;
            case R.id.btn_process:
                view_pager.setCurrentItem(1);
                initSelect(btn_process);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == NEW_PROCESS && resultCode == RESULT_OK) {
            // Index 1 is the process page; SupervisionAdapter writes the attached instance back
            // into fragments, so this reaches the fragment on screen.
            KeyProjectProcessFragment keyProjectProcessFragment = (KeyProjectProcessFragment) fragments.get(1);
            keyProjectProcessFragment.refresh();
        }
    }

    private void initViewPager() {
        // An empty or missing stored department_id hides the add button, so a new process can only
        // be started when a department is stored.
        String department_id = SpUtils.getInstance(this).getString("department_id", "");
        if (!TextUtils.isEmpty(department_id)) {
            iv_add.setVisibility(View.VISIBLE);
        } else {
            iv_add.setVisibility(View.GONE);
        }
        // Clearing first keeps fragments at exactly two entries, so the fixed indices 0 and 1 used
        // elsewhere stay valid.
        fragments.clear();

        KeyProjectSurveyFragment keyProjectSurveyFragment = new KeyProjectSurveyFragment();
        Bundle data1 = new Bundle();
        data1.putString("project_id", project_id);
        data1.putString("project_name", project_name);
        if (!TextUtils.isEmpty(project_son_id)) {
            data1.putString("project_son_id", project_son_id);
            data1.putString("project_son_name", project_son_name);
        }
        keyProjectSurveyFragment.setArguments(data1);

        KeyProjectProcessFragment keyProjectProcessFragment = new KeyProjectProcessFragment();
        Bundle data2 = new Bundle();
        data2.putString("project_id", project_id);
        data2.putString("project_name", project_name);
        if (!TextUtils.isEmpty(project_son_id)) {
            data2.putString("project_son_id", project_son_id);
            data2.putString("project_son_name", project_son_name);
        }
        keyProjectProcessFragment.setArguments(data2);

        fragments.add(keyProjectSurveyFragment);
        fragments.add(keyProjectProcessFragment);
        // The adapter reads the outer fragments list directly and keeps no list of its own.
        view_pager.setAdapter(new SupervisionAdapter(getSupportFragmentManager()));
    }

    private class SupervisionAdapter extends FragmentPagerAdapter {

        public SupervisionAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem returns an already attached fragment found by tag, or else the
            // one getItem gives; storing it back keeps fragments in step with what is shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
