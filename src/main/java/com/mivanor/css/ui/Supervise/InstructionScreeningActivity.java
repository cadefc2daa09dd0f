/*
 * Collects filter conditions on a screen and returns them to the launching screen. onCreate reads
 * the stored token and the "type" extra, binds the views and listeners, then calls initData.
 * initData requests the type list from the server and resets the other inputs. A successful
 * response fills types, and parseType turns each entry into a tappable label whose selection lands
 * in oversee_type_id. A three-way toggle sets oversee_type, and confirming copies every value that
 * is set into the result intent.
 */
package com.mivanor.css.ui.Supervise;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.GetOverseeTypes;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.CoustomFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 指令监察筛选条件
 * */
public class InstructionScreeningActivity extends BaseActivity {
    private RelativeLayout rl_top, rl_back;
    private LinearLayout ll_content, ll_type, ll_depart_title;
    private TextView tv_reset, tv_confirm;
    private EditText et_title, et_content;
    private GridView grid_view;
    private TextView tv_all_zhuanyue, tv_zhuanyue, tv_feizhuanyue;
    /**
     * Read from SpUtils under "token" and sent unchanged as the Authorization header of the type
     * request.
     */
    private String token;
    /**
     * Only the value "1" changes the layout: it hides the ll_one and ll_two rows.
     */
    private String type;
    private GetOverseeTypes getOverseeTypes;
    /**
     * After a successful load, index 0 holds the entry built in getType with id "0", and the list
     * lines up one-to-one with the children of ll_type.
     */
    private List<GetOverseeTypes.Type> types = new ArrayList<>();
    /**
     * Stays null until the first successful type load, because parseType is what first sets it to
     * the id of entry 0.
     */
    private String oversee_type_id;
    /**
     * A null value means no "oversee_type" extra is returned; otherwise it holds "1" or "0",
     * depending on which toggle was tapped.
     */
    private String oversee_type;
    private CoustomFlowLayout cfl_department;
    private LinearLayout ll_one, ll_two;
    private LinearLayout activity_supervise_condition;
    private ImageView iv_add_depart;
    /**
     * Request code that onActivityResult matches to tell the department chooser's reply apart.
     */
    private final static int CHOOSEDEPARTMENT = 1;
    /**
     * Parallel to departmentnames: index i of each list describes the same chip, so both must
     * always change together.
     */
    private ArrayList<Integer> departments = new ArrayList<>();
    private ArrayList<String> departmentnames = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_instruction_screening, R.id.rl_top, R.id.ll_content);
        fetchIntent();
        bindViews();
        bindListener();
        initData();
        // A null or missing extra falls into the else branch and shows both rows.
        if ("1".equals(type)) {
            ll_one.setVisibility(View.GONE);
            ll_two.setVisibility(View.GONE);
        } else {
            ll_one.setVisibility(View.VISIBLE);
            ll_two.setVisibility(View.VISIBLE);

        }
        iv_add_depart.setVisibility(View.GONE);
    }


    /**
     * Used both for first setup and by the reset button. It clears the types list and the label
     * row before the new request, so a reset rebuilds the row from a fresh response rather than
     * appending to the old one.
     */
    private void initData() {
        types.clear();
        ll_type.removeAllViews();
        getType();
        tv_all_zhuanyue.setSelected(true);
        selectedZhuanyue(tv_all_zhuanyue);
        oversee_type = null;
        et_title.setText("");
        et_content.setText("");
        departments.clear();
        departmentnames.clear();
        // Both lists were just emptied, so this call only hides the flow layout.
        addDepartmentViews();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSEDEPARTMENT:
                    // The returned lists replace the current ones outright. If either extra is
                    // missing, the chips are not rebuilt.
                    departments = data.getIntegerArrayListExtra("departments");
                    departmentnames = data.getStringArrayListExtra("departmentnames");
                    if (departments != null && departmentnames != null) {
                        addDepartmentViews();
                    }
                    break;
            }
        }

    }

    private void bindListener() {
        rl_back.setOnClickListener(this);
        iv_add_depart.setOnClickListener(this);
        tv_reset.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        tv_all_zhuanyue.setOnClickListener(this);
        tv_zhuanyue.setOnClickListener(this);
        tv_feizhuanyue.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_all_zhuanyue:
                selectedZhuanyue(tv_all_zhuanyue);
                oversee_type = null;
                break;
            case R.id.tv_zhuanyue:
                selectedZhuanyue(tv_zhuanyue);
                oversee_type = "1";
                break;
            case R.id.tv_feizhuanyue:
                selectedZhuanyue(tv_feizhuanyue);
                oversee_type = "0";
                break;
            case R.id.iv_add_depart:
                Intent intent = new Intent(context, PerformDepartmentActivity.class);
                intent.putExtra("type", 3);
                startActivityForResult(intent, CHOOSEDEPARTMENT);
                break;
            case R.id.tv_reset:
                initData();

                break;
            case R.id.tv_confirm:
                // Reuses the intent that started this screen, so its original extras travel back
                // together with the filter extras.
                Intent confirmintent = getIntent();
                if (oversee_type_id != null) {
                    confirmintent.putExtra("oversee_type_id", oversee_type_id);
                }
                if (oversee_type != null)
                    confirmintent.putExtra("oversee_type", oversee_type);
                // Text is trimmed first. Text made only of spaces is left out, so the caller sees
                // a missing key rather than an empty string.
                if (!TextUtils.isEmpty(et_title.getText().toString().trim())) {
                    confirmintent.putExtra("title", et_title.getText().toString().trim());
                }
                if (!TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    confirmintent.putExtra("content", et_content.getText().toString().trim());
                }
                UtilLog.e("tag", oversee_type_id + "--" + oversee_type + "--" + et_title.getText().toString() + et_content.getText().toString() + JsonUtils.toJSonStr(departments));
                setResult(RESULT_OK, confirmintent);
                finish();
                break;
        }
    }

    /**
     * Clears the selected state and resets the colour on all three toggles before marking the one
     * passed in. This leaves exactly one toggle selected and red.
     */
    private void selectedZhuanyue(TextView textView) {
        tv_all_zhuanyue.setSelected(false);
        tv_zhuanyue.setSelected(false);
        tv_feizhuanyue.setSelected(false);
        tv_all_zhuanyue.setTextColor(getResources().getColor(R.color.font_black));
        tv_zhuanyue.setTextColor(getResources().getColor(R.color.font_black));
        tv_feizhuanyue.setTextColor(getResources().getColor(R.color.font_black));
        textView.setSelected(true);
        textView.setTextColor(getResources().getColor(R.color.font_red));
    }

    private void bindViews() {
        ll_one = ((LinearLayout) findViewById(R.id.ll_one));
        ll_two = ((LinearLayout) findViewById(R.id.ll_two));
        activity_supervise_condition = ((LinearLayout) findViewById(R.id.activity_supervise_condition));
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        ll_type = (LinearLayout) findViewById(R.id.ll_type);
        tv_all_zhuanyue = (TextView) findViewById(R.id.tv_all_zhuanyue);
        tv_zhuanyue = (TextView) findViewById(R.id.tv_zhuanyue);
        tv_feizhuanyue = (TextView) findViewById(R.id.tv_feizhuanyue);
        et_title = ((EditText) findViewById(R.id.et_title));
        et_content = ((EditText) findViewById(R.id.et_content));
        ll_depart_title = ((LinearLayout) findViewById(R.id.ll_depart_title));
        iv_add_depart = ((ImageView) findViewById(R.id.iv_add_depart));
        grid_view = ((GridView) findViewById(R.id.grid_view));
        tv_reset = ((TextView) findViewById(R.id.tv_reset));
        tv_confirm = ((TextView) findViewById(R.id.tv_confirm));
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        cfl_department = ((CoustomFlowLayout) findViewById(R.id.cfl_department));
    }

    private void fetchIntent() {
        token = SpUtils.getInstance(context).get("token", null);
        type = getIntent().getStringExtra("type");
    }

    /**
     * Wraps the request in loadStart, then loadSuccess or loadNoData. A cache expiry of 1000 ms
     * keeps repeated resets from being served an old cached reply for long.
     */
    private void getType() {
        String url = ConstantUtils.getOverseeTypes;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(1000);
        httpUtils.configDefaultHttpCacheExpiry(1000);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // A missing "errcode" or "msg" key throws JSONException, which shows the
                    // no-data state.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // Only the exact string "200" counts as success. The "msg" value is read as
                    // text and parsed with Gson into GetOverseeTypes.
                    if (errcode.equals("200")) {
                        getOverseeTypes = JsonUtils.ToGson(msg, GetOverseeTypes.class);
                        // The list and row are cleared again here, because two requests can
                        // overlap after quick resets. Each response then rebuilds from scratch, so
                        // the row holds only the last response's entries.
                        types.clear();
                        ll_type.removeAllViews();
                        // Type is an inner class, so creating it needs the outer GetOverseeTypes
                        // instance.
                        GetOverseeTypes.Type type = getOverseeTypes.new Type();
                        type.oversee_type_id = "0";
                        type.type_name = "全部";
                        types.add(type);
                        // A null or empty server list leaves only the id "0" entry. This still
                        // gives parseType an entry at index 0.
                        if (getOverseeTypes.types != null && getOverseeTypes.types.size() > 0) {
                            types.addAll(getOverseeTypes.types);
                        }
                        parseType();
                    } else {
                        loadNoData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNoData();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadNoData();
            }
        });
    }

    /**
     * Builds one label per entry and tags it with that entry's id. A tap walks every child, turns
     * red each child whose tag equals the tapped id and records that id, and turns the rest black.
     * For example, with ids ["0","5","7"], tapping the second label reds only the child tagged
     * "5". Children sharing a duplicate id would all turn red.
     */
    private void parseType() {
        for (int i = 0; i < types.size(); i++) {
            TextView tv_type = new TextView(context);
            tv_type.setText(types.get(i).type_name);
            tv_type.setTag(types.get(i).oversee_type_id);
            final int finalI = i;
            tv_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < ll_type.getChildCount(); j++) {
                        if (types.get(finalI).oversee_type_id.equals(ll_type.getChildAt(j).getTag())) {
                            ((TextView) ll_type.getChildAt(j)).setTextColor(getResources().getColor(R.color.font_red));
                            oversee_type_id = types.get(finalI).oversee_type_id;
                        } else {
                            ((TextView) ll_type.getChildAt(j)).setTextColor(getResources().getColor(R.color.font_black));
                        }
                    }
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The left margin of 20 dp is converted to pixels. The other three margins are raw
            // pixels.
            lp.setMargins(Util.dip2px(context, 20), 2, 2, 2);
            tv_type.setLayoutParams(lp);
            ll_type.addView(tv_type);
        }
        ((TextView) ll_type.getChildAt(0)).setTextColor(getResources().getColor(R.color.font_red));
        oversee_type_id = types.get(0).oversee_type_id;
    }


    /**
     * Inflates one chip per index, taking the name from departmentnames at the same index, so that
     * list must be at least as long as departments. Each delete handler captures its index,
     * removes that position from both lists and rebuilds all chips, so the surviving chips get
     * fresh indexes.
     */
    public void addDepartmentViews() {
        if (departments.size() == 0) {
            cfl_department.setVisibility(View.GONE);
        } else {
            cfl_department.setVisibility(View.VISIBLE);
            for (int i = 0; i < departments.size(); i++) {
                View view = View.inflate(context, R.layout.item_liushi, null);
                TextView tv_name = ((TextView) view.findViewById(R.id.tv_name));
                ImageView iv_delete = ((ImageView) view.findViewById(R.id.iv_delete));

                tv_name.setText(departmentnames.get(i));
                final int finalI = i;
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        departmentnames.remove(finalI);
                        // On an ArrayList of Integer, remove with an int argument removes by
                        // position, not by value. With three chips, deleting index 1 leaves two,
                        // and the rebuild gives them indexes 0 and 1.
                        departments.remove(finalI);
                        cfl_department.removeAllViews();
                        addDepartmentViews();
                    }
                });
                cfl_department.addView(view);
            }
        }
    }

}
