/*
 * Shows a supervision sub-item passed in the intent, including its press record and its execution
 * report (description and attached images), and offers pass and reject actions. Each action opens
 * its own screen with the sub-item id and waits for a result. When either screen returns
 * RESULT_OK, this screen also returns RESULT_OK and finishes, so the outcome reaches whoever
 * opened it. Tapping an attached image opens a full-screen viewer starting at that image.
 */
package com.mivanor.css.ui.Supervise;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanor.css.R;
import com.mivanor.css.bean.SuperviseDetail;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.ui.PicFullScreenShowActivity;
import com.mivanor.css.utils.AddViewToLinearLayout;
import com.mivanor.css.utils.TimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ThroughRejectActivity extends BaseActivity {

    private RelativeLayout rl_all;

    private RelativeLayout rl_top;

    private RelativeLayout rl_back;

    private TextView tv_title;

    private LinearLayout ll_press;

    private TextView tv_press_status;

    private TextView tv_press_time;

    private TextView tv_press_content;

    private LinearLayout ll_execute;

    private EditText edt_describe;

    private HorizontalScrollView hsv_file_dbm;

    private LinearLayout ll_file_dbm;

    private TextView tv_through;

    private TextView tv_reject;

    /**
     * Request codes for the pass and reject screens; onActivityResult handles both the same way.
     */
    private static final int THROUGH=1;

    private static final int REJECT=2;

    /**
     * Read from the "superviseSonBean" extra. onClick and setData use it without a null check, so
     * the caller has to supply it.
     */
    private SuperviseDetail.SuperviseDetailBean.SuperviseSonBean superviseSonBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_through_reject);
        fetchIntent();
        bindView();
        setListener();
        setData();
    }

    private void fetchIntent() {
        superviseSonBean= (SuperviseDetail.SuperviseDetailBean.SuperviseSonBean) getIntent().getSerializableExtra("superviseSonBean");
    }

    private void bindView() {
        rl_all= (RelativeLayout) findViewById(R.id.rl_all);
        rl_top= (RelativeLayout) findViewById(R.id.rl_top);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_title= (TextView) findViewById(R.id.tv_title);
        ll_press= (LinearLayout) findViewById(R.id.ll_press);
        tv_press_status= (TextView) findViewById(R.id.tv_press_status);
        tv_press_time= (TextView) findViewById(R.id.tv_press_time);
        tv_press_content= (TextView) findViewById(R.id.tv_press_content);
        ll_execute= (LinearLayout) findViewById(R.id.ll_execute);
        edt_describe= (EditText) findViewById(R.id.edt_describe);
        hsv_file_dbm= (HorizontalScrollView) findViewById(R.id.hsv_file_dbm);
        ll_file_dbm= (LinearLayout) findViewById(R.id.ll_file_dbm);
        tv_through= (TextView) findViewById(R.id.tv_through);
        tv_reject= (TextView) findViewById(R.id.tv_reject);
    }

    private void setListener() {
        rl_back.setOnClickListener(this);
        tv_through.setOnClickListener(this);
        tv_reject.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_reject:
                intent=new Intent(this,RejectActivity.class);
                intent.putExtra("supervise_son_id",superviseSonBean.supervise_son_id);
                startActivityForResult(intent,REJECT);
                break;
            case R.id.tv_through:
                intent=new Intent(this,ThroughActivity.class);
                intent.putExtra("supervise_son_id",superviseSonBean.supervise_son_id);
                startActivityForResult(intent,THROUGH);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pass or reject does nothing, which leaves the user on this screen to choose
        // again.
        if (requestCode==THROUGH&&resultCode==RESULT_OK){
            setResult(RESULT_OK,getIntent());
            finish();
        }
        if (requestCode==REJECT&&resultCode==RESULT_OK){
            setResult(RESULT_OK,getIntent());
            finish();
        }
    }

    //展示催办和执行数据
    private void setData() {//以是否有催办记录为标准
        // The execution part always shows, while the press part stays hidden unless a press
        // description exists.
        ll_execute.setVisibility(View.VISIBLE);
        ll_press.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(superviseSonBean.cuiBan_describe)){//已经催办   显示催办部分
            ll_press.setVisibility(View.VISIBLE);
            tv_press_content.setText(superviseSonBean.cuiBan_describe);
            // The press time is set only when present; otherwise the layout's own text remains.
            if (!TextUtils.isEmpty(superviseSonBean.cuiBan_time)){
                // The formatted time is cut to its first 11 characters, so the formatted string
                // needs at least that many for substring to succeed.
                tv_press_time.setText(TimeUtil.parseTime(superviseSonBean.cuiBan_time, TimeUtil.ZI_YMD).substring(0,11));
            }
        }
        edt_describe.setText(superviseSonBean.describe);
        // Images are added only for a non-empty file list. Old views are cleared first, then one
        // view is added per file_url in list order.
        if (superviseSonBean.fileList!=null&&superviseSonBean.fileList.size()>0){
            ll_file_dbm.removeAllViews();
            for (int i=0;i<superviseSonBean.fileList.size();i++){
                addExecutePicView(superviseSonBean.fileList.get(i).file_url);
            }
        }
    }

    /**
     * Paths of the shown images, in the order their views were added; each view's tag is its index
     * in this list.
     */
    private List<String> picList = new ArrayList<>();
    private void addExecutePicView(String picPath) {// 执行汇报的图片路径和在布局中的显示
        picList.add(picPath);
        View view = AddViewToLinearLayout.addView(context, 1, picPath);
        // Example: with three files the views get tags 0, 1 and 2, and tapping the third opens the
        // viewer on all three paths with startIndex 2.
        view.setTag(picList.size() - 1);// 设置view的标示(图片下标)
        ll_file_dbm.addView(view);
        view.setOnClickListener(new View.OnClickListener() {// 点击打开图片
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                Bundle bundle = new Bundle();
                // A fresh ArrayList copy of the paths is put in the bundle under imgPath.
                List<String> list = new ArrayList<>();
                for (int i = 0; i < picList.size(); i++) {
                    list.add(picList.get(i));
                }
                bundle.putSerializable("imgPath", (Serializable) list);
                int Index = (int) v.getTag();
                bundle.putInt("startIndex", Index);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

}
