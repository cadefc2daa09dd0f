/*
 * Hosts the supervision list as tabbed pages, one SuperviseChildFragment per tab, each told its
 * list type through a "type" argument. initView binds the layout, reads the permissions from the
 * fragment arguments to decide the tabs, then builds the pages and joins the TabLayout to the
 * pager. Page building needs both the bound pager and the permissions, so this order matters. An
 * editing page of type "-1" comes first only when some permission has sole_name SUPERVISE_ADD,
 * followed by in-progress ("1") and completed ("2"). fragments and tabTitles are filled by the
 * same test in the same order, so index i in one matches index i in the other.
 */
package com.mivanor.css.ui.Supervise;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.mivanor.css.R;
import com.mivanor.css.bean.GetUserPermissions;
import com.mivanor.css.fragment.BaseFragment;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.view.MyViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SuperviseParentFragment extends BaseFragment
{
    private TabLayout tab_layout;
    private MyViewPager view_pager;
    private View view;
    private String department_level;
    private String area_level;
    private boolean supervise_add;
    private List<GetUserPermissions.Permission> permissions = new ArrayList<>();
    /**
     * Page fragments in tab order. Entries are swapped for the instances the fragment manager
     * actually attaches (see instantiateItem).
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Tab labels in the same order as fragments: the optional 编辑中 (editing), then 进行中 (in
     * progress) and 已完成 (completed).
     */
    private List<String> tabTitles = new ArrayList<>();

    @Override
    public View initView()
    {
        bindViews();
        initDatas();
        initViewPager();
        setListener();

        return view;
    }

    private void initDatas()
    {
        // Requires the arguments to carry a "permissions" list, because both this method and
        // initViewPager iterate it.
        permissions = (List<GetUserPermissions.Permission>) getArguments().getSerializable("permissions");
        for (GetUserPermissions.Permission permission : permissions)
        {
            if (permission.sole_name.equals("SUPERVISE_ADD"))
            {
                supervise_add = true;
            }
        }
        department_level = SpUtils.getInstance(context).get("DEPARTMENT_LEVEL", null);//部门级别
        area_level = SpUtils.getInstance(context).get("area_level", null);//区域级别

        //获取标题
        for (GetUserPermissions.Permission permission : permissions)
        {
            // Adds the editing title at most once even if several permissions match. This mirrors
            // the break in initViewPager, so titles and pages stay aligned.
            if ("SUPERVISE_ADD".equals(permission.sole_name))
            {
                tabTitles.add("编辑中");
                break;
            }
        }
        tabTitles.add("进行中");
        tabTitles.add("已完成");
    }

    private void bindViews()
    {
        view = createViewLoad(R.layout.fragment_instructions_parent, R.id.tab_layout, R.id.view_pager);
        view_pager = (MyViewPager) view.findViewById(R.id.view_pager);
        tab_layout = (TabLayout) view.findViewById(R.id.tab_layout);
    }

    private void setListener()
    {

    }


    private void initViewPager()
    {
        //编辑中
        for (GetUserPermissions.Permission permission : permissions)
        {
            if ("SUPERVISE_ADD".equals(permission.sole_name))
            {
                SuperviseChildFragment edittingFragment = new SuperviseChildFragment();
                Bundle edittingBundle = new Bundle();
                edittingBundle.putString("type", "-1");
                // Every page gets the same permissions list along with its own type.
                edittingBundle.putSerializable("permissions", (Serializable) permissions);
                edittingFragment.setArguments(edittingBundle);

                fragments.add(edittingFragment);
                break;
            }
        }

        //进行中
        SuperviseChildFragment executingFragment = new SuperviseChildFragment();
        Bundle executingBundle = new Bundle();
        executingBundle.putString("type", "1");
        executingBundle.putSerializable("permissions", (Serializable) permissions);
        executingFragment.setArguments(executingBundle);

        //已完成
        SuperviseChildFragment executedFragment = new SuperviseChildFragment();
        Bundle executedBundle = new Bundle();
        executedBundle.putString("type", "2");
        executedBundle.putSerializable("permissions", (Serializable) permissions);
        executedFragment.setArguments(executedBundle);

        fragments.add(executingFragment);
        fragments.add(executedFragment);

        // The child fragment manager ties the pages to this fragment's lifecycle.
        view_pager.setAdapter(new SupervisionAdapter(getChildFragmentManager()));
        tab_layout.setupWithViewPager(view_pager);
    }

    private class SupervisionAdapter extends FragmentPagerAdapter
    {

        public SupervisionAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0)
        {
            return fragments.get(arg0);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class may return a fragment it already holds under this position's tag, for
            // example after recreation, instead of the one from getItem. Storing it back lets
            // refresh reach the page that is actually attached.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return tabTitles.get(position);
        }
    }
    /**
     * Applies the filter to every page; a page not built yet loads with it when it is.
     */
    public void refresh(String title, String content, String is_secrecy, String departmentsList)
    {
        ((SuperviseChildFragment)fragments.get(0)).refresh(title, content, is_secrecy, departmentsList);
        ((SuperviseChildFragment)fragments.get(1)).refresh(title, content, is_secrecy, departmentsList);
        // A third page exists only together with the editing tab. With SUPERVISE_ADD there are
        // three pages (indices 0 to 2); otherwise there are two, so index 2 is guarded.
        if (fragments.size() > 2)
        ((SuperviseChildFragment)fragments.get(2)).refresh(title, content, is_secrecy, departmentsList);
    }
}
