package com.elberio.cfeduplatform.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Where the app keeps its files, and how much room is left there.
 */
public class SDCardUtils {

	/**
	 * The external storage root when it is mounted, else the app's internal files directory, else
	 * "" when neither is available.
	 */
	public static String getFilePath(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		File dir = context.getFilesDir();
		return dir == null ? "" : dir.getAbsolutePath();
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
