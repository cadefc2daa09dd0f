package com.mivanor.css.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wheels for year, month, day, hour and minute, starting at the current time. Each change reports
 * the whole time as "yyyy年MM月dd日 HH:mm:ss"; the picker type only hides wheels.
 */
public class TimePickerView extends LinearLayout implements NumberPicker.OnValueChangeListener {

	public interface OnTimeChangeListener {
		void getTime(String time);
	}

	private static final String[] UNITS = { "年", "月", "日", "时", "分" };
	private final NumberPicker[] pickers = new NumberPicker[5];
	private int second;
	private OnTimeChangeListener listener;

	public TimePickerView(Context context) {
		this(context, null);
	}

	public TimePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		int[] min = { 1970, 1, 1, 0, 0 }, max = { 2100, 12, 31, 23, 59 };
		for (int i = 0; i < 5; i++) {
			final String unit = UNITS[i];
			NumberPicker p = new NumberPicker(context);
			p.setMinValue(min[i]);
			p.setMaxValue(max[i]);
			p.setFormatter(new NumberPicker.Formatter() {
				@Override
				public String format(int value) {
					return String.format(Locale.CHINA, "%02d", value) + unit;
				}
			});
			p.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
			p.setOnValueChangedListener(this);
			addView(p, new LayoutParams(0, LayoutParams.WRAP_CONTENT, i == 0 ? 1.3f : 1f));
			pickers[i] = p;
		}
		Calendar c = Calendar.getInstance();
		set(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), 0);
	}

	public void setOnTimeChangeListener(OnTimeChangeListener l) {
		listener = l;
	}

	/** 3: year, month and day; 4: year and month; anything else: all wheels. */
	public void setPickerType(int type) {
		for (int i = 0; i < 5; i++)
			pickers[i].setVisibility(type == 3 && i > 2 || type == 4 && i > 1 ? View.GONE : View.VISIBLE);
	}

	/** Takes the numbers of "yyyy年MM月dd日 HH:mm:ss" in order; a day of 00 becomes the 1st. */
	public void setTime(String time) {
		int[] v = { 0, 1, 1, 0, 0, 0 };
		Matcher m = Pattern.compile("\\d+").matcher(time == null ? "" : time);
		for (int i = 0; i < 6 && m.find(); i++)
			v[i] = Integer.parseInt(m.group());
		if (v[0] < 1970)
			return;
		set(v[0], v[1], v[2], v[3], v[4], v[5]);
	}

	private void set(int... v) {
		for (int i = 0; i < 5; i++) {
			if (i == 2)
				updateDays();
			// out-of-range values are clamped (the wheel itself would wrap them)
			pickers[i].setValue(Math.max(pickers[i].getMinValue(), Math.min(pickers[i].getMaxValue(), v[i])));
		}
		second = v[5];
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.set(pickers[0].getValue(), pickers[1].getValue() - 1, 1);
		pickers[2].setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		if (picker == pickers[0] || picker == pickers[1])
			updateDays();
		if (listener != null)
			listener.getTime(String.format(Locale.CHINA, "%04d年%02d月%02d日 %02d:%02d:%02d",
					pickers[0].getValue(), pickers[1].getValue(), pickers[2].getValue(),
					pickers[3].getValue(), pickers[4].getValue(), second));
	}
}
