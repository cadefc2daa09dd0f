/*
 * Hosts a two-page ViewPager: page 0 is a pie chart and page 1 a column chart, both built with the
 * type passed to the constructor. Two tabs switch pages and record the choice in kind; the second
 * tab also shows the date row. Two year-month pickers write start_time or end_time only on submit.
 * The search button sends both values in a local broadcast, and the chart pages receive it to
 * reload.
 */
package com.mivanor.css.ui.KeyProject;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivanor.css.R;
import com.mivanor.css.bean.KeyProjectTaskList;
import com.mivanor.css.fragment.BaseFragment;
import com.mivanor.css.utils.TimeUtil;
import com.mivanor.css.utils.Util;
import com.mivanor.css.view.MyViewPager;
import com.mivanor.css.view.TimePickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint check is suppressed because the only constructor takes the chart type.
 */
@SuppressLint("ValidFragment")
public class ManagerFragment extends BaseFragment {
    private MyViewPager vpTask;
    private TextView tv_sum_count;
    private TextView tv_dif_count;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private TextView tv_seach;
    private List<KeyProjectTaskList.TasksBean> task = new ArrayList<KeyProjectTaskList.TasksBean>();
    private ArrayList<Fragment> list = new ArrayList<>();
    /**
     * Passed unchanged to both child chart fragments.
     */
    private int type;
    /**
     * 1 means the first tab with page 0 and no date row, 2 the second tab with page 1. It starts
     * at 1 to match the tab selected in initViewPage.
     */
    private int kind = 1;
    private LinearLayout ll_zonghe;
    private LinearLayout ll_time;
    private String start_time;
    private String end_time;
    /**
     * Shared by both pickers; each open resets it to null, so a submit can only apply a value from
     * the picker currently shown.
     */
    private String newTime;

    public ManagerFragment(int type) {
        this.type = type;
    }

    @Override
    public android.view.View initView() {
        View view = createViewLoad(R.layout.fragment_management, 0, 0);
        vpTask = (MyViewPager) view.findViewById(R.id.vp_task);
        tv_sum_count = (TextView) view.findViewById(R.id.tv_sum_count);
        tv_dif_count = (TextView) view.findViewById(R.id.tv_dif_count);
        tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
        tv_seach = (TextView) view.findViewById(R.id.tv_seach);
        ll_zonghe=view.findViewById(R.id.ll_zonghe);
        ll_time=view.findViewById(R.id.ll_time);
        initViewPage();
        bindListener();
        return view;
    }
    /**
     * clearSeclected runs first, so only the tapped tab ends up red and selected.
     */
    private void selectedType(TextView view) {
        clearSeclected();
        view.setSelected(true);
        view.setTextColor(getResources().getColor(R.color.font_red));
        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_red_bian_red_juxing));
    }
    private void initViewPage() {
        Fragment fragment1=new PieChartFragment(type); //饼形图
        list.add(fragment1);
        Fragment fragment2=new ZhuxingFragment(type);   //柱形图
        list.add(fragment2);
        vpTask.setAdapter(new FragmentPager(getChildFragmentManager(), list));
        // With only two pages, a limit of 1 keeps both child fragments alive while switching.
        vpTask.setOffscreenPageLimit(1);
        selectedType(tv_sum_count);
        vpTask.setCurrentItem(0);
    }
    private void clearSeclected() {
        tv_sum_count.setSelected(false);
        tv_dif_count.setSelected(false);
        tv_sum_count.setTextColor(getResources().getColor(R.color.font_black));
        tv_dif_count.setTextColor(getResources().getColor(R.color.font_black));
        tv_sum_count.setBackgroundColor(getResources().getColor(R.color.white));
        tv_dif_count.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_start_time:
                // The popup does not block; the picked value is written by the submit handler.
                showTimePicker(tv_start_time,1);
                break;
            case R.id.tv_end_time:
                showTimePicker(tv_end_time,2);
                break;
            case R.id.tv_sum_count:
                ll_time.setVisibility(View.GONE);
                kind=1;
                selectedType(tv_sum_count);
                vpTask.setCurrentItem(0);
                break;
            case R.id.tv_dif_count:
                kind=2;
                ll_time.setVisibility(View.VISIBLE);
                selectedType(tv_dif_count);
                vpTask.setCurrentItem(1);

                break;
            case R.id.tv_seach:
                 //发送广播
                Intent intent = new Intent("android.intent.action.CART_BROADCAST");
                // String concatenation turns a null bound into the text "null", which is what
                // receivers get when no date was picked or after clear.
                intent.putExtra("startTime",start_time+"");
                intent.putExtra("endTime",end_time+"");
                Log.e("tag",start_time+"发送广播"+end_time);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                // In the second tab the column-chart page is selected again after the broadcast.
                if(kind==2){
                  vpTask.setCurrentItem(1);
                }
                break;
            default:
                break;
        }
    }
    /**
     * The int parameter shadows the type field; inside, 1 targets the start date and 2 the end
     * date.
     */
    private void showTimePicker(final TextView textView, final int type) {
        newTime = null;
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker_year_month, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);

        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                // newTime is reset when a picker opens and changes only when the wheel moves. Submit
                // writes the last value this picker produced.
                newTime = TimeUtil.createTime(time, TimeUtil.ZI_YMD);
                Log.e("tag",newTime+"!!!!!");
            }
        });
        //提交按钮
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a wheel change since this picker opened, submit closes without updating
                // anything.
                if (newTime != null) {
                    if (type == 1) {
                        // The stored bound keeps the full picker value, while the label shows only
                        // its first seven formatted characters.
                        tv_start_time.setText(TimeUtil.parseTime(newTime, TimeUtil.BAR_YMD).substring(0, 7));
                        start_time=newTime;
                    } else if (type == 2) {
                        end_time=newTime;
                        tv_end_time.setText(TimeUtil.parseTime(newTime, TimeUtil.BAR_YMD).substring(0, 7));
                    }
                }
                pw_timepicker.dismiss();
            }
        });
        //取消按钮
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });
        //清空日期
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both bounds whichever picker is open, and both shown dates with them.
                newTime = null;
                start_time=null;
                end_time=null;
                tv_start_time.setText("");
                tv_end_time.setText("");
                pw_timepicker.dismiss();
            }
        });
        // The screen is dimmed to 0.7 while the popup is up. Submit, cancel, clear and outside
        // touches all end in dismiss, and the dismiss listener restores full alpha.
        Util.setScreenAlpha(getActivity(), 0.7f);
        pw_timepicker.setContentView(view);
        // A non-null background lets outside touches and the back key dismiss the popup on older
        // platform versions.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(ll_zonghe, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(getActivity(), 1.0f);
            }
        });
    }
    private void bindListener() {
        tv_sum_count.setOnClickListener(this);
        tv_dif_count.setOnClickListener(this);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        tv_seach.setOnClickListener(this);
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Pages come straight from the given list, so its order sets page positions: 0 is the pie
     * chart, 1 the column chart.
     */
    public class FragmentPager extends FragmentPagerAdapter {

        private ArrayList<Fragment> list;

        public FragmentPager(FragmentManager fm) {
            super(fm);
        }

        public FragmentPager(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            // The cast requires the caller to pass an ArrayList, as initViewPage does; any other
            // List type throws here.
            this.list = (ArrayList<Fragment>) fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // The default returns POSITION_UNCHANGED, so existing page fragments are kept rather
            // than recreated when the adapter is notified.
            return super.getItemPosition(object);
        }
    }
}
