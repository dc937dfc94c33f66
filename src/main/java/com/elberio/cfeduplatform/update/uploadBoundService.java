/*
 * Downloads an APK from MyConstant.apkurl into MyConstant.dirName plus MyConstant.appname as a
 * bound service. A client binds, gets the instance through MyBinder.getService, then calls
 * startUpload, which makes sure the directory exists and hands off to uploadapk. The download runs
 * on its own thread and reports through the caller's Handler: what 2 and 3 before the body is
 * read, and 4 on failure. Progress is shared through the static MyConstant.SUM_S (total length)
 * and MyConstant.SUM (bytes written so far). After the transfer ends, whether it succeeded or
 * failed, the caller's Timer is cancelled three seconds later.
 */
package com.elberio.cfeduplatform.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;

public class uploadBoundService extends Service {
	private String dirName = MyConstant.dirName;
	@Override
	public IBinder onBind(Intent intent) {
		return new MyBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * onBind returns this, so a bound client can reach the running service and call startUpload on
	 * it directly.
	 */
	public class MyBinder extends Binder {
		public uploadBoundService getService() {
			return uploadBoundService.this;
		}
	}

	public void startUpload(Handler handler, Context context,
			final Timer timer, final ServiceConnection coon) {
		// The directory has to exist before uploadapk opens the output file, or that open throws
		// and the failure path runs.
		File file = new File(dirName);
		if (!file.exists()) {
			file.mkdirs();
		}
		File apkFile = new File(dirName + MyConstant.appname);
		apkFile.exists();
		uploadapk(handler, context, timer, coon);
	}

	public void stopUpload() {
		System.out.println("结束");
	}

	public void uploadapk(final Handler handler, final Context context,
			final Timer timer, final ServiceConnection coon) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream is = null;
				OutputStream os = null;
				try {
					URL url = new URL(MyConstant.apkurl);
					URLConnection conn = url.openConnection();
					// URLConnection gives -1 when the server sends no length, and that -1 is what
					// progress readers will then see as the total.
					int contenLength = conn.getContentLength();
					MyConstant.SUM_S = contenLength;
					MyConstant.SUM = 0;
					// Both messages go out before the stream is opened, so the handler receives
					// them while SUM is still 0.
					Message startMessage = Message.obtain();
					startMessage.what = 2;
					handler.sendMessage(startMessage);
					Message progressMessage = Message.obtain();
					progressMessage.what = 3;
					handler.sendMessage(progressMessage);
					is = conn.getInputStream();
					byte[] bs = new byte[1024];
					os = new FileOutputStream(dirName
							+ MyConstant.appname);
					while (true) {
						int len = is.read(bs);
						if (len == -1) {
							break;
						}
						os.write(bs, 0, len);
						// SUM grows by each chunk of at most 1024 bytes, so another thread can
						// compare it with SUM_S. For example, 512000 of 1024000 bytes is half
						// done.
						MyConstant.SUM += len;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// 下载中断：删去不完整的安装包，由4号消息报下载出错
					new File(dirName + MyConstant.appname).delete();
					handler.sendEmptyMessage(4);
				} finally {
					// Each stream is closed in its own try, so a failing close on the output
					// doesn't stop the input from being closed.
					try {
						if (os != null) {
							os.close();
						}
					} catch (Exception e) {
					}
					try {
						if (is != null) {
							is.close();
						}
					} catch (Exception e) {
					}
				}
				// This runs after both success and failure. It waits 3000 ms on a separate thread,
				// so the download thread isn't held, then cancels the caller's timer.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(3000);
							timer.cancel();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}).start();
	}
}
