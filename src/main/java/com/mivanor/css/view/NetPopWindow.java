/*
 * Shows a full-width bottom sheet that lists text rows above a cancel row and dims the host
 * activity while it exists. The constructor inflates the layout, adds one row per text through
 * addItemtView and hooks cancel to dismiss. It also lowers the screen alpha to 0.7 and registers a
 * dismiss listener that restores it to 1, and showPopupWindow then places the sheet at the bottom
 * of the screen.
 */
package com.mivanor.css.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivanor.css.R;
import com.mivanor.css.utils.Util;

import java.util.List;

public class NetPopWindow extends PopupWindow {

	private Context context;
	private List<String> textList;
	private List<View.OnClickListener> listenerList;
	private List<Integer> iconList;
	private View conentView;
	private LinearLayout ll_parent,ll_backgroud;
	private TextView tv_cancel;
	private LayoutInflater inflater;

	public NetPopWindow(Context context, List<String> list, List<Integer> iconList,
			List<View.OnClickListener> listenerList) {
		super(context);

		this.textList = list;
		this.context = context;
        this.iconList = iconList;
        this.listenerList = listenerList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.pw_new_design, null);
        // 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        ll_parent = (LinearLayout) conentView.findViewById(R.id.ll_parent_base_popup);
        ll_backgroud = (LinearLayout) conentView.findViewById(R.id.ll_base_popup);
        tv_cancel = (TextView) conentView.findViewById(R.id.tv_cancel);

        addItemtView();
        
        tv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
	    // The dim is applied when the window is built, not when it is shown. context must be an
	    // Activity, or this cast throws ClassCastException; only the dismiss listener below undoes
	    // the dim.
	    Util.setScreenAlpha((Activity) context, 0.7f);
		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
		this.setBackgroundDrawable(new BitmapDrawable());
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupwindowBottomAnimation);
		this.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				Util.setScreenAlpha((Activity) context, 1f);
			}
		});
	}

	@SuppressLint("InflateParams")
	private void addItemtView() {
		// listenerList needs at least one entry per text, or get throws IndexOutOfBoundsException;
		// a null entry just dismisses.
		int count = textList.size();
		for (int i = 0; i < count; i++ ) {
			View itemView = inflater.inflate(R.layout.item_address, null);
			TextView tv_name = (TextView) itemView.findViewById(R.id.tv_name);
			View view_line = itemView.findViewById(R.id.view_line);
			// Here the first row hides its divider, so each divider separates a row from the one
			// above it.
			if(i == 0){
				view_line.setVisibility(View.GONE);
			}else{
				view_line.setVisibility(View.VISIBLE);
			}
			tv_name.setText(textList.get(i));
			final View.OnClickListener listener = listenerList.get(i);
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dismissing also fires the dismiss listener registered in the constructor,
					// which restores the screen alpha.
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
			// Unlike BasePopWindow this does not toggle: it always shows, anchored at the bottom
			// centre of parent's window with an x offset of -20 px.
			this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);//设置偏移量
		
	}
}
