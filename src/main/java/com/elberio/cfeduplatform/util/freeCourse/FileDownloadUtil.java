/*
 * Queues a file download with the system DownloadManager and keeps the task id in the default
 * SharedPreferences under the key DL_ID. A later call with the same key first asks DownloadManager
 * for that task's status. If the task is still pending, running or paused, it shows a toast
 * instead of queueing again. A name set with setFileName is used; otherwise the name comes from
 * the URL.
 */
package com.elberio.cfeduplatform.util.freeCourse;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.elberio.cfeduplatform.util.Constant;
import com.elberio.cfeduplatform.util.FileUtils;
import com.elberio.cfeduplatform.util.ToastUtil;

import java.io.File;

/**
 * 用系统DownloadManager下载文件到 外部存储/com.elberio.cfeduplatform/file/文件名，
 * 进度和完成情况显示在系统通知栏。DL_ID是保存下载任务id的偏好键，同一个键的任务未结束时不重复下载。
 */
public class FileDownloadUtil {

	private Context context;
	private DownloadManager downloadManager;
	private String DL_ID;
	private String fileName = "";

	public FileDownloadUtil(Context context, DownloadManager downloadManager, String DL_ID) {
		this.context = context;
		this.downloadManager = downloadManager;
		this.DL_ID = DL_ID;
	}

	public void setDL_ID(String DL_ID) {
		this.DL_ID = DL_ID;
	}

	/**
	 * 设置保存的文件名
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * 从下载地址取文件名(最后一个"/"之后的部分)
	 */
	public String getFileName(String url) {
		return FileUtils.getFileName(url);
	}

	/**
	 * 开始下载
	 * @param url 下载地址
	 * @param onlyWifi true只在wifi下下载，false移动网络也可下载
	 */
	public void executeDownloadFile(String url, boolean onlyWifi) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// contains is checked first so that a key with no stored id never leads to a query for id
		// 0. A task that has finished, failed or been removed lets a new download start.
		if (prefs.contains(DL_ID) && isRunning(prefs.getLong(DL_ID, 0))) {
			ToastUtil.getInstance(context).showToast("文件正在下载中");
			return;
		}
		// fileName stays set on this object across calls, so downloading a different file needs a
		// new name or "" first.
		String name = (fileName == null || "".equals(fileName)) ? getFileName(url) : fileName;
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Constant.FILE_PATH);
		if (!dir.exists()) {
			// The folder must exist because the destination below is a file inside it.
			dir.mkdirs();
		}
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		// With onlyWifi false both flags are ORed, so the task may run on either network.
		request.setAllowedNetworkTypes(onlyWifi ? DownloadManager.Request.NETWORK_WIFI
				: DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setTitle(name);
		request.setDestinationUri(Uri.fromFile(new File(dir, name)));
		long id = downloadManager.enqueue(request);
		// commit writes synchronously, so an immediate second call already finds this id. It
		// replaces any earlier id under the same key.
		prefs.edit().putLong(DL_ID, id).commit();
		ToastUtil.getInstance(context).showToast("开始下载：" + name);
	}

	/**
	 * 该id的任务是否还在等待、下载或暂停中
	 */
	private boolean isRunning(long id) {
		Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(id));
		if (c == null) {
			return false;
		}
		try {
			// No row means DownloadManager no longer knows the id, which counts as not running.
			if (!c.moveToFirst()) {
				return false;
			}
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			return status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
					|| status == DownloadManager.STATUS_PAUSED;
		} finally {
			c.close();
		}
	}
}
