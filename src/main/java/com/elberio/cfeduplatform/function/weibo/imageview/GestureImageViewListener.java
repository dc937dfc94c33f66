/*
 * Callbacks for an image view's position, its scale and touch coordinates.
 */
package com.elberio.cfeduplatform.function.weibo.imageview;

public interface GestureImageViewListener {
   
	public void onPosition(float x, float y);

	public void onScale(float scale);

	public void onTouch(float x, float y);
}
