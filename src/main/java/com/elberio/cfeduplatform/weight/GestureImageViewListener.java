/*
 * Receives touch coordinates, position coordinates and a scale value.
 */
package com.elberio.cfeduplatform.weight;

public interface GestureImageViewListener {

	void onTouch(float x, float y);

	void onPosition(float x, float y);

	void onScale(float scale);

}
