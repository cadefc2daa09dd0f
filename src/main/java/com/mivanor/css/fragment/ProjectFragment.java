/*
 * Shows the key-project home screen as a circular menu whose five entries depend on the stored
 * user type, and routes taps to other screens. initView reads the stored login values, binds
 * views, fills the menu and attaches listeners. onResume re-reads those values and refreshes the
 * backlog badge. getUserPermissions and getBacklogCount both send a GET request with the stored
 * token as the Authorization header, show a progress dialog until the reply arrives, and act only
 * when errcode is "200". The host sets the selected project through setProjectData; the approval
 * entry for non-government users needs it.
 */
package com.mivanor.css.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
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
import com.mivanor.css.bean.GetBacklogCount;
import com.mivanor.css.bean.GetUserPermissions;
import com.mivanor.css.bean.KeyProjectList;
import com.mivanor.css.bean.ScreenResult;
import com.mivanor.css.ui.ApplicationProject.ApplicationItemActivity;
import com.mivanor.css.ui.ApproveApply.ApprovalApplyActivity;
import com.mivanor.css.ui.KeyProject.CityToDoActivity;
import com.mivanor.css.ui.KeyProject.IntegratedManagementActivity;
import com.mivanor.css.ui.KeyProject.KeyProjectManageActivity;
import com.mivanor.css.ui.KeyProject.NewsPublicityActivity;
import com.mivanor.css.ui.MainActivity;
import com.mivanor.css.ui.Supervise.SupervisionMattersActivity;
import com.mivanor.css.ui.request.RequestActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.CircleMenuLayout;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重点项目Fragment
 */
public class ProjectFragment extends BaseFragment {
	private View view;
	private RelativeLayout rl_top;
	private LinearLayout ll_change_project;
	private TextView tv_title;
	private RelativeLayout circle_bg;
	private CircleMenuLayout clm_menulayout;
	private RelativeLayout id_circle_menu_item_center;
	private View view_top;
	private View view_bottom;
	private RelativeLayout rl_project_title;
	private RelativeLayout ll_project_content;
	private ImageView iv_todo;
	private TextView tv_todo_number;
	private ImageView iv_menu;
	private TextView tv_news;
	private LinearLayout ll_news;
	private ImageView iv_icon;

	// 应用事项
	private LinearLayout ll_application_item;

	private LinearLayout ll_project;
	/**
	 * Set only through setProjectData; for non-government users it is the precondition for opening
	 * the approval screen from menu position 1.
	 */
	private KeyProjectList.Projects project;
	/** token */
	private String token;
	/** 用户类型id */
	private String user_type_id;
	/** 用户类型 1=政府 */
	private String user_type;
	private List<ScreenResult.projectList> tasks;
	private static final String TAG = "ProjectFragment";

	private TextView tv_news_des;
	/**
	 * Paired by index with developImgs; the circle menu item at position i gets text i and icon i,
	 * and itemClick switches on that same position.
	 */
	private String[] developTexts = { "工程状态 ", "审批申请 ", "综合管理 ", "会议 ", "通知 " };
	private int[] developImgs = { R.drawable.img_key_project, R.drawable.qualification_examination, R.drawable.img_integrated_management, R.drawable.supervise, R.drawable.instructions };
	private String[] townLevel = { "重点项目 ", "通知 ", "综合管理 ", "会议 ", "请示事项 " };
	/**
	 * Labels keep a trailing space; getBacklogCount finds the badge item by comparing against
	 * "待办事项 " with that space, so this entry (index 1) is the only one that gets a count.
	 */
	private String[] zhengfuTest = { "重点项目 ", "待办事项 ", "综合管理 ", "督办批示 ", "请示事项 " };
	private int[] zhengfuImgs = { R.drawable.img_key_project, R.drawable.toduicon, R.drawable.img_integrated_management, R.drawable.supervise, R.drawable.instructions };
	private int[] imgs = { R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher };

	@Override
	public View initView() {
		view = createViewLoad(R.layout.fragment_project, R.id.rl_project_title, R.id.ll_project_content);
		// Must run before initDatas, which picks the menu set from user_type; bindViews must run
		// before initDatas and bindListener because both use the bound fields.
		fetchIntent();// 获取数据
		bindViews(); // Fragment中绑定控件
		initDatas(); // 初始化绑定数据
		bindListener(); // 绑定点击事件
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Preferences are re-read on each resume so token and user type follow any change made
		// while the fragment was hidden, and the badge count is refetched each time.
		fetchIntent();// 获取数据
		getBacklogCount();
	}

