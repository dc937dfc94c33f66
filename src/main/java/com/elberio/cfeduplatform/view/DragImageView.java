/*
 * An ImageView that pans and pinch-zooms its bitmap by rebuilding one Matrix from a stored
 * translation and scale. onTouchEvent sorts events into NONE, DRAG and ZOOM modes. Drags add to
 * the stored offset, while zoom multiplies the stored scale and then re-centres the image. Scale
 * is always clamped to between 0.5 and 3. The screen size setters and setImageBitmap must be
 * called before reInit or any zoom, since the centring maths divides by and subtracts the bitmap
 * size.
 */
package com.elberio.cfeduplatform.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

public class DragImageView extends ImageView{

	private float afterLenght;
	private float beforeLenght;
	private float mScale;
	private int start_y;
	private int start_x;
	private int mScreenW;
	private int mScreenH;
	private int mBitmapW;
	private int mBitmapH;
	private float scale_temp;
	private enum MODE {
		NONE, DRAG, ZOOM
	}

	/**
	 * Current translation and scale, kept so each drag step can add to them and each zoom step can
	 * multiply the scale.
	 */
	private int mDx;
	private int mDy;
	private Matrix matrix = new Matrix();

	// 当前触摸模式
	private MODE mode = MODE.NONE;

	public DragImageView(Context context) {
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(Activity a) {

	}

	public void setScreen_W(int width) {
		this.mScreenW = width;
	}

	public void setScreen_H(int height) {
		this.mScreenH = height;
	}

	public void reInit() {
		// Swaps width and height on each call, so two calls return to the original orientation.
		int temp_w = mScreenW;
		mScreenW = mScreenH;
		mScreenH = temp_w;

		// Fits the whole bitmap, e.g. a 1080x1920 screen after the swap and a 540x480 bitmap give
		// scalew 2 and scaleh 4, so 2 is used, dx=0 and dy=(1920-960)/2=480.
		float scalew = (float) mScreenW / mBitmapW;
		float scaleh = (float) mScreenH / mBitmapH;
		scalew = (scalew < scaleh) ? scalew : scaleh;
		// 限制放大倍率不超过3倍
		if (scalew > 3)
			scalew = 3;
		// 限制缩小倍率不小于50%
		if (scalew < 0.5)
			scalew = (float) 0.5;

		int dx = (int) ((mScreenW - mBitmapW * scalew) / 2);
		int dy = (int) ((mScreenH - mBitmapH * scalew) / 2);
		setMatrix(dx, dy, scalew);

	}

	public void setMatrix(int dx, int dy, float scale) {
		this.mDx = dx;
		this.mDy = dy;
		this.mScale = scale;
		// Scale is applied first and the translation after it, so dx and dy are the screen pixels
		// of the image's top-left corner.
		matrix.setScale(scale, scale);
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);

	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mBitmapW = bm.getWidth();
		mBitmapH = bm.getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking removes the pointer index so second-finger down and up events match the cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(event);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			onPointerDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			onTouchMove(event);
			break;
		case MotionEvent.ACTION_UP:
		// Lifting any finger ends the gesture, so a remaining finger does not drag until a new
		// first-finger down.
		case MotionEvent.ACTION_POINTER_UP:
			mode = MODE.NONE;
			break;
		}

		// Returning true for every event keeps the later move and up events coming to this view.
		return true;
	}

	/**
	 * 
	 * 当有一个手指按在屏幕上
	 */
	void onTouchDown(MotionEvent event) {
		mode = MODE.DRAG;
		// 记录开始触屏坐标
		start_x = (int) event.getX();
		start_y = (int) event.getY();
	}

	/**
	 * 
	 * 两个手指按在屏幕上,此时为缩放模式
	 * 
	 */
	void onPointerDown(MotionEvent event) {
		// Zoom starts only when exactly two pointers are down.
		if (event.getPointerCount() == 2) {
			mode = MODE.ZOOM;
			beforeLenght = getDistance(event);
		}
	}

	void onTouchMove(MotionEvent event) {
		if (mode == MODE.DRAG) {
			int dx = (int) event.getX() - start_x;
			int dy = (int) event.getY() - start_y;
			// 避免点击时移动问题
			if (Math.abs(dx) > 25 || Math.abs(dy) > 25) {
				Log.d("lllll", "dx:" + dx + " dy:" + dy);
				setMatrix(mDx + dx, mDy + dy, mScale);
				// 记录开始触屏坐标
				start_x = (int) event.getX();
				start_y = (int) event.getY();
			}

		} else if (mode == MODE.ZOOM) {
			afterLenght = getDistance(event);// 获取两点间距离
			float gapLenght = afterLenght - beforeLenght;// 变化的长度
			// e.g. finger distance 200 going to 220 gives a ratio of 1.1, which turns mScale 1
			// into 1.1. setScale then re-centres, discarding any drag offset.
			if (Math.abs(gapLenght) > 5f) {
				scale_temp = afterLenght / beforeLenght;// 求的缩放的比例
				setScale(scale_temp * mScale);
				beforeLenght = afterLenght;
			}
		}
	}

	float getDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	void setScale(float scale) {
		// 限制放大倍率不超过3倍
		if (scale > 3)
			scale = 3;
		// 限制缩小倍率不小于50%
		if (scale < 0.5)
			scale = (float) 0.5;
		// Centres the scaled bitmap on the stored screen size.
		int dx = (int) ((mScreenW - mBitmapW * scale) / 2);
		int dy = (int) ((mScreenH - mBitmapH * scale) / 2);

		setMatrix(dx, dy, scale);
	}
}
