/*
 * Builds a view that shows one survey question's results as a bar chart. The constructor stores
 * the question entities and the option tallies, inflates the layout, then runs initView and
 * initData before adding the inflated tree to itself. initData fills in the question text and the
 * type label and appends the chart from drawBarChart. drawBarChart turns each option into a
 * labelled bar and sizes the axes from the largest tally. All of this work happens once, during
 * construction.
 */
package com.elberio.cfeduplatform.view.customFreeView;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseBaseActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseInit;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseInvesAllitemEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseInvesAllquesEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseInvesQuesEntity;
import com.elberio.cfeduplatform.util.freeCourse.Tools;

import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class CustomFreeChart extends LinearLayout implements FreeCourseInit {
	private View invesResultView;
	private Context context;
	private LinearLayout invesBaseLayout; // 柱状图的父view
	private FreeCourseInvesAllquesEntity surveyAllquesEntity; // 问题属性类,主观题还是客观题
	private FreeCourseInvesQuesEntity surveyQuesEntity; // 题目对象类
	private List<FreeCourseInvesAllitemEntity> surveyAllitemEntities; //统计单选结果集
	private TextView surveyTitle; // 问题
	private TextView invesType; //问题类型，单选，多选
	/**
	 * Read once when the view is built; it sets the chart width and, halved, the chart height.
	 */
	private int screenWidth = FreeCourseBaseActivity._WIDTH;

	public CustomFreeChart(Context context,
			FreeCourseInvesAllquesEntity surveyAllquesEntity,
			FreeCourseInvesQuesEntity surveyQuesEntity,
			List<FreeCourseInvesAllitemEntity> surveyAllitemEntities) {
		super(context);
		this.context = context;
		this.surveyAllquesEntity = surveyAllquesEntity;
		this.surveyQuesEntity = surveyQuesEntity;
		this.surveyAllitemEntities = surveyAllitemEntities;
		invesResultView = LayoutInflater.from(context).inflate(
				R.layout.custom_free_chart, null);
		// Must come after the three entity fields are assigned, since initData reads them.
		entrance();
		addView(invesResultView);
	}

	@Override
	public void initView() {
		invesBaseLayout = (LinearLayout) invesResultView
				.findViewById(R.id.custom_inves_chart);
		surveyTitle = (TextView) invesResultView
				.findViewById(R.id.custom_inves_question);
		invesType = (TextView) invesResultView
				.findViewById(R.id.custom_inves_type);
	}

	@Override
	public void initData() {
		// A names value of "0" hides the type label; the text below is still set but not shown.
		if (surveyAllquesEntity.getNames().equals("0")) {
			invesType.setVisibility(View.GONE);
		}
		invesType.setText(surveyAllquesEntity.getNames());
		surveyTitle.setText(Tools.resolveHtml(surveyQuesEntity.getNames()));
		// The chart spans the screen width and half of it in height, e.g. 1080 by 540.
		invesBaseLayout.addView(drawBarChart(), new RelativeLayout.LayoutParams(
				screenWidth, screenWidth / 2));
	}

	/**
	 * 主要方法.绘制柱状图
	 */
	private GraphicalView drawBarChart() {
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer(); // 渲染器
		SimpleSeriesRenderer r = new SimpleSeriesRenderer(); // 渲染
		r.setColor(getResources().getColor(R.color.text_blue)); // 颜色
		r.setDisplayChartValues(true); // 显示数值
		r.setChartValuesTextAlign(Paint.Align.CENTER);// 显示对齐方式
		r.setChartValuesTextSize(30); // 显示字体大小
		mRenderer.addSeriesRenderer(r);
		mRenderer.setAxisTitleTextSize(30); // 轴标题字体大小
		mRenderer.setShowGrid(true); // 显示图表网格
		mRenderer.setFitLegend(true);
		mRenderer.setMarginsColor(8947848);
		// With zero numeric X labels, only the option names added through addTextLabel appear
		// under the bars.
		mRenderer.setXLabels(0); // x轴最多号码
		mRenderer.setLabelsTextSize(20); // 设置这个文本的大小显示标签
		mRenderer.setXLabelsColor(getResources().getColor(
				R.color.text_color_gray)); // x轴标签颜色
		mRenderer.setXLabelsAlign(Paint.Align.CENTER); // x轴对齐方式
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT); // y轴标签向右对齐
		mRenderer.setYLabelsColor(0, getResources().getColor(
				R.color.text_color_gray)); // y轴标签颜色
		mRenderer.setShowAxes(true);// 显示轴和轴的标题
		mRenderer.setInScroll(false); // 设置图表应该在活动滚动视图
		mRenderer.setPanEnabled(false, false); // 禁用X和Y轴平移
		mRenderer.setClickEnabled(true);// 启用或禁用点击
		mRenderer.setMargins(new int[] { 20, 20, 20, 20 });
		mRenderer.setLegendTextSize(30);// 图例字体大小
		mRenderer.setLegendHeight(100);// 图例高度
		mRenderer.setShowLegend(false);// 隐藏图例

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset(); // 数据集类变量
		CategorySeries series; // 类别序列化
		String title = surveyQuesEntity.getNames();
		// Drops everything up to the first dot, e.g. "3.Your grade" becomes "Your grade"; with no
		// dot, indexOf gives -1 and the whole string is kept.
		title = title.substring(title.indexOf(".") + 1);
		series = new CategorySeries(title);
		int[] num = new int[surveyAllitemEntities.size()];
		//设置选项
		for (int i = 0, length = surveyAllitemEntities.size(); i < length; i++) {
			String dname = Tools.resolveHtml(surveyAllitemEntities.get(i)
					.getDname());
			// Names longer than two characters are cut to two plus an ellipsis, e.g. "Agree"
			// becomes "Ag...".
			if(dname.length() > 2){
				dname = dname.substring(0, 2) + "...";
			}
			// toXYSeries places the i-th value at x = i+1, so label i+1 lines up with the i-th
			// tally.
			mRenderer.addTextLabel(i + 1,dname );
			series.add(Double.parseDouble(surveyAllitemEntities.get(i)
					.getNum())); // 添加数值
			// The same tally is parsed twice, as a double for the bar and as an int for the axis
			// maximum, so getNum must hold a whole number or Integer.valueOf throws
			// NumberFormatException.
			num[i] = Integer.valueOf(surveyAllitemEntities.get(i).getNum());

		}
		int tem = 0;
		// Exchange sort into ascending order so the last element is the largest tally, e.g.
		// {3,1,2} becomes {1,3,2} after the first pass and {1,2,3} after the second.
		for (int i = 0; i < num.length; i++) { // 得到每个节点的值 通过坐标去设置Y轴最大值
			for (int j = i; j < num.length; j++) {
				if (num[j] < num[i]) {
					tem = num[j];
					num[j] = num[i];
					num[i] = tem;
				}
			}
		}
		// 设置好标题以及值后，然后将其加到用来渲染的dataset中，
		mRenderer.setBarSpacing(3); // 设置值之间额间距
		mRenderer.setXAxisMin(0); // 设置x轴最小
		// Leaves two units past the last bar: three options give an axis from 0 to 5 with bars at
		// 1, 2 and 3.
		mRenderer.setXAxisMax(num.length + 2); // 设置x轴最大
		mRenderer.setYAxisMin(0); // 设置y轴最小
		// Largest tally plus two for headroom, e.g. a top tally of 3 gives 5; an empty list gives
		// 2.
		mRenderer.setYAxisMax((num.length > 0 ? num[num.length - 1] : 0) + 2); // 设置y轴最大（排序后的最大值）

		dataset.addSeries(series.toXYSeries());
		GraphicalView chart = ChartFactory.getBarChartView(context, dataset,
				mRenderer, BarChart.Type.STACKED);
		return chart;
	}

	/**
	 * 初始化
	 */
	private void entrance() {
		// initView must run first, because initData writes to the views it looks up.
		initView();
		initData();
	}
	/**
	 * 点击。实现接口
	 */
	@Override
	public void initOnClick() {
	}
}
