/*
 * Callback that receives one x/y movement offset per call.
 */
package com.elberio.cfeduplatform.function.weibo.imageview;

public interface MoveAnimationListener {

	public void onMove(float moveX, float moveY);
}
