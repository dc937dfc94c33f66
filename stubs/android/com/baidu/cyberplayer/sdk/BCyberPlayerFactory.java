/*
 * Stand-in for the Baidu CyberPlayer SDK, which no registry serves: the factory the app calls
 * before using the player. init(Context) records the application context; createEngineManager()
 * hands out an engine manager, which reports the engine ready once init has been called, since
 * the stand-in player (BVideoView) is built into the app and needs no downloaded engine.
 */
package com.baidu.cyberplayer.sdk;

import android.content.Context;

public class BCyberPlayerFactory {

	private static Context sContext;

	public static synchronized void init(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static BEngineManager createEngineManager() {
		return new BEngineManager();
	}

	static synchronized Context getContext() {
		return sContext;
	}
}
