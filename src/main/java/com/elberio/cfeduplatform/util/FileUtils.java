/*
 * Extracts the file name from a path or address.
 */
package com.elberio.cfeduplatform.util;

/**
 * 文件相关工具
 */
public class FileUtils {

	/**
	 * 取路径或地址中最后一个"/"之后的文件名，没有"/"时原样返回；null返回""
	 */
	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		// No slash gives index 0, so the whole path comes back.
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
