/*
 * Loads the history records of one apply unit from the server and lists them, with each record's
 * files shown as clickable views. onCreate sets the layout, reads the two ids from the intent and
 * the token from SpUtils, binds and configures the XListView, then sends one GET request. On a
 * successful response with errcode 200 and a non-empty record list, that list replaces the records
 * field and a fresh adapter is attached. The adapter reads records for every row, and its file
 * views open a viewer chosen by file type. records starts as an empty list, so the adapter count
 * is 0 until data arrives.
 */
package com.mivanor.css.ui.ApproveApply;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.artifex.mupdf.MivaNorPdfActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivanor.css.R;
import com.mivanor.css.bean.GetApplyUnitRecords;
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
import com.mivanor.css.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InstructionsChildTaskDetailActivity extends BaseActivity {

	/**
	 * Both ids come from intent extras; if an extra is absent the field is null and string
	 * concatenation puts "null" into the request path.
	 */
	private String apply_id;
	private String apply_unit_id;

	private XListView xlv_base;
	/**
	 * Read from the "token" key with a null default and sent unchanged as the Authorization
	 * header.
	 */
	private String token;
	/**
	 * Replaced as a whole by a successful response, never appended to, so each fetch shows only
	 * the latest list.
	 */
	private List<GetApplyUnitRecords.Record> records = new ArrayList<>();

	@Override
	protected void onCreate(Bundle arg0) {


		// The order matters: the layout must be set before bindViews can find xlv_base, bindViews
		// must run before initData configures it, and fetchIntent must run before getData builds
		// its URL from the ids and token.
		super.onCreate(arg0);
		setViewTitleAndLoad(R.layout.base_xlistview);
		fetchIntent();
		bindViews();
		initData();
		getData();
	}
	private void initData() {

		setBaseTitle("详情");
		// Both pull gestures are off, so the list is filled once by the single request in getData.
		xlv_base.setPullLoadEnable(false);
		xlv_base.setPullRefreshEnable(false);
		xlv_base.setPullLoadFinish();
	}

	private void getData() {

		// For apply_id "12" and apply_unit_id "5" the URL is the getApplyUnitRecords base followed
		// by "/12/5".
		String getRecord = ConstantUtils.getApplyUnitRecords + "/" + apply_id + "/" + apply_unit_id;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		// Each callback path then ends the loading state: failure shows the no-network state,
		// success shows either the list or the no-data state.
		loadStart();
		httpUtils.send(HttpRequest.HttpMethod.GET, getRecord, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				UtilLog.e("tag", arg1);
				ToastUtils.shortgmsg(context, "网络请求失败，请检查网络是否连接");
				loadNonet();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The loading state ends before parsing. If a JSONException occurs, the no-data
				// state is shown.
				loadSuccess();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// errcode is a string that is parsed as an int; msg holds the JSON payload
					// when errcode is 200 and is shown as a toast otherwise.
					String errcode = jsonObject.getString("errcode");
					String msg = jsonObject.getString("msg");
					UtilLog.e("tag", responseInfo.result);
					if (Integer.parseInt(errcode) == 200) {
						GetApplyUnitRecords getApplyUnitRecords = JsonUtils.ToGson(msg, GetApplyUnitRecords.class);
						// When the list is null or empty the no-data state is shown and the
						// records field keeps its earlier contents.
						if (getApplyUnitRecords.records != null && getApplyUnitRecords.records.size() > 0) {
							records = getApplyUnitRecords.records;
							// A new adapter is attached on each successful load instead of
							// notifying an existing one.
							InstrutionChildAdpter instrutionChildAdpter = new InstrutionChildAdpter();
							xlv_base.setAdapter(instrutionChildAdpter);
						} else {
							loadNoData();
						}
					} else {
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
	private void bindViews() {

		xlv_base = (XListView) findViewById(R.id.xlv_base);
	}

	private void fetchIntent() {

		Intent intent = getIntent();
		apply_id = intent.getStringExtra("apply_id");
		apply_unit_id = intent.getStringExtra("apply_unit_id");
		token = SpUtils.getInstance(context).get("token", null);
	}

	private class InstrutionChildAdpter extends BaseAdapter {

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
			// Every item reports id 0; nothing in this class reads item ids.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new view is inflated only when convertView is null, and its
			// holder is kept in the view tag for reuse.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_instruction_child, null);
				holder.tv_type_desc = (TextView) convertView.findViewById(R.id.tv_type_desc);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tv_file = (TextView) convertView.findViewById(R.id.tv_file);
				holder.ll_file = (LinearLayout) convertView.findViewById(R.id.ll_file);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// With a null record_time, time stays empty and the description reads as the user name
			// followed directly by " 于" and the action text.
			String time = "";
			if (records.get(position).record_time != null) {
				time = TimeUtil.parseTime(records.get(position).record_time, TimeUtil.BAR_YMD);
			}
			// Visibility is reset on every bind because a recycled row may still have tv_content
			// hidden by an earlier status "5" row.
			holder.tv_content.setVisibility(View.VISIBLE);
			// status is compared as a string with the literal first, so a null status does not
			// throw and falls through to the final branch.
			if ("1".equals(records.get(position).status)) {
				holder.tv_type_desc.setText(records.get(position).user_name + " 于" + time + " 已同意 ");
			} else if ("2".equals(records.get(position).status)) {
				holder.tv_type_desc.setText(records.get(position).user_name + " 于" + time + " 要求补充资料 ");

			} else if ("3".equals(records.get(position).status)) {
				holder.tv_type_desc.setText("派发中");

			} else if ("4".equals(records.get(position).status)) {
				holder.tv_type_desc.setText("市长审批中");
				holder.tv_type_desc.setText(records.get(position).lower_user_name + " 于" + time + " 通过");

			} else if ("5".equals(records.get(position).status)) {
				holder.tv_type_desc.setText("两办完结");

				holder.tv_type_desc.setText(records.get(position).user_name + " 于" + time + " 归档 ");
				holder.tv_content.setVisibility(View.GONE);
				holder.ll_file.setVisibility(View.GONE);
				holder.tv_file.setVisibility(View.GONE);

			} else if ("6".equals(records.get(position).status)) {
				holder.tv_type_desc.setText("市级领导驳回");

				holder.tv_type_desc.setText(records.get(position).user_name + " 于" + time + " 驳回 ");

			} else if ("7".equals(records.get(position).status)) {
				holder.tv_type_desc.setText("已撤销");

				holder.tv_type_desc.setText(records.get(position).user_name + " 于" + time + " 撤销 ");

			} else if ("8".equals(records.get(position).status)) {
				holder.tv_type_desc.setText("退件");

				holder.tv_type_desc.setText(records.get(position).user_name + " 于" + time + " 退件 ");

			} else if ("9".equals(records.get(position).status)) {
				holder.tv_type_desc.setText("两办驳回");

				holder.tv_type_desc.setText(records.get(position).user_name + " 于" + time + " 驳回");

			} else if ("10".equals(records.get(position).status)) {
				holder.tv_type_desc.setText("资料待补充");

			} else if ("11".equals(records.get(position).status)) {
				holder.tv_type_desc.setText("流转内容");
				// For status "11" with an empty or null lower_user_name, only user_name is shown,
				// without the time.
				if (!TextUtils.isEmpty(records.get(position).lower_user_name)) {
					holder.tv_type_desc.setText(records.get(position).user_name + " 于" + time + " 提交给 " + records.get(position).lower_user_name);
				} else {
					holder.tv_type_desc.setText(records.get(position).user_name);
				}
			} else if ("12".equals(records.get(position).status)) {
				holder.tv_type_desc.setText("备注内容");

				holder.tv_type_desc.setText(records.get(position).user_name + " 于" + time + " 备注");

			} else if ("13".equals(records.get(position).status)) {
				holder.tv_type_desc.setText("");

			} else {
				// Clearing the text for status "13" and unknown statuses keeps a recycled row from
				// showing the previous row's description.
				holder.tv_type_desc.setText("");

			}

			holder.tv_content.setText(records.get(position).remarks);
			// Old file views are removed first so that a recycled row does not add this record's
			// files after another record's files.
			holder.ll_file.removeAllViews();

			if (records.get(position).files != null && records.get(position).files.size() > 0) {
				holder.ll_file.setVisibility(View.VISIBLE);
				// One view is added per file, in list order; for example, three files give three
				// views in ll_file.
				for (int i = 0; i < records.get(position).files.size(); i++) {
					addDbmImageView(records.get(position).files.get(i), holder.ll_file);
				}
			} else {
				holder.ll_file.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Builds one file's view through AddViewToLinearLayout and appends it to ll_file. type
		 * must be a numeric string, because it is passed through Integer.parseInt, which throws
		 * NumberFormatException otherwise. For types other than "1" with a non-empty mime, the
		 * first child of the returned RelativeLayout gets a type-specific icon. Types without a
		 * matching branch keep whatever view AddViewToLinearLayout built.
		 */
		private void addDbmImageView(final GetApplyUnitRecords.HisFile unitFile, LinearLayout ll_file) {

			// Single-element lists holding this file's URL and name; they are final so the click
			// listener can capture them.
			final ArrayList<String> urllist = new ArrayList<>();
			final ArrayList<String> namelist = new ArrayList<>();
			urllist.add(unitFile.mime);
			namelist.add(unitFile.name);

			View view = AddViewToLinearLayout.addView(context, Integer.parseInt(unitFile.type), unitFile.mime);
			if (!StringUtil.isNullOrEmpty(unitFile.mime) && !unitFile.type.equals("1")) {
				if (unitFile.type.equals("2")) {
					((ImageView) ((RelativeLayout) view).getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.history_wav));
				} else if (unitFile.type.equals("3")) {
					((ImageView) ((RelativeLayout) view).getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
				} else if (unitFile.type.equals("4")) {
					((ImageView) ((RelativeLayout) view).getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
				} else if (unitFile.type.equals("5")) {
					((ImageView) ((RelativeLayout) view).getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));
				} else if (unitFile.type.equals("6")) {
					((ImageView) ((RelativeLayout) view).getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.history_cad));
				} else if (unitFile.type.equals("7")) {
					((ImageView) ((RelativeLayout) view).getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.history_html));
				} else if (unitFile.type.equals("8")) {
					((ImageView) ((RelativeLayout) view).getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.history_html));
				} else if (unitFile.type.equals("9")) {
					((ImageView) ((RelativeLayout) view).getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
				} else if (unitFile.type.equals("0")) {
					((ImageView) ((RelativeLayout) view).getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
				}
			}
			// 跳文件展示Activity
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Click dispatch: "1" opens the full-screen picture viewer, "2", "3" and "4"
					// open the file list with codes 2, 1 and 3, "5" opens the PDF activity, and
					// every other type, including "0" and "6" to "9", uses code 5.
					if (unitFile.type.equals("1")) {
						Intent intent = new Intent(context, PicFullScreenShowActivity.class);
						Bundle bundle = new Bundle();
						List<String> list = new ArrayList<>();
						list.add(unitFile.mime);
						// The cast is needed because list is declared as List; the ArrayList
						// behind it implements Serializable.
						bundle.putSerializable("imgPath", (Serializable) list);
						// The viewer gets a one-image list, so index 0 is the only valid start
						// position.
						bundle.putInt("startIndex", 0);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (unitFile.type.equals("2")) {
						Util.openFileListActivity(context, 2, urllist, namelist);
					} else if (unitFile.type.equals("3")) {
						Util.openFileListActivity(context, 1, urllist, namelist);
					} else if (unitFile.type.equals("4")) {
						Util.openFileListActivity(context, 3, urllist, namelist);
					} else if (unitFile.type.equals("5")) {
						Intent intent = new Intent(context, MivaNorPdfActivity.class);
						// The PDF activity receives the file URL, the apply_mime_id, and fixed
						// values for the "modulel" and "cando_pdf" extras.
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
			// Appended after any file views already added for the same row.
			ll_file.addView(view);
		}

	}

	/**
	 * Caches one row's child views so that getView skips findViewById on recycled rows.
	 */
	static class ViewHolder {
		public TextView tv_type_desc;
		public TextView tv_time;
		public TextView tv_content;
		public TextView tv_file;
		public LinearLayout ll_file;
	}

}
