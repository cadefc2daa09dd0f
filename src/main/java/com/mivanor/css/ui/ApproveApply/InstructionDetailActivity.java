/*
 * Shows one application, fetched by its id, and the actions the current user may take on it.
 * onCreate reads the stored login data and intent extras, binds the views, then getData sends a
 * GET with the token as the Authorization header. When errcode is 200, the JSON in msg becomes
 * getApply and apply, and newParseData redraws the screen from them: status text, "1" flags that
 * show action buttons, the file strip, the record list, the department list and the cando_pdf
 * flag. Action buttons either send a PUT at once (reciveApply, approveApply) or open a form with
 * startActivityForResult, and onActivityResult reloads on RESULT_OK. The adapters and click
 * handlers read the shared fields apply, departments, local_departments and cando_pdf, so they
 * assume getData has succeeded at least once.
 */
package com.mivanor.css.ui.ApproveApply;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.artifex.mupdf.MivaNorPdfActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.GetApply;
import com.mivanor.css.bean.UserInfo;
import com.mivanor.css.listener.DialogButtonOnClickListener;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.ui.PicFullScreenShowActivity;
import com.mivanor.css.utils.AddViewToLinearLayout;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.StringUtil;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.ToastUtils;
import com.mivanor.css.utils.Util;
import com.mivanor.css.utils.UtilLog;
import com.mivanor.css.view.MyListView;
import com.mivanor.css.view.SwipeItemLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审批申请
 */
public class InstructionDetailActivity extends BaseActivity {

