/*
 * Picks a starting folder for a file browser. newInstance stores the application context, then
 * getSDCardAtFirst scans the app's files directory on each storage volume, derives that volume's
 * root, and prefers a mounted removable one.
 */
package com.elberio.cfeduplatform.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 存储设备管理：找出外置SD卡和内置存储的根目录，供文件浏览器作为起始目录
 */
public class FilesStorageManager {

	private static FilesStorageManager instance;
	private Context context;

	private FilesStorageManager(Context context) {
		this.context = context;
	}

	/**
	 * 用context创建管理器，getSDCardAtFirst之前调用
	 */
	public static FilesStorageManager newInstance(Context context) {
		instance = new FilesStorageManager(context.getApplicationContext());
		return instance;
	}

	/**
	 * 优先返回已挂载的外置(可移除)SD卡根目录，没有则返回内置存储根目录，都不可用时返回"/"
	 */
	public static String getSDCardAtFirst() {
		String primary = null;
		if (instance != null) {
			// 每个存储卷上的应用目录形如 <根目录>/Android/data/<包名>/files
			for (File dir : instance.context.getExternalFilesDirs(null)) {
				if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
					continue;
				}
				String path = dir.getAbsolutePath();
				// A path such as /storage/X/Android/data/pkg/files gives the root /storage/X; when
				// the marker is missing or at index 0, the whole path is used.
				int index = path.indexOf("/Android/data/");
				String root = index > 0 ? path.substring(0, index) : path;
				if (Environment.isExternalStorageRemovable(dir)) {
					return root;
				}
				if (primary == null) {
					primary = root;
				}
			}
		}
		// Reached with no stored instance or no mounted volume, and then falls back to the primary
		// external storage directory.
		if (primary == null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			primary = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return primary != null ? primary : "/";
	}
}
