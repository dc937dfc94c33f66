/*
 * Checks whether the Baidu CyberPlayer engine is installed and installs it asynchronously. dete()
 * initialises the factory and creates the engine manager, so it must be called before download().
 * The listener only prints the install result.
 */
package com.elberio.cfeduplatform.util;

import android.content.Context;

import com.baidu.cyberplayer.sdk.BCyberPlayerFactory;
import com.baidu.cyberplayer.sdk.BEngineManager;

public class Detector {
	private Context context;
	private BEngineManager mgr;
	public Detector(Context context) {
		this.context = context;
	}

	public boolean dete() {
		BCyberPlayerFactory.init(context);
		mgr = BCyberPlayerFactory.createEngineManager();
		boolean installed = mgr.EngineInstalled();
		return installed;
	}

	/**
	 * mgr is set only inside dete(), so calling this first throws NullPointerException.
	 */
	public void download() {
		mgr.installAsync(onEngineListener);
	}

	private BEngineManager.OnEngineListener onEngineListener = new BEngineManager.OnEngineListener() {
		public boolean onPrepare() {
			return true;
		}
		public int onDownload(int total, int value) {
			return 0;
		}
		public int onPreInstall() {
			return 0;
		}
		public void onInstalled(int errorcode) {
			if (errorcode==0)
				System.out.println("安装完成");
			else {
				System.out.println("请重新安装");
			}
		}
	};
	
	
}
