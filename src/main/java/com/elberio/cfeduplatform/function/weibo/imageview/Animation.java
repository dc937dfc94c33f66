/*
 * One animation step on a DragImageViewnew, given the time since the last step.
 */
package com.elberio.cfeduplatform.function.weibo.imageview;

public interface Animation {

	boolean update(DragImageViewnew view, long time);
}
