/*
 * Builds a search filter for applications and returns it to the screen that opened it. The user
 * types an optional title and content, toggles apply types loaded from the server as chips, and
 * picks applying and handling departments through SearchApplyPeopleActivity. Those picks arrive in
 * onActivityResult, keyed by the APPLY and HANDING request codes. Department ids and their display
 * names are kept in parallel lists that drive the removable chips. On submit the selected type
 * ids, both department id lists and any non-empty text are put on the launching intent, which is
 * returned with RESULT_OK before the screen closes.
 */
package com.mivanor.css.ui.ApproveApply;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.GetApplyTypes;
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

public class SearchApplyActivity extends BaseActivity {


    /**
     * Parallel to apply_names: entry i of each describes the same department, and addApplyViews
     * relies on that pairing.
     */
    private ArrayList<Integer> apply_departments = new ArrayList<>();
    private ArrayList<String> apply_names = new ArrayList<>();
    private ArrayList<Integer> handing_departments = new ArrayList<>();
    private ArrayList<String> handing_names = new ArrayList<>();
    /**
     * Filled only by getType at submit time, from the type chips' selected state.
     */
    private ArrayList<Integer> apply_type = new ArrayList<>();
    /**
     * Used both as the request code and as the "type" extra; SearchApplyPeopleActivity chooses its
     * result keys by these exact values 3 and 4.
     */
    private static final int APPLY = 3;
    private static final int HANDING = 4;
    private String token;
    private EditText et_title;
    private EditText et_content;
    private LinearLayout ll_type;
    private CoustomFlowLayout cfl_apply_departments;
    private CoustomFlowLayout cfl_handing_departments;
    private CoustomFlowLayout cfl_type;
    private TextView tv_reset;
    private TextView tv_submit;
    private ImageView iv_apply;
    private ImageView iv_handing;
    private List<GetApplyTypes.Apply> applys = new ArrayList<>();
    /**
     * One inflated chip per apply type, in server order; each holds its apply_type_id as tag and
     * its selected flag as the user's choice.
     */
    private List<View> typeviews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setViewTitleAndLoad(R.layout.activity_search_apply);
        fetchIntent();
        bindViews();
        bindListener();
        initData();
        // getApplyTypes comes last since it needs the token from fetchIntent and cfl_type from
        // bindViews.
        getApplyTypes();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the previous department selection as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case APPLY:
                    // Old chips are removed before the lists are replaced, so the flow layout
                    // never mixes chips from two selections.
                    cfl_apply_departments.removeAllViews();
                    // The picker's lists replace the current ones wholesale rather than being
                    // merged.
                    apply_departments = data.getIntegerArrayListExtra("apply_departments");
                    apply_names = data.getStringArrayListExtra("apply_names");
                    addApplyViews();
                    cfl_apply_departments.setVisibility(View.VISIBLE);
                    break;
                case HANDING:
                    cfl_handing_departments.removeAllViews();
                    handing_departments = data.getIntegerArrayListExtra("handing_departments");
                    handing_names = data.getStringArrayListExtra("handing_names");
                    addHandingViews();
                    cfl_handing_departments.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;

            }
        }
    }

    private void getApplyTypes() {
        String url = ConstantUtils.getApplyTypes;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        Util.showDialog(dialog, context);

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    // Only errcode "200" is parsed; msg then carries the payload that is turned
                    // into GetApplyTypes.
                    if (str.equals("200")) {
                        GetApplyTypes getApplyTypes = JsonUtils.ToGson(msg, GetApplyTypes.class);
                        applys = getApplyTypes.applys;
                        // When the server sends no types, cfl_type keeps the visibility the layout
                        // gives it.
                        if (applys != null && applys.size() > 0) {
                            for (int i = 0; i < applys.size(); i++) {
                                addTypes(applys.get(i));
                            }
                            cfl_type.setVisibility(View.VISIBLE);
                        }
                    } else {
                        loadNoData();
                    }

                } catch (JSONException e) {
                    // A parse error is only printed; the form stays usable with no type chips.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A transport failure only closes the dialog, with no message shown.
                dialog.dismiss();
            }
        });
    }

    private void addTypes(GetApplyTypes.Apply apply) {
        final View view = View.inflate(context, R.layout.item_choose_type, null);
        final TextView tv_name = (TextView) view.findViewById(R.id.tv_type);
        tv_name.setText(apply.apply_type_name);
        // The tag must be the numeric type id: getType reads it back through toString and
        // Integer.parseInt.
        view.setTag(apply.apply_type_id);
        view.setSelected(false);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The view's own selected flag is the state; text colour and background are
                // swapped to match it.
                if (view.isSelected()) {
                    view.setSelected(false);
                    tv_name.setTextColor(getResources().getColor(R.color.font_black));
                    tv_name.setBackground(getResources().getDrawable(
                            R.drawable.base_shape5_white));
                } else {
                    view.setSelected(true);
                    tv_name.setTextColor(getResources().getColor(R.color.white));
                    tv_name.setBackground(getResources().getDrawable(
                            R.drawable.base_shape5_red));
                }
            }
        });
        typeviews.add(view);
        cfl_type.addView(view);
    }

    private void initData() {


    }

    private void bindListener() {
        // The activity itself is the listener, so all four views are routed by id through onClick
        // below.
        tv_reset.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        iv_apply.setOnClickListener(this);
        iv_handing.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first, then the ids handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_submit:
                //完成
                getType();
                // Extras are added to the launching intent, which is handed back as the result.
                Intent intent = getIntent();
                intent.putIntegerArrayListExtra("apply_departments", apply_departments);
                // Department lists are always sent, possibly empty, while title and content are
                // only added when non-empty, so the caller sees a missing extra rather than an
                // empty string.
                intent.putIntegerArrayListExtra("handing_departments", handing_departments);
                UtilLog.e("tag", "SearchApplyActivity" + JsonUtils.toJSonStr(apply_type));
                intent.putIntegerArrayListExtra("apply_type", apply_type);
                if (!TextUtils.isEmpty(et_content.getText())) {
                    intent.putExtra("content", et_content.getText().toString());
                }
                if (!TextUtils.isEmpty(et_title.getText())) {
                    intent.putExtra("title", et_title.getText().toString());
                }
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_reset:
                //重置
                resetData();
                break;
            case R.id.iv_apply:
                // The picker answers through onActivityResult under request code APPLY, with the
                // same value passed as its type.
                Intent applyintent = new Intent(context, SearchApplyPeopleActivity.class);
                applyintent.putExtra("type", APPLY);
                startActivityForResult(applyintent, APPLY);
                break;
            case R.id.iv_handing:
                Intent handingintent = new Intent(context, SearchApplyPeopleActivity.class);
                handingintent.putExtra("type", HANDING);
                startActivityForResult(handingintent, HANDING);
                break;
            default:
                break;
        }

    }

    private void getType() {
        // Collects the ids of selected chips in display order; e.g. chips with ids 2, 5 and 7
        // where 2 and 7 are selected add [2, 7].
        for (int i = 0; i < typeviews.size(); i++) {
            if (typeviews.get(i).isSelected()) {
                apply_type.add(Integer.parseInt(typeviews.get(i).getTag().toString()));
            }
        }
    }

    private void resetData() {
        // Clears both text fields and the collected id lists, and removes the department chips
        // from both flow layouts.
        et_title.setText("");
        et_content.setText("");
        apply_type.clear();
        apply_departments.clear();
        handing_departments.clear();
        cfl_apply_departments.removeAllViews();
        cfl_handing_departments.removeAllViews();
        handing_departments.clear();
        apply_departments.clear();
    }

    private void bindViews() {

        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        ll_type = (LinearLayout) findViewById(R.id.ll_type);
        cfl_apply_departments = (CoustomFlowLayout) findViewById(R.id.cfl_apply_departments);
        cfl_handing_departments = (CoustomFlowLayout) findViewById(R.id.cfl_handing_departments);
        cfl_type = (CoustomFlowLayout) findViewById(R.id.cfl_type);
        tv_reset = (TextView) findViewById(R.id.tv_reset);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        iv_apply = (ImageView) findViewById(R.id.iv_apply);
        iv_handing = (ImageView) findViewById(R.id.iv_handing);
    }

    private void fetchIntent() {
        // Read once and sent as the Authorization header by getApplyTypes; null if no token was
        // stored.
        token = SpUtils.getInstance(context).get("token", null);
    }

    private void selected(TextView view) {
        if (view.isSelected()) {
            view.setSelected(false);
            view.setTextColor(getResources().getColor(R.color.font_black));
            view.setBackground(getResources().getDrawable(R.drawable.base_shape5_white));
        } else {
            view.setSelected(true);
            view.setTextColor(getResources().getColor(R.color.white));
            view.setBackground(getResources().getDrawable(R.drawable.base_shape5_red));
        }
    }

    private void addApplyViews() {
        // Builds one removable chip per department, taking its label from apply_names at the same
        // index.
        for (int i = 0; i < apply_departments.size(); i++) {
            final View view = View.inflate(context, R.layout.item_liushi, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            tv_name.setText(apply_names.get(i));
            // Each delete button captures its chip's position in the lists at build time.
            final int finalI = i;
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove(int) drops by position, not by value; every chip is then rebuilt so
                    // each captured index matches the shortened lists. Example: ids [11, 12, 13],
                    // deleting the middle chip leaves [11, 13] and rebuilds chips with indexes 0
                    // and 1.
                    apply_departments.remove(finalI);
                    apply_names.remove(finalI);
                    cfl_apply_departments.removeAllViews();
                    addApplyViews();
                }
            });
            cfl_apply_departments.addView(view);
        }
    }

    /**
     * Same as addApplyViews, for the handling departments.
     */
    private void addHandingViews() {
        for (int i = 0; i < handing_departments.size(); i++) {
            final View view = View.inflate(context, R.layout.item_liushi, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            tv_name.setText(handing_names.get(i));
            final int finalI = i;
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handing_departments.remove(finalI);
                    handing_names.remove(finalI);
                    cfl_handing_departments.removeAllViews();
                    addHandingViews();
                }
            });
            cfl_handing_departments.addView(view);
        }
    }
}
