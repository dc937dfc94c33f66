/*
 * Stand-in for AChartEngine, which no registry serves: a bar chart. draw() fills the margins with
 * the margins colour, then within them draws the grid and axes if asked, one bar per point (the
 * values of all series at the same x stacked, each in its series renderer's colour), the values
 * above the bars where the series renderer asks for them, and the x text labels under the axis.
 * The x range maps onto the width; a bar is one x unit wide divided by (1 + bar spacing).
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.HashMap;
import java.util.Map;

public class BarChart {

	public enum Type {
		STACKED
	}

	private static final int GRID_LINES = 4;

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Type type;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		this.dataset = dataset;
		this.renderer = renderer;
		this.type = type;
	}

	public void draw(Canvas canvas, int width, int height, Paint paint) {
		int[] m = renderer.getMargins();
		float left = m[1];
		float top = m[0];
		float right = width - m[3];
		float bottom = height - m[2];

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(renderer.getMarginsColor());
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, bottom, width, height, paint);
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, width, bottom, paint);

		// Stack the series: the top reached so far at each x.
		Map<Double, Double> stackTop = new HashMap<Double, Double>();
		double dataMaxX = 0;
		double dataMaxY = 0;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				double x = series.getX(i);
				double y = stack(stackTop, x, series.getY(i));
				dataMaxX = Math.max(dataMaxX, x);
				dataMaxY = Math.max(dataMaxY, y);
			}
		}
		double minX = orElse(renderer.getXAxisMin(), 0);
		double maxX = orElse(renderer.getXAxisMax(), dataMaxX + 1);
		double minY = orElse(renderer.getYAxisMin(), 0);
		double maxY = orElse(renderer.getYAxisMax(), dataMaxY);
		if (maxX <= minX || maxY <= minY || right <= left || bottom <= top) {
			return;
		}
		float unitX = (float) ((right - left) / (maxX - minX));
		float unitY = (float) ((bottom - top) / (maxY - minY));

		paint.setStrokeWidth(1);
		if (renderer.isShowGrid()) {
			paint.setColor(Color.LTGRAY);
			for (int g = 1; g <= GRID_LINES; g++) {
				float gy = bottom - (bottom - top) * g / GRID_LINES;
				canvas.drawLine(left, gy, right, gy, paint);
			}
		}

		float barWidth = (float) (unitX / (1 + renderer.getBarSpacing()));
		stackTop.clear();
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			SimpleSeriesRenderer sr = renderer.getSeriesRendererCount() > 0 ? renderer
					.getSeriesRendererAt(Math.min(s, renderer.getSeriesRendererCount() - 1)) : null;
			for (int i = 0; i < series.getItemCount(); i++) {
				double x = series.getX(i);
				double base = stackTop.containsKey(x) ? stackTop.get(x) : 0;
				double value = series.getY(i);
				double end = stack(stackTop, x, value);
				float cx = left + (float) ((x - minX) * unitX);
				float y0 = bottom - (float) ((Math.max(base, minY) - minY) * unitY);
				float y1 = bottom - (float) ((Math.min(end, maxY) - minY) * unitY);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(sr != null ? sr.getColor() : Color.BLUE);
				canvas.drawRect(cx - barWidth / 2, y1, cx + barWidth / 2, y0, paint);
				if (sr != null && sr.isDisplayChartValues()) {
					paint.setTextSize(sr.getChartValuesTextSize());
					paint.setTextAlign(sr.getChartValuesTextAlign());
					canvas.drawText(format(value), cx, y1 - 4, paint);
				}
			}
		}

		if (renderer.isShowAxes()) {
			paint.setColor(Color.GRAY);
			canvas.drawLine(left, bottom, right, bottom, paint);
			canvas.drawLine(left, top, left, bottom, paint);
		}

		paint.setColor(renderer.getXLabelsColor());
		paint.setTextSize(renderer.getLabelsTextSize());
		paint.setTextAlign(renderer.getXLabelsAlign());
		for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
			float lx = left + (float) ((label.getKey() - minX) * unitX);
			canvas.drawText(label.getValue(), lx, bottom + renderer.getLabelsTextSize(), paint);
		}
	}

	private static double stack(Map<Double, Double> stackTop, double x, double y) {
		double top = (stackTop.containsKey(x) ? stackTop.get(x) : 0) + y;
		stackTop.put(x, top);
		return top;
	}

	private static double orElse(double value, double fallback) {
		return Double.isNaN(value) ? fallback : value;
	}

	private static String format(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}
}
