/*
 * Stand-in for the Baidu CyberPlayer SDK, which no registry serves: the engine manager. The
 * player engine here is the stand-in BVideoView inside the app, so there is nothing to download:
 * EngineInstalled() is true once BCyberPlayerFactory.init has run, and installAsync runs the
 * listener on the main thread (onPrepare(); if it agrees, onPreInstall() and then
 * onInstalled(0), 0 meaning success; any other code would be an error). initCyberPlayerEngine
 * keeps the access/secret key pair the player is used with.
 */
package com.baidu.cyberplayer.sdk;

import android.os.Handler;
import android.os.Looper;

public class BEngineManager {

	private static String sAccessKey;
	private static String sSecretKey;

	public interface OnEngineListener {
		boolean onPrepare();

		int onDownload(int total, int value);

		int onPreInstall();

		void onInstalled(int errorcode);
	}

	BEngineManager() {
	}

	public boolean EngineInstalled() {
		return BCyberPlayerFactory.getContext() != null;
	}

	public void installAsync(final OnEngineListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!listener.onPrepare()) {
					return;
				}
				listener.onPreInstall();
				listener.onInstalled(EngineInstalled() ? 0 : 1);
			}
		});
	}

	public synchronized void initCyberPlayerEngine(String ak, String sk) {
		sAccessKey = ak;
		sSecretKey = sk;
	}
}
