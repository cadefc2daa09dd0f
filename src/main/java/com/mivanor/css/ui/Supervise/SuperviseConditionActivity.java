/*
 * Collects filter conditions for a supervision list and returns them to the caller as result
 * extras: title and content text, a secrecy choice and, for chooseType "1", a set of departments.
 * onCreate reads chooseType, then binds views, attaches listeners and picks the section layout, in
 * that order because initData touches the views bound earlier. Departments come back from
 * ConditionDepartActivity through onActivityResult into departmentList, which UnitAdapter shows in
 * the grid and lets the user prune one entry at a time. Reset and confirm both work on this shared
 * state: reset empties it, and confirm packs it into the starting intent and finishes.
 */
package com.mivanor.css.ui.Supervise;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanor.css.R;
import com.mivanor.css.bean.SuperviseDepartBean;
import com.mivanor.css.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SuperviseConditionActivity extends BaseActivity
{
    /**
     * Request code for the ConditionDepartActivity launch, matched again in onActivityResult.
     */
    private static final int ADD_DEPART = 1;
    private UnitAdapter unitAdapter;
    private RelativeLayout rl_back;
    private TextView tv_all;
    private TextView tv_secrecy;//保密
    private TextView tv_public;//公开
    private EditText et_title;
    private EditText et_content;
    private LinearLayout ll_depart_title;
    private ImageView iv_add_depart;
    private GridView grid_view;
    private TextView tv_reset;
    private TextView tv_confirm;
    /**
     * Departments picked for the filter. UnitAdapter, reset and confirm all read it, and each
     * department result replaces its contents wholesale.
     */
    private List<SuperviseDepartBean.DepartmentBean> departmentList = new ArrayList<>();
    /**
     * Secrecy filter sent on confirm: "0" for all, "1" for public and "2" for secret, as set by
     * the three toggles. It starts at "0" to match tv_all being selected in initData.
     */
    private String is_secrecy = "0";
    private String chooseType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supervise_condition);
        fetchIntent();
        bindView();
        setListener();
        initData();
    }

    private void initData()
    {
        // "1" (督办, supervision) shows the department section and "2" (责任追究, accountability) hides
        // it. Any other value, including null when the caller omits the extra, leaves the layout
        // as inflated.
        if ("1".equals(chooseType))//督办
        {
            ll_depart_title.setVisibility(View.VISIBLE);
            grid_view.setVisibility(View.VISIBLE);

        }
        else if ("2".equals(chooseType))//责任追究
        {
            ll_depart_title.setVisibility(View.GONE);
            grid_view.setVisibility(View.GONE);
        }
        setSelect(tv_all);
    }


    /**
     * Clears all three secrecy toggles before selecting one, so exactly one shows as selected.
     * Callers must keep is_secrecy in step themselves.
     */
    private void setSelect(TextView textView)
    {
        tv_all.setSelected(false);
        tv_public.setSelected(false);
        tv_secrecy.setSelected(false);
        textView.setSelected(true);
    }

    private void fetchIntent()
    {
        chooseType = getIntent().getStringExtra("chooseType");
    }

    private void bindView()
    {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_secrecy = (TextView) findViewById(R.id.tv_secrecy);
        tv_public = (TextView) findViewById(R.id.tv_public);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        ll_depart_title = (LinearLayout) findViewById(R.id.ll_depart_title);
        iv_add_depart = (ImageView) findViewById(R.id.iv_add_depart);
        grid_view = (GridView) findViewById(R.id.grid_view);
        tv_reset = (TextView) findViewById(R.id.tv_reset);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
    }

    private void setListener()
    {
        rl_back.setOnClickListener(this);
        tv_all.setOnClickListener(this);
        tv_secrecy.setOnClickListener(this);
        tv_public.setOnClickListener(this);
        iv_add_depart.setOnClickListener(this);
        tv_reset.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.rl_back:
                finish();

                break;

            case R.id.iv_add_depart://添加主办部门
                Intent intent = new Intent(this, ConditionDepartActivity.class);
                startActivityForResult(intent, ADD_DEPART);
                break;

            // Restores the state initData leaves. unitAdapter stays null until the first
            // department result arrives, hence the null check before the refresh.
            case R.id.tv_reset:
                is_secrecy = "0";//公开保密判断
                setSelect(tv_all);
                et_title.setText("");//标题
                et_content.setText("");//内容
                departmentList.clear();
                if(unitAdapter != null)
                unitAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_confirm:

                // The result is written into the starting intent itself, and that same object is
                // passed to setResult, so extras the caller sent come back along with the filter.
                // Blank title and content are left out rather than sent as empty strings.
                Intent resultIntent = getIntent();
                if (!TextUtils.isEmpty(et_title.getText().toString().trim()))
                    resultIntent.putExtra("title", et_title.getText().toString().trim());

                if (!TextUtils.isEmpty(et_content.getText().toString().trim()))
                    resultIntent.putExtra("content", et_content.getText().toString().trim());

                resultIntent.putExtra("is_secrecy", is_secrecy);//公开保密判断

                //部门id
                if (departmentList != null && departmentList.size() > 0)
                {
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < departmentList.size(); i++)
                    {
                        list.add(departmentList.get(i).department_id);
                    }
                    // Ids are joined with List.toString; for example, ids "3" and "7" become the
                    // single string "[3, 7]". With no departments this extra is not set.
                    resultIntent.putExtra("departmentsList", list.toString());

                }
                setResult(RESULT_OK, getIntent());
                finish();
                break;
            case R.id.tv_all://全部
            is_secrecy = "0";//公开保密判断
                setSelect(tv_all);
                break;

            case R.id.tv_secrecy://保密
                is_secrecy = "2";//公开保密判断
                setSelect(tv_secrecy);
                break;

            case R.id.tv_public://公开
                is_secrecy = "1";//公开保密判断
                setSelect(tv_public);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case ADD_DEPART:
                    // Expects the picker to return its whole list under "departs", each entry
                    // carrying an isSelected flag. Only flagged entries are kept, and they replace
                    // any earlier choice.
                    List<SuperviseDepartBean.DepartmentBean> departments = (List<SuperviseDepartBean.DepartmentBean>) data.getSerializableExtra("departs");

                    departmentList.clear();
                    for(int i=0;i<departments.size();i++)
                    {
                        if(departments.get(i).isSelected)
                            departmentList.add(departments.get(i));

                    }
                    // A fresh adapter is built on each result. The delete buttons reach it through
                    // the unitAdapter field, so that field must point at the grid's current
                    // adapter.
                    unitAdapter = new UnitAdapter();
                    grid_view.setAdapter(unitAdapter);


                    break;


            }
        }
    }

    class UnitAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return departmentList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return departmentList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Reuses the holder stored in a recycled view's tag, so the view lookups run only once
            // per row view.
            ViewHolder holder = null;
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_department, null);
                holder.tv_department_name = (TextView) convertView.findViewById(R.id.tv_department_name);
                holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_del);//删除

                convertView.setTag(holder);

            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_department_name.setText(departmentList.get(position).department_name);

            // The listener is rebound on every getView so it captures the current position.
            // Removing an entry shifts later entries down, and the refresh rebinds them: with
            // three departments, deleting position 0 leaves two, and the old position 1 is redrawn
            // at 0 with a new listener.
            holder.iv_delete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    departmentList.remove(position);
                    unitAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

    class ViewHolder
    {
        TextView tv_department_name;
        ImageView iv_delete;//删除按钮
    }
}
