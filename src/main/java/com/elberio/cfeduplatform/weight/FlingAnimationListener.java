/*
 * Callbacks from FlingAnimation: each frame's displacement, then a completion signal.
 */
package com.elberio.cfeduplatform.weight;

public interface FlingAnimationListener {

	void onMove(float change_x, float change_y);

	void onComplete();

}
