/*
 * One frame of an animation on a GestureImageView, given the elapsed duration.
 */
package com.elberio.cfeduplatform.weight;

public interface Animation {
	boolean update(GestureImageView view, long duration);
}
