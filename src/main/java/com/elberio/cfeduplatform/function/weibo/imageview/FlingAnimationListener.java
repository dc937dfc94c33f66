/*
 * Callbacks for FlingAnimation: onMove receives each step's offset, and onComplete fires once the
 * fling has slowed.
 */
package com.elberio.cfeduplatform.function.weibo.imageview;

public interface FlingAnimationListener {

	public void onMove(float moveX, float moveY);

	public void onComplete();

}
