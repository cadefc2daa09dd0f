package com.mivanor.css.view;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Main floating button of a menu: it can be dragged inside its parent (its sub-buttons slide out
 * from where it is, see AnimationUtil); a drag does not count as a click.
 */
public class FloatingDraftButton extends FloatingActionButton {

	private final List<FloatingActionButton> buttons = new ArrayList<FloatingActionButton>();
	private float downX, downY, lastX, lastY;
	private boolean draft;

	public FloatingDraftButton(Context context) {
		super(context);
	}

	public FloatingDraftButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void registerButton(FloatingActionButton button) {
		buttons.add(button);
	}

	/** The sub-buttons, in registration order (AnimationUtil slides them). */
	public List<FloatingActionButton> getButtons() {
		return buttons;
	}

	/** Whether the last gesture was a drag. */
	public boolean isDraftable() {
		return draft;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getRawX(), y = ev.getRawY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			draft = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (!draft && Math.hypot(x - downX, y - downY) > slop) {
				draft = true;
				setPressed(false);
			}
			if (draft) {
				View p = (View) getParent();
				setTranslationX(Math.max(-getLeft(), Math.min(p.getWidth() - getRight(), getTranslationX() + x - lastX)));
				setTranslationY(Math.max(-getTop(), Math.min(p.getHeight() - getBottom(), getTranslationY() + y - lastY)));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (draft) {
				// the button's own press ends without a click
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(ev);
				return true;
			}
			break;
		}
		lastX = x;
		lastY = y;
		return super.onTouchEvent(ev);
	}
}