	private static final String TAG = "InstructionParentDetailActivity";
	private LinearLayout ll_file;
	private boolean isapply_add;
	/**
	 * Read from the intent extra "isapply_send" (default false); newParseData checks it for status
	 * "0" and for status "1".
	 */
	private boolean isapply_send;
	/**
	 * Hidden by newParseData only when the status is "0"; every other parse shows it again.
	 */
	private LinearLayout ll_detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// fetchIntent must run before getData because it sets token and apply_id, which the
		// request needs. bindViews must run before bindListener and before any response is parsed,
		// or the view fields are still null.
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_instruction_detail);
		fetchIntent();
		bindViews();
		initData();
		bindListener();
		getData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Marks this screen's own result as RESULT_OK whenever any child screen returns, whatever
		// its request or result code, so the screen that opened this one gets RESULT_OK when this
		// one finishes.
		Intent intent = getIntent();
		setResult(RESULT_OK, intent);
		// Every request code listed here does the same thing: reload the application when the
		// child returned RESULT_OK. A cancelled child or an unknown code leaves the screen as it
		// is.
		switch (requestCode) {
		case ADD_INSTRUCTION:
			if (resultCode == RESULT_OK) {
				getData();
			}
			break;
		case AGREE:
			if (resultCode == RESULT_OK) {
				getData();
			}
			break;
		case NOAGREE:
			if (resultCode == RESULT_OK) {
				getData();
			}
			break;
		case SUBMIT_APPLY:
			if (resultCode == RESULT_OK) {
				getData();
			}
			break;
		case RETURN:
			if (resultCode == RESULT_OK) {
				getData();
			}
			break;
		case REJECT:
			if (resultCode == RESULT_OK) {
				getData();
			}
			break;
		case REAPPLY:
			if (resultCode == RESULT_OK) {
				getData();
			}
			break;
		case BEIZHU:
			if (resultCode == RESULT_OK) {
				getData();
			}
			break;
		case GUIDANG:
			if (resultCode == RESULT_OK) {
				getData();
			}
			break;

		default:
			break;
		}
	}

	private void bindListener() {
		// Every button sends its clicks to this activity's onClick. tv_submit_send_to has no case
		// there, so its clicks go only to super.onClick.
		tv_submit_send_to.setOnClickListener(this);
		tv_add_supervision.setOnClickListener(this);
		tv_submit_check.setOnClickListener(this);
		tv_submit_apply.setOnClickListener(this);
		tv_approve_apply.setOnClickListener(this);
		tv_confirm_apply.setOnClickListener(this);
		tv_agree.setOnClickListener(this);
		tv_no_agree.setOnClickListener(this);
		tv_agree_approve.setOnClickListener(this);
		tv_no_approve.setOnClickListener(this);
		tv_return.setOnClickListener(this);
		tv_reject.setOnClickListener(this);
		tv_acceptance.setOnClickListener(this);
		tv_reapply.setOnClickListener(this);
		tv_make_comments.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_submit_apply:
			// 提交申请
			Intent applyIntent = new Intent(context, AskingForRemarksActivity.class);
			applyIntent.putExtra("apply_id", apply_id);
			applyIntent.putExtra("reason_type", "4");
			applyIntent.putExtra("tv_submit_apply", "4");
			startActivityForResult(applyIntent, SUBMIT_APPLY);
			break;
		case R.id.tv_agree:
			// Agree and disagree open the same screen. Only apply_status ("1" or "2") and the
			// request code differ, and both request codes lead to a reload on RESULT_OK.
			Intent agreeIntent = new Intent(context, AgreeReasonActivity.class);
			agreeIntent.putExtra("apply_id", apply_id);
			agreeIntent.putExtra("apply_status", "1");
			startActivityForResult(agreeIntent, AGREE);
			break;
		case R.id.tv_no_agree:
			Intent noagreeIntent = new Intent(context, AgreeReasonActivity.class);
			noagreeIntent.putExtra("apply_id", apply_id);
			noagreeIntent.putExtra("apply_status", "2");
			startActivityForResult(noagreeIntent, NOAGREE);
			break;
		case R.id.tv_reapply:
			// Passes the current apply.status, so apply must already have been set by a successful
			// getData.
			Intent reapplyintent = new Intent(context, AddForInstructionsActivity.class);
			reapplyintent.putExtra("apply_id", apply_id);
			reapplyintent.putExtra("status", apply.status);
			startActivityForResult(reapplyintent, REAPPLY);
			break;
		case R.id.tv_add_supervision:
			// 增加副本
			String mydepartment_id = SpUtils.getInstance(context).get("department_id", null);
			ArrayList<Integer> remove_ids = new ArrayList<>();
			remove_ids.add(Integer.parseInt(mydepartment_id));
			remove_ids.add(Integer.parseInt(apply.apply_unit));
			for (int i = 0; i < departments.size(); i++) {
				remove_ids.add(Integer.parseInt(departments.get(i).department_id));
			}

			Intent intent = new Intent(context, AddRequestActivity.class);
			intent.putIntegerArrayListExtra("remove_ids", remove_ids);
			// The form also gets getApply.time and the apply_id taken from the loaded apply, not
			// the one from the intent.
			intent.putExtra("time", getApply.time);
			intent.putExtra("apply_id", apply.apply_id);
			startActivityForResult(intent, ADD_INSTRUCTION);
			break;
		case R.id.tv_submit_check:
			// 收到查收
			reciveApply();
			break;
		case R.id.tv_return:
			// Return and reject send status "8" or "9" with reason_type "2" or "3". "8" and "9"
			// are the same status codes that newParseData turns into labels.
			Intent returnintent = new Intent(context, AskingForRemarksActivity.class);
			returnintent.putExtra("status", "8");
			returnintent.putExtra("apply_id", apply_id);
			returnintent.putExtra("reason_type", "2");
			startActivityForResult(returnintent, RETURN);
			break;
		case R.id.tv_reject:
			Intent rejectintent = new Intent(context, AskingForRemarksActivity.class);
			rejectintent.putExtra("status", "9");
			rejectintent.putExtra("apply_id", apply_id);
			rejectintent.putExtra("reason_type", "3");
			startActivityForResult(rejectintent, REJECT);
			break;
		case R.id.tv_acceptance:
			// 收到受理
			reciveApply();
			break;

		case R.id.tv_approve_apply:
			// 审批通过
			approveApply();
			break;
		case R.id.tv_no_approve:
			// Disapprove and approve send approve_status "2" or "1" with reason_type "7" or "6".
			// Both use the AGREE request code, so their results go through the AGREE case in
			// onActivityResult.
			Intent no_approve = new Intent(context, AskingForRemarksActivity.class);
			no_approve.putExtra("apply_id", apply_id);
			no_approve.putExtra("approve_status", "2");
			no_approve.putExtra("reason_type", "7");
			startActivityForResult(no_approve, AGREE);

			break;
		case R.id.tv_agree_approve:
			Intent agreeApprove = new Intent(context, AskingForRemarksActivity.class);
			agreeApprove.putExtra("apply_id", apply_id);
			agreeApprove.putExtra("approve_status", "1");
			agreeApprove.putExtra("reason_type", "6");
			startActivityForResult(agreeApprove, AGREE);
			break;
		case R.id.tv_confirm_apply:
			// Uses reason_type "8" under the GUIDANG code.
			Intent confirm = new Intent(context, AskingForRemarksActivity.class);
			confirm.putExtra("apply_id", apply_id);
			confirm.putExtra("reason_type", "8");
			startActivityForResult(confirm, GUIDANG);
			break;

		case R.id.tv_make_comments:
			// Gathers the lower_user_id of every record, in record order and with duplicates kept,
			// and sends them as user_ids. With null or empty records only a toast is shown and
			// nothing starts. The request code is REAPPLY, which reloads on RESULT_OK like the
			// others.
			Intent makecommentsIntent = new Intent(context, AskingForRemarksActivity.class);
			makecommentsIntent.putExtra("apply_id", apply_id);
			makecommentsIntent.putExtra("reason_type", "5");
			ArrayList<String> com_userids = new ArrayList<>();
			if (apply.records != null && apply.records.size() > 0) {
				for (int i = 0; i < apply.records.size(); i++) {
					com_userids.add(apply.records.get(i).lower_user_id);
				}
				makecommentsIntent.putStringArrayListExtra("user_ids", com_userids);
				startActivityForResult(makecommentsIntent, REAPPLY);
			} else {
				ToastUtils.shortgmsg(context, "无流转人");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Request code for the supervision form. It is 101 while the others run from 1 to 8, so all
	 * codes stay distinct for onActivityResult.
	 */
	private static final int ADD_INSTRUCTION = 101;
	private TextView tv_status;
	private LinearLayout ll_dbm_agree, ll_chashou, ll_approve_apply;
	private HorizontalScrollView hsv_file;
	private TextView tv_approval_name;
	private TextView tv_look_excel;
	private TextView tv_application_notes;
	private TextView tv_application_time;
	private TextView tv_sponsor_name;
	private TextView tv_application_excel_name;
	private MyListView mlv_send_to;
	private TextView tv_submit_send_to;
	private TextView tv_add_supervision;
	private TextView tv_submit_check;
	private TextView tv_submit_apply;
	private TextView tv_approve_apply;
	private TextView tv_send_to_desc;
	private TextView tv_agree;
	private TextView tv_no_agree;
	private TextView tv_confirm_apply;
	private TextView tv_agree_approve;
	private TextView tv_no_approve;
	private TextView tv_return;
	private TextView tv_reject;
	private TextView tv_acceptance;
	private TextView tv_reapply;
	private TextView tv_shouliren;
	private TextView tv_make_comments;

	/**
	 * Recreated by every newParseData, so the list always uses an adapter built after departments
	 * was last replaced.
	 */
	private SendToUserAdapter sendToUserAdapter;
	private String apply_id;
	private GetApply getApply;
	private GetApply.Apply apply;
	/**
	 * Starts as an empty list so the department adapter can count rows before any data arrives.
	 * newParseData later replaces it with apply.departments.
	 */
	private List<GetApply.Apply.Department> departments = new ArrayList<GetApply.Apply.Department>();

	/**
	 * Request codes used with startActivityForResult. BEIZHU comes from the remarks button on a
	 * department row, and REAPPLY is also used by the comments button.
	 */
	private final int AGREE = 1, NOAGREE = 2, SUBMIT_APPLY = 3, RETURN = 4, REJECT = 5, REAPPLY = 6, BEIZHU = 7,
			GUIDANG = 8;

	/**
	 * Redraws the whole screen from apply. Every action group is hidden first, and the flag checks
	 * below turn on only those whose flag is "1". Without this reset, buttons shown for an earlier
	 * state would stay on screen after a reload.
	 */
	private void newParseData() {
		tv_submit_check.setVisibility(View.GONE);// 1
		tv_add_supervision.setVisibility(View.GONE);
		tv_submit_apply.setVisibility(View.GONE);// 4
		ll_approve_apply.setVisibility(View.GONE); // 5
		tv_confirm_apply.setVisibility(View.GONE);// 6
		ll_dbm_agree.setVisibility(View.GONE);// 2
		tv_submit_check.setVisibility(View.GONE);// 1
		tv_reapply.setVisibility(View.GONE);
		ll_chashou.setVisibility(View.GONE);
		tv_make_comments.setVisibility(View.GONE);
		ll_detail.setVisibility(View.VISIBLE);
		// Reset on every parse. Only a status branch below can set it to true, and its value is
		// read later when a PDF thumbnail is clicked.
		cando_pdf = false;// 默认不显示手绘
		receive_unit = apply.receive_unit;
		String status = apply.status;
		tv_approval_name.setText(apply.title);
		tv_sponsor_name.setText(apply.apply_unit_name);
		// A null insert_time leaves the time view with whatever text it had before.
		if (apply.insert_time != null) {
			tv_application_time.setText(TimeUtil.parseTime(apply.insert_time, TimeUtil.BAR_YMD));
		}

		tv_application_notes.setText(apply.des);

		// Shares the list object held by apply. SendToUserAdapter counts rows through this field,
		// so apply.departments must not be null.
		departments = apply.departments;
		sendToUserAdapter = new SendToUserAdapter();
		mlv_send_to.setAdapter(sendToUserAdapter);
		// Every branch compares with the literal first, so a missing status takes the last branch.
		if ("0".equals(status)) {
			tv_status.setText("状 态：未查收");
			// ll_chashou is set again by the tj, bh and sl check further down, which decides how
			// it finally appears.
			if (isapply_send)
				ll_chashou.setVisibility(View.VISIBLE);
			// In status "0" only the applying unit may use cando_pdf: true when apply.apply_unit
			// equals one of the user's own department ids.
			if (isSameDepartment(apply.apply_unit, local_departments)) {
				cando_pdf = true;
			} else
				cando_pdf = false;
			ll_detail.setVisibility(View.GONE);
		} else if ("1".equals(status)) {
			tv_status.setText("状 态：已查收 ");
			// In status "1", cando_pdf simply follows the isapply_send extra.
			if (isapply_send)
				cando_pdf = true;
			else
				cando_pdf = false;
			
		} else if ("2".equals(status)) {
			tv_status.setText("状 态：处理中");
			// The loop counts departments by status. mydepartment counts only the user's own
			// departments that are still at "0". Example: departments (7,"0") and (9,"1"); a user
			// in 7 gets mydepartment 1 and cando_pdf true, a user in 9 gets 0 and false.
			int agreenum = 0;
			int allagreenum = 0;
			int noagreenum = 0;
			int mydepartment = 0;
			for (int i = 0; i < departments.size(); i++) {
				if ("0".equals(departments.get(i).status)) {
					agreenum++;
				}
				if ("1".equals(departments.get(i).status)) {
					allagreenum++;
				}
				if ("2".equals(departments.get(i).status)) {
					noagreenum++;
				}
				if (isSameDepartment(departments.get(i).department_id, local_departments)) {
					if ("0".equals(departments.get(i).status)) {
						mydepartment++;
					}
				}
			}
			
			if(mydepartment==0){
				cando_pdf=false;
			}else {
				cando_pdf=true;
			}
				
		} else if ("3".equals(status)) {
			tv_status.setText("状 态：审批中");
			// Compares the logged-in user_id with apply.approve_user, so in status "3" only that
			// approver gets cando_pdf.
			if (local_user_id.equals(apply.approve_user)) {
				cando_pdf = true;
			}
		} else if ("4".equals(status)) {
			tv_status.setText("状 态：已同意");
			// In status "4", cando_pdf goes to the user's own departments that match receive_unit.
			if(isSameDepartment(apply.receive_unit, local_departments)){
				cando_pdf=true;
			}
		} else if ("6".equals(status)) {
			// Statuses "6", "5", "8" and "10" only set the label, so cando_pdf stays false for
			// them.
			tv_status.setText("状 态：已驳回");
			
		} else if ("5".equals(status)) {
			tv_status.setText("状 态：已归档");
			
		} else if ("8".equals(status)) {
			tv_status.setText("状 态：已退件");
			
		} else if ("9".equals(status)) {
			tv_status.setText("状 态：已驳回");
			// Statuses "9" and "7" give cando_pdf to the applying unit, checked the same way as in
			// status "0".
			if(isSameDepartment(apply.apply_unit, local_departments)){
				cando_pdf=true;
			}
		} else if ("7".equals(status)) {
			tv_status.setText("状 态：已撤销");
			if(isSameDepartment(apply.apply_unit, local_departments))
				cando_pdf=true;
	
		} else if ("10".equals(status)) {
			tv_status.setText("状 态：资料待补充");
		} else {
			// An unknown status sets no label, so tv_status keeps its previous text.
			ll_chashou.setVisibility(View.GONE);
		}

		// The ll_chashou group is shown when any of tj, bh or sl is "1", and tv_acceptance inside
		// it only when sl is "1". Example: tj "1" and sl "0" shows the group with acceptance
		// hidden; all three absent hides the group.
		if ("1".equals(apply.tj) || "1".equals(apply.bh) || "1".equals(apply.sl)) {
			ll_chashou.setVisibility(View.VISIBLE);
			if ("1".equals(apply.sl)) {
				tv_acceptance.setVisibility(View.VISIBLE);
			} else {
				tv_acceptance.setVisibility(View.GONE);
			}

		} else {
			ll_chashou.setVisibility(View.GONE);
		}

		// Each flag below controls one button or group. The "1" literal is compared first, so a
		// null flag hides its control.
		if ("1".equals(apply.lz)) {
			tv_make_comments.setVisibility(View.VISIBLE);
		} else {
			tv_make_comments.setVisibility(View.GONE);
		}

		if ("1".equals(apply.cxsq)) {
			tv_reapply.setVisibility(View.VISIBLE);
		} else {
			tv_reapply.setVisibility(View.GONE);
		}

		// The agree/disagree group appears when either bczl or fkyj is "1".
		if ("1".equals(apply.bczl) || "1".equals(apply.fkyj)) {
			ll_dbm_agree.setVisibility(View.VISIBLE);
		} else {
			ll_dbm_agree.setVisibility(View.GONE);
		}
		if ("1".equals(apply.pf))
			tv_add_supervision.setVisibility(View.VISIBLE);
		else
			tv_add_supervision.setVisibility(View.GONE);

		if ("1".equals(apply.tijiao))
			tv_submit_apply.setVisibility(View.VISIBLE);
		else
			tv_submit_apply.setVisibility(View.GONE);

		// The approve/disapprove group appears when either szbh or sztg is "1".
		if ("1".equals(apply.szbh) || "1".equals(apply.sztg)) {
			ll_approve_apply.setVisibility(View.VISIBLE);
		} else {
			ll_approve_apply.setVisibility(View.GONE);
		}

		if ("1".equals(apply.wj))
			tv_confirm_apply.setVisibility(View.VISIBLE);
		else
			tv_confirm_apply.setVisibility(View.GONE);

		// Cleared before refilling, so a reload does not add a second set of thumbnails.
		ll_file.removeAllViews();
		if (apply.files != null && apply.files.size() > 0) {
			for (int i = 0; i < apply.files.size(); i++) {
				UtilLog.e("tag", apply.files.get(i).mime + "--" + apply.files.get(i).type);
				addImageView(apply.files.get(i));
			}
		}

		// The record adapter is replaced only when records is non-empty. An empty or null list
		// leaves the adapter from an earlier load in place.
		if (apply.records != null && apply.records.size() > 0) {
			InstrutionMainAdapter instrutionMainAdapter = new InstrutionMainAdapter(apply.records);
			mlv_records.setAdapter(instrutionMainAdapter);
		}

	}

	/**
	 * Makes one thumbnail for an application file and appends it to ll_file.
	 * Integer.parseInt(unitFile.type) throws NumberFormatException for a non-numeric type. The
	 * icon code expects AddViewToLinearLayout to return a RelativeLayout whose first child is an
	 * ImageView.
	 */
	private void addImageView(final GetApply.Apply.File unitFile) {
		// 添加视图
		final ArrayList<String> urllist = new ArrayList<>();
		final ArrayList<String> namelist = new ArrayList<>();
		urllist.add(unitFile.mime);
		namelist.add(unitFile.name);
		final View view = AddViewToLinearLayout.addView(context, Integer.parseInt(unitFile.type), unitFile.mime);
		// The tag is the current child count, which is the index the view gets when it is added at
		// the end of ll_file.
		view.setTag(ll_file.getChildCount());
		// Icons are set only when mime is non-empty. Type "1" keeps the view as built, and types
		// outside 0 to 9 get no icon.
		if (!StringUtil.isNullOrEmpty(unitFile.mime)) {
			if (unitFile.type.equals("1")) {
				// 图片不设置图标
			} else if (unitFile.type.equals("2")) {
				// 语音
				((ImageView) ((RelativeLayout) view).getChildAt(0))
						.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));

			} else if (unitFile.type.equals("3")) {
				// mp3
				((ImageView) ((RelativeLayout) view).getChildAt(0))
						.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
			} else if (unitFile.type.equals("4")) {
				// doc
				((ImageView) ((RelativeLayout) view).getChildAt(0))
						.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));

			} else if (unitFile.type.equals("5")) {
				// pdf
				((ImageView) ((RelativeLayout) view).getChildAt(0))
						.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));
			} else if (unitFile.type.equals("6")) {
				// cad
				((ImageView) ((RelativeLayout) view).getChildAt(0))
						.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));
			} else if (unitFile.type.equals("7")) {
				// html
				((ImageView) ((RelativeLayout) view).getChildAt(0))
						.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
			} else if (unitFile.type.equals("8")) {
				// html
				((ImageView) ((RelativeLayout) view).getChildAt(0))
						.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
			} else if (unitFile.type.equals("9")) {
				// xls
				((ImageView) ((RelativeLayout) view).getChildAt(0))
						.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
			} else if (unitFile.type.equals("0")) {
				// doc
				((ImageView) ((RelativeLayout) view).getChildAt(0))
						.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
			}
		}

		// A long press never removes a file whose mime starts with "http". For any other file it
		// asks first, and the first ("是") listener removes the view from this screen only. No
		// request is sent here.
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (unitFile.mime.startsWith("http")) {
					ToastUtils.shortgmsg(context, "不能删除云端资料");
				} else {
					Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
						@Override
						public void onClick(View v) {
							int tag = (int) view.getTag();
							ll_file.removeView(view);
							// Renumbers the remaining tags as 0..n-1 so they keep matching child
							// positions. Example: removing the view tagged 1 from tags 0, 1, 2
							// leaves two views tagged 0 and 1.
							for (int i = 0; i < ll_file.getChildCount(); i++) {
								ll_file.getChildAt(i).setTag(i);
							}

						}
					}, new DialogButtonOnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				}

				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true;
			}
		});

		// Opens the file by type. "1" opens the full-screen image screen with a one-item list
		// starting at index 0. "2", "3" and "4" call openFileListActivity with codes 2, 1 and 3.
		// "5" opens the PDF viewer, and any other type uses code 5.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (unitFile.type.equals("1")) {
					// 图片
					Intent intent = new Intent(context, PicFullScreenShowActivity.class);
					Bundle bundle = new Bundle();
					List<String> list = new ArrayList<>();
					list.add(unitFile.mime);
					bundle.putSerializable("imgPath", (Serializable) list);
					bundle.putInt("startIndex", 0);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (unitFile.type.equals("2")) {
					// 语音
					Util.openFileListActivity(context, 2, urllist, namelist);

				} else if (unitFile.type.equals("3")) {
					// mp3
					Util.openFileListActivity(context, 1, urllist, namelist);
				} else if (unitFile.type.equals("4")) {
					// doc
					Util.openFileListActivity(context, 3, urllist, namelist);

				} else if (unitFile.type.equals("5")) {
					// pdf
					Intent intent = new Intent(context, MivaNorPdfActivity.class);
					intent.putExtra("url_path", unitFile.mime);
					intent.putExtra("mime_id", unitFile.apply_mime_id);
					intent.putExtra("modulel", "2");
					// cando_pdf is read when the thumbnail is clicked, not when it was built, so
					// it reflects the most recent parse.
					intent.putExtra("cando_pdf", cando_pdf);
					startActivity(intent);

				} else {
					Util.openFileListActivity(context, 5, urllist, namelist);
				}
			}
		});
		ll_file.addView(view);
	}

	/**
	 * Read from stored preferences in fetchIntent and sent as the Authorization header on every
	 * request in this class.
	 */
	private String token;
	private String department_level;
	/**
	 * The stored user_id. Status "3" compares it with approve_user, and submitApply sends it as
	 * user_id.
	 */
	public String local_user_id;

	private void initData() {
		setBaseTitle("请示详情");
		tv_approval_name.setFocusable(true);
		tv_approval_name.setFocusableInTouchMode(true);
		tv_approval_name.requestFocus();
		tv_approval_name.requestFocusFromTouch();
	}

	/**
	 * Looks up every view in the activity_instruction_detail layout. The fields stay null until
	 * this runs.
	 */
	private void bindViews() {
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_approval_name = (TextView) findViewById(R.id.tv_approval_name);
		tv_sponsor_name = (TextView) findViewById(R.id.tv_sponsor_name);
		tv_application_time = (TextView) findViewById(R.id.tv_application_time);
		tv_application_notes = (TextView) findViewById(R.id.tv_application_notes);
		tv_application_excel_name = (TextView) findViewById(R.id.tv_application_excel_name);
		tv_look_excel = (TextView) findViewById(R.id.tv_look_excel);
		hsv_file = (HorizontalScrollView) findViewById(R.id.hsv_file);
		ll_file = (LinearLayout) findViewById(R.id.ll_file);
		mlv_send_to = (MyListView) findViewById(R.id.mlv_send_to);
		tv_submit_send_to = (TextView) findViewById(R.id.tv_submit_send_to);
		tv_add_supervision = (TextView) findViewById(R.id.tv_add_supervision);
		tv_submit_check = (TextView) findViewById(R.id.tv_submit_check);
		tv_submit_apply = (TextView) findViewById(R.id.tv_submit_apply);
		tv_approve_apply = (TextView) findViewById(R.id.tv_approve_apply);
		tv_confirm_apply = (TextView) findViewById(R.id.tv_confirm_apply);
		tv_send_to_desc = (TextView) findViewById(R.id.tv_send_to_desc);

		ll_dbm_agree = (LinearLayout) findViewById(R.id.ll_dbm_agree);
		tv_agree = (TextView) findViewById(R.id.tv_agree);
		tv_no_agree = (TextView) findViewById(R.id.tv_no_agree);

		ll_approve_apply = (LinearLayout) findViewById(R.id.ll_approve_apply);
		tv_agree_approve = (TextView) findViewById(R.id.tv_agree_approve);
		tv_no_approve = (TextView) findViewById(R.id.tv_no_approve);

		ll_chashou = (LinearLayout) findViewById(R.id.ll_chashou);
		tv_return = (TextView) findViewById(R.id.tv_return);
		tv_reject = (TextView) findViewById(R.id.tv_reject);
		tv_acceptance = (TextView) findViewById(R.id.tv_acceptance);
		tv_reapply = (TextView) findViewById(R.id.tv_reapply);
		tv_shouliren = (TextView) findViewById(R.id.tv_shouliren);
		tv_make_comments = (TextView) findViewById(R.id.tv_make_comments);
		
		ll_detail=(LinearLayout) findViewById(R.id.ll_detail);
		
		mlv_records = (MyListView) findViewById(R.id.mlv_records);
	}

	private MyListView mlv_records;

	private void fetchIntent() {
		// Everything except apply_id and the two boolean extras comes from stored preferences, so
		// this screen relies on a saved login.
		token = SpUtils.getInstance(context).getString("token", null);
		local_user_id = SpUtils.getInstance(context).getString("user_id", null);
		department_level = SpUtils.getInstance(context).get("DEPARTMENT_LEVEL", null);
		String userinfo = SpUtils.getInstance(context).getString("userinfo", null);		
		// The stored "userinfo" JSON is parsed into UserInfo, and its departments become
		// local_departments. isSameDepartment checks against that list for cando_pdf and for
		// showing department records.
		UserInfo userInfo = JsonUtils.ToGson(userinfo, UserInfo.class);
		local_departments=userInfo.departments;
		// apply_id forms the last part of the GET URL and is sent with every action and every form
		// opened from this screen.
		apply_id = getIntent().getStringExtra("apply_id");
		isapply_add = getIntent().getBooleanExtra("isapply_add", false);
		isapply_send=getIntent().getBooleanExtra("isapply_send", false);
		parent_department_id = SpUtils.getInstance(context).get("parent_department_id", null);// 父部门id；
		UtilLog.e("tag", "parent_department_id--" + parent_department_id);
	}

	/**
	 * Lists the records of the application. getView inflates a new row each time and appends file
	 * views into that row's ll_file. A fresh row matters here: a reused row would gather file
	 * views from earlier bindings.
	 */
	private class InstrutionMainAdapter extends BaseAdapter {

		private List<GetApply.Apply.Record> records = new ArrayList<GetApply.Apply.Record>();

		public InstrutionMainAdapter(List<GetApply.Apply.Record> records) {
			this.records = records;
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			RecordViewHolder holder = new RecordViewHolder();
			convertView = View.inflate(context, R.layout.item_instruction_main, null);
			holder.tv_type_desc = (TextView) convertView.findViewById(R.id.tv_type_desc);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_file = (TextView) convertView.findViewById(R.id.tv_file);
			holder.ll_file = (LinearLayout) convertView.findViewById(R.id.ll_file);
			// time is empty when record_time is null, so lines that include it show nothing after
			// the " 于" prefix.
			String time;
			if (records.get(position).record_time != null)
				time = TimeUtil.parseTime(records.get(position).record_time, TimeUtil.BAR_YMD);
			else
				time = "";

			// Some statuses show a fixed label ("1", "2", "3", "10"). Others build user_name, "
			// 于", time and an action word. Example: status "4" with user_name "A" and time "T"
			// shows "A 于T 通过".
			if ("1".equals(records.get(position).status)) {
				holder.tv_type_desc.setText("未查收");
			} else if ("2".equals(records.get(position).status)) {
				holder.tv_type_desc.setText("已查收");
			} else if ("3".equals(records.get(position).status)) {
				holder.tv_type_desc.setText("派发中");
			} else if ("4".equals(records.get(position).status)) {
				holder.tv_type_desc.setText(records.get(position).user_name + " 于" + time + " 通过");
			} else if ("5".equals(records.get(position).status)) {
				holder.tv_type_desc.setText(records.get(position).user_name + " 于" + time + " 归档 ");
			} else if ("6".equals(records.get(position).status)) {
				holder.tv_type_desc.setText(records.get(position).user_name + " 于" + time + " 驳回 ");
			} else if ("7".equals(records.get(position).status)) {
				holder.tv_type_desc.setText(records.get(position).user_name + " 于" + time + " 撤销 ");
			} else if ("8".equals(records.get(position).status)) {
				holder.tv_type_desc.setText(records.get(position).user_name + " 于" + time + " 退件 ");
			} else if ("9".equals(records.get(position).status)) {
				holder.tv_type_desc.setText(records.get(position).user_name + " 于" + time + " 驳回");
			} else if ("10".equals(records.get(position).status)) {
				holder.tv_type_desc.setText("资料待补充");
			} else if ("11".equals(records.get(position).status)) {
				// For status "11" the fixed label is replaced at once: with a lower_user_name the
				// text names both users and the time, and without one it is user_name alone.
				holder.tv_type_desc.setText("流转内容");
				if (!TextUtils.isEmpty(records.get(position).lower_user_name)) {
					holder.tv_type_desc
							.setText(records.get(position).user_name + " 于" + time + " 提交给 "+records.get(position).lower_user_name);
				} else {
					holder.tv_type_desc.setText(records.get(position).user_name);
				}
			} else if ("12".equals(records.get(position).status)) {
				holder.tv_type_desc.setText(records.get(position).user_name + " 于" + time + " 备注");
			} 
			else if ("13".equals(records.get(position).status)) {
				// Status "13" shows the same text as "11" but without the fixed label first.
				if (!TextUtils.isEmpty(records.get(position).lower_user_name)) {
					holder.tv_type_desc
							.setText(records.get(position).user_name + " 于" + time + " 提交给 "+records.get(position).lower_user_name);
				} else {
					holder.tv_type_desc.setText(records.get(position).user_name);
				}
			} 
			else {
				// Any other status, including null, shows no description.
				holder.tv_type_desc.setText("");
			}
			holder.tv_content.setText(records.get(position).remarks);
			// A record with files shows its file strip and appends one view per file. Without
			// files the strip is hidden.
			if (records.get(position).files != null && records.get(position).files.size() > 0) {
				holder.ll_file.setVisibility(View.VISIBLE);
				for (int i = 0; i < records.get(position).files.size(); i++) {
					addDbmImageView(records.get(position).files.get(i), holder.ll_file);
				}
			} else {
				holder.ll_file.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Builds a file view for one record file, like addImageView but with some differences.
		 * Images are loaded from mime through BitmapUtils, with a placeholder while loading and on
		 * failure. There is no long-press delete and no tag. A non-numeric type makes
		 * Integer.parseInt throw.
		 */
		private void addDbmImageView(final GetApply.Apply.Record.RecordFile unitFile, LinearLayout ll_file) {
			// 添加视图
			final ArrayList<String> urllist = new ArrayList<>();
			final ArrayList<String> namelist = new ArrayList<>();
			urllist.add(unitFile.mime);
			namelist.add(unitFile.name);
			final View view = AddViewToLinearLayout.addView(context, Integer.parseInt(unitFile.type), unitFile.mime);
			if (!StringUtil.isNullOrEmpty(unitFile.mime)) {
				if (unitFile.type.equals("1")) {
					// 图片
					BitmapUtils bitmapUtils = new BitmapUtils(context);
					bitmapUtils.configDefaultLoadFailedImage(R.drawable.picture_suoluetu);
					bitmapUtils.configDefaultLoadingImage(R.drawable.picture_suoluetu);
					bitmapUtils.display(((ImageView) ((RelativeLayout) view).getChildAt(0)), unitFile.mime);
				} else if (unitFile.type.equals("2")) {
					// 语音
					((ImageView) ((RelativeLayout) view).getChildAt(0))
							.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));

				} else if (unitFile.type.equals("3")) {
					// mp3
					((ImageView) ((RelativeLayout) view).getChildAt(0))
							.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
				} else if (unitFile.type.equals("4")) {
					// doc
					((ImageView) ((RelativeLayout) view).getChildAt(0))
							.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
				} else if (unitFile.type.equals("5")) {
					// pdf
					((ImageView) ((RelativeLayout) view).getChildAt(0))
							.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));
				} else if (unitFile.type.equals("6")) {
					// cad
					((ImageView) ((RelativeLayout) view).getChildAt(0))
							.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));
				} else if (unitFile.type.equals("7")) {
					// html
					((ImageView) ((RelativeLayout) view).getChildAt(0))
							.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
				} else if (unitFile.type.equals("8")) {
					// html
					((ImageView) ((RelativeLayout) view).getChildAt(0))
							.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
				} else if (unitFile.type.equals("9")) {
					// xls
					((ImageView) ((RelativeLayout) view).getChildAt(0))
							.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
				} else if (unitFile.type.equals("0")) {
					// doc
					((ImageView) ((RelativeLayout) view).getChildAt(0))
							.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
				}
			}
			// Click handling matches addImageView, except for PDFs.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (unitFile.type.equals("1")) {
						// 图片
						Intent intent = new Intent(context, PicFullScreenShowActivity.class);
						Bundle bundle = new Bundle();
						List<String> list = new ArrayList<>();
						list.add(unitFile.mime);
						bundle.putSerializable("imgPath", (Serializable) list);
						bundle.putInt("startIndex", 0);
						intent.putExtras(bundle);
						startActivity(intent);

					} else if (unitFile.type.equals("2")) {
						// 语音
						Util.openFileListActivity(context, 2, urllist, namelist);

					} else if (unitFile.type.equals("3")) {

						// mp3
						Util.openFileListActivity(context, 1, urllist, namelist);
					} else if (unitFile.type.equals("4")) {
						// doc
						Util.openFileListActivity(context, 3, urllist, namelist);

					} else if (unitFile.type.equals("5")) {
						// pdf
						Intent intent = new Intent(context, MivaNorPdfActivity.class);
						intent.putExtra("url_path", unitFile.mime);
						intent.putExtra("mime_id", unitFile.apply_mime_id);
						intent.putExtra("modulel", "2");
						// PDFs attached to records always open with cando_pdf false, whatever the
						// parsed status allowed.
						intent.putExtra("cando_pdf", false);
						startActivity(intent);

					} else {
						Util.openFileListActivity(context, 5, urllist, namelist);
					}
				}
			});

			ll_file.addView(view);
		}

	}

	/**
	 * Lists the records of one department row, with the same row layout logic as
	 * InstrutionMainAdapter. Here statuses "1" and "2" show user_name and time with their own
	 * action words, and "13" shows no description. Each getView inflates a new
	 * item_instruction_child row, so appended file views never pile up.
	 */
	private class InstrutionChildAdpter extends BaseAdapter {

		private List<GetApply.Apply.Department.Record> records = new ArrayList<GetApply.Apply.Department.Record>();

		public InstrutionChildAdpter(List<GetApply.Apply.Department.Record> records) {
			this.records = records;

		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecordViewHolder holder = new RecordViewHolder();
			convertView = View.inflate(context, R.layout.item_instruction_child, null);
			holder.tv_type_desc = (TextView) convertView.findViewById(R.id.tv_type_desc);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_file = (TextView) convertView.findViewById(R.id.tv_file);
			holder.ll_file = (LinearLayout) convertView.findViewById(R.id.ll_file);
			String time;
			// A null record_time gives an empty time, the same as in the main adapter.
			if (records.get(position).record_time != null) {
				time = TimeUtil.parseTime(records.get(position).record_time, TimeUtil.BAR_YMD);
			} else {
				time = "";
			}

			if ("1".equals(records.get(position).status)) {
				holder.tv_type_desc.setText(records.get(position).user_name + " 于" + time + " 已同意 ");
			} else if ("2".equals(records.get(position).status)) {
				holder.tv_type_desc.setText(records.get(position).user_name + " 于" + time + " 要求补充资料 ");
			} else if ("3".equals(records.get(position).status)) {
				holder.tv_type_desc.setText("派发中");
			} else if ("4".equals(records.get(position).status)) {
				holder.tv_type_desc.setText(records.get(position).user_name + " 于" + time + " 通过");
			} else if ("5".equals(records.get(position).status)) {
				holder.tv_type_desc.setText(records.get(position).user_name + " 于" + time + " 归档 ");
			} else if ("6".equals(records.get(position).status)) {
				holder.tv_type_desc.setText(records.get(position).user_name + " 于" + time + " 驳回 ");
			} else if ("7".equals(records.get(position).status)) {
				holder.tv_type_desc.setText(records.get(position).user_name + " 于" + time + " 撤销 ");
			} else if ("8".equals(records.get(position).status)) {
				holder.tv_type_desc.setText(records.get(position).user_name + " 于" + time + " 退件 ");
			} else if ("9".equals(records.get(position).status)) {
				holder.tv_type_desc.setText(records.get(position).user_name + " 于" + time + " 驳回");
			} else if ("10".equals(records.get(position).status)) {
				holder.tv_type_desc.setText("资料待补充");
			} else if ("11".equals(records.get(position).status)) {
				// Status "11" overwrites the fixed label right away: a non-empty lower_user_name
				// gives the full line, and otherwise user_name alone.
				holder.tv_type_desc.setText("流转内容");
				if (!TextUtils.isEmpty(records.get(position).lower_user_name)) {
					holder.tv_type_desc
							.setText(records.get(position).user_name + " 于" + time + " 提交给 "+records.get(position).lower_user_name);
				} else {
					holder.tv_type_desc.setText(records.get(position).user_name);
				}
			} else if ("12".equals(records.get(position).status)) {
				holder.tv_type_desc.setText(records.get(position).user_name + " 于" + time + " 备注");
			} else if ("13".equals(records.get(position).status)) {
				
				holder.tv_type_desc.setText("");
			}
			else {
				holder.tv_type_desc.setText("");
			}

			holder.tv_content.setText(records.get(position).remarks);
			// Appends each file into the fresh row's strip, or hides the strip when the record has
			// no files.
			if (records.get(position).files != null && records.get(position).files.size() > 0) {
				holder.ll_file.setVisibility(View.VISIBLE);
				for (int i = 0; i < records.get(position).files.size(); i++) {
					addDbmImageView(records.get(position).files.get(i), holder.ll_file);
				}
			} else {
				holder.ll_file.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * The same as the main adapter's file view builder, but for department record files. PDFs
		 * open with cando_pdf false, and there is no delete.
		 */
		private void addDbmImageView(final GetApply.Apply.Department.Record.RecordFile unitFile, LinearLayout ll_file) {
			// 添加视图
			final ArrayList<String> urllist = new ArrayList<>();
			final ArrayList<String> namelist = new ArrayList<>();
			urllist.add(unitFile.mime);
			namelist.add(unitFile.name);
			final View view = AddViewToLinearLayout.addView(context, Integer.parseInt(unitFile.type), unitFile.mime);
			if (!StringUtil.isNullOrEmpty(unitFile.mime)) {
				if (unitFile.type.equals("1")) {
					// 图片
					BitmapUtils bitmapUtils = new BitmapUtils(context);
					bitmapUtils.configDefaultLoadFailedImage(R.drawable.picture_suoluetu);
					bitmapUtils.configDefaultLoadingImage(R.drawable.picture_suoluetu);
					bitmapUtils.display(((ImageView) ((RelativeLayout) view).getChildAt(0)), unitFile.mime);
				} else if (unitFile.type.equals("2")) {
					// 语音
					((ImageView) ((RelativeLayout) view).getChildAt(0))
							.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));

				} else if (unitFile.type.equals("3")) {
					// mp3
					((ImageView) ((RelativeLayout) view).getChildAt(0))
							.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
				} else if (unitFile.type.equals("4")) {
					// doc
					((ImageView) ((RelativeLayout) view).getChildAt(0))
							.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
				} else if (unitFile.type.equals("5")) {
					// pdf
					((ImageView) ((RelativeLayout) view).getChildAt(0))
							.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));
				} else if (unitFile.type.equals("6")) {
					// cad
					((ImageView) ((RelativeLayout) view).getChildAt(0))
							.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));
				} else if (unitFile.type.equals("7")) {
					// html
					((ImageView) ((RelativeLayout) view).getChildAt(0))
							.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
				} else if (unitFile.type.equals("8")) {
					// html
					((ImageView) ((RelativeLayout) view).getChildAt(0))
							.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
				} else if (unitFile.type.equals("9")) {
					// xls
					((ImageView) ((RelativeLayout) view).getChildAt(0))
							.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
				} else if (unitFile.type.equals("0")) {
					// doc
					((ImageView) ((RelativeLayout) view).getChildAt(0))
							.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
				}
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (unitFile.type.equals("1")) {
						// 图片
						Intent intent = new Intent(context, PicFullScreenShowActivity.class);
						Bundle bundle = new Bundle();
						List<String> list = new ArrayList<>();
						list.add(unitFile.mime);
						bundle.putSerializable("imgPath", (Serializable) list);
						bundle.putInt("startIndex", 0);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (unitFile.type.equals("2")) {
						// 语音
						Util.openFileListActivity(context, 2, urllist, namelist);

					} else if (unitFile.type.equals("3")) {

						// mp3
						Util.openFileListActivity(context, 1, urllist, namelist);
					} else if (unitFile.type.equals("4")) {
						// doc
						Util.openFileListActivity(context, 3, urllist, namelist);

					} else if (unitFile.type.equals("5")) {
						Intent intent = new Intent(context, MivaNorPdfActivity.class);
						intent.putExtra("url_path", unitFile.mime);
						intent.putExtra("mime_id", unitFile.apply_mime_id);
						intent.putExtra("modulel", "2");
						intent.putExtra("cando_pdf", false);
						startActivity(intent);

					} else {
						Util.openFileListActivity(context, 5, urllist, namelist);
					}
				}
			});
			ll_file.addView(view);
		}

	}

	/**
	 * Holds the views of one record row. A new holder is made on every getView and is never stored
	 * as a tag.
	 */
	static class RecordViewHolder {
		public TextView tv_type_desc;
		public TextView tv_time;
		public TextView tv_content;
		public TextView tv_file;
		public LinearLayout ll_file;
	}

	/**
	 * Holds the views of one department row. It is stored as the tag of the SwipeItemLayout, so a
	 * reused row skips the lookups.
	 */
	static class ViewHolder {
		public LinearLayout ll_send_user;
		public LinearLayout ll_supervision;
		public TextView tv_create_time;
		public TextView tv_status;
		public TextView tv_originator_type;
		public TextView tv_originator_name;
		public TextView tv_expect_complete_time;
		public TextView tv_reminders;
		private LinearLayout ll_result;
		private TextView tv_result_desc;
		private TextView tv_result;
		private TextView tv_time_desc;
		private TextView tv_result_time;
		private TextView tv_do_user;
		private TextView tv_revoke;
		private TextView tv_remarks;
		private HorizontalScrollView hsv_file_dbm;
		private LinearLayout ll_file_dbm;
		private LinearLayout item_main_task;
		private MyListView mlv_record;

	}

	// 派发单位列表
	private class SendToUserAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return departments.size();
		}

		@Override
		public Object getItem(int position) {
			return departments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only a new row builds the SwipeItemLayout from the content and menu layouts and
			// looks up its views. A reused row takes the holder from its tag, so the code below
			// must reset every view it touches.
			if (convertView == null) {
				holder = new ViewHolder();
				View view_child = View.inflate(context, R.layout.item_supervision_detail, null);
				View view_menu = View.inflate(context, R.layout.item_applys_menu, null);
				convertView = new SwipeItemLayout(view_child, view_menu, null, null);

				holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				holder.tv_originator_type = (TextView) convertView.findViewById(R.id.tv_originator_type);
				holder.tv_originator_name = (TextView) convertView.findViewById(R.id.tv_originator_name);
				holder.tv_expect_complete_time = (TextView) convertView.findViewById(R.id.tv_expect_complete_time);
				holder.tv_reminders = (TextView) convertView.findViewById(R.id.tv_reminders);
				holder.ll_result = (LinearLayout) convertView.findViewById(R.id.ll_result);
				holder.tv_result_desc = (TextView) convertView.findViewById(R.id.tv_result_desc);
				holder.tv_result = (TextView) convertView.findViewById(R.id.tv_result);
				holder.tv_time_desc = (TextView) convertView.findViewById(R.id.tv_time_desc);
				holder.tv_result_time = (TextView) convertView.findViewById(R.id.tv_result_time);
				holder.tv_do_user = (TextView) convertView.findViewById(R.id.tv_do_user);
				holder.tv_revoke = (TextView) convertView.findViewById(R.id.tv_revoke);
				holder.tv_remarks = (TextView) convertView.findViewById(R.id.tv_remarks);
				holder.hsv_file_dbm = (HorizontalScrollView) convertView.findViewById(R.id.hsv_file_dbm);
				holder.ll_file_dbm = (LinearLayout) convertView.findViewById(R.id.ll_file_dbm);
				holder.item_main_task=(LinearLayout) convertView.findViewById(R.id.item_main_task);
				holder.mlv_record=(MyListView) convertView.findViewById(R.id.mlv_record);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			// The time line names receive_unit_name when it is present. A null assign_time clears
			// the line.
			if (departments.get(position).assign_time != null) {
				if (apply.receive_unit_name != null) {
					holder.tv_create_time.setText(apply.receive_unit_name + " 于 "
							+ TimeUtil.parseTime(departments.get(position).assign_time, TimeUtil.BAR_YMD) + " 派发");
				} else
					holder.tv_create_time.setText(
							" 于 " + TimeUtil.parseTime(departments.get(position).assign_time, TimeUtil.BAR_YMD) + " 派发");
			} else {
				holder.tv_create_time.setText("");
			}
			// The remarks button shows only when the row's bz is "1".
			if ("1".equals(departments.get(position).bz)) {
				holder.tv_remarks.setVisibility(View.VISIBLE);
			} else {
				holder.tv_remarks.setVisibility(View.GONE);
			}

			// A missing department status clears the label. workStatus is
			// "" on every path, so tv_reminders is always cleared.
			String status = departments.get(position).status;
			String workStatus = "";
			if ("0".equals(status)) {
				holder.tv_status.setText("未处理");
				holder.tv_status.setTextColor(getResources().getColor(R.color.font_gray));
			} else if ("1".equals(status)) {
				workStatus = "";
				holder.tv_status.setText("已反馈");
				holder.tv_status.setTextColor(getResources().getColor(R.color.font_blue));
			} else if ("2".equals(status)) {
				workStatus = "";
				holder.tv_status.setText("资料待补充");
				holder.tv_status.setTextColor(getResources().getColor(R.color.font_yellow));
			} else {
				holder.tv_status.setText("");
			}
			holder.tv_reminders.setText(workStatus);
			// The row title is the department's unit_name. A null deadline clears the completion
			// time.
			holder.tv_originator_type.setText(departments.get(position).unit_name);
			if (departments.get(position).deadline != null) {
				holder.tv_expect_complete_time
						.setText(TimeUtil.parseTime(departments.get(position).deadline, TimeUtil.BAR_YMD));
			} else
				holder.tv_expect_complete_time.setText("");

			// The revoke button shows only when the row's cx is "1".
			if ("1".equals(departments.get(position).cx)) {
				holder.tv_revoke.setVisibility(View.VISIBLE);
			} else {
				holder.tv_revoke.setVisibility(View.GONE);
			}

			// Cleared first so a reused row does not keep another department's records. Records
			// appear only for a row whose department_id is one of the user's own departments.
			holder.mlv_record.setAdapter(null);
			if (departments.get(position).records != null && departments.get(position).records.size() > 0) {
				// 有历史记录
				if (isSameDepartment(departments.get(position).department_id, local_departments)) {
					UtilLog.e("tag", departments.get(position).records.size()+"--size");
					
					InstrutionChildAdpter instrutionChildAdpter = new InstrutionChildAdpter(departments.get(position).records);
					holder.mlv_record.setAdapter(instrutionChildAdpter);
				}
			}
			// Listeners are set again on every bind so they use this row's position, not the one
			// from an earlier binding.
			holder.tv_revoke.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Revokes at once with a null status and this row's apply_unit_id.
					revokeApply(apply_id, null, departments.get(position).apply_unit_id);
				}
			});

			holder.tv_remarks.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the remarks form for this department with reason_type "1". Its
					// RESULT_OK reloads through the BEIZHU case.
					Intent intent = new Intent(context, AskingForRemarksActivity.class);
					intent.putExtra("apply_unit_id", departments.get(position).apply_unit_id);
					intent.putExtra("apply_id", departments.get(position).apply_id);
					intent.putExtra("reason_type", "1");
					startActivityForResult(intent, BEIZHU);
				}
			});

			// A tap on the row opens the child task detail for this department's apply_id and
			// apply_unit_id.
			holder.item_main_task.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, InstructionsChildTaskDetailActivity.class);
					intent.putExtra("apply_id", departments.get(position).apply_id);
					intent.putExtra("apply_unit_id", departments.get(position).apply_unit_id);
					startActivity(intent);
				}
			});

			holder.item_main_task.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// When cx is "1" the long press asks first. The buttons are "否" then "是", and
					// only the second listener revokes. The press is consumed either way.
					if ("1".equals(departments.get(position).cx))
						Util.showDialog(context, "是否确认撤销？", "否", "是", new DialogButtonOnClickListener() {
							@Override
							public void onClick(View v) {

							}
						}, new DialogButtonOnClickListener() {
							@Override
							public void onClick(View v) {
								revokeApply(apply_id, null, departments.get(position).apply_unit_id);
							}
						});

					return true;
				}
			});

			return convertView;

		}

	}

	/**
	 * Set by newParseData for each status and read when an application PDF thumbnail is clicked.
	 * Record PDFs ignore it.
	 */
	private boolean cando_pdf=false;
	/**
	 * Filled from the stored UserInfo in fetchIntent.
	 */
	private List<UserInfo.Department> local_departments = new ArrayList<UserInfo.Department>();
	private String parent_department_id;
	private String receive_unit;

	/**
	 * Returns true when department equals, exactly as a string, the department_id of any entry in
	 * departments. Returns false for a null id or a null or empty list. Example: "7" against ["5",
	 * "7"] is true, and "07" is false.
	 */
	public boolean isSameDepartment(String department, List<UserInfo.Department> departments) {
		boolean flag = false;
		if (department == null || departments == null || (departments != null && departments.size() == 0)) {
			return flag;
		}
		for (UserInfo.Department depart : departments) {
			if (department.equals(depart.department_id)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	private void getData() {
		// The application id is added as the last path segment of the endpoint in ConstantUtils.
		String url = ConstantUtils.getApply + "/" + apply_id;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		// The loading state starts here. onFailure switches to the no-network state, and onSuccess
		// marks loading done before it parses.
		loadStart();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				UtilLog.e("tag", arg1);
				ToastUtils.shortgmsg(context, "网络请求失败，请检查网络是否连接");
				loadNonet();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				loadSuccess();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response.result);
					String errcode = jsonObject.getString("errcode");
					String msg = jsonObject.getString("msg");
					UtilLog.e("tag", response.result);
					// errcode must be numeric. Only JSONException is caught below, where a JSON error
					// shows the no-data state.
					if (Integer.parseInt(errcode) == 200) {
						// The msg text is parsed a second time by JsonUtils into GetApply, and
						// apply becomes the shared object that newParseData and the adapters read.
						getApply = JsonUtils.ToGson(msg, GetApply.class);
						apply = getApply.apply;
						// 解析数据
						newParseData();
					} else {
						// Any other errcode shows the server's msg and switches to the no-data
						// state, leaving the fields from the last good load.
						ToastUtils.shortgmsg(context, msg);
						loadNoData();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					loadNoData();
				}
			}
		});
	}

	/**
	 * Sends a PUT whose JSON body holds apply_id. On errcode "200" it shows a success toast and
	 * reloads with getData.
	 */
	private void agreeApply() {
		String url = ConstantUtils.agreeApply;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("apply_id", apply_id);
		final Dialog dialog = Util.createProgressDialog(context, "正在请求");
		Util.showDialog(dialog, context);
		try {
			// If building the JSON body throws, the exception is only printed and the PUT is still
			// sent without it.
			params.setBodyEntity(new StringEntity(JsonUtils.toJSonStr(map), "UTF-8"));
			params.setHeader("Accept", "application/json");
			params.setHeader("Content-Type", "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				dialog.dismiss();
				loadSuccess();
				UtilLog.e("tag", response.result.toString());
				JSONObject json;
				try {
					json = new JSONObject(response.result);
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					// errcode is compared as the string "200" here, while getData parses it as an
					// integer.
					if (errcode.equals("200")) {
						ToastUtils.imgmsg(context, "成功", true);
						getData();
					} else
						ToastUtils.imgmsg(context, msg, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
				ToastUtils.imgmsg(context, "请求失败", false);
			}
		});
	}

	/**
	 * The same request pattern as agreeApply, with its own endpoint. It shows the dialog with
	 * dialog.show(), and a JSON error also shows the failure toast.
	 */
	private void reciveApply() {
		String url = ConstantUtils.reciveApply;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("apply_id", apply_id);
		final Dialog dialog = Util.createProgressDialog(context, "正在请求");
		dialog.show();
		try {
			params.setBodyEntity(new StringEntity(JsonUtils.toJSonStr(map), "UTF-8"));
			params.setHeader("Accept", "application/json");
			params.setHeader("Content-Type", "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				dialog.dismiss();
				loadSuccess();
				UtilLog.e("tag", response.result.toString());
				JSONObject json;
				try {
					json = new JSONObject(response.result);
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					if (errcode.equals("200")) {
						ToastUtils.imgmsg(context, "成功", true);
						getData();
					} else
						ToastUtils.imgmsg(context, msg, false);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.imgmsg(context, "请求失败", false);
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
				ToastUtils.imgmsg(context, "请求失败", false);
			}
		});
	}

	/**
	 * Like agreeApply, but the body also carries local_user_id as user_id.
	 */
	private void submitApply() {
		String url = ConstantUtils.submitApply;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("apply_id", apply_id);
		map.put("user_id", local_user_id);
		final Dialog dialog = Util.createProgressDialog(context, "正在请求");
		Util.showDialog(dialog, context);
		try {
			params.setBodyEntity(new StringEntity(JsonUtils.toJSonStr(map), "UTF-8"));
			params.setHeader("Accept", "application/json");
			params.setHeader("Content-Type", "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				dialog.dismiss();
				loadSuccess();
				UtilLog.e("tag", response.result.toString());
				JSONObject json;
				try {
					json = new JSONObject(response.result);
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					if (errcode.equals("200")) {
						ToastUtils.imgmsg(context, "成功", true);
						getData();
					} else
						ToastUtils.imgmsg(context, msg, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
				ToastUtils.imgmsg(context, "请求失败", false);
			}
		});
	}

	/**
	 * The same PUT pattern as reciveApply, sent to the approve endpoint.
	 */
	private void approveApply() {
		String url = ConstantUtils.approveApply;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("apply_id", apply_id);
		final Dialog dialog = Util.createProgressDialog(context, "正在请求");
		Util.showDialog(dialog, context);
		try {
			params.setBodyEntity(new StringEntity(JsonUtils.toJSonStr(map), "UTF-8"));
			params.setHeader("Accept", "application/json");
			params.setHeader("Content-Type", "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				dialog.dismiss();
				loadSuccess();
				UtilLog.e("tag", response.result.toString());
				JSONObject json;
				try {
					json = new JSONObject(response.result);
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					if (errcode.equals("200")) {
						ToastUtils.imgmsg(context, "成功", true);
						getData();
					} else
						ToastUtils.imgmsg(context, msg, false);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.imgmsg(context, "请求失败", false);
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
				ToastUtils.imgmsg(context, "请求失败", false);
			}
		});
	}

	/**
	 * The same PUT pattern as agreeApply, sent to the confirm endpoint.
	 */
	private void confirmApply() {
		String url = ConstantUtils.confirmApply;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("apply_id", apply_id);
		final Dialog dialog = Util.createProgressDialog(context, "正在请求");
		dialog.show();
		try {
			params.setBodyEntity(new StringEntity(JsonUtils.toJSonStr(map), "UTF-8"));
			params.setHeader("Accept", "application/json");
			params.setHeader("Content-Type", "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				dialog.dismiss();
				loadSuccess();
				UtilLog.e("tag", response.result.toString());
				JSONObject json;
				try {
					json = new JSONObject(response.result);
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					if (errcode.equals("200")) {
						ToastUtils.imgmsg(context, "成功", true);
						getData();
					} else
						ToastUtils.imgmsg(context, msg, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
				ToastUtils.imgmsg(context, "请求失败", false);
			}
		});
	}

	// revoke_apply
	private void revokeApply(String apply_id, String status, String apply_unit_id) {
		// Unlike the other actions, this sends its values as query parameters with no JSON body.
		// apply_id and apply_unit_id are added only when they are non-null.
		String url = ConstantUtils.revokeApply;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		if (apply_id != null) {
			params.addQueryStringParameter("apply_id", apply_id);
		}
		if (apply_unit_id != null) {
			params.addQueryStringParameter("apply_unit_id", apply_unit_id);
		}
		if (apply_unit_id != null) {
			params.addQueryStringParameter("status", status);
		}
		final Dialog dialog = Util.createProgressDialog(context, "正在请求");
		Util.showDialog(dialog, context);
		httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				dialog.dismiss();
				loadSuccess();
				UtilLog.e("tag", response.result.toString());
				JSONObject json;
				try {
					json = new JSONObject(response.result);
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					if (errcode.equals("200")) {
						// The success toast text here differs from the other actions, and it is
						// followed by the same getData reload.
						ToastUtils.imgmsg(context, "修改成功", true);
						getData();
					} else
						ToastUtils.imgmsg(context, msg, false);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.imgmsg(context, "请求失败", false);
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
				ToastUtils.imgmsg(context, "请求失败", false);
			}
		});
	}



}
