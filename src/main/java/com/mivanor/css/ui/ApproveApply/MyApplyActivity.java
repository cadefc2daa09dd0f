/*
 * Sets up a screen titled for the user's own applications. onCreate sets the layout, title and add
 * icon, reads the stored token, finds the XListView and attaches its listeners. getData sends a
 * POST with the token in the Authorization header and, when errcode is 200, builds an ApplyAdapter
 * over lists and sets it on the list; a failed request clears the loading state and shows a toast.
 */
package com.mivanor.css.ui.ApproveApply;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.adapter.BaseListAdapter;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.view.XListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplyActivity extends BaseActivity {

    private XListView xlv_my_apply;
    /**
     * Handed to ApplyAdapter as its data list.
     */
    private List<Object> lists;
    private ApplyAdapter adapter;
    /**
     * Read once in fetchIntent and sent as the Authorization header.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_my_apply);
        setBaseTitle("我的申请");
        setRight1ResouceId(R.drawable.add_size);
        // fetchIntent supplies the token getData sends, and bindView must run before binListener,
        // which attaches to xlv_my_apply.
        fetchIntent();
        bindView();
        binListener();

    }



    private void getData() {
        loadStart();
        HttpUtils httpUtils = new HttpUtils();
        String url = "";
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // errcode is read as an int here, so a non-numeric value throws JSONException,
                    // which is only printed.
                    int errcode = jsonObject.getInt("errcode");
                    if (errcode == 200) {
                        String msg = jsonObject.getString("msg");
                        // A new adapter is built and set on each 200 response, replacing any
                        // earlier one.
                        adapter = new ApplyAdapter(context, lists);
                        xlv_my_apply.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure the loading state is cleared with loadSuccess, leaving only the toast
                // to signal the error.
                loadSuccess();
                Toast.makeText(MyApplyActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void binListener() {
        xlv_my_apply.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {

            }
        });

        xlv_my_apply.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
    }

    private void bindView() {
        xlv_my_apply = (XListView) findViewById(R.id.xlv_my_apply);

    }

    /**
     * Rows are inflated from item_my_apply; a single holder field belongs to the adapter and is
     * reassigned on every getItemView call.
     */
    class ApplyAdapter extends BaseListAdapter<Object> {

        public ApplyAdapter(Context context, List<Object> list) {
            super(context, list);
        }

        ViewHodler viewHodler = null;

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_my_apply, null);
                viewHodler = new ViewHodler();
                viewHodler.tv_apply_data = (TextView) convertView.findViewById(R.id.tv_apply_data);//申请时间
                viewHodler.tv_local = (TextView) convertView.findViewById(R.id.tv_local);//审批地点
                viewHodler.tv_project = (TextView) convertView.findViewById(R.id.tv_project);//项目
                viewHodler.tv_status = (TextView) convertView.findViewById(R.id.tv_status); //状态
                convertView.setTag(viewHodler);

            }
            // Read back from the tag for fresh and recycled rows alike, so the code after it gets
            // the matching holder either way.
            viewHodler = (ViewHodler) convertView.getTag();

            return convertView;
        }

        class ViewHodler {
            TextView tv_apply_data, tv_local, tv_project, tv_status;
        }

    }

    private void fetchIntent() {
        // Falls back to null when no token has been saved.
        token = SpUtils.getInstance(this).get("token",null);
    }

}
