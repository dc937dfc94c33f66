/*
 * Process-wide mutable settings for the update code: pieces of the version-check URL, the download
 * directory, progress counters written by the download thread and read by the progress timer,
 * one-time flags, and download parameters filled in from the server's reply.
 */
package com.elberio.cfeduplatform.update;

import android.os.Environment;

import com.elberio.cfeduplatform.util.Constant;

public class MyConstant {

	// 版本信息
	// 更新服务器地址；系统属性 cfedu.update.host 可指向别的服务器
	public static String VER_URL = "http://" + System.getProperty("cfedu.update.host", "www.update-server.example") + "/index2.php?m=Android&c=Admin&a=upVersion&id=";

	public static String VERSION_NUM = "V1.2.008";
	

	public static String YID = "1001";

	// 安装包下载到本地的路径
	public static String dirName = Environment.getExternalStorageDirectory()
			+ Constant.FILE_PATH;

	// 下载对比
	public static int SUM;
	public static int SUM_S;

	// 只更新一次标志
	public static boolean fals = true;
	public static boolean fals1 = false;
	public static boolean fals2 = true;

	// 版本参数
	public static String appname;
	public static String chcode;
	public static String apkurl;

}
