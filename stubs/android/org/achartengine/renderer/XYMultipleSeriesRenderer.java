/*
 * Stand-in for AChartEngine, which no registry serves: the settings of a whole XY chart (series
 * renderers, margins, axis ranges, text labels on the x axis, grid, label and legend settings).
 * It holds what it is given; BarChart reads back the ones it draws with (series renderers,
 * margins {top, left, bottom, right} and their colour, axis ranges, bar spacing, grid, axes, x
 * text labels with their size, colour and alignment). An axis bound left unset is NaN, and the
 * chart then takes it from the data. Legend, y-label, scroll, pan and click settings are only
 * kept: the stand-in chart draws no legend or y labels and takes no touches.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {

	private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private int[] margins = { 20, 30, 10, 20 };
	private int marginsColor = Color.TRANSPARENT;
	private boolean showGrid;
	private boolean showAxes = true;
	private float labelsTextSize = 10;
	private int xLabelsColor = Color.LTGRAY;
	private Paint.Align xLabelsAlign = Paint.Align.CENTER;
	private double barSpacing;
	private double xAxisMin = Double.NaN;
	private double xAxisMax = Double.NaN;
	private double yAxisMin = Double.NaN;
	private double yAxisMax = Double.NaN;
	private int xLabels = 5;
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;
	private final Map<Integer, Integer> yLabelsColors = new TreeMap<Integer, Integer>();
	private float axisTitleTextSize = 12;
	private boolean fitLegend;
	private float legendTextSize = 12;
	private int legendHeight;
	private boolean showLegend = true;
	private boolean inScroll;
	private boolean panXEnabled = true;
	private boolean panYEnabled = true;
	private boolean clickEnabled;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return seriesRenderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	public void addTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	/** The x text labels by position, in increasing x. */
	public Map<Double, String> getXTextLabels() {
		return Collections.unmodifiableMap(xTextLabels);
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int[] getMargins() {
		return margins;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public void setShowAxes(boolean showAxes) {
		this.showAxes = showAxes;
	}

	public boolean isShowAxes() {
		return showAxes;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	public int getXLabelsColor() {
		return xLabelsColor;
	}

	public void setXLabelsAlign(Paint.Align align) {
		xLabelsAlign = align;
	}

	public Paint.Align getXLabelsAlign() {
		return xLabelsAlign;
	}

	/** The gap between bars as a multiple of the bar width. */
	public void setBarSpacing(double spacing) {
		barSpacing = spacing;
	}

	public double getBarSpacing() {
		return barSpacing;
	}

	public void setXAxisMin(double min) {
		xAxisMin = min;
	}

	public double getXAxisMin() {
		return xAxisMin;
	}

	public void setXAxisMax(double max) {
		xAxisMax = max;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public void setYAxisMin(double min) {
		yAxisMin = min;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setYAxisMax(double max) {
		yAxisMax = max;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	/** The number of numeric x labels; the stand-in draws only the text labels. */
	public void setXLabels(int count) {
		xLabels = count;
	}

	public void setYLabelsAlign(Paint.Align align) {
		yLabelsAlign = align;
	}

	public void setYLabelsColor(int scale, int color) {
		yLabelsColors.put(scale, color);
	}

	public void setAxisTitleTextSize(float size) {
		axisTitleTextSize = size;
	}

	public void setFitLegend(boolean fit) {
		fitLegend = fit;
	}

	public void setLegendTextSize(float size) {
		legendTextSize = size;
	}

	public void setLegendHeight(int height) {
		legendHeight = height;
	}

	public void setShowLegend(boolean show) {
		showLegend = show;
	}

	public void setInScroll(boolean inScroll) {
		this.inScroll = inScroll;
	}

	public void setPanEnabled(boolean x, boolean y) {
		panXEnabled = x;
		panYEnabled = y;
	}

	public void setClickEnabled(boolean enabled) {
		clickEnabled = enabled;
	}
}
