/*
 * Hosts a four-page pager: three ManagerFragment pages built with 1, 2 and 3, followed by a
 * ReportFormFragment. Each tab button click sets baobiao_type, highlights its button and moves the
 * pager. selectedView then lets rightStatus decide from the stored area_level and DEPARTMENT_LEVEL
 * whether the right title text reads "报表". Tapping that right text opens ReportFormActivity with
 * baobiao_type as its "type" extra.
 */
package com.mivanor.css.ui.KeyProject;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mivanor.css.R;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.ui.statistics.ReportFormActivity;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 综合管理
 */
public class IntegratedManagementActivity extends BaseActivity {

    private Button btn_duban, btn_oversee, btn_application, btn_keyproject;
    private LinearLayout llZonghe;

    private String user_type, local_unit_type;
    /**
     * Report type handed to ReportFormActivity: the first two tabs use 1, the third 2 and the
     * fourth 3. It must be set before selectedView, because rightStatus reads it.
     */
    private int baobiao_type = 1;
    private ArrayList<Fragment> list = new ArrayList<Fragment>();
    public String start_time, end_time;
    private MyViewPager vpTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_integrated_management);
        fetchIntent();
        setBaseTitle("综合管理");
        bindView();
        initViewPage();
        bindListener();

    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // Opens the report page for the current tab's type; for example, after the third tab it
        // sends type 2.
        Intent nIntent = new Intent(context, ReportFormActivity.class);
        nIntent.putExtra("type", baobiao_type);
        startActivity(nIntent);
    }

    /**
     * 初始化viewpage
     */
    private void initViewPage() {
        // ManagerFragment i+1 sits at pager index i, so indexes 0 to 2 hold pages 1 to 3 and index
        // 3 holds the report form. The setCurrentItem values in onClick rely on this order.
        for (int i = 0; i < 3; i++) {
            Fragment f = new ManagerFragment(i + 1);
            list.add(f);
        }

        Fragment fnew = new ReportFormFragment();
        list.add(fnew);


        vpTask.setAdapter(new FragmentPager(getSupportFragmentManager(), list));
        // With four pages, an offscreen limit of 3 keeps every page alive whichever one is
        // current.
        vpTask.setOffscreenPageLimit(3);
        vpTask.setCurrentItem(0);
        baobiao_type = 1;
        selectedView(btn_duban);
        // Called after selectedView, so the first tab starts with no right text whatever
        // rightStatus chose.
        setRight1Text("");

    }

    private void bindListener() {
        btn_duban.setOnClickListener(this);
        btn_oversee.setOnClickListener(this);
        btn_application.setOnClickListener(this);
        btn_keyproject.setOnClickListener(this);
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        user_type = SpUtils.getInstance(context).getString("user_type", null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_duban:
                baobiao_type = 1;
                selectedView(v);
                vpTask.setCurrentItem(0);
                // Runs after selectedView, so this tab always ends with the right text cleared.
                // The second and third tabs keep what rightStatus chose.
                setRight1Text("");
                break;
            case R.id.btn_oversee:
                baobiao_type = 1;
                selectedView(v);
                vpTask.setCurrentItem(1);
                break;
            case R.id.btn_application:
                baobiao_type = 2;
                selectedView(v);
                vpTask.setCurrentItem(2);
                break;
            case R.id.btn_keyproject:
                baobiao_type = 3;
                selectedView(v);
                // rightStatus leaves type 3 untouched, so the right text is cleared here
                // explicitly.
                setRight1Text("");
                vpTask.setCurrentItem(3);
                break;
        }
    }

    private void bindView() {
        llZonghe = (LinearLayout) findViewById(R.id.ll_zonghe);

        btn_oversee = (Button) this.findViewById(R.id.btn_oversee);
        btn_application = (Button) this.findViewById(R.id.btn_application);
        btn_keyproject = (Button) this.findViewById(R.id.btn_keyproject);
        vpTask = (MyViewPager) this.findViewById(R.id.vp_task);
        btn_duban = (Button) this.findViewById(R.id.btn_duban);
    }

    /**
     * 选中某一个View
     */
    private void selectedView(View v) {
        // rightStatus runs first and uses the baobiao_type the caller has just set. The cast below
        // requires v to be a Button.
        rightStatus();
        clearButtonSeclected();
        v.setSelected(true);
        ((Button) v).setTextColor(getResources().getColor(R.color.font_red));
    }

    /**
     * 判断右边显示
     */
    private void rightStatus() {
        String department_level = SpUtils.getInstance(context).get(
                "DEPARTMENT_LEVEL", null);
        String area_level = SpUtils.getInstance(context).get("area_level",
                null);

        // For type 1 the text shows when area_level is "3" and DEPARTMENT_LEVEL is "1" or "2". For
        // example, area "3" with department "2" shows "报表", while area "2" hides it.
        if (1 == baobiao_type) {
            if ("3".equals(area_level) && ("1".equals(department_level) || "2".equals(department_level) || "2".equals(department_level))) {
                setRight1Text("报表");
            } else {
                setRight1Text("");
            }

        } else if (2 == baobiao_type) {

            // Type 2 also accepts DEPARTMENT_LEVEL "98".
            if ("3".equals(area_level) && ("1".equals(department_level) || "2".equals(department_level) || "98".equals(department_level))) {
                setRight1Text("报表");
            } else {
                setRight1Text("");
            }

        } else if (3 == baobiao_type) {

        }
    }

    /**
     * Resets all four buttons to unselected and gray, so selectedView can then mark exactly one as
     * selected and red.
     */
    private void clearButtonSeclected() {
        btn_oversee.setSelected(false);
        btn_application.setSelected(false);
        btn_keyproject.setSelected(false);
        btn_duban.setSelected(false);
        btn_duban.setTextColor(getResources().getColor(R.color.font_gray));
        btn_oversee.setTextColor(getResources().getColor(R.color.font_gray));
        btn_application.setTextColor(getResources().getColor(R.color.font_gray));
        btn_keyproject.setTextColor(getResources().getColor(R.color.font_gray));
    }

    public class FragmentPager extends FragmentPagerAdapter {
        private ArrayList<Fragment> list;

        public FragmentPager(FragmentManager fm) {
            super(fm);
        }

        public FragmentPager(FragmentManager fm, List<Fragment> listf) {
            super(fm);
            // The list is cast to ArrayList, so passing any other List type throws
            // ClassCastException here; the activity passes its own list field.
            list = (ArrayList<Fragment>) listf;
        }

        @Override
        public Fragment getItem(int arg0) {
            // Pages come straight from the supplied list, so the fragment instances are the ones
            // created in initViewPage.
            return list.get(arg0);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Delegating to the default keeps each page's position unchanged, so
            // notifyDataSetChanged does not recreate pages.
            return super.getItemPosition(object);
        }

    }

}
