/*
 * Callbacks for a zoom scale with its x/y point, and for completion.
 */
package com.elberio.cfeduplatform.function.weibo.imageview;

public interface ZoomAnimationListener {

	public void onZoom(float scale,float x,float y);

	public void onComplete();

}
