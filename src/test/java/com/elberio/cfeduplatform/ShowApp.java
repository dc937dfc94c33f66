package com.elberio.cfeduplatform;

import android.app.Activity;

import com.elberio.cfeduplatform.Activity.ScreenSplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: launches the app's first screen under Robolectric (the host),
 * against the stub server, and prints the screen that it shows.
 */
public class ShowApp extends AppTest {
	@Test
	public void show() {
		Activity splash = Robolectric.buildActivity(ScreenSplashActivity.class).setup().get();
		System.out.println("Screen: " + splash.getClass().getName());
		System.out.print(texts(splash.getWindow().getDecorView()));
	}
}
