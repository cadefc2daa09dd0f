package com.mivanor.css.view.chart.components;

/**
 * The chart's description text; the app only turns it off, and PieChart draws none.
 */
public class Description {

	private boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
