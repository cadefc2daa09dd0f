/*
 * Lets the user filter a department list passed in by the previous screen and pick one to continue
 * registration. fetchIntent reads the departments and the form values typed so far. On each edit,
 * the text watcher rebuilds the matching names together with their positions in the original list.
 * A tap maps the row back through those positions to a department and opens RegistPositionActivity
 * with its ids, levels and name plus the carried form values. The intent must supply departments
 * before any typing, since filtering walks that list.
 */
package com.mivanor.css.ui.ApproveApply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivanor.css.R;
import com.mivanor.css.adapter.BaseListAdapter;
import com.mivanor.css.bean.RegistPosition;
import com.mivanor.css.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegistSearchActivity extends BaseActivity {

    private static final String TAG = "RegistSearchActivity";
    private EditText et_search;
    private ListView lv_search;
    private SearchAdapter adapter;
    /**
     * Names shown in the list, filled in the same order as indexes, so row n of the list is
     * department indexes.get(n).
     */
    private List<String> items = new ArrayList<>();
    /**
     * Maps each matching department name to its index and is rewritten on each search; a repeated
     * name keeps only its last index.
     */
    private Map<String, Integer> map = new HashMap<>();
    private List<Integer> indexes = new ArrayList<>();
    /**
     * Set once from a Serializable extra in fetchIntent and not changed here; every value in
     * indexes points into this list.
     */
    private List<RegistPosition.resultList.department> departments;
    private TextView tv_cancel;
    /**
     * Form values carried in from the previous screen and passed on unchanged when a department is
     * picked.
     */
    private String zone;
    private String name;
    private String code;
    private String phone;
    private String password;
    private String password_again;
    private String position_name;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_regist_search);
        setBaseTitle("搜索");
        // fetchIntent runs before the listeners are attached, so departments is already set by the
        // time text changes or a row is tapped.
        fetchIntent();
        bindView();
        bindListener();
    }

    private void bindListener() {
        et_search.addTextChangedListener(new MyEditTextChangeListener());
        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows and indexes are filled together, so the row position gives the department
                // index even when two departments share a name.
                int i = indexes.get(position);
                Intent intent = new Intent(RegistSearchActivity.this, RegistPositionActivity.class);
                intent.putExtra("department_id", "" + departments.get(i).getDepartment_id());
                intent.putExtra("area_level", "" + departments.get(i).getArea_level());
                intent.putExtra("department_level", departments.get(i).getLevel());
                intent.putExtra("area_parent_id", "" + departments.get(i).getParent_area_id());
                intent.putExtra("title", departments.get(i).department_name);
                intent.putExtra("zone", zone);
                intent.putExtra("name", name);
                intent.putExtra("code", code);
                intent.putExtra("phone", phone);
                intent.putExtra("password", password);
                intent.putExtra("password_again", password_again);
                intent.putExtra("position_name", position_name);
                intent.putExtra("type", "shi");
                startActivity(intent);
            }
        });
    }

    private void bindView() {
        et_search = (EditText) findViewById(R.id.et_search);
        lv_search = (ListView) findViewById(R.id.lv_search);
        tv_cancel = (TextView) findViewById(R.id.tv_cancle);
    }

    private void fetchIntent() {
        // The cast only checks that the extra is a List; each element's type is checked when that
        // department is first used.
        departments = (List<RegistPosition.resultList.department>) getIntent().getSerializableExtra("departments");
        zone = getIntent().getStringExtra("zone");
        name = getIntent().getStringExtra("name");
        code = getIntent().getStringExtra("code");
        phone = getIntent().getStringExtra("phone");
        password = getIntent().getStringExtra("password");
        password_again = getIntent().getStringExtra("password_again");
        position_name = getIntent().getStringExtra("position_name");
        type = getIntent().getStringExtra("type");
    }

    /**
     * 搜索监听
     */
    class MyEditTextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear button shows only while there is text. Its listener empties the field,
            // which calls this method again with empty text and hides the button.
            if (!TextUtils.isEmpty(s)) {
                tv_cancel.setVisibility(View.VISIBLE);
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        et_search.getText().clear();
                    }
                });
            }else{
                tv_cancel.setVisibility(View.GONE);
            }
            // Filtering runs only for non-empty text. When the field is cleared, the list keeps
            // showing the last results.
            if (s.length() >= 1) {
                // All three collections are reset together, so items and indexes stay the same
                // length and order.
                map.clear();
                items.clear();
                indexes.clear();
                for (int i = 0; i < departments.size(); i++) {
                    // Case-sensitive substring match of the typed text. Example: names [A局, B局,
                    // A办] and query A give items [A局, A办] and indexes [0, 2], so tapping row 1
                    // opens department 2.
                    if (departments.get(i).getDepartment_name().contains(s)) {
                        map.put(departments.get(i).getDepartment_name(), i);
                        items.add(departments.get(i).getDepartment_name());
                        indexes.add(i);
                    }
                }
                // A new adapter is built over the same shared items list, even when nothing
                // matches, so the list view always sees the current results.
                adapter = new SearchAdapter(context, items);
                lv_search.setAdapter(adapter);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * 适配器
     */
    class SearchAdapter extends BaseListAdapter<String> {

        public SearchAdapter(Context context, List<String> datas) {
            super(context, datas);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Each row is inflated once and then recycled. The holder kept in the tag spares a
            // findViewById on every reuse.
            if (null == convertView) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_regist, null);
                viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_child);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String s = (String) getItem(position);
            viewHolder.tv.setText(s);
            return convertView;
        }

        class ViewHolder {
            TextView tv;
        }
    }


}
