/*
 * Receives a scale with its center point, then a completion signal.
 */
package com.elberio.cfeduplatform.weight;

public interface ZoomAnimationListener {

	void onZoom(float scale, float cx, float cy);

	void onComplete();

}
