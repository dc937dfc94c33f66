/*
 * Draws the index entries in equal-height cells and maps a touch's y to a cell with the same
 * division, so drawn and touched cells line up. choose holds the pressed index, which the touch
 * handling sets and onDraw highlights. Every touch event except up or cancel darkens the
 * background. When the cell changes and is in range, it also notifies the listener, updates the
 * dialog and redraws. Up or cancel calls reset.
 */
package com.elberio.cfeduplatform.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Letter index down the side of a list: ★, A to Z and #, the sort letters the friend lists use.
 * Touching or sliding over a letter reports it, and shows it large in the TextView set with
 * setTextView until the finger lifts.
 */
public class SideBar extends View {

	/**
	 * Array order is the top-to-bottom draw order, and each entry is the exact string passed to
	 * the listener.
	 */
	private static final String[] LETTERS = { "★", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
			"#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int choose = -1; // 当前按下的字母，-1 表示没有
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
		init();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	/**
	 * Drops the pressed state and hides the letter dialog.
	 */
	public void reset() {
		choose = -1;
		setBackgroundColor(Color.TRANSPARENT);
		if (mTextDialog != null) {
			mTextDialog.setVisibility(View.GONE);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A float cell height keeps rounding from piling up down the column.
		float singleHeight = getHeight() / (float) LETTERS.length;
		float x = getWidth() / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			paint.setFakeBoldText(i == choose);
			// 文字基线：格子中间加上半个字高
			float y = singleHeight * i + singleHeight / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Example: with height 560 and y 100, 100 / 560 * 28 = 5, so "E" is chosen. A y at or past
		// the bottom gives 28 or more. A y far above the top gives a negative index. The range
		// check below drops both.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			reset();
			break;
		default:
			setBackgroundColor(Color.parseColor("#22000000"));
			// Comparing with choose sends one callback per cell, not one per move event within it.
			if (c != choose && c >= 0 && c < LETTERS.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Returning true takes the whole gesture, so the up or cancel that resets the bar always
		// arrives.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