	/**
	 * 绑定点击事件
	 */
	private void bindListener() {
		iv_todo.setOnClickListener(this);
		iv_menu.setOnClickListener(this);
		tv_news.setOnClickListener(this);
		ll_news.setOnClickListener(this);
		ll_application_item.setOnClickListener(this);
		clm_menulayout.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener() {

			@Override
			public void itemClick(View view, int pos) {
				// pos is the item's index in the array passed to setMenuItemIconsAndTexts, so the
				// meaning of each case depends on which set initDatas chose.
				switch (pos) {

				case 0:
					// Only user_type "1" reaches the real screens here and in cases 2 to 4; other
					// users get a short toast instead.
					if (user_type != null && "1".equals(user_type)) {
						Intent intent = new Intent(context, KeyProjectManageActivity.class);
						startActivity(intent);
					} else {
						ToastUtils.shortgmsg(context, "开发中");
					}
					break;
				case 1:// 审批申请
					if (user_type != null && "1".equals(user_type)) {
						// Government users see 待办事项 at index 1, so this fetches the "ALL"
						// permission set and opens the to-do screen instead of the approval
						// screen.
						getUserPermissions("ALL");

					} else {
						// Non-government users see 审批申请 at index 1; the selected project's id,
						// type, optional department fields and the object itself are passed to the
						// approval screen.
						if (project != null) {
							Intent intent = new Intent(context, ApprovalApplyActivity.class);
							UtilLog.e("tag", JsonUtils.toJSonStr(project));
							intent.putExtra("project_id", project.project_id);
							intent.putExtra("project_type", project.project_type);
							if (project.department_id != null)
								intent.putExtra("department_id", project.department_id);
							if (project.department_name != null)
								intent.putExtra("department_name", project.department_name);
							if (project != null)
								intent.putExtra("project", project);
							startActivity(intent);
						} else {
							ToastUtils.shortgmsg(context, "开发中");
						}

					}
					break;
				case 2:
					if (user_type != null && "1".equals(user_type)) {
						Intent intent = new Intent(context, IntegratedManagementActivity.class);
						startActivity(intent);
					} else {
						ToastUtils.shortgmsg(context, "开发中");
					}
					break;
				case 3:
					if (user_type != null && user_type.equals("1")) {
						getUserPermissions("OVERSEE");
					} else {
						ToastUtils.shortgmsg(context, "开发中");
					}
					break;
				case 4:
					if (user_type != null && user_type.equals("1")) {
						getUserPermissions("APPLY");
					} else {
						ToastUtils.shortgmsg(context, "开发中");
					}
					break;
				}
			}

			@Override
			public void itemCenterClick(View view) {

			}

		});
	}

	/**
	 * 获取当前权限
	 * 
	 * @param sole_name
	 */
	private void getUserPermissions(final String sole_name) {

		// The permission group name is appended as a path segment: "ALL", "OVERSEE" or "APPLY"
		// from the callers in this class.
		String url = ConstantUtils.getUserPermissions + "/" + sole_name;
		HttpUtils httpUtils = new HttpUtils();
		// 如果服务器没有支持Cache-Control为max-age，可设置本地的缓存时间
		// 设置当前请求的缓存时间
		httpUtils.configCurrentHttpCacheExpiry(1000L);

		// 设置默认缓存时间
		httpUtils.configDefaultHttpCacheExpiry(1000L);
		RequestParams params = new RequestParams();
		// token may be null if nothing is stored; it is sent as the header value without checks.
		params.addHeader("Authorization", token);

		final Dialog dialog = Util.createProgressDialog(context, "正在请求");
		Util.showDialog(dialog, context);
		// The callback picks the target screen from sole_name captured in the closure, so one
		// method serves all three entries.
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				loadSuccess();
				UtilLog.e("tag", responseInfo.result.toString());
				try {
					// The reply is a JSON object whose "msg" field is itself a JSON string,
					// decoded here into the permissions bean by JsonUtils.
					JSONObject json = new JSONObject(responseInfo.result);
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					// Any other errcode only dismisses the dialog; no screen opens and no message
					// is shown.
					if (errcode.equals("200")) {
						GetUserPermissions getUserPermissions = JsonUtils.ToGson(msg, GetUserPermissions.class);
						if ("OVERSEE".equals(sole_name)) {
							Intent intent = new Intent(context, SupervisionMattersActivity.class);
							intent.putExtra("user_type_id", user_type_id);
							// The permissions list is put into the intent as a Serializable extra,
							// so the target screen receives the list decoded from this reply.
							intent.putExtra("permissions", (Serializable) getUserPermissions.permissions);
							startActivity(intent);
						} else if ("APPLY".equals(sole_name)) {
							Intent intent = new Intent(context, RequestActivity.class);
							intent.putExtra("permissions", (Serializable) getUserPermissions.permissions);
							startActivity(intent);
						} else if ("ALL".equals(sole_name)) {
							Intent intent = new Intent(context, CityToDoActivity.class);
							intent.putExtra("permissions", (Serializable) getUserPermissions.permissions);
							startActivity(intent);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String message) {
				dialog.dismiss();
				UtilLog.e("tag", message.toString());
				// On network failure the same target screen still opens, only without the
				// permissions and user_type_id extras.
				if ("OVERSEE".equals(sole_name)) {
					Intent intent = new Intent(context, SupervisionMattersActivity.class);
					startActivity(intent);
				} else if ("APPLY".equals(sole_name)) {
					Intent intent = new Intent(context, RequestActivity.class);
					startActivity(intent);
				} else if ("ALL".equals(sole_name)) {
					Intent intent = new Intent(context, CityToDoActivity.class);
					startActivity(intent);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; the switch then covers only the ids registered
		// in bindListener.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_menu:// 打开menu
			((MainActivity) getActivity()).setMenuOpen();
			break;
		case R.id.ll_application_item: // 应用事项
			Intent applicationIntent = new Intent(context, ApplicationItemActivity.class);
			startActivity(applicationIntent);
			break;
		case R.id.ll_news:
		case R.id.tv_news: // 播报
			Intent news = new Intent(context, NewsPublicityActivity.class);
			startActivity(news);
			break;
		case R.id.iv_todo:// 待务事项
			// The to-do icon shares the "ALL" request with menu position 1 for government users,
			// so both open the to-do screen.
			getUserPermissions("ALL");
			break;

		}
	}

	/**
	 * 初始化绑定数据
	 */
	private void initDatas() {
		setBaseTitle("待办事项");
		// Government users get the to-do menu, the icon instead of the menu button, and no project
		// title; all others get the development menu, the menu button and the title.
		if (user_type != null && user_type.equals("1")) {
			clm_menulayout.setMenuItemIconsAndTexts(zhengfuImgs, zhengfuTest);
			iv_menu.setVisibility(View.GONE);
			iv_icon.setVisibility(View.VISIBLE);
			tv_title.setVisibility(View.GONE);

		} else {
			clm_menulayout.setMenuItemIconsAndTexts(developImgs, developTexts);
			iv_menu.setVisibility(View.VISIBLE);
			iv_icon.setVisibility(View.GONE);
			tv_title.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fragment中绑定控件
	 */
	private void bindViews() {

		rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
		view_top = view.findViewById(R.id.view_top);
		ll_change_project = (LinearLayout) view.findViewById(R.id.ll_change_project);
		tv_title = (TextView) view.findViewById(R.id.tv_title);

		circle_bg = (RelativeLayout) view.findViewById(R.id.circle_bg);
		clm_menulayout = (CircleMenuLayout) view.findViewById(R.id.clm_menulayout);
		id_circle_menu_item_center = (RelativeLayout) view.findViewById(R.id.id_circle_menu_item_center);
		view_bottom = view.findViewById(R.id.view_bottom);
		rl_project_title = (RelativeLayout) view.findViewById(R.id.rl_project_title);
		ll_project_content = (RelativeLayout) view.findViewById(R.id.ll_project_content);
		iv_todo = (ImageView) view.findViewById(R.id.iv_todo);
		tv_todo_number = (TextView) view.findViewById(R.id.tv_todo_number);
		iv_menu = (ImageView) view.findViewById(R.id.iv_menu);
		tv_news = (TextView) view.findViewById(R.id.tv_news);
		ll_news = (LinearLayout) view.findViewById(R.id.ll_news);
		ll_project = (LinearLayout) view.findViewById(R.id.ll_project);
		ll_application_item = (LinearLayout) view.findViewById(R.id.ll_application_item);
		iv_icon = (ImageView) view.findViewById(R.id.iv_icon);

	}

	/**
	 * 获取数据
	 */
	private void fetchIntent() {
		// A missing key gives null for each value; onResume calls this again before each backlog
		// request.
		user_type_id = SpUtils.getInstance(context).getString("user_type_id", null);
		token = SpUtils.getInstance(context).getString("token", null);
		user_type = SpUtils.getInstance(context).getString("user_type", null);
	}

	/**
	 * 待办件数量
	 */
	private void getBacklogCount() {

		String url = ConstantUtils.getBacklogCount;

		HttpUtils httpUtils = new HttpUtils();
		// 如果服务器没有支持Cache-Control为max-age，可设置本地的缓存时间
		// 设置当前请求的缓存时间
		httpUtils.configCurrentHttpCacheExpiry(1000L);

		// 设置默认缓存时间
		httpUtils.configDefaultHttpCacheExpiry(1000L);
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		UtilLog.e("tag", "进入");

		final Dialog dialog = Util.createProgressDialog(context, "正在请求");
		Util.showDialog(dialog, context);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				loadSuccess();
				UtilLog.e("tag", responseInfo.result.toString());
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					// Both branches scan every menu item view and read the label and badge views
					// inside that item, not the fragment's own tv_todo_number field.
					if (errcode.equals("200")) {
						GetBacklogCount getBacklogCount = JsonUtils.ToGson(msg, GetBacklogCount.class);
						if (getBacklogCount.backlog.total != 0) {
							for (int i = 0; i < clm_menulayout.views.size(); i++) {
								TextView tv_circle_menu_item = (TextView) clm_menulayout.views.get(i).findViewById(R.id.id_circle_menu_item_text);
								TextView tv_todo_number = (TextView) clm_menulayout.views.get(i).findViewById(R.id.tv_todo_number);
								if ("待办事项 ".equals(tv_circle_menu_item.getText().toString())) {
									// Worked values: total 150 shows "99+", total 42 shows "42";
									// the badge is then made visible.
									if (getBacklogCount.backlog.total > 99) {
										tv_todo_number.setText("99+");
									} else {
										tv_todo_number.setText("" + getBacklogCount.backlog.total);
									}
									tv_todo_number.setVisibility(View.VISIBLE);
								}

							}
						} else {
							for (int i = 0; i < clm_menulayout.views.size(); i++) {
								TextView tv_circle_menu_item = (TextView) clm_menulayout.views.get(i).findViewById(R.id.id_circle_menu_item_text);
								TextView tv_todo_number = (TextView) clm_menulayout.views.get(i).findViewById(R.id.tv_todo_number);
								if ("待办事项 ".equals(tv_circle_menu_item.getText().toString())) {
									tv_todo_number.setVisibility(View.GONE);
								}

							}
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String message) {
				// On failure the badge keeps whatever it showed before.
				dialog.dismiss();
			}
		});

	}

	/**
	 * Uses a view bound in bindViews, so it must be called after initView.
	 */
	public void setMenuVisible(int visible) {
		ll_project.setVisibility(visible);
	}

	public void setProjectData(KeyProjectList.Projects project) {
		this.project = project;
		// Before bindViews runs tv_title is null, so the project is stored but the title is not
		// set; project itself must be non-null.
		if (tv_title != null) {
			// The sub-project name wins when it is non-empty; an empty or null one falls back to
			// project_name.
			if (project.project_son_name != null && !"".equals(project.project_son_name))
				tv_title.setText(project.project_son_name);
			else
				tv_title.setText(project.project_name);
		}
	}

	/**
	 * Needs iv_menu bound first; it can override the visibility initDatas chose from the user
	 * type.
	 */
	public void setMenuButton(int visible) {
		iv_menu.setVisibility(visible);
	}

}
