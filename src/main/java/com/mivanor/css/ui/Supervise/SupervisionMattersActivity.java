/*
 * Shows a two-tab screen of supervision items and instructions in a pager, and keeps the active
 * tab in type ("1" supervise, "2" instruction). Instruction permissions arrive with the launching
 * intent, while supervise permissions are fetched from the server with the stored token. The
 * pager's two fragments are built only in that request's callbacks, whatever the outcome. Tab
 * buttons switch the page and show or hide the add button by the permissions held for that tab.
 * The add and filter buttons start other screens for a result, and onActivityResult passes
 * refreshes or filter values back to the fragment of the matching tab.
 */
package com.mivanor.css.ui.Supervise;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.GetUserPermissions;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.MyViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功    能：督查事项
 */
public class SupervisionMattersActivity extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to decide
     * which page receives the refresh or the filter values.
     */
    private static final int ADD_SUPERVISION = 1;//添加督查事项

    private static final int ADD_INSTRUCTION = 2;//添加指令事项

    private static final int CONDITION = 3;//事项筛选

    private static final int INSTRUCTION = 4;//督查指令筛选

    private RelativeLayout rl_back;

    private Button btn_supervise;

    private Button btn_instruction;

    private ImageView iv_choose;

    private ImageView iv_add;

    private View view_line;

    /**
     * Set by initSuperviseData to "1" when the supervise permissions include SUPERVISE_ADD, and to
     * "2" otherwise.
     */
    private String chooseType;

    private MyViewPager mvp_content_supervision;

    /**
     * The two pager pages: index 0 is supervise (task_type "1") and index 1 is instruction
     * (task_type "2"). The list stays empty until initViewPager runs from the permission request
     * callback.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Taken from the launching intent's "permissions" extra and replaced by an empty list when
     * absent, so loops over it need no null check.
     */
    private List<GetUserPermissions.Permission> instructionPermissions = new ArrayList<>();

    /**
     * Filled from the server response in getUserPermissions; it stays empty if the request fails
     * or returns no permissions.
     */
    private List<GetUserPermissions.Permission> supervisePermissions = new ArrayList<>();

    /**
     * The current tab. It picks the add screen, the type passed to the filter screen and the page
     * that receives filter results.
     */
    private String type="1";

    private boolean oversee_add;//发布指令

    /**
     * Set true once an OVERSEE_REPLACE_ADD permission is seen and never reset; it makes the add
     * button open LBAddInstructionActivity instead of AddNewInstructionActivity.
     */
    private boolean oversee_replace_add;//发布替身指令

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supervision_matters);
        fetchIntent();
        bindViews();
        bindListener();
        initSelect(btn_supervise);
        // Starts the asynchronous fetch. The pager is built in its callback, so the fragments are
        // not yet in place when onCreate returns.
        getUserPermissions("SUPERVISE");
        // Runs while supervisePermissions is still empty, so the add button starts hidden; the
        // success callback calls it again once the permissions have loaded.
        initSuperviseData();//默认督查数据赋值
    }

    //初始化选择
    private void initSelect(Button btn) {
        // Both buttons are reset first, so only the given one ends up selected and red.
        btn_supervise.setSelected(false);
        btn_instruction.setSelected(false);
        btn_supervise.setTextColor(getResources().getColor(R.color.white));
        btn_instruction.setTextColor(getResources().getColor(R.color.white));
        btn.setSelected(true);
        btn.setTextColor(getResources().getColor(R.color.red));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch needs RESULT_OK, so a cancelled screen changes nothing. The casts rely on
        // initViewPager having already filled the fragments list.
        super.onActivityResult(requestCode, resultCode, data);
        //添加督查事项回调
         if (resultCode==RESULT_OK&&requestCode==ADD_SUPERVISION){
            //督查回调
            ((InstructionsParentFragment)fragments.get(0)).refresh();
        } else if (resultCode==RESULT_OK&&requestCode==ADD_INSTRUCTION){
            //添加指令回调
             ((InstructionsParentFragment)fragments.get(1)).refresh();
        }else if (resultCode==RESULT_OK&&requestCode==INSTRUCTION){
            //督查指令筛选回调
             String title = data.getStringExtra("title");
             String content = data.getStringExtra("content");
             List<Integer> departments = data.getIntegerArrayListExtra("departments");
             String oversee_type_id = data.getStringExtra("oversee_type_id");
             String oversee_type = data.getStringExtra("oversee_type");
             UtilLog.e("tag","title:"+title+"--content:"+content+"--departments:"+ JsonUtils.toJSonStr(departments)+"--oversee_type:"+oversee_type+"--oversee_type_id:"+oversee_type_id);
             // Filter values go to the page of the tab that was active when filtering started:
             // fragment 0 for type "1", otherwise fragment 1.
             if ("1".equals(type)){
                 ((InstructionsParentFragment)fragments.get(0)).refresh(title,content,oversee_type_id,oversee_type,departments);
             }else {
                 ((InstructionsParentFragment)fragments.get(1)).refresh(title,content,oversee_type_id,oversee_type,departments);
             }
        }
    }

    private void bindListener() {
        rl_back.setOnClickListener(this);
        btn_instruction.setOnClickListener(this);
        btn_supervise.setOnClickListener(this);
        iv_choose.setOnClickListener(this);
        iv_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent intent;
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_add://添加督查事项  或者  添加指令事项
                // Every add tap scans all instruction permissions, so OVERSEE_REPLACE_ADD is found
                // even when initInstructionData stopped at an earlier OVERSEE_ADD entry.
                if (instructionPermissions != null) {
                    for (GetUserPermissions.Permission permission : instructionPermissions) {
                        if (permission.sole_name.equals("OVERSEE_REPLACE_ADD")) {
                            oversee_replace_add=true;
                        }
                    }
                }
                if ("1".equals(type)){
                    intent=new Intent(context,AddNewSuperviseActivity.class) ;
                    startActivityForResult(intent,ADD_SUPERVISION);
                }else if ("2".equals(type)){
                    // With OVERSEE_REPLACE_ADD held, the replacement-capable add screen opens and
                    // is passed OVERSEE_ADD as its permission; otherwise the plain add screen
                    // opens. Both return under ADD_INSTRUCTION, which refreshes fragment 1.
                    if (oversee_replace_add){
                        intent=new Intent(context, LBAddInstructionActivity.class) ;
                        intent.putExtra("permission","OVERSEE_ADD");
                        startActivityForResult(intent,ADD_INSTRUCTION);
                    }else {
                        intent=new Intent(context, AddNewInstructionActivity.class) ;
                        startActivityForResult(intent,ADD_INSTRUCTION);
                    }
                }
                break;
            case R.id.iv_choose://事项筛选 或者 指令筛选
                // One filter screen serves both tabs. The type extra tells it which tab is active,
                // and its result comes back under INSTRUCTION.
                intent=new Intent(this,InstructionScreeningActivity.class);
                intent.putExtra("type",type);
                startActivityForResult(intent,INSTRUCTION);
                break;
            case R.id.btn_supervise:
                // Changing type here sends later add, filter and filter-result handling to the
                // supervise page.
                type="1";
                mvp_content_supervision.setCurrentItem(0);
                initSuperviseData();
                initSelect(btn_supervise);
                break;
            case R.id.btn_instruction:
                type="2";
                mvp_content_supervision.setCurrentItem(1);
                initInstructionData();
                initSelect(btn_instruction);
                break;
            default:
                break;
        }
    }

    //加载督查指令列表和督查事务列表
    private void initViewPager() {
        // Cleared first so that repeated calls still leave exactly two pages.
        fragments.clear();
        InstructionsParentFragment superviseParentFragment = new InstructionsParentFragment();
        Bundle bundle = new Bundle();
        // Each page gets its tab's permission list and a task_type, so one fragment class serves
        // both tabs.
        bundle.putSerializable("permissions", (Serializable) supervisePermissions);
        bundle.putString("task_type", "1");
        superviseParentFragment.setArguments(bundle);
        InstructionsParentFragment instructionsParentFragment = new InstructionsParentFragment();
        Bundle instructionBundle = new Bundle();
        instructionBundle.putString("task_type", "2");
        instructionBundle.putSerializable("permissions", (Serializable) instructionPermissions);
        instructionsParentFragment.setArguments(instructionBundle);
        fragments.add(superviseParentFragment);
        fragments.add(instructionsParentFragment);
        // A new adapter is set on each call, so the pager reads the freshly built list.
        mvp_content_supervision.setAdapter(new SupervisionAdapter(getSupportFragmentManager()));
    }

    /**
     * The add button and divider stay hidden unless SUPERVISE_ADD is among the supervise
     * permissions; the filter button always shows.
     */
    private void initSuperviseData() {
        iv_choose.setVisibility(View.VISIBLE);
        view_line.setVisibility(View.GONE);
        iv_add.setVisibility(View.GONE);
        chooseType = "2";
        for (GetUserPermissions.Permission permission : supervisePermissions) {
            if (permission.sole_name.equals("SUPERVISE_ADD")) {
                iv_add.setVisibility(View.VISIBLE);
                view_line.setVisibility(View.VISIBLE);
                chooseType = "1";
                break;
            }
        }
    }


    /**
     * Shows the divider and the filter button; the add button appears when OVERSEE_ADD or
     * OVERSEE_REPLACE_ADD is held. The loop stops at the first match, so with [OVERSEE_ADD,
     * OVERSEE_REPLACE_ADD] only oversee_add is set here.
     */
    private void initInstructionData() {
        iv_choose.setVisibility(View.VISIBLE);
        view_line.setVisibility(View.VISIBLE);
        iv_add.setVisibility(View.GONE);
        for (GetUserPermissions.Permission permission : instructionPermissions) {
            if ("OVERSEE_ADD".equals(permission.sole_name)) {
                iv_add.setVisibility(View.VISIBLE);
                oversee_add = true;
                break;
            }else if ("OVERSEE_REPLACE_ADD".equals(permission.sole_name)){
                iv_add.setVisibility(View.VISIBLE);
                oversee_replace_add = true;
                break;
            }
        }
    }

    private void bindViews() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        btn_supervise = (Button) findViewById(R.id.btn_supervise);
        btn_instruction = (Button) findViewById(R.id.btn_instruction);
        iv_choose = (ImageView) findViewById(R.id.iv_choose);
        view_line = findViewById(R.id.view_line);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        mvp_content_supervision = (MyViewPager) findViewById(R.id.mvp_content_supervision);
    }

    private void fetchIntent() {
        instructionPermissions = (List<GetUserPermissions.Permission>) getIntent().getSerializableExtra("permissions");
        if (instructionPermissions == null) {
            instructionPermissions = new ArrayList<>();
        }
        UtilLog.e("tag", JsonUtils.toJSonStr(instructionPermissions));
    }

    //获取用户权限
    private void getUserPermissions(String sole_name) {
        // The permission group name is appended as the last path segment, for example
        // "/SUPERVISE".
        String url = ConstantUtils.getUserPermissions + "/" + sole_name;
        // The token may be null when none is stored; it is sent as the Authorization header
        // unchanged.
        String token = SpUtils.getInstance(context).getString("token", null);
        HttpUtils httpUtils = new HttpUtils();
        // A 1000 ms cache expiry means a cached response is reused for at most a second.
        httpUtils.configCurrentHttpCacheExpiry(1 * 1000);
        httpUtils.configDefaultHttpCacheExpiry(1 * 1000);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.e("supervisePermissions", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // Errcode "200" loads permissions before building the pager. Any other code, or
                    // a JSON error, builds it with whatever permissions are held.
                    if (errcode.equals("200")) {
                        GetUserPermissions getUserPermissions = JsonUtils.ToGson(msg, GetUserPermissions.class);
                        // A null or empty permission list leaves supervisePermissions unchanged,
                        // so the add button stays hidden.
                        if (getUserPermissions.permissions != null && getUserPermissions.permissions.size() > 0) {
                            supervisePermissions = getUserPermissions.permissions;
                        }
                        initViewPager();
                        initSuperviseData();//默认督查数据赋值
                    } else {
                        initViewPager();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    initViewPager();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                // Whatever the failure, the pager is still built so that the screen is not left
                // without pages.
                UtilLog.e("tag", msg.toString());
                initViewPager();
            }
        });
    }

    /******************************督查事项和事物列表适配器***************************************/
    private class SupervisionAdapter extends FragmentPagerAdapter {

        public SupervisionAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // FragmentManager may return a fragment that was already added instead of the one in
            // the list. Storing it keeps fragments.get(i) pointing at the instance on screen,
            // which is the one onActivityResult refreshes.
            fragments.set(position, fragment);
            return fragment;
        }
    }
}
