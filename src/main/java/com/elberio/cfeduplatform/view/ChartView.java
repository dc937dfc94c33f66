/*
 * Draws a line chart on a canvas: a Y axis with ticks and labels, an X axis with ticks and labels,
 * a polyline through the data and a value label at each point. Labels, data and title come from
 * SetInfo and must be set before drawing. Axis geometry comes from the public origin, scale and
 * length fields. YCoord maps each value to a pixel height using the number in YLabel[1].
 * computeScroll applies the Scroller's offsets while it runs.
 */
package com.elberio.cfeduplatform.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.elberio.cfeduplatform.R;

public class ChartView extends View {
	/**
	 * Read in the constructor, before layout has happened, so both hold 0 there.
	 */
	private float screenW,screenH;
	
	private  float lastX, lastY;
	private Scroller scroller;
	/**
	 * Origin in view pixels; the Y axis runs upward from YPoint and the X axis runs right from
	 * XPoint.
	 */
	public int XPoint = 100;//原点坐标
	public int YPoint = 400;
	public int XScale = 70;// 刻度长度
	public int YScale = 60;
	public int XLength = 420;//坐标轴长度
	public int YLength = 360;
	private float total_Width=0;
	
	public String Title;//标题
	public String[] XLabel;//X轴标注
	public String[] YLabel;//Y轴标注
	public float[] Data;//数据
	
	
	public int getXLength() {
		return XLength;
	}
	public void setXLength(int xLength) {
		XLength = xLength;
	}
	
	public int getYLength() {
		return YLength;
	}
	public void setYLength(int yLength) {
		YLength = yLength;
	}
	
	public int getXPoint() {
		return XPoint;
	}
	public void setXPoint(int xPoint) {
		XPoint = xPoint;
	}
	public int getYPoint() {
		return YPoint;
	}
	public void setYPoint(int yPoint) {
		YPoint = yPoint;
	}
	public int getXScale() {
		return XScale;
	}
	public void setXScale(int xScale) {
		XScale = xScale;
	}
	//设置图表的信息
	public void SetInfo(String[] XLabels, String[] YLabels,
			float[] AllData, String strTitle)
	{
		// The arrays are stored as passed, so changes a caller makes to them show on the next
		// draw.
		XLabel = XLabels;
		YLabel = YLabels;
		Data = AllData;
		Title = strTitle;
	}
	public int getYScale() {
		return YScale;
	}
	public void setYScale(int yScale) {
		YScale = yScale;
	}
	
	public ChartView(Context context, AttributeSet attr)
	{
		super(context, attr);
		scroller = new Scroller(context);
		screenW = getWidth();
		screenH = getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		Paint paint = new Paint();//重置画笔
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK); //画笔的颜色
		paint.setTextSize(this.getResources().getDimension(R.dimen.bodyfour));
		Paint paint1 = new Paint();//重置画笔
		paint1.setStyle(Paint.Style.STROKE);
		paint1.setAntiAlias(true);
		paint1.setColor(Color.DKGRAY);//画笔的颜色
		
		
		// 画出Y轴及其上的坐标
		canvas.drawLine(XPoint, YPoint-YLength, XPoint, YPoint, paint);
		changeTextSize(paint, 20);
		canvas.drawText("时间(m)", XPoint-50, YPoint-YLength-5, paint);
		changeTextSize(paint, this.getResources().getDimension(R.dimen.bodyfour));
		// One tick per YScale up to YLength; with the defaults 360/60 gives ticks i=0..5. A
		// missing label throws inside the try, and the loop just moves on to the next tick.
		for (int i=0; YScale*i < YLength; i++)// Y轴
		{
			//Y轴的微小坐标
			canvas.drawLine(XPoint, YPoint-YScale*i, XPoint + 4, YPoint-YScale*i,
					paint);
			
			try{
				changeTextSize(paint, 20);
				canvas.drawText(YLabel[i], XPoint -40,
					YPoint -YScale*i + 5, paint);//Y轴的坐标显示
			
			changeTextSize(paint, this.getResources().getDimension(R.dimen.bodyfour));
			}
			catch(Exception ex)
			{
				continue;
			}
		}
		// Two short strokes from the top of the Y axis form its arrowhead.
		canvas.drawLine(XPoint, YPoint - YLength, XPoint
				- 3, YPoint - YLength + 6, paint);
		canvas.drawLine(XPoint, YPoint - YLength, XPoint
				+ 3, YPoint - YLength + 6, paint);

		// 画出X轴及其上的坐标
		canvas.drawLine(XPoint, YPoint, XPoint + XLength,YPoint, paint);

		changeTextSize(paint, 20);
		canvas.drawText("日期", XPoint+XLength-10, YPoint+30, paint);
		changeTextSize(paint, this.getResources().getDimension(R.dimen.bodyfour));
		
