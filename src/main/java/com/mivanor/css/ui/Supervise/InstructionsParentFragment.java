/*
 * Hosts a tabbed pager of InstructionChildFragment pages whose tabs depend on the user's
 * permissions, and forwards refresh and filter commands to every page. initView builds the views,
 * reads the permission list and task_type from the arguments, then builds the page list and title
 * list together and wires the tabs to the pager. The lists fragments and tabTitles are parallel:
 * position N of one must match position N of the other, because the adapter takes pages from the
 * first and titles from the second. The two filter icons and the ll_select bar holding them exist
 * only for users who hold an ALL permission.
 */
package com.mivanor.css.ui.Supervise;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivanor.css.R;
import com.mivanor.css.bean.GetUserPermissions;
import com.mivanor.css.fragment.BaseFragment;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.view.MyViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InstructionsParentFragment extends BaseFragment {
    private MyViewPager view_pager;
    private LinearLayout ll_select;
    private TabLayout tab_layout;
    private ImageView iv_all;
    private ImageView iv_me;
    private String department_level;
    private String area_level;
    /**
     * Replaced in initDatas by the list passed in the "permissions" argument; the same list is
     * then handed on to every child page.
     */
    private List<GetUserPermissions.Permission> permissions = new ArrayList<>();
    /**
     * Filled only by initViewPager; the adapter later swaps in the instances the FragmentManager
     * actually attaches.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Built by initDatas with two or three entries, in the same order initViewPager adds pages.
     */
    private  List<String> tabTitles = new ArrayList<>();
    private  View view;
    private String task_type;
    /**
     * Set when the user holds SUPERVISE_ALL or OVERSEE_ALL; only then does switching tabs show or
     * hide ll_select.
     */
    private  boolean isShow =false;
    @Override
    public View initView() {
        // Both lists are cleared first so that building the view again does not append a second
        // set of pages and titles. The order of the calls matters: views must be bound before
        // initDatas touches ll_select, and initDatas must read the arguments before initViewPager
        // uses them.
        fragments.clear();
        tabTitles.clear();
        bindViews();
        initDatas();
        initViewPager();
        setListener();
        return view;
    }

    /**
     * Casts each page to InstructionChildFragment, which holds because initViewPager adds nothing
     * else.
     */
    public void refresh(){
        for (int j = 0; j < fragments.size(); j++) {
            ((InstructionChildFragment)fragments.get(j)).refresh();
        }
    }

    /**
     * Passes the same filter values unchanged to every page, so all tabs reload with one query.
     */
    public void refresh(String title,String content,String oversee_type_id, String oversee_type,List<Integer> departments){
        for (int j = 0; j < fragments.size(); j++) {
            ((InstructionChildFragment)fragments.get(j)).refresh(title, content, oversee_type_id, oversee_type, departments);
        }
    }

    private void initDatas() {
        department_level = SpUtils.getInstance(context).get("DEPARTMENT_LEVEL", null);
        area_level = SpUtils.getInstance(context).get("area_level", null);
        // Expects the caller to supply a serialized permission list under "permissions". task_type
        // defaults to an empty string when absent.
        permissions = (List<GetUserPermissions.Permission>) getArguments().getSerializable("permissions");
        task_type=getArguments().getString("task_type","");
        // Stops at the first SUPERVISE_ALL or OVERSEE_ALL entry and shows the filter bar. Any
        // earlier non-matching entry hides it. With an empty list neither branch runs, so the bar
        // keeps its layout default.
        for (GetUserPermissions.Permission permission: permissions){
            if("SUPERVISE_ALL".equals(permission.sole_name)
                    ||"OVERSEE_ALL".equals(permission.sole_name)){
                ll_select.setVisibility(View.VISIBLE);
                isShow=true;
                break;
            }else {
                ll_select.setVisibility(View.GONE);
            }
        }

        // Adds the "编辑中" (editing) tab at most once, because of the break, and hides the filter
        // bar because that tab comes first. For example, [OVERSEE_ALL, OVERSEE_ADD] first shows
        // the bar, then hides it here, giving the tabs 编辑中, 进行中 and 已完成.
        for (GetUserPermissions.Permission permission: permissions){
            if("OVERSEE_ADD".equals(permission.sole_name)||"SUPERVISE_ADD".equals(permission.sole_name)){
                tabTitles.add("编辑中");
                ll_select.setVisibility(View.GONE);
                break;
            }else if("OVERSEE_REPLACE_ADD".equals(permission.sole_name)){
                tabTitles.add("编辑中");
                ll_select.setVisibility(View.GONE);
                break;
            }
        }
        // These two tabs are always present and follow the optional editing tab.
        tabTitles.add("进行中");
        tabTitles.add("已完成");


    }

    private void bindViews() {
        view= createViewLoad(R.layout.fragment_instructions_parent, R.id.tab_layout, R.id.view_pager);
        view_pager = (MyViewPager) view.findViewById(R.id.view_pager);
        ll_select = (LinearLayout) view.findViewById(R.id.ll_select);
        tab_layout = (TabLayout) view.findViewById(R.id.tab_layout);
        iv_all = (ImageView) view.findViewById(R.id.iv_all);
        iv_me = (ImageView) view.findViewById(R.id.iv_me);
    }

    private void setListener() {
        iv_all.setOnClickListener(this);
        iv_me.setOnClickListener(this);
        // The listener is attached after setupWithViewPager, so it handles taps made by the user.
        tab_layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                view_pager.setCurrentItem(tab.getPosition());
                // The bar is hidden on the editing tab and shown on the others, matched by the
                // tab's title text. Users without an ALL permission never see it.
                if(isShow){
                    if("编辑中".equals(tab.getText())){
                        ll_select.setVisibility(View.GONE);
                    }else {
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
        // Selects one icon and clears the other, then tells every page to reload with type "1" for
        // iv_all or "0" for iv_me.
        switch (v.getId()) {
            case R.id.iv_all:
                iv_all.setSelected(true);
                iv_me.setSelected(false);
                for (int j = 0; j < fragments.size(); j++) {
                    ((InstructionChildFragment)fragments.get(j)).refreshType("1");
                }
                break;
            case R.id.iv_me:
                iv_all.setSelected(false);
                iv_me.setSelected(true);
                for (int j = 0; j < fragments.size(); j++) {
                    ((InstructionChildFragment)fragments.get(j)).refreshType("0");
                }

                break;
        }
    }

    private void initViewPager() {
        InstructionChildFragment edittingFragment;
        // Uses the same permission test and break as the title loop in initDatas. An editing page
        // is added exactly when the "编辑中" title was added, which keeps positions aligned.
        for (GetUserPermissions.Permission permission: permissions){
            if("OVERSEE_ADD".equals(permission.sole_name)||"SUPERVISE_ADD".equals(permission.sole_name)){
                edittingFragment=new InstructionChildFragment();
                Bundle edittingBundle=new Bundle();
                edittingBundle.putString("type", "-1");
                edittingBundle.putString("task_type",task_type);
                edittingBundle.putSerializable("permissions", (Serializable) permissions);
                edittingFragment.setArguments(edittingBundle);
                fragments.add(edittingFragment);
                break;
            }else if("OVERSEE_REPLACE_ADD".equals(permission.sole_name)){
                edittingFragment=new InstructionChildFragment();
                Bundle edittingBundle=new Bundle();
                edittingBundle.putString("type", "-1");
                edittingBundle.putString("task_type",task_type);
                edittingBundle.putSerializable("permissions", (Serializable) permissions);
                edittingFragment.setArguments(edittingBundle);
                fragments.add(edittingFragment);
                break;
            }
        }
        // The two fixed pages differ only in their "type" argument, "1" and "2". The editing page
        // uses "-1".
        InstructionChildFragment executingFragment=new InstructionChildFragment();
        Bundle executingBundle=new  Bundle();
        executingBundle.putString("type", "1");
        executingBundle.putString("task_type",task_type);
        executingBundle.putSerializable("permissions", (Serializable) permissions);
        executingFragment.setArguments(executingBundle);
        InstructionChildFragment executedFragment=new InstructionChildFragment();
        Bundle executedBundle=new  Bundle();
        executedBundle.putString("type", "2");
        executedBundle.putString("task_type",task_type);
        executedBundle.putSerializable("permissions", (Serializable) permissions);
        executedFragment.setArguments(executedBundle);
        fragments.add(executingFragment);
        fragments.add(executedFragment);
       // getChildFragmentManager is used because the pages are nested inside this fragment.
       view_pager.setAdapter(new SupervisionAdapter(getChildFragmentManager()));
        tab_layout.setupWithViewPager(view_pager);//关联起来
        // A limit equal to the page count keeps every page attached, so refresh and refreshType
        // reach live pages rather than ones that have been torn down.
        view_pager.setOffscreenPageLimit(fragments.size());
        // Starts with the iv_me icon selected, matching the "0" type.
        iv_all.setSelected(false);
        iv_me.setSelected(true);
    }



    /**
     * Serves pages and titles from the outer parallel lists.
     */
    private class SupervisionAdapter extends FragmentPagerAdapter {

        public SupervisionAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After restoration the FragmentManager may return an existing fragment instead of the
            // one getItem built. Storing it back into fragments lets the refresh loops reach the
            // page that is actually shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

    }
}
