/*
 * Shows a request search form with title and content fields and a grid of apply types fetched from
 * the server, and returns the chosen filters to the caller. onCreate reads the stored token, binds
 * views and listeners, then requests the type list; a good reply replaces applyTypeList and
 * installs an ApplyTypeAdapter over it. Tapping a grid cell flips that item's isSelected flag in
 * place, so the list itself holds the selection. Submit gathers selected ids into apply_type, adds
 * any non-empty text and finishes with RESULT_OK, while reset clears fields and flags.
 */
package com.mivanor.css.ui.request;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.mivanor.css.utils.ScrollviewAndListViewUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSearchActivity extends BaseActivity {

    private ImageView iv_back;

    private EditText et_title;

    private EditText et_content;
    private String token;
    /**
     * Integer ids of the selected types, returned under the "apply_type" extra; getType appends to
     * it and only resetData empties it.
     */
    private ArrayList<Integer> apply_type = new ArrayList<>();
    private GridView grid_view;
    private ApplyTypeAdapter applyTypeAdapter;
    /**
     * Starts empty, so the adapter reports zero rows until the server reply replaces this list.
     */
    private List<GetApplyTypes.Apply> applyTypeList=new ArrayList<>();
    private TextView tv_reset;
    private TextView tv_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_search);
        fetchIntent();
        bindViews();
        bindListener();
        // Runs last because it uses the token read by fetchIntent and the grid_view bound by
        // bindViews.
        getApplyTypes();

    }

    private void getApplyTypes() {
        String url = ConstantUtils.getApplyTypes;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization",token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.e("tag",responseInfo.result.toString());

                try {
                    // The reply is a JSON object whose errcode is compared as a string with "200"
                    // and whose msg holds the payload as a JSON string parsed again by Gson; a
                    // missing key throws JSONException, which is only printed.
                    JSONObject json=new JSONObject(responseInfo.result);
                    String errscode=json.getString("errcode");
                    String msg=json.getString("msg");
                    if (errscode.equals("200")){
                        GetApplyTypes getApplyTypes = JsonUtils.ToGson(msg,GetApplyTypes.class);
                        applyTypeList= getApplyTypes.applys;
                        // A fresh adapter is built over the replaced list; any other errcode or a
                        // failed request leaves the grid without an adapter.
                        applyTypeAdapter=new ApplyTypeAdapter();
                        grid_view.setAdapter(applyTypeAdapter);
                        ScrollviewAndListViewUtils.setGridViewHeightBasedOnChildren(grid_view);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });

    }

    private void bindListener() {
        iv_back.setOnClickListener(this);
        tv_reset.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit:
                getType();
                // The launching intent is reused as the result; apply_type is always added, even
                // when empty, while content and title are added only when their fields hold text.
                Intent intent = getIntent();
                UtilLog.e("tag","SearchApplyActivity"+JsonUtils.toJSonStr(apply_type));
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
                resetData();
                break;
        }
    }

    private void getType() {
        // Each selected item's string apply_type_id is parsed, so a non-numeric id throws
        // NumberFormatException; with ids 3 and 7 selected, 3 and 7 are appended after whatever
        // the list already held.
        for (int i = 0; i < applyTypeList.size(); i++) {
            if (applyTypeList.get(i).isSelected){
                apply_type.add(Integer.parseInt(applyTypeList.get(i).apply_type_id));
            }
        }

    }

    /**
     * Clears both fields, every selection flag and the collected ids, so the next submit starts
     * from an empty filter.
     */
    private void resetData() {
        et_title.setText("");
        et_content.setText("");
        for (int i = 0; i < applyTypeList.size(); i++) {
            applyTypeList.get(i).isSelected=false;
        }
        // the adapter only exists once the apply types have been loaded
        if (applyTypeAdapter != null) {
            applyTypeAdapter.notifyDataSetChanged();
        }
        apply_type.clear();
    }

    private class ApplyTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return applyTypeList.size();
        }

        @Override
        public Object getItem(int i) {
            return applyTypeList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Every row is restyled from its item's flag because a recycled view may still carry
            // another row's colors.
            TypeViewHolder holder;
            if (convertView == null) {
                holder = new TypeViewHolder();
                convertView = View.inflate(context, R.layout.item_apply_type, null);
                holder.tv_type = (TextView) convertView
                        .findViewById(R.id.tv_type);
                convertView.setTag(holder);
            } else {
                holder = (TypeViewHolder) convertView.getTag();
            }

            // This local apply_type is the row's item and hides the field of selected ids within
            // this method.
            GetApplyTypes.Apply apply_type=applyTypeList.get(position);
            holder.tv_type.setText(apply_type.apply_type_name);
            if (apply_type.isSelected){
                holder.tv_type.setBackgroundResource(R.drawable.blue_bg);
                holder.tv_type.setTextColor(getResources().getColor(R.color.white));
            }else {
                holder.tv_type.setBackgroundResource(R.drawable.base_shape5_white);
                holder.tv_type.setTextColor(getResources().getColor(R.color.font_black));
            }
            // Set on every bind so it captures the current position; a tap flips the flag in
            // applyTypeList and restyles only the tapped view without notifying the adapter.
            holder.tv_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (applyTypeList.get(position).isSelected) {
                        applyTypeList.get(position).isSelected=false;
                        v.setBackgroundResource(R.drawable.base_shape5_white);
                        ((TextView) v).setTextColor(getResources().getColor(R.color.font_black));
                    }  else {
                        applyTypeList.get(position).isSelected=true;
                        v.setBackgroundResource(R.drawable.blue_bg);
                        ((TextView) v).setTextColor(getResources().getColor(R.color.white));
                    }


                }
            });
            return convertView;
        }

    }

    private void bindViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        grid_view = (GridView) findViewById(R.id.grid_view);
        tv_reset = (TextView) findViewById(R.id.tv_reset);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
    }

    private void fetchIntent() {
        // Reads the login token from shared preferences, not from the intent, with null passed as
        // the default.
        token = SpUtils.getInstance(context).get("token",null);

    }

    /**
     * Caches the row's TextView so recycled rows skip findViewById.
     */
    static class TypeViewHolder {
        public TextView tv_type;

    }
}
