/*
 * Wraps one PieDataSet in a list; getDataSet casts the first element back, and getYValueSum totals
 * its entries, the sum PieChart divides each slice's value by.
 */
package com.mivanor.css.view.chart.data;

import com.mivanor.css.view.chart.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * What a PieChart shows: one PieDataSet.
 */
public class PieData {

	private final List<IDataSet> dataSets = new ArrayList<IDataSet>();

	public PieData(PieDataSet dataSet) {
		dataSets.add(dataSet);
	}

	public PieDataSet getDataSet() {
		return (PieDataSet) dataSets.get(0);
	}

	public List<IDataSet> getDataSets() {
		return dataSets;
	}

	public float getYValueSum() {
		float sum = 0;
		for (PieEntry e : getDataSet().getEntries())
			sum += e.getValue();
		return sum;
	}
}
