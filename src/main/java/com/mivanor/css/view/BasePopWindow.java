/*
 * Builds a popup menu of stacked rows, one per text entry, each with an optional icon and a
 * divider, and wires every row to dismiss the popup before running its own listener. Both
 * constructors inflate the same base layout and fill it through addItemtView. They then set focus,
 * outside-touch dismissal, a transparent background and an animation, and the second constructor
 * also chooses a sizing mode. The show methods toggle visibility, and the setters restyle the rows
 * or containers that were already built.
 */
package com.mivanor.css.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivanor.css.R;
import com.mivanor.css.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class BasePopWindow extends PopupWindow {

	private Context context;
	private List<String> textList;
	private List<View.OnClickListener> listenerList;
	/**
	 * Created at declaration, so it already exists when the constructor calls addItemtView;
	 * setTextColor later restyles every TextView kept here.
	 */
	private List<TextView> tvList = new ArrayList<TextView>();
	private List<Integer> iconList;
	private View conentView;
	private LinearLayout ll_parent,ll_backgroud;
	private LayoutInflater inflater;

	@SuppressWarnings("deprecation")
	public BasePopWindow(Context context, List<String> list,
			List<Integer> iconList,
			List<View.OnClickListener> listenerList) {
		super(context);

		this.textList = list;
		this.context = context;
        this.iconList = iconList;
        this.listenerList = listenerList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.conentView = inflater.inflate(R.layout.base_popup, null);
        // ll_parent holds the rows; ll_backgroud is touched only by setBackgroudResouce, while
        // setPWBackground colours the whole content view.
        ll_parent = (LinearLayout) conentView.findViewById(R.id.ll_parent_base_popup);
        ll_backgroud = (LinearLayout) conentView.findViewById(R.id.ll_base_popup);

        addItemtView();
		
		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(00000000);
		// 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
		this.setBackgroundDrawable(dw);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationPreview);
	}
	
	@SuppressWarnings("deprecation")
	public BasePopWindow(Context context, List<String> list,
			List<Integer> iconList,
			List<View.OnClickListener> listenerList,int postion,int width,int height) {
		super(context);

		this.textList = list;
		this.context = context;
        this.iconList = iconList;
        this.listenerList = listenerList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.conentView = inflater.inflate(R.layout.base_popup, null);
        ll_parent = (LinearLayout) conentView.findViewById(R.id.ll_parent_base_popup);
        ll_backgroud = (LinearLayout) conentView.findViewById(R.id.ll_base_popup);

        addItemtView();
		
		// 设置弹出窗体的View
		this.setContentView(conentView);
		
		// postion picks the sizing: 1 wraps the content, 2 fixes both the row container and the
		// window to width×height px, and 3 wraps and adds a 10dp top padding to the row container;
		// any other value sets no size here.
		switch (postion) {
		case 1:
			// 设置弹出窗体的宽
			this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			// 设置弹出窗体的高
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			break;
		case 2:
			ViewGroup.LayoutParams lp = ll_parent.getLayoutParams();
			lp.width = width;
			lp.height = height;
			ll_parent.setLayoutParams(lp);
			this.setWidth(width);
			this.setHeight(height);
			break;
		case 3:
			// 设置弹出窗体的宽
			this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			// 设置弹出窗体的高
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			
			this.ll_parent.setPadding(0, Util.dip2px(context, 10), 0, 0);
			
			break;
			

		default:
			break;
		}
		
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(00000000);
		// 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
		this.setBackgroundDrawable(dw);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationPreview);
	}
	
	@SuppressLint("InflateParams")
	private void addItemtView() {
		// listenerList, and iconList when not null, are read at the same index as textList, so
		// each needs at least as many entries or get throws IndexOutOfBoundsException; an empty
		// textList gives an empty popup.
		int count = textList.size();
		for (int i = 0; i < count; i++ ) {
			View itemView = inflater.inflate(R.layout.item_base_popup, null);
			final TextView tv = (TextView) itemView.findViewById(R.id.tv_item_base_popup);
			final ImageView iv = (ImageView) itemView.findViewById(R.id.iv_item_base_popup);
			tvList.add(tv);
			final View v_line = itemView.findViewById(R.id.v_line_item_base_popup);
			// Only the last row hides its divider: with 3 items, rows 0 and 1 show it and row 2
			// does not.
			if(count - 1 == i)
				v_line.setVisibility(View.GONE);
			else
				v_line.setVisibility(View.VISIBLE);
			if(iconList != null)
				iv.setImageResource(iconList.get(i));
			else
				iv.setVisibility(View.GONE);
			tv.setText(textList.get(i));
			// A null entry is allowed; that row then only dismisses the popup.
			final View.OnClickListener listener = listenerList.get(i);
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dismissal comes first, so the caller's listener runs with the popup already
					// closed.
					dismiss();
					if(listener != null)
						listener.onClick(v);
				}
			});
			ll_parent.addView(itemView);
		}
	}

	/**
	 * 显示popupWindow
	 * 
	 * @param parent
	 */
	public void showPopupWindow(View parent) {
		// Works as a toggle: a second call while the popup is shown closes it.
		if (!this.isShowing()) {
			this.showAsDropDown(parent,0,0);
		} else {
			this.dismiss();
		}
	}
	
	/**
	 * 中间弹出popupWindow
	 * 
	 * @param parent
	 */
	public void showPWinParentCenter(View parent) {
		// Same toggle, but the popup is placed at the centre of parent's window instead of below
		// parent.
		if (!this.isShowing()) {
			// 在父控件中间显示popupwindow
			this.showAtLocation(parent, Gravity.CENTER, 0, 0);
		} else {
			this.dismiss();
		}
	}
	
	/**
	 * 设置popwindow的半透明背景
	 * @param color
	 */
	public void setPWBackground(int color){
		conentView.setBackgroundColor(color);
	}
	
	/**
	 * 设置popwindow的item字体颜色值
	 * @param color
	 */
	public void setTextColor(int color){
		// Only rows built in the constructor exist, and all of them get the same colour.
		for(TextView tv:tvList){
			tv.setTextColor(color);
		}
	}
	
	/**
	 * 设置背景
	 * */
	public void setBackgroudResouce(int resouceId){
		ll_backgroud.setBackgroundResource(resouceId);
	}

}
