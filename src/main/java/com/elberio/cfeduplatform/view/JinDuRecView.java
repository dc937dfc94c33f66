/*
 * Draws a vertical progress bar that fills upward from the bottom. The background colour covers
 * the whole view, and the progress colour covers a share of the height equal to the level out of
 * 100. setLevel stores that share and redraws.
 */
package com.elberio.cfeduplatform.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elberio.cfeduplatform.R;

public class JinDuRecView extends View {
	private Context context;
	private int width = 0;
	private int height = 0;
	private int totalNumber = 100;
	private int number = 0;
	private int morenColor = 0;
	private int xiazaiColor = 0;

	private double baifengbi = 0;

	private Paint paint;

	public JinDuRecView(Context context) {
		super(context);
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		morenColor = this.context.getResources().getColor(
				R.color.total_back_color);
		xiazaiColor = this.context.getResources().getColor(
				R.color.select_text_color);
		totalNumber = 100;
		number = 0;
		baifengbi = (number * 1.0 / totalNumber);
	}

	public JinDuRecView(Context context, AttributeSet attrs) {
		this(context);
	}

	public JinDuRecView(Context context, AttributeSet attrs, int defStyle) {
		this(context);
	}

	public JinDuRecView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		this(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec sizes are used as given in any mode, so the bar takes whatever size its parent
		// offers.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		this.width = width;
		this.height = height;
		setMeasuredDimension(width, height);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();

		paint.setColor(morenColor);

		canvas.drawRect(0, 0, width, height, paint);

		paint.setColor(xiazaiColor);

		// For example, level 25 with height 400 gives 0.25 × 400 = 100 pixels, drawn from y 300
		// down to the bottom at 400.
		int xiazai = (int) (baifengbi * height);

		canvas.drawRect(0, height - xiazai, width, height, paint);

		canvas.restore();
	}
	/**
	 * 传入一个百分比来设置进度
	 * @param level
	 */
	public void setLevel(int level) {
		// The level is a percentage. Values above 100 give a fill taller than the view.
		baifengbi = (level * 1.0 / totalNumber);
		invalidate();
	}

}
