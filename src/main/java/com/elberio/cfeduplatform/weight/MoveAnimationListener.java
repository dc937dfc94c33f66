/*
 * A single callback that receives an x and y coordinate pair.
 */
package com.elberio.cfeduplatform.weight;

public interface MoveAnimationListener {

	void onMove(float x, float y);

}
