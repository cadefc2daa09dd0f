package com.mivanor.css.view.chart.interfaces.datasets;

import java.util.List;

/**
 * A chart's set of entries and whether their values are written on the chart.
 */
public interface IDataSet<T> {

	List<T> getEntries();

	void setDrawValues(boolean enabled);

	boolean isDrawValuesEnabled();
}
