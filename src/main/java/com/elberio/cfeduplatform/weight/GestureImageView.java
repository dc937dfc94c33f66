package com.elberio.cfeduplatform.weight;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for a full-screen picture: it starts fitted and centred, pinch zooms between the
 * minimum and maximum scale (relative to the fitted size), drags with one finger and keeps moving
 * after a fling.
 * Strict keeps the picture's edges from moving inside the view while it is larger than the view,
 * and centres it while smaller; otherwise the picture only has to keep its centre in the view.
 * Inside a ViewPager the pager takes a horizontal drag only once the picture has no more to show
 * on that side.
 */
public class GestureImageView extends ImageView {

	private Matrix matrix;
	private float minScale = 0.5f;
	private float maxScale = 3f;
	private boolean strict = true;
	private float scale = 1f; // 相对于适配屏幕大小的缩放

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	private FlingAnimation flingAnimation;
	private Animation animation;
	private long lastTime;
	private final Runnable animator = new Runnable() {
		@Override
		public void run() {
			if (animation == null) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			boolean running = animation.update(GestureImageView.this, now - lastTime);
			lastTime = now;
			if (running) {
				postOnAnimation(this);
			} else {
				animation = null;
			}
		}
	};

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		matrix = new Matrix();
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				animation = null;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
					float distanceY) {
				if (!scaleDetector.isInProgress()) {
					move(-distanceX, -distanceY);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				flingAnimation.setVelocityX(velocityX);
				flingAnimation.setVelocityY(velocityY);
				animation = flingAnimation;
				lastTime = SystemClock.uptimeMillis();
				postOnAnimation(animator);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
		flingAnimation = new FlingAnimation();
		flingAnimation.setListener(new FlingAnimationListener() {
			@Override
			public void onMove(float change_x, float change_y) {
				move(change_x, change_y);
			}

			@Override
			public void onComplete() {
			}
		});
		fitImage();
	}

	public void setMinScale(float minScale) {
		this.minScale = minScale;
	}

	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * A pager asks this before taking a horizontal drag: true while the picture reaches past the
	 * view's edge on the side the content would move towards.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		if (matrix == null || getDrawable() == null || getScaleType() != ScaleType.MATRIX) {
			return false;
		}
		RectF rect = imageRect();
		if (direction < 0) {
			return rect.left < -1f;
		}
		return rect.right > getWidth() + 1f;
	}

	/**
	 * Scales the picture to fit the view and centres it, as FIT_CENTER does.
	 */
	private void fitImage() {
		// setImageDrawable runs from the ImageView constructor, before init.
		if (matrix == null) {
			return;
		}
		Drawable d = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		float fit = Math.min(vw / (float) dw, vh / (float) dh);
		scale = 1f;
		animation = null;
		matrix.setScale(fit, fit);
		matrix.postTranslate((vw - dw * fit) / 2f, (vh - dh * fit) / 2f);
		super.setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix);
	}

	private void zoom(float factor, float focusX, float focusY) {
		if (getDrawable() == null) {
			return;
		}
		float target = Math.max(minScale, Math.min(maxScale, scale * factor));
		factor = target / scale;
		scale = target;
		matrix.postScale(factor, factor, focusX, focusY);
		keepInView();
		setImageMatrix(matrix);
	}

	private void move(float dx, float dy) {
		if (getDrawable() == null) {
			return;
		}
		matrix.postTranslate(dx, dy);
		keepInView();
		setImageMatrix(matrix);
	}

	private RectF imageRect() {
		Drawable d = getDrawable();
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		return rect;
	}

	private void keepInView() {
		RectF rect = imageRect();
		int vw = getWidth();
		int vh = getHeight();
		float dx = 0;
		float dy = 0;
		if (strict) {
			dx = edgeShift(rect.left, rect.right, vw);
			dy = edgeShift(rect.top, rect.bottom, vh);
		} else {
			if (rect.centerX() < 0) {
				dx = -rect.centerX();
			} else if (rect.centerX() > vw) {
				dx = vw - rect.centerX();
			}
			if (rect.centerY() < 0) {
				dy = -rect.centerY();
			} else if (rect.centerY() > vh) {
				dy = vh - rect.centerY();
			}
		}
		matrix.postTranslate(dx, dy);
	}

	/**
	 * The shift along one axis that centres a picture smaller than the view, or closes a gap at
	 * either edge of a larger one.
	 */
	private float edgeShift(float start, float end, int size) {
		if (end - start <= size) {
			return (size - start - end) / 2f;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
