/*
 * Moves a view with a decaying fling. Each update turns the velocity and the elapsed milliseconds
 * into an x/y offset for the listener, then shrinks both velocities by a fixed factor. It signals
 * onComplete once both axes are at or below the threshold.
 */
package com.elberio.cfeduplatform.function.weibo.imageview;

public class FlingAnimation implements Animation {

	private float velocityX;
	private float velocityY;
	/**
	 * The decay is applied per call, not per second. With the other axis at zero, 2000 px/s
	 * reaches 10 or below after 104 updates.
	 */
	private float factor = .95f;
	private float threshold = 10.0f;
	private FlingAnimationListener listener;

	public boolean update(DragImageViewnew view, long interval) {

		// The interval is in milliseconds: at 2000 px/s and 16 ms, the step is 32 px.
		float timeFactor = interval / 1000f;
		float x = velocityX * timeFactor;
		float y = velocityY * timeFactor;
		velocityX *= factor;
		velocityY *= factor;

		// True while either axis stays above the threshold; the fling ends once both are slow.
		boolean finished = Math.abs(velocityX) > threshold || Math.abs(velocityY) > threshold;

		if(listener!=null){
			listener.onMove(x, y);
			if(!finished)
			listener.onComplete();
		}
		return finished;
	}
	
	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}
	public void setFactor(float factor) {
		this.factor = factor;
	}

	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
}
