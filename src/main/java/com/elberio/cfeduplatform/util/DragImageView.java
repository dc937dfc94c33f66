/*
 * An ImageView that lets the user drag its bitmap with one finger and pinch-zoom it with two, by
 * rewriting the image matrix. onTouchEvent sends each action to onTouchDown, onPointerDown or
 * onTouchMove. These share the mode, the current offset mDx/mDy and the scale mScale, and all end
 * in setMatrix. Screen size must be set through setScreen_W/H, and the bitmap through
 * setImageBitmap, before reInit or any zoom, because fitting and centring divide and subtract with
 * them. Scale is always kept between 0.5 and 3.
 */
package com.elberio.cfeduplatform.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

public class DragImageView extends ImageView {
	private Matrix matrix = new Matrix();
	private enum MODE {
		NONE, DRAG, ZOOM
	}

	private MODE mode = MODE.NONE;
	private int mScreenW, mScreenH, mBitmapW, mBitmapH, mDx, mDy;
	private float mScale, beforeLenght, afterLenght;
	private int start_x, start_y;
	float scale_temp = 0;

    @Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mBitmapW = bm.getWidth();
		mBitmapH = bm.getHeight();
	}
	
	
	/**
	 * Swaps the stored width and height, then fits the whole bitmap and centres it. For example, a
	 * 1280x720 screen becomes 720x1280; a 1440x960 bitmap gives scalew 0.5 and scaleh 1.33, so
	 * mScale is 0.5, mDx is 0 and mDy is (1280-480)/2 = 400.
	 */
	public void reInit() {
		int temp = mScreenW;
		mScreenW = mScreenH;
		mScreenH = temp;
		float scalew = mScreenW / (float) mBitmapW;
		float scaleh = mScreenH / (float) mBitmapH;
		mScale = (scalew < scaleh) ? scalew : scaleh;
		if (mScale > 3) {
			mScale = 3;
		}
		if (mScale < 0.5) {
			mScale = (float) 0.5;
		}
		mDx = (int) ((mScreenW - mBitmapW * mScale) / 2);
		mDy = (int) ((mScreenH - mBitmapH * mScale) / 2);
		setMatrix(mDx, mDy, mScale);
	}
	
	public void setmActivity(Activity mActivity) {
	}
	public void setScreen_W(int screen_W) {
		this.mScreenW = screen_W;
	}
	public void setScreen_H(int screen_H) {
		this.mScreenH = screen_H;
	}
	/**
	 * The scale is applied before the translation, so x and y are the screen position of the
	 * scaled image's top-left corner.
	 */
	public void setMatrix(int x, int y, float scale) {
		mDx = x;
		mDy = y;
		mScale = scale;
		matrix.setScale(scale, scale);
		matrix.postTranslate(x, y);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_MASK removes the pointer index, so a second finger's events match POINTER_DOWN
		// and POINTER_UP. Returning true for every event keeps the MOVE events coming.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(event);
			break;
		case MotionEvent.ACTION_UP:
		// Lifting any finger ends both drag and zoom. A finger still down does nothing until a new
		// ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			mode = MODE.NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			onTouchMove(event);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			onPointerDown(event);
			break;
		}
		return true;
	}

	void onTouchDown(MotionEvent event) {
		mode = MODE.DRAG;
		start_x = (int) event.getX();
		start_y = (int) event.getY();
	}

	void onPointerDown(MotionEvent event) {
		if (event.getPointerCount() == 2) {
			mode = MODE.ZOOM;
			beforeLenght = getDistance(event);
		}
	}

	void onTouchMove(MotionEvent event) {
		if (mode == MODE.DRAG) {
			int stop_x = (int) event.getX() - start_x;
			int stop_y = (int) event.getY() - start_y;
			// The start point is reset only after a move is applied, so small moves add up until
			// they pass 25 px; only then does the image jump.
			if (Math.abs(stop_x) > 25 || Math.abs(stop_y) > 25) {
				setMatrix(mDx + stop_x, mDy + stop_y, mScale);
				start_x = (int) event.getX();
				start_y = (int) event.getY();
			}
		} else if (mode == MODE.ZOOM) {
			afterLenght = getDistance(event);
			float gapLenght = afterLenght - beforeLenght;	
			// Zoom follows the change in finger distance. Going from 200 to 220 px multiplies the
			// scale by 1.1. Changes of 5 px or less are ignored and don't move the baseline.
			if (Math.abs(gapLenght) > 5f) {
				 scale_temp = afterLenght / beforeLenght;
				setScale(scale_temp*mScale);
				beforeLenght = afterLenght;
			}
		}
	}

	float getDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	void setScale(float temp) {
		float scale = temp;
		if (scale > 3) {
			scale = 3;
		}
		if (scale < 0.5) {
			scale = (float) 0.5;
		}
		mScale = scale;
		// Every zoom step centres the image again, which throws away any drag offset.
		int cx = (int) ((mScreenW - mBitmapW * scale) / 2);
		int cy = (int) ((mScreenH - mBitmapH * scale) / 2);
		setMatrix(cx, cy, scale);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragImageView(Context context) {
		super(context);
	}

}
