/*
 * Builds a tabbed to-do screen from stored login data. fetchIntent reads user_type, permissions
 * and the saved user's departments. For user type "1", initData walks each department, and each
 * one that passes either of two level or category tests appends three titles and three fragments:
 * two KeyProjectFragment pages with task_type "1" and "2", and one RequestFragment page.
 * SupervisionAdapter serves both lists by index to the MyViewPager, and the TabLayout mirrors its
 * pages. CityToDoAdapter renders pending-task rows from tasks and opens ApplyDetailActivity for a
 * tapped row.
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
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanor.css.R;
import com.mivanor.css.bean.GetKpPendingTasks;
import com.mivanor.css.bean.GetUserPermissions;
import com.mivanor.css.bean.UserInfo;
import com.mivanor.css.ui.ApproveApply.ApplyDetailActivity;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.ui.request.RequestFragment;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.MyViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 待办事项
 */
public class CityToDoActivity extends BaseActivity {

    /**
     * Tied to the pager in initData, so it shows one tab per page, with text from
     * SupervisionAdapter.getPageTitle.
     */
    private TabLayout tb_title_supervision;
    private MyViewPager mvp_content_supervision;
    //适配器
    private SupervisionAdapter supervisionAdapter;
    private CityToDoAdapter cityToDoAdapter;
    //页面
    private List<Fragment> fragments = new ArrayList<>();
    //页面标题
    public List<String> tabTitles = new ArrayList<String>();
    private String token;
    /**
     * Read from shared preferences; only the value "1" leads initData to build any tabs.
     */
    private String user_type;
    private boolean isapply_send;
    private boolean isapply_add;
    /**
     * Rows for CityToDoAdapter; a row's click reads key_project_task_id and name from the entry at
     * that row's index.
     */
    private List<GetKpPendingTasks.KpPendingTask> tasks = new ArrayList<>();
    private GetKpPendingTasks getKpPendingTasks;
    private int pageIndex = 1;
    private int pageSize = 20;
    private List<GetUserPermissions.Permission> permissions = new ArrayList<>();
    /**
     * Departments of the stored user; initData walks them in order and can add tabs once for each
     * matching department.
     */
    private List<UserInfo.Department> local_departments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_city_todo);
        // fetchIntent must run first because initData reads user_type, permissions and
        // local_departments, and bindViews must run before initData, which uses the pager and tab
        // views.
        fetchIntent();
        bindViews();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        setBaseTitle("待办事项");
        // Any other user type, or no stored value, leaves both lists empty, so the pager gets zero
        // pages.
        if ("1".equals(user_type)){
            for (UserInfo.Department department : local_departments) {
                UtilLog.e("tag",department.area_level + "--" + department.department_id);
                // A department matches here if area level is "4" with department level "1", or
                // position category is "1" or "2", or both category and department level are null
                // or empty; for example, category "" with level null passes.
                if (("4".equals(department.area_level)&&"1".equals(department.department_level))
                        ||"1".equals(department.position_category_id)
                        ||"2".equals(department.position_category_id)
                        || (TextUtils.isEmpty(department.position_category_id)
                        &&TextUtils.isEmpty(department.department_level))) {
                    // Titles and fragments are added three at a time in the same order, so index i
                    // of tabTitles names index i of fragments; two matching departments give six
                    // tabs with the three titles repeated.
                    tabTitles.add("督办");
                    tabTitles.add("批示");
                    tabTitles.add("请示");
                    // This fragment gets task_type "2" and sits under 批示, while the next one gets
                    // task_type "1" and sits under 督办.
                    KeyProjectFragment keyProjectFragment = new KeyProjectFragment();
                    KeyProjectFragment newDubanToduFragment = new KeyProjectFragment();
                    RequestFragment editFragment = new RequestFragment();
                    Bundle jxzbundle = new Bundle();
                    // permissions is never null here (fetchIntent defaults it), so every fragment
                    // gets its arguments.
                    if (permissions != null) {
                        jxzbundle.putString("type", "3");
                        jxzbundle.putSerializable("permissions",(Serializable) permissions);
                        editFragment.setArguments(jxzbundle);
                    }
                    Bundle bundle2 = new Bundle();
                    if (permissions != null) {
                        bundle2.putSerializable("permissions",(Serializable) permissions);
                        bundle2.putSerializable("task_type", "2");
                        keyProjectFragment.setArguments(bundle2);
                    }
                    Bundle bundle3 = new Bundle();
                    if (permissions != null) {
                        bundle3.putSerializable("permissions",(Serializable) permissions);
                        bundle3.putSerializable("type", "3");
                        bundle3.putSerializable("task_type", "1");
                        newDubanToduFragment.setArguments(bundle3);
                    }
                    fragments.add(newDubanToduFragment);
                    fragments.add(keyProjectFragment);
                    fragments.add(editFragment);
                } else if (("3".equals(department.area_level)&&"2".equals(department.department_level))
                        || "3".equals(department.department_level)
                        || "4".equals(department.department_level)
                        || "99".equals(department.department_level)
                        || "98".equals(department.department_level)
                        || "210".equals(department.department_level)) {
                    tabTitles.add("督办");
                    tabTitles.add("批示");
                    tabTitles.add("请示");
                    KeyProjectFragment newDubanToduFragment = new KeyProjectFragment();
                    KeyProjectFragment keyProjectFragment = new KeyProjectFragment();
                    RequestFragment editFragment = new RequestFragment();
                    Bundle jxzbundle = new Bundle();
                    if (permissions != null) {
                        jxzbundle.putString("type", "3");
                        jxzbundle.putSerializable("permissions",(Serializable) permissions);
                        editFragment.setArguments(jxzbundle);
                    }
                    Bundle bundle2 = new Bundle();
                    if (permissions != null) {
                        bundle2.putSerializable("permissions",(Serializable) permissions);
                        bundle2.putSerializable("task_type", "2");
                        keyProjectFragment.setArguments(bundle2);
                    }
                    Bundle bundle3 = new Bundle();
                    if (permissions != null) {
                        bundle3.putSerializable("permissions",(Serializable) permissions);
                    }
                    Bundle bundle4 = new Bundle();
                    if (permissions != null) {
                        bundle4.putSerializable("permissions",(Serializable) permissions);
                        bundle4.putSerializable("type", "3");
                        bundle4.putSerializable("task_type", "1");
                        newDubanToduFragment.setArguments(bundle4);
                    }
                    fragments.add(newDubanToduFragment);
                    fragments.add(keyProjectFragment);
                    fragments.add(editFragment);
                }
            }
        }

        // Built only after the lists are filled, because the adapter reads getCount and getItem
        // straight from them.
        supervisionAdapter = new SupervisionAdapter(getSupportFragmentManager());
        mvp_content_supervision.setAdapter(supervisionAdapter); //设置适配器
        // 绑定tableLayout与ViewPager
        tb_title_supervision.setupWithViewPager(mvp_content_supervision);
        // Keeps as many off-screen pages as there are fragments, so every tab's fragment stays
        // alive while the user swipes between tabs.
        mvp_content_supervision.setOffscreenPageLimit(fragments.size());
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        tb_title_supervision = (TabLayout) findViewById(R.id.tb_title_supervision);
        mvp_content_supervision = (MyViewPager) findViewById(R.id.mvp_content_supervision);
    }

    /**
     * 拿到传过来的值
     */
    private void fetchIntent() {
        token = SpUtils.getInstance(context).getString("token", null);
        user_type = SpUtils.getInstance(context).getString("user_type", null);
        // Empty when the launching intent has no "permissions" extra, so the fragments still get
        // their arguments in initData.
        permissions = (List<GetUserPermissions.Permission>) getIntent().getSerializableExtra("permissions");
        if (permissions == null) permissions = new ArrayList<>();
        // Departments come from the user info JSON saved under "userinfo"; initData only reads
        // this list.
        UserInfo userInfo = JsonUtils.ToGson(SpUtils.getInstance(context).getString("userinfo", null), UserInfo.class);
        local_departments = userInfo.departments;
    }

    /**
     * 刷新标题
     */
    public void changerTitle() {
        // Makes the pager, and through setupWithViewPager the tab strip, re-read the page count
        // and titles; it needs initData to have created the adapter first.
        supervisionAdapter.notifyDataSetChanged();
    }

    /**
     * 标题内容适配器
     */
    private class SupervisionAdapter extends FragmentPagerAdapter {

        public SupervisionAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment at this index; FragmentPagerAdapter calls this only
            // when the fragment manager holds no fragment for the position yet.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            UtilLog.e("tag", tabTitles.get(position));
            // Uses the same index as getItem, which stays valid because titles and fragments are
            // appended in lockstep.
            return tabTitles.get(position);
        }
    }

    /**
     * Caches a row's views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        public TextView tv_project_name;
        public TextView tv_application_time;
        public TextView tv_todo_desc;
        public TextView tv_todo_name;
        public TextView tv_todo_status;
        public LinearLayout ll_city_todo;
        public TextView tv_project_name_desc;

    }


    private class CityToDoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tasks.size();
        }

        @Override
        public Object getItem(int position) {
            return tasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its views are cached in the tag; a recycled row reuses
            // that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context,
                        R.layout.item_city_todo, null);
                holder.tv_project_name_desc = (TextView) convertView.findViewById(R.id.tv_project_name_desc);
                holder.tv_project_name = (TextView) convertView.findViewById(R.id.tv_project_name);
                holder.tv_application_time = (TextView) convertView.findViewById(R.id.tv_application_time);
                holder.tv_todo_desc = (TextView) convertView.findViewById(R.id.tv_todo_desc);
                holder.tv_todo_name = (TextView) convertView.findViewById(R.id.tv_todo_name);
                holder.ll_city_todo = (LinearLayout) convertView.findViewById(R.id.ll_city_todo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The status label is looked up from the row on every bind rather than taken from the
            // holder.
            final TextView tv_todo_status = (TextView) convertView.findViewById(R.id.tv_todo_status);
            holder.tv_project_name_desc.setText("来自:");
            holder.tv_project_name.setText(tasks.get(position).town_name);
            holder.tv_application_time.setText(TimeUtil.parseTime(tasks.get(position).apply_time, TimeUtil.BAR_YMD));
            holder.tv_todo_desc.setText(tasks.get(position).project_name);
            holder.tv_todo_name.setText(tasks.get(position).name);
            // Reset on every bind, so the 已查看 text set by a click lasts only until the row is
            // bound again.
            tv_todo_status.setText("查看");
            //查看按钮
            tv_todo_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_todo_status.setText("已查看");
                }
            });
            // Opens the detail screen for the task at this row's position, passing its
            // key_project_task_id and name as extras.
            holder.ll_city_todo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ApplyDetailActivity.class);
                    intent.putExtra("key_project_task_id", tasks.get(position).key_project_task_id);
                    intent.putExtra("name", tasks.get(position).name);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
