/*
 * Shows the request list as swipeable tabs, each a RequestFragment built from a type code and the
 * permission list taken from the intent. onCreate reads the permissions, binds views, builds the
 * pages and then wires listeners, so the fragments and tabTitles lists are filled before any click
 * or tab event. The APPLY_ADD permission adds a leading editing page and shows the add button, and
 * APPLY_ALL turns on the me/all switch, which pushes a scope code into every page. Results from
 * the add and search screens come back through onActivityResult, which refreshes every page or
 * only the current one.
 */
package com.mivanor.css.ui.request;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivanor.css.R;
import com.mivanor.css.bean.GetUserPermissions;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.MyViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 申请列表界面 */
public class RequestActivity extends BaseActivity {
    private ImageView iv_back, iv_choose, iv_add;
    private MyViewPager view_pager;
    private TabLayout tab_layout;
    /**
     * Pages in tab order, kept index-aligned with tabTitles because the adapter reads both by the
     * same position; with APPLY_ADD, index 0 is the editing page, 1 is in progress and 2 is
     * finished.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    private LinearLayout ll_select;
    private ImageView iv_me, iv_all;
    /**
     * Replaced in fetchIntent by the intent extra, which is null when the extra is absent;
     * initData checks for null before looping over it.
     */
    private List<GetUserPermissions.Permission> permissions = new ArrayList<>();
    private View view_line;
    /**
     * Request codes that let onActivityResult tell which screen returned.
     */
    private static final int ADD_REQUEST = 1;
    private static final int SEARCH_REQUEST = 2;
    /**
     * Set only when APPLY_ALL is found; the tab listener checks it so the me/all bar is toggled
     * only for users holding that permission.
     */
    private boolean isShow = false; // 是否显示“全部/我的”选项

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        fetchIntent();
        bindView();
        initData();
        setListener();
    }

    private void fetchIntent() {
        // Unchecked cast; the sender must put a serializable list of Permission under
        // "permissions".
        permissions = (List<GetUserPermissions.Permission>) getIntent().getSerializableExtra("permissions");
    }

    private void bindView() {
        view_pager = (MyViewPager) this.findViewById(R.id.view_pager);
        iv_back = (ImageView) this.findViewById(R.id.iv_back);
        iv_choose = (ImageView) this.findViewById(R.id.iv_choose);
        view_line = findViewById(R.id.view_line);
        iv_add = (ImageView) this.findViewById(R.id.iv_add);
        ll_select = (LinearLayout) this.findViewById(R.id.ll_select);
        iv_me = (ImageView) this.findViewById(R.id.iv_me);
        iv_all = (ImageView) this.findViewById(R.id.iv_all);
        tab_layout = (TabLayout) this.findViewById(R.id.tab_layout);
    }

    private void setListener() {
        iv_back.setOnClickListener(this);
        iv_choose.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        iv_me.setOnClickListener(this);
        iv_all.setOnClickListener(this);
        // On every tab except 编辑中 the me/all bar is shown, and on that tab it is hidden; without
        // APPLY_ALL the bar is never touched here.
        tab_layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                view_pager.setCurrentItem(tab.getPosition());
                Log.e("TAG", "aaaaaaaa");
                if (isShow) {
                    if ("编辑中".equals(tab.getText())) {
                        ll_select.setVisibility(View.GONE);
                    } else {
                        ll_select.setVisibility(View.VISIBLE);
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

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:// 返回
                finish();
                break;
            case R.id.iv_choose:// 筛选
                Intent intentSearch = new Intent(this, RequestSearchActivity.class);
                startActivityForResult(intentSearch, SEARCH_REQUEST);
                break;
            case R.id.iv_add:// 新建申请

                Intent intent = new Intent(context, AddNewRequestActivity.class);
                startActivityForResult(intent, ADD_REQUEST);
                break;
            // Marks me as chosen and sends scope code "0" to every page, the editing page
            // included; the cast holds because initData only adds RequestFragment instances.
            case R.id.iv_me:
                iv_all.setSelected(false);
                iv_me.setSelected(true);
                for (int i = 0; i < fragments.size(); i++) {
                    ((RequestFragment) fragments.get(i)).refreshType("0");
                }
                break;
            // Same as above with scope code "1" for all requests.
            case R.id.iv_all:
                iv_all.setSelected(true);
                iv_me.setSelected(false);
                for (int i = 0; i < fragments.size(); i++) {
                    ((RequestFragment) fragments.get(i)).refreshType("1");
                }
                break;
        }
    }

    /**
     * 初始化标签页与列表
     */
    private void initData() {
        // 编辑中
        if (permissions != null && permissions.size() > 0) {
            // Only the first APPLY_ADD entry counts, and break keeps a duplicate entry from adding
            // a second editing page; type "-1" marks the editing page, added first so it becomes
            // tab 0.
            for (GetUserPermissions.Permission permission : permissions) {
                UtilLog.e("TAG", "" + permission.sole_name);
                if ("APPLY_ADD".equals(permission.sole_name)) {
                    iv_add.setVisibility(View.VISIBLE);
                    view_line.setVisibility(View.VISIBLE);
                    iv_all.setSelected(false);
                    iv_me.setSelected(true);
                    RequestFragment requestFragment = new RequestFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "-1");
                    bundle.putSerializable("permissions", (Serializable) permissions);
                    requestFragment.setArguments(bundle);
                    tabTitles.add("编辑中");
                    fragments.add(requestFragment);
                    break;
                }
            }
        }
        // 判断选择正在进行中和已完成中的全部或我的按钮是否显示
        if (permissions != null && permissions.size() > 0) {
            for (GetUserPermissions.Permission permission : permissions) {
                if ("APPLY_ALL".equals(permission.sole_name)) {
                    // When an editing tab exists it is tab 0 and selected at start, so the bar
                    // starts hidden, matching what the tab listener does for that tab.
                    ll_select.setVisibility(tabTitles.contains("编辑中") ? View.GONE : View.VISIBLE);
                    iv_all.setSelected(false);
                    iv_me.setSelected(true);
                    isShow = true;
                    break;
                }
            }
        }

        // 正在进行中
        RequestFragment requestInFragment = new RequestFragment();
        // The in-progress page (type "1") and the finished page (type "2") are always added after
        // the optional editing page, giving two or three tabs.
        Bundle bundleIn = new Bundle();
        bundleIn.putString("type", "1");
        bundleIn.putSerializable("permissions", (Serializable) permissions);
        requestInFragment.setArguments(bundleIn);
        fragments.add(requestInFragment);
        tabTitles.add("进行中");

        // 已完成
        RequestFragment requestEndFragment = new RequestFragment();
        Bundle bundleEnd = new Bundle();
        bundleEnd.putString("type", "2");
        bundleEnd.putSerializable("permissions", (Serializable) permissions);
        requestEndFragment.setArguments(bundleEnd);
        fragments.add(requestEndFragment);
        tabTitles.add("已完成");

        // The adapter reads fragments and tabTitles directly, so both lists must be complete
        // before this call; setupWithViewPager then builds the tabs from getPageTitle.
        view_pager.setAdapter(new RequestAdapter(getSupportFragmentManager()));
        tab_layout.setupWithViewPager(view_pager);
        // 对viewpager 预加载
        view_pager.setOffscreenPageLimit(fragments.size());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new request may belong on any tab, so every page reloads; a search result filters only
        // the page being shown.
        if (resultCode == RESULT_OK && requestCode == ADD_REQUEST) {
            for (int i = 0; i < fragments.size(); i++) {
                ((RequestFragment) fragments.get(i)).refresh();
            }
        } else if (resultCode == RESULT_OK && requestCode == SEARCH_REQUEST) {
            // Title, content and apply_type come from the search screen and go to the page at the
            // pager's current index.
            String title = data.getStringExtra("title");
            String content = data.getStringExtra("content");
            List<Integer> typeList = data.getIntegerArrayListExtra("apply_type");

            // 筛选刷新数据
            UtilLog.e("tag", "title:" + title + "--content:" + content + "--typeList:" + JsonUtils.toJSonStr(typeList));
            ((RequestFragment) fragments.get(view_pager.getCurrentItem())).refresh(title, content, typeList);
        }
    }

    private class RequestAdapter extends FragmentPagerAdapter {
        public RequestAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Hands out the pre-built page; FragmentPagerAdapter calls this only when its
            // FragmentManager holds no fragment for the position.
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the activity is recreated, the FragmentManager returns the restored fragment
            // instead of calling getItem; storing it keeps fragments pointing at the attached
            // instance so refresh and refreshType reach the page on screen.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        // 设置TabLayout 的 Title
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }
}
