/*
 * Stand-in for AChartEngine, which no registry serves: a titled list of category values. The
 * n-th value added (counting from 1) becomes the point (n, value) of toXYSeries(), so the bars
 * stand at x = 1, 2, ... where the caller puts its text labels.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {

	private final String title;
	private final List<Double> values = new ArrayList<Double>();

	public CategorySeries(String title) {
		this.title = title;
	}

	public void add(double value) {
		values.add(value);
	}

	public XYSeries toXYSeries() {
		XYSeries series = new XYSeries(title);
		for (int i = 0; i < values.size(); i++) {
			series.add(i + 1, values.get(i));
		}
		return series;
	}
}
