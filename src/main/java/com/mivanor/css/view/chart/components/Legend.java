package com.mivanor.css.view.chart.components;

/**
 * Row of colour squares with the slice labels, under the chart while enabled.
 */
public class Legend {

	private boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
