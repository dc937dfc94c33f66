/*
 * Moves a view by a decaying velocity. Each update converts the current velocities into a
 * displacement for the elapsed milliseconds and hands it to the listener's onMove. It then shrinks
 * both velocities by factor and returns true while the fling should go on.
 */
package com.elberio.cfeduplatform.weight;

public class FlingAnimation implements Animation {
	private float velocityX, velocityY, factor = 0.95f, threshold = 10f;
	private FlingAnimationListener listener;

	@Override
	public boolean update(GestureImageView view, long duration) {
		float duration_secs = duration / 1000f;
		float change_x = velocityX * duration_secs;
		float change_y = velocityY * duration_secs;
		// Decay is applied per call, not per second, so the fling's length depends on the frame
		// count: 100 px/s at 16 ms moves 1.6 px and then drops to 95.
		velocityX *= factor;// 摩擦系数
		velocityY *= factor;

		boolean end = true;
		// Once both velocities reach 10 or less, onComplete fires and false is returned.
		if (Math.abs(velocityX) <= threshold
				&& Math.abs(velocityY) <= threshold) {
			end = false;
		}

		// Without a listener the velocities still decay and the return value still ends the fling,
		// but nothing moves.
		if (listener != null) {
			listener.onMove(change_x, change_y);
			if (!end) {
				listener.onComplete();
			}
		}
		return end;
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
