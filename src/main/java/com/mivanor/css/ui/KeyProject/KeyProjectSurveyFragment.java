/*
 * Shows one project's survey page. It reads the project and sub-project ids and names from the
 * fragment arguments and a token from shared preferences, then requests the project details over
 * HTTP GET and fills the text views. For each attached file it builds a tile. initView inflates
 * the layout and binds the views; initData reads the arguments and then starts the request; a 200
 * errcode leads to setData, which calls addPicToFileView once per file. Image tiles (type "1") go
 * in the photo row and all other tiles go in the attachment row; tapping a tile opens a
 * full-screen image viewer or a file list activity.
 */
package com.mivanor.css.ui.KeyProject;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.ProjectSurveyBean;
import com.mivanor.css.fragment.BaseFragment;
import com.mivanor.css.ui.PicFullScreenShowActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyProjectSurveyFragment extends BaseFragment {
    /**
     * Root layout inflated in bindViews and returned from initView; every findViewById in
     * bindViews runs against it.
     */
    private View view;
    private String project_id;//项目id
    private String project_son_id;//子项目id
    private String project_name;//项目名称
    private String project_son_name;//子项目名称
    private String token;
    /**
     * Set only when the response errcode is "200"; projectBean is taken from its project field and
     * is non-null whenever setData runs.
     */
    private ProjectSurveyBean projectSurveyBean;//返回值
    private ProjectSurveyBean.ProjectBean projectBean;
    private TextView tv_project_name_one;//主项目名称
    private TextView tv_project_name_two;//子项目名称
    private TextView tv_project_type;//项目类型
    private TextView tv_start_time;//开始时间
    private TextView tv_unit;//分管单位
    private TextView tv_project_summary;//项目简介
    private TextView tv_address;//建设地点
    private TextView tv_leader_name;//负责领导
    private TextView tv_leader_content;//负责领导备注
    private TextView tv_person_name;//挂接人员
    private TextView tv_person_content;//挂接人员备注

    /**
     * ll_photo and ll_file wrap the image and attachment sections and are shown only when a
     * matching file exists; the tiles themselves are added to ll_file_photo and ll_attachment.
     */
    private LinearLayout ll_photo;
    private LinearLayout ll_file_photo;
    private LinearLayout ll_file;
    private HorizontalScrollView hsv_file;
    private LinearLayout ll_attachment;

    @Override
    public View initView() {
        // setData and addPicToFileView write to the fields assigned here, so binding has to happen
        // before the response arrives.
        bindViews();
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        // fetchIntent must run first, because getData sends project_id, project_son_id and token.
        fetchIntent();
        getData();
    }

    private void fetchIntent() {
        // Missing argument keys fall back to "", so an empty project_son_id means the page
        // describes a main project rather than a sub-project.
        project_id = getArguments().getString("project_id", "");
        project_name = getArguments().getString("project_name", "");
        project_son_id = getArguments().getString("project_son_id", "");
        project_son_name = getArguments().getString("project_son_name", "");
        // Sent unchanged as the Authorization header; it is "" when no token has been saved.
        token = SpUtils.getInstance(context).getString("token", "");
    }

    private void bindViews() {
        view = createViewLoad(R.layout.fragment_key_project_survey, 0, 0);
        tv_project_name_one = (TextView) view.findViewById(R.id.tv_project_name_one);
        tv_project_name_two = (TextView) view.findViewById(R.id.tv_project_name_two);
        tv_project_type = (TextView) view.findViewById(R.id.tv_project_type);
        tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
        tv_unit = (TextView) view.findViewById(R.id.tv_unit);
        tv_project_summary = (TextView) view.findViewById(R.id.tv_project_summary);
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        tv_leader_name = (TextView) view.findViewById(R.id.tv_leader_name);
        tv_leader_content = (TextView) view.findViewById(R.id.tv_leader_content);
        tv_person_name = (TextView) view.findViewById(R.id.tv_person_name);
        tv_person_content = (TextView) view.findViewById(R.id.tv_person_content);
        ll_photo = (LinearLayout) view.findViewById(R.id.ll_photo);
        ll_file_photo = (LinearLayout) view.findViewById(R.id.ll_file_photo);
        ll_file = (LinearLayout) view.findViewById(R.id.ll_file);
        hsv_file = (HorizontalScrollView) view.findViewById(R.id.hsv_file);
        ll_attachment = (LinearLayout) view.findViewById(R.id.ll_attachment);
    }

    /**
     * 获取数据
     */
    private void getData() {
        String url = ConstantUtils.getProject;
        HttpUtils httpUtils = new HttpUtils();
        // The xUtils cache expiry is given in milliseconds, so a cached GET response is reused for
        // at most one second.
        httpUtils.configDefaultHttpCacheExpiry(1000);
        httpUtils.configDefaultHttpCacheExpiry(1000);
        final RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        UtilLog.e("tag", project_id + "--" + project_son_id);
        // project_son_id is added only when non-empty, so a main-project request carries
        // project_id alone.
        params.addQueryStringParameter("project_id", project_id);
        if (!TextUtils.isEmpty(project_son_id)) {
            params.addQueryStringParameter("project_son_id", project_son_id);
        }
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // loadSuccess runs before the body is parsed. A non-200 errcode, an empty
                // project or a JSON parse error then switches the page to another state.
                loadSuccess();
                UtilLog.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // getString throws when errcode or msg is absent, and the catch below then
                    // treats the response like a network failure.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        // The msg field carries the project payload as JSON text, which is mapped
                        // onto ProjectSurveyBean.
                        projectSurveyBean = JsonUtils.ToGson(msg, ProjectSurveyBean.class);
                        if (projectSurveyBean == null || projectSurveyBean.project == null) {
                            loadNoData();
                        } else {
                            projectBean = projectSurveyBean.project;
                            setData();
                        }
                    } else {
                        // Any errcode other than "200" goes to the same no-network state as a
                        // transport failure.
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Transport-level failure, such as no connection or an HTTP error.
                loadNonet();
            }
        });
    }

    private void setData() {
        // With a sub-project, the first line reads "主项目名：" plus the main name and the second line
        // shows the sub-project name. Without one, the first line is hidden and the second shows
        // the project name.
        if (!TextUtils.isEmpty(project_son_id)) {
            tv_project_name_one.setText("主项目名：" + project_name);
            tv_project_name_two.setText(project_son_name);
        } else {
            tv_project_name_one.setVisibility(View.GONE);
            tv_project_name_two.setText(project_name);
        }
        tv_project_type.setText("项目类型：" + projectBean.project_type_name);
        // A non-empty start_time is reformatted with the BAR_YMD pattern; an empty one leaves only
        // the label.
        if (!TextUtils.isEmpty(projectBean.start_time)) {
            tv_start_time.setText("开始时间：" + TimeUtil.parseTime(projectBean.start_time, TimeUtil.BAR_YMD));
        } else {
            tv_start_time.setText("开始时间：");
        }
        tv_unit.setText("分管单位：" + projectBean.department_name);
        tv_project_summary.setText(projectBean.project_info);
        tv_address.setText("建设地点：" + projectBean.build_address);
        // Leader names are joined with commas and no spaces, e.g. names A, B, C give "责任领导：A,B,C".
        // A null or empty list leaves the view's text untouched.
        if (projectBean.government_leaders != null && projectBean.government_leaders.size() > 0) {
            String leader = "";
            for (int i = 0; i < projectBean.government_leaders.size(); i++) {
                if (i == 0) {
                    leader += projectBean.government_leaders.get(i).name;
                } else {
                    leader += "," + projectBean.government_leaders.get(i).name;
                }
            }
            tv_leader_name.setText("责任领导：" + leader);
        }
        // Same joining as above, using each entry's apply_user_name.
        if (projectBean.project_leaders != null && projectBean.project_leaders.size() > 0) {
            String person = "";
            for (int i = 0; i < projectBean.project_leaders.size(); i++) {
                if (i == 0) {
                    person += projectBean.project_leaders.get(i).apply_user_name;
                } else {
                    person += "," + projectBean.project_leaders.get(i).apply_user_name;
                }
            }
            tv_person_name.setText("挂接人员：" + person);
        }
        tv_leader_content.setText("责任领导(备注)：" + projectBean.government_leader_remark);
        tv_person_content.setText("挂接人员(备注)：" + projectBean.project_leader_remark);

        // Both sections are hidden first and re-shown only by a file of the matching kind, so a
        // project with no files shows neither.
        ll_photo.setVisibility(View.GONE);
        ll_file.setVisibility(View.GONE);
        if (projectBean.files != null && projectBean.files.size() > 0) {
            for (int i = 0; i < projectBean.files.size(); i++) {
                // Only type "1" counts as an image; every other value, including unknown or null
                // types, is treated as an attachment.
                if ("1".equals(projectBean.files.get(i).type)) {
                    ll_photo.setVisibility(View.VISIBLE);
                    // The full file list is passed along so that an image tile's click handler can
                    // build the gallery from all images.
                    addPicToFileView(projectBean.files.get(i), projectBean.files);
                } else {
                    ll_file.setVisibility(View.VISIBLE);
                    addPicToFileView(projectBean.files.get(i), projectBean.files);
                }
            }
        }
    }

    /**
     * Builds one tile for fileBean with its name, an icon or remote thumbnail, and a click
     * handler, then adds it to the image or attachment row.
     */
    private void addPicToFileView(final ProjectSurveyBean.ProjectBean.FileBean fileBean, final List<ProjectSurveyBean.ProjectBean.FileBean> fileList) {
        // Single-element lists holding just this file's URL and name, which the non-image click
        // branches pass to openFileListActivity.
        final ArrayList<String> urllist = new ArrayList<>();
        final ArrayList<String> namelist = new ArrayList<>();
        urllist.add(fileBean.mime);
        namelist.add(fileBean.name);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_attachment, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        tv_name.setText("" + fileBean.name);
        // Icons are set only when mime is a non-empty string starting with "http"; otherwise, or
        // for a type not listed, the image view keeps its layout default.
        if (!StringUtil.isNullOrEmpty(fileBean.mime) && fileBean.mime.startsWith("http")) {
            // Images load the remote bitmap and use history_jpg both while loading and on failure.
            // The other types get fixed icons: 7 and 8 share the html icon, and 0 and 4 share the
            // doc icon.
            if ("1".equals(fileBean.type)) {
                bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_jpg);
                bitmapUtils.display(iv, fileBean.mime);
            } else if ("2".equals(fileBean.type)) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));
            } else if ("3".equals(fileBean.type)) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
            } else if ("4".equals(fileBean.type)) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            } else if ("5".equals(fileBean.type)) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));
            } else if ("6".equals(fileBean.type)) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));
            } else if ("7".equals(fileBean.type)) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            } else if ("8".equals(fileBean.type)) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
            } else if ("9".equals(fileBean.type)) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
            } else if ("0".equals(fileBean.type)) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
            }
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "0" tiles and unlisted types do nothing when tapped.
                if (!"0".equals(fileBean.type)) {
                    if ("1".equals(fileBean.type)) {
                        Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                        Bundle bundle = new Bundle();
                        List<String> list = new ArrayList<>();
                        // Walks fileList keeping only image URLs and records the tapped image's
                        // position among them. For files [doc, img A, doc, img B], tapping B gives
                        // list [A, B] and startIndex 1. If the same URL appears twice, the later
                        // position wins.
                        int startIndex = 0;
                        for (int i = 0; i < fileList.size(); i++) {
                            if ("1".equals(fileList.get(i).type)) {
                                if (fileBean.mime.equals(fileList.get(i).mime)) {
                                    startIndex = list.size();
                                }
                                list.add(fileList.get(i).mime);
                            }
                        }
                        // The cast holds because list is an ArrayList; the viewer receives the
                        // URLs under "imgPath" and the first image to show under "startIndex".
                        bundle.putSerializable("imgPath", (Serializable) list);
                        bundle.putInt("startIndex", startIndex);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if ("2".equals(fileBean.type)) {
                        // Types 2 and 3 both pass 1, and types 7 and 8 both pass 6, so each pair
                        // opens the same kind of list.
                        Util.openFileListActivity(context, 1, urllist, namelist); //录音
                    } else if ("3".equals(fileBean.type)) {
                        Util.openFileListActivity(context, 1, urllist, namelist);
                    } else if ("4".equals(fileBean.type)) {
                        Util.openFileListActivity(context, 3, urllist, namelist);
                    } else if ("5".equals(fileBean.type)) {
                        Util.openFileListActivity(context, 4, urllist, namelist);
                    } else if ("6".equals(fileBean.type)) {
                        Util.openFileListActivity(context, 7, urllist, namelist);
                    } else if ("7".equals(fileBean.type)) {
                        Util.openFileListActivity(context, 6, urllist, namelist);
                    } else if ("8".equals(fileBean.type)) {
                        Util.openFileListActivity(context, 6, urllist, namelist);
                    } else if ("9".equals(fileBean.type)) {
                        Util.openFileListActivity(context, 5, urllist, namelist);
                    }
                }
            }
        });
        // Placement uses the same type test as setData, so image tiles always land inside the
        // section that setData made visible.
        if ("1".equals(fileBean.type)) {
            ll_file_photo.addView(view);
        } else {
            ll_attachment.addView(view);
        }
    }

}
