package com.mivanor.css.view.chart.data;

import com.mivanor.css.view.chart.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The slices of a pie with their colours (reused in turn when fewer than slices) and the distance
 * a highlighted slice moves out.
 */
public class PieDataSet implements IDataSet<PieEntry> {

	private final List<PieEntry> entries;
	private final String label;
	private List<Integer> colors = new ArrayList<Integer>();
	private float selectionShift = 18f;
	private boolean drawValues = true;

	public PieDataSet(List<PieEntry> entries, String label) {
		this.entries = entries;
		this.label = label;
		colors.add(0xff8ceaff);
	}

	@Override
	public List<PieEntry> getEntries() {
		return entries;
	}

	public String getLabel() {
		return label;
	}

	public void setColors(List<Integer> colors) {
		this.colors = colors;
	}

	public int getColor(int index) {
		return colors.get(index % colors.size());
	}

	/** In dp. */
	public void setSelectionShift(float shift) {
		selectionShift = shift;
	}

	public float getSelectionShift() {
		return selectionShift;
	}

	@Override
	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}

	@Override
	public boolean isDrawValuesEnabled() {
		return drawValues;
	}
}
