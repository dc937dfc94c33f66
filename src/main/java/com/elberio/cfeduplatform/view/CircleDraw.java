/*
 * Draws a centred row of white dots with a red dot laid over them as a position indicator. number
 * must be set before the first size change, because the layout is only computed in onSizeChanged.
 * repaint(pos, offset) moves the red dot, so fractional offsets can slide it smoothly between
 * dots.
 */
package com.elberio.cfeduplatform.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleDraw extends View{
	
	

	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	private int number;
	private float startX;
	private float starty;
	private float radius;
	
	private float bstartx;
	
	Paint paintA=new Paint();
	Paint paintB=new Paint();
	public CircleDraw(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		paintA.setAntiAlias(true);
		paintB.setAntiAlias(true);
		paintA.setColor(0xffffffff);
		paintB.setColor(0xffff0000);
		paintA.setStyle(Paint.Style.FILL);
		paintB.setStyle(Paint.Style.FILL);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		radius=this.getHeight()/5;
		// Centres the row with dots 3*radius apart, e.g. width 300, height 50 and number 3 give
		// radius 10, startX 150-30=120 and dots at 120, 150 and 180.
		startX=(this.getWidth()/2-(number-1)*3*radius/2.0f);
		starty=(this.getHeight()/2);
		bstartx=startX;
	}
	
	public void repaint(int pos,float offset){
		
		// e.g. pos 1 and offset 0.5 with the values above put the red dot at 120+45=165, halfway
		// between the second and third dots.
		bstartx=startX+3*(pos+offset)*radius;
		invalidate();
		
		
	}
	@Override
	protected void onDraw(Canvas canvas) {
		for(int i=0;i<number;i++){
			
			canvas.drawCircle(startX+i*3*radius, starty, radius, paintA);
		}
		
		canvas.drawCircle(bstartx, starty, radius, paintB);
		
		
	}
	
	

}
