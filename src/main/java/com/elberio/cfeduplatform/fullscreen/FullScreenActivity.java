/*
 * FragmentActivity base whose translucent-status method currently does nothing.
 */
package com.elberio.cfeduplatform.fullscreen;

import android.support.v4.app.FragmentActivity;

public class FullScreenActivity extends FragmentActivity {

	public void setTranslucentStatus() {
	}
}
