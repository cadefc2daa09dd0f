/*
 * Shows approval details with a list of send-to users, where tapping a row toggles a check mark.
 * onCreate binds the views, and initData then fills sendUsers with sixteen unselected Ceshi
 * entries, attaches SendToUserAdapter and moves focus to the approval-name text. The adapter uses
 * each entry's isSelected as the single record of a row's checked state. It reads that flag when a
 * row is drawn and flips it on tap, so selections survive row recycling in the list.
 */
package com.mivanor.css.ui.ApproveApply;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanor.css.R;
import com.mivanor.css.ui.BaseActivity;
import com.mivanor.css.view.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApprovalDetailsActivity extends BaseActivity {

    private TextView tv_submit_send_to;
    private HorizontalScrollView hsv_file;
    private LinearLayout ll_file;
    private TextView tv_application_excel_name;
    private TextView tv_application_notes;
    private TextView tv_application_time;
    private TextView tv_sponsor_name;
    private TextView tv_approval_name;
    private MyListView mlv_send_to;
    private TextView tv_look_excel;
    /**
     * Model behind SendToUserAdapter; entry i's isSelected is the checked state of row i.
     */
    private List<Ceshi> sendUsers = new ArrayList<>();
    private SendToUserAdapter sendToUserAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_approval_details);
        fetchIntent();
        bindViews();
        initData();
        bindListener();
    }

    private void bindListener() {
        tv_submit_send_to.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_submit_send_to:

                break;
        }
    }

    private void initData() {
        // Each new Ceshi starts with isSelected false, so all sixteen rows start unchecked.
        sendUsers.add(new Ceshi());
        sendUsers.add(new Ceshi());
        sendUsers.add(new Ceshi());
        sendUsers.add(new Ceshi());
        sendUsers.add(new Ceshi());
        sendUsers.add(new Ceshi());
        sendUsers.add(new Ceshi());
        sendUsers.add(new Ceshi());
        sendUsers.add(new Ceshi());
        sendUsers.add(new Ceshi());
        sendUsers.add(new Ceshi());
        sendUsers.add(new Ceshi());
        sendUsers.add(new Ceshi());
        sendUsers.add(new Ceshi());
        sendUsers.add(new Ceshi());
        sendUsers.add(new Ceshi());

        sendToUserAdapter = new SendToUserAdapter();
        mlv_send_to.setAdapter(sendToUserAdapter);
//       将焦点转移到别的控件
        tv_approval_name.setFocusable(true);
        // Both focusable flags are set before requesting focus, because requestFocus has no effect
        // on a view that cannot take focus.
        tv_approval_name.setFocusableInTouchMode(true);
        tv_approval_name.requestFocus();
        tv_approval_name.requestFocusFromTouch();
    }

    private void bindViews() {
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
    }

    private void fetchIntent() {

    }

    private class SendToUserAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return sendUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return sendUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The holder caches the looked-up row views on the first inflate, so a recycled row
            // skips those findViewById calls.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_approval_send, null);
                holder.tv_send_to_user_name = (TextView) convertView.findViewById(R.id.tv_send_to_user_name);
                holder.tv_user_type = (TextView) convertView.findViewById(R.id.tv_user_type);
                holder.ll_send_user = (LinearLayout) convertView.findViewById(R.id.ll_send_user);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Looked up on every call, so the click listener below captures the check image of the
            // row being bound now.
            final ImageView iv_user_checked = (ImageView) convertView.findViewById(R.id.iv_user_checked);
            // The listener is replaced on every bind so it captures the current position; a
            // recycled view would otherwise toggle the entry it showed earlier.
            holder.ll_send_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model is flipped first and the image is then mirrored on screen. Tapping
                    // row 3 twice sets its flag to true, then back to false.
                    sendUsers.get(position).isSelected = !sendUsers.get(position).isSelected;
                    if (iv_user_checked.isSelected()) {
                        iv_user_checked.setSelected(false);
                    } else {
                        iv_user_checked.setSelected(true);
                    }
                }
            });

            // Redraws from the model, which is needed because a recycled convertView still carries
            // the previous row's selected state.
            if (sendUsers.get(position).isSelected) {
                iv_user_checked.setSelected(true);
            } else {
                iv_user_checked.setSelected(false);
            }
            return convertView;
        }
    }

    /**
     * One send-to row's state: a single selection flag, false when created.
     */
    public class Ceshi implements Serializable {
        public boolean isSelected;

    }

    /**
     * Static, so it holds no reference to the activity; one instance is attached to each inflated
     * row with setTag.
     */
    static class ViewHolder {
        public TextView tv_send_to_user_name;
        public TextView tv_user_type;
        public LinearLayout ll_send_user;
        public ImageView iv_user_checked;

    }
}
