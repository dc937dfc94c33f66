package com.elberio.cfeduplatform.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;


/**
 * Where the app keeps its files, and how much room is left there.
 */
public class SDCardUtils {

	/**
	 * The external storage root, under which the app keeps its folders (Constant.PATH); the same
	 * root as MyConstant.dirName.
	 */
	public static String getFilePath(Context context) {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Bytes free for the app at path; 0 when path is empty or cannot be read.
	 */
	public static long getFreeBytes(String path) {
		if (path == null || path.length() == 0) {
			return 0;
		}
		try {
			return new StatFs(path).getAvailableBytes();
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}
}
