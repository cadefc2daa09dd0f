/*
 * Shows two pages of news lists in a pager, each a NewsFragment built with type 1 or 2 and
 * projectId. Tapping one of the two buttons switches the pager to its page, turns that button red
 * and the other gray. onCreate builds the fragments and opens on the first page with its button
 * highlighted.
 */
package com.mivanor.css.ui.KeyProject;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mivanor.css.R;
import com.mivanor.css.fragment.NewsFragment;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: NewsPublicityActivity
 * @Description: 新闻发布
 */
public class NewsPublicityActivity extends BaseActivity {

    private Button btnAssigned;
    private Button btnToBeExecuted;
    private MyViewPager vpTask;
    private LinearLayout llContent;
    private ArrayList<Fragment> list = new ArrayList<Fragment>();
    private String projectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setViewTitleAndLoad(R.layout.activity_supervise_matter);
        setBaseTitle("瑞金市人民政府");

        bindView();
        bindListener();
        initViewPage();
    }

    private void bindListener() {
        btnAssigned.setOnClickListener(this);
        btnToBeExecuted.setOnClickListener(this);
    }

    /**
     * btn_assigned maps to page 0 and btn_to_be_executed to page 1, matching the order in which
     * initViewPage creates the fragments.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_assigned:
                selectedView(v);
                vpTask.setCurrentItem(0);
                break;
            case R.id.btn_to_be_executed:
                selectedView(v);
                vpTask.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    private void bindView() {

        btnAssigned = (Button) findViewById(R.id.btn_assigned);
        btnToBeExecuted = (Button) findViewById(R.id.btn_to_be_executed);
        vpTask = (MyViewPager) findViewById(R.id.vp_task);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
    }

    /**
     * Fragment i receives type i + 1, so page 0 shows type 1 and page 1 shows type 2. An offscreen
     * limit of 1 keeps the other of the two pages loaded.
     */
    private void initViewPage() {
        for (int i = 0; i < 2; i++) {
            Fragment fragment = new NewsFragment(i + 1, projectId);
            list.add(fragment);
        }
        vpTask.setAdapter(new ApprovalApplyFragmentPager(getSupportFragmentManager(), list));
        vpTask.setOffscreenPageLimit(1);
        vpTask.setCurrentItem(0);
        selectedView(btnAssigned);
    }

    /**
     * Serves fragments from the given list by position. The two-argument constructor casts the
     * list to ArrayList, so callers must pass an ArrayList.
     */
    public class ApprovalApplyFragmentPager extends FragmentPagerAdapter {
        private ArrayList<Fragment> list;

        public ApprovalApplyFragmentPager(FragmentManager fm) {
            super(fm);
        }

        public ApprovalApplyFragmentPager(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = (ArrayList<Fragment>) list;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * In FragmentPagerAdapter, super returns POSITION_UNCHANGED, so existing pages are kept
         * when the data set changes.
         */
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    /**
     * Clears both buttons first, so exactly one stays highlighted. The view must be a Button
     * because of the cast.
     */
    private void selectedView(View view) {
        clearButtonSeclected();

        view.setSelected(true);
        ((Button) view).setTextColor(getResources().getColor(R.color.font_red));
    }

    private void clearButtonSeclected() {
        btnAssigned.setSelected(false);
        btnToBeExecuted.setSelected(false);
        btnAssigned.setTextColor(getResources().getColor(R.color.font_gray));
        btnToBeExecuted.setTextColor(getResources().getColor(R.color.font_gray));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
