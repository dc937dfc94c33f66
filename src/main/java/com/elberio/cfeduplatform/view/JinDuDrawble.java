/*
 * Draws a horizontal progress bar as a Drawable. A background rectangle fills the whole size, and
 * a second colour fills from the left edge in proportion to the level out of totalNumber (100).
 * The size comes from the constructor and is replaced whenever setBounds is called.
 */
package com.elberio.cfeduplatform.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elberio.cfeduplatform.R;

public class JinDuDrawble extends Drawable {
	private Context context;
	private int width = 0;
	private int height = 0;
	private int totalNumber = 0;
	private int number = 0;
	private int morenColor = 0;
	private int xiazaiColor = 0;
	
	private RectF rectF;
	
	/**
	 * The filled fraction, where 0 is empty and 1.0 is full, is recomputed in onLevelChange.
	 */
	private double baifengbi = 0;
	
	private Paint paint;
	
	public JinDuDrawble(int width,int height, Context context) {
		this.context = context;
		this.width = width;
		this.height = height;
		paint = new Paint();
		paint.setAntiAlias(true);
		morenColor = this.context.getResources().getColor(R.color.total_back_color);
		xiazaiColor = this.context.getResources().getColor(R.color.select_text_color);
		totalNumber = 100;
		// number and totalNumber are ints, so this is integer division and the bar starts at 0.
		baifengbi = (number / totalNumber);
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		
		paint.setColor(morenColor);
		
		canvas.drawRect(0, 0, width, height, paint);
		
		paint.setColor(xiazaiColor);
		
		// For example, level 30 and width 200 give 30 / 100 = 0.3, so 60 pixels are filled. Both
		// rectangles start at 0,0 rather than at the bounds' left and top.
		int xiazai = (int) (baifengbi * width);
		
		canvas.drawRect(0, 0, xiazai, height, paint);
		
		
		canvas.restore();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Equals PixelFormat.TRANSLUCENT.
		return -3;
	}
	
	@Override
	protected boolean onLevelChange(int level) {
		
		// Level 100 fills the whole width, and higher levels make the fill wider than the bar.
		baifengbi = (level * 1.0 / totalNumber);
		
		invalidateSelf();
		return true;
	}
	
	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
	}
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		
		// Only the size of the bounds is kept for drawing; their position is not used.
		rectF = new RectF(left, top, right, bottom);
		
		width = (int) (rectF.right - rectF.left);
		height = (int) (rectF.bottom - rectF.top);
	}
	
	@Override
	protected boolean onStateChange(int[] state) {
		return super.onStateChange(state);
	}
	
	@Override
	public int getIntrinsicWidth() {
		return width;
	}
	
	@Override
	public int getIntrinsicHeight() {
		return height;
	}
}