		// With the defaults 420/70 this runs i=0..5. If i reaches the end of XLabel or Data, the
		// exception skips the rest of that step.
		for(int i=0; XScale*i<XLength; i++)
		{
			// The tick at index 6 is left undrawn.
			if(i!=6){
				canvas.drawLine(XPoint + XScale*i, YPoint, XPoint + XScale*i,
						YPoint-5, paint);
			}
			
			try{
				changeTextSize(paint, 20);
				canvas.drawText(XLabel[i], XPoint + XScale*i -15, YPoint + 30, paint);
				changeTextSize(paint, this.getResources().getDimension(R.dimen.bodyfour));
				// The paint turns blue only when neither point's YCoord result equals -999; it is
				// reset to black at the end of the step.
				if(i>0&&YCoord(Data[i-1])!=-999&&YCoord(Data[i])!=-999){
					paint.setColor(Color.BLUE);
				}
				if(i!=0){
					canvas.drawLine(XPoint + (i-1)*XScale, YCoord(Data[i-1]), XPoint + XScale*i,
							YCoord(Data[i]), paint);
				}
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(XPoint + XScale*i, YCoord(Data[i]), 2, paint);
				
				changeTextSize(paint, 20);
				
				// Label placement depends on the neighbours. At a valley the label goes below the
				// point, or above it when that would come within 10 px of the axis. At a peak it
				// goes above. Otherwise it is shifted left or right by comparing the point with
				// its neighbours' mean, and the last point is labelled to its right. The first
				// point gets no label.
				if(i!=0){
					if(i!=Data.length-1&&Data[i-1]>Data[i]&&Data[i+1]>Data[i]){
						//谷底
						if(YPoint-(YCoord(Data[i])+12)<10){
							canvas.drawText(Data[i] + "", XPoint + XScale*i -5, YCoord(Data[i]) - 12, paint);
						}else{
							canvas.drawText(Data[i] + "", XPoint + XScale*i -5, YCoord(Data[i]) + 12, paint);
						}
						
					}else if(i!=Data.length-1&&Data[i-1]<Data[i]&&Data[i+1]<Data[i]){
						//波峰
						canvas.drawText(Data[i] + "", XPoint + XScale*i -5, YCoord(Data[i]) - 12, paint);
					}else if(i!=Data.length-1&&Data[i]>(Data[i-1]+Data[i+1])/2&&Data[i-1]>=Data[i+1]){
						canvas.drawText(Data[i] + "", XPoint + XScale*i +3, YCoord(Data[i]) - 3, paint);
					}else if(i!=Data.length-1&&Data[i]<=(Data[i-1]+Data[i+1])/2&&Data[i-1]>=Data[i+1]){
						canvas.drawText(Data[i] + "", XPoint + XScale*i -3, YCoord(Data[i]) - 3, paint);
					}else if(i!=Data.length-1&&Data[i]>(Data[i-1]+Data[i+1])/2&&Data[i-1]<=Data[i+1]){
						canvas.drawText(Data[i] + "", XPoint + XScale*i -3, YCoord(Data[i]) - 3, paint);
					}else if(i!=Data.length-1&&Data[i]<=(Data[i-1]+Data[i+1])/2&&Data[i-1]<=Data[i+1]){
						canvas.drawText(Data[i] + "", XPoint + XScale*i +3, YCoord(Data[i]) - 3, paint);
					}else if(i==Data.length-1){
						canvas.drawText(Data[i] + "", XPoint + XScale*i +3, YCoord(Data[i]), paint);
					}
				}
				
				changeTextSize(paint, this.getResources().getDimension(R.dimen.bodyfour));
				paint.setColor(Color.BLACK);	
				

			}
			catch(Exception ex)
			{
				continue;
			}
			finally
			{
				// Runs even after an exception, so the next step's lines are drawn as strokes and
				// not filled.
				paint.setStyle(Paint.Style.STROKE);
			}
		}
		//横轴箭头
		canvas.drawLine(XPoint + XLength, YPoint, XPoint
				+ XLength - 6,YPoint - 3, paint);
		canvas.drawLine(XPoint + XLength, YPoint, XPoint
				+ XLength - 6,YPoint + 3, paint);

		//显示标题
		paint.setTextSize(16);
		// Drawn at a fixed position with a 16 px size, so it does not follow XPoint or YPoint.
		canvas.drawText(this.Title, 150, 50, paint);

	}

	/**
	 * Scales a value against the step in YLabel[1], e.g. YLabel[1]="10", YScale 60, YPoint 400 and
	 * f=25 give 400-150=250. If the label is missing or not an integer, f itself is returned as
	 * the pixel y.
	 */
	private float YCoord(float f)
	{
		try
		{
			return YPoint - YScale*f / Integer.parseInt(YLabel[1]);
		}
		catch(Exception ex)
		{
			return f;
		}
	}

	private void changeTextSize(Paint p, float f)
	{
		p.setTextSize(f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

			
				return super.onTouchEvent(event);
		
	
	}
	
	

	/**
	 * While the Scroller is still running, each pass scrolls the view and calls invalidate, which
	 * leads to another draw and another computeScroll.
	 */
	@Override
	public void computeScroll() {
		
		
		    //判断Scroller是否执行完毕：
		    if (scroller.computeScrollOffset()) {
		    	
		      scrollTo(scroller.getCurrX(), scroller.getCurrY());
		      //通知View重绘-invalidate()->onDraw()->computeScroll()
		      invalidate();
		      
		    
		    }
		    else
		    {
		    	super.computeScroll();
		    }
		    
		  }

}
