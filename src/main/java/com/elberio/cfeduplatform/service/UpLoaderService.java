/*
 * Bound service that asks an update server whether a newer build exists and, if so, downloads the
 * package and offers it for install through an ongoing status-bar notification. A client binds and
 * calls checkVersion on the returned Update binder. A background thread fetches the version JSON,
 * stores the download parameters in MyConstant's static fields, saves preference flags and calls
 * startUpdate. uploadapk streams the file on another thread and posts what codes 1 (in progress),
 * 0 (finished) and -1 (failed) to the main-thread handler. The handler drives a Timer that redraws
 * the progress bar, and on completion turns the notification into a tap-to-install entry, launches
 * the installer and stops the service.
 */
package com.elberio.cfeduplatform.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.update.HttpURLConnhelper;
import com.elberio.cfeduplatform.update.MyConstant;
import com.elberio.cfeduplatform.util.Constant;
import com.elberio.cfeduplatform.util.SDCardUtils;
import com.elberio.cfeduplatform.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 文件更新服务（使用进度条来显示）
 *
 */
public class UpLoaderService extends Service {
	
	private NotificationManager manager;
	private Notification notification;

	/**
	 * Every notify call in this class uses this id, so each update replaces the same status-bar
	 * entry instead of adding another.
	 */
	private static final int NOTIFY_ID = 0;// 如果需要更新多个，则要设置多个ID，这里默认只更新一个
	private Update binder = new Update();
	/**
	 * Field initialisers run once the service object exists, so this is the service itself; it
	 * serves as the Context for system services, preferences and the PendingIntent.
	 */
	private Context mContext = this;
	private final String apkName = "cfedu.apk";
	/**
	 * Repaints the progress bar. It is cancelled on completion or failure, and on failure it is
	 * replaced because a cancelled java.util.Timer cannot schedule again.
	 */
	private Timer timer = new Timer();
	/**
	 * Set once the repaint task is scheduled, so later in-progress messages do not schedule a
	 * second task; the failure path resets it.
	 */
	private boolean flag = false;
	/**
	 * Holds the thread started by checkVersion so that unbindService can stop it.
	 */
	private Thread thread;// 版本检查线程
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The manager must exist before setUpNotification posts the first notification.
		manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		setUpNotification();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Completion sets timer to null, hence the check.
		if (timer != null) {
			timer.cancel();
		}
	}
	
	@Override
	public void unbindService(ServiceConnection conn) {
		super.unbindService(conn);
		timer.cancel();
		timer = null;
		thread.stop();
		thread = null;
	}
	
	/**
	 * 在statusbar中显示下载信息
	 */
	private void setUpNotification() {
		int icon = R.drawable.logo_2;// 应用的图标
		CharSequence tickerText = "检查更新";
		long when = System.currentTimeMillis();
		// The handler later changes this same object and its RemoteViews, then reposts it under
		// NOTIFY_ID.
		notification = new Notification(icon, tickerText, when);
		// 放置在"正在运行"栏目中
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView = new RemoteViews(mContext
				.getPackageName(),
				R.layout.update_progressbar);
		contentView.setTextViewText(R.id.Countnew_textView1, "教学平台APP");
		notification.contentView = contentView;
		manager.notify(NOTIFY_ID, notification);
	}
	
	/**
	 * Reads only the update field into a one-element list. If the reply is not JSON or lacks the
	 * key, the exception is swallowed and the list stays empty, which checkVersion treats as no
	 * update.
	 */
	private List<Map<String, String>> jsonStringToList1(String json){
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			JSONObject jsonobject = new JSONObject(json);
			Map<String, String> map = new HashMap<String, String>();
			map.put("update", jsonobject.getString("update"));
			list.add(map);
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * getString throws on any missing key, so the result is either one map holding all four
	 * download parameters or an empty list, never a partial map.
	 */
	private List<Map<String, String>> jsonStringToList2(String json){
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			JSONObject jsonobject = new JSONObject(json);
			Map<String, String> map = new HashMap<String, String>();
			map.put("coercive", jsonobject.getString("coercive"));
			map.put("appname", jsonobject.getString("appname"));
			map.put("chcode", jsonobject.getString("chcode"));
			map.put("apkurl", jsonobject.getString("apkurl"));
			list.add(map);
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Makes sure the download directory exists and removes a package left over under the current
	 * name before the download starts.
	 */
	public void startUpload(Context context){
		File file = new File(MyConstant.dirName);
		if (!file.exists()){
			file.mkdirs();
		}
		File fi = new File(MyConstant.dirName + MyConstant.appname);
		if (fi.exists()){
			fi.delete();
		}
		uploadapk(context);
	}
	
	/**
	 * Downloads on a new thread into the app storage path under MyConstant.appname and posts one
	 * handler message per chunk read.
	 */
	public void uploadapk(final Context context){
		new Thread(new Runnable() {
			Message msg;
			@Override
			public void run() {
				InputStream is = null;
				OutputStream os = null;
				try {
					URL url = new URL(MyConstant.apkurl);
					URLConnection con = url.openConnection();
					con.setConnectTimeout(3 * 1000);
					con.setReadTimeout(10 * 1000);
					con.getContentLength();
					is = con.getInputStream();
					// SUM is the server's Content-Length, or -1 when unknown; SUM_S counts bytes
					// written and is reset so a repeated download starts from zero. The timer
					// reads both.
					MyConstant.SUM = con.getContentLength();
					MyConstant.SUM_S = 0;
					byte[] bs = new byte[1024*4];
					int len;
					os = new FileOutputStream(SDCardUtils.getFilePath(context) + Constant.FILE_PATH + MyConstant.appname);
					while ((len = is.read(bs)) != -1) {
						os.write(bs, 0, len);
						MyConstant.SUM_S += len;
						msg = handler.obtainMessage();
						// While bytes remain each chunk sends 1, and the chunk that brings SUM_S
						// up to SUM sends 0. With SUM 10000 and full 4096-byte reads, totals 4096
						// and 8192 send 1 and 10000 sends 0. With an unknown length every chunk
						// sends 1.
						if(MyConstant.SUM < 0 || MyConstant.SUM_S < MyConstant.SUM){
							msg.what = 1;
						}else{
							msg.what = 0;
						}
						handler.sendMessage(msg);
					}
					os.close();
					is.close();
					// With an unknown length the loop never sent 0, so the end of the stream is
					// reported here.
					if (MyConstant.SUM < 0) {
						msg = handler.obtainMessage();
						msg.what = 0;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Any failure, including the 3 s connect or 10 s read timeout, is reported as
					// -1.
					msg = handler.obtainMessage();
					msg.what = -1;
					handler.sendMessage(msg);
					e.printStackTrace();
				} finally {
					try {
						if (os != null) os.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (is != null) is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}).start();
	}
	
	/**
	 * Built without a Looper argument in a service, so it runs on the main thread, where
	 * notification and activity calls are made.
	 */
	private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Only the first in-progress message schedules the repaint, which reads the shared
				// counters every 200 ms instead of once per chunk.
				if (!flag){
					timer.schedule(new TimerTask() {
						public void run() {
							notification.contentView.setProgressBar(R.id.progressBar1,
									MyConstant.SUM, MyConstant.SUM_S, false);
							manager.notify(NOTIFY_ID, notification);
						}
					}, 0, 200);
				}
				flag = true;
				break;
			case 0:
				// Nulled so that onDestroy and later messages skip the cancelled timer.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				// Replaces the ongoing flag so the finished notification can be dismissed when
				// tapped.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.contentView.setTextViewText(
						R.id.Countnew_textView1, "下载完成，请点击安装");
				Uri uri = Uri.fromFile(new File(SDCardUtils.getFilePath(getApplicationContext()) + Constant.FILE_PATH + MyConstant.appname));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 在新的任务栈中启动安装程序
				intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				// Tapping the notification opens the same installer intent, usable once because of
				// FLAG_ONE_SHOT.
				notification.contentIntent = PendingIntent.getActivity(
						mContext, 1, intent, PendingIntent.FLAG_ONE_SHOT);
				manager.notify(NOTIFY_ID, notification);
				// 下载完成之后，调用系统安装程序
				startActivity(intent);
				stopSelf();// 结束服务
				break;
			case -1:
				if (timer != null) {
					timer.cancel();
				}
				// A fresh timer and a cleared flag let a retried download schedule progress
				// repaints again.
				timer = new Timer();
				flag = false;
				notification.contentView.setTextViewText(
						R.id.Countnew_textView1, "下载失败！");
				notification.contentView.setViewVisibility(R.id.progressBar1,
						View.GONE);
				manager.notify(NOTIFY_ID, notification);
				break;
			default:
				break;
			}
		};
		
		
	}; 
	
	/**
	 * Binder returned from onBind; checkVersion reaches startUpdate only when the server reports a
	 * newer build.
	 */
	public class Update extends Binder{
		public void startUpdate(){
			startUpload(mContext);
		}
		public void checkVersion(){
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The query appends YID and the current VERSION_NUM; a null result covers any
					// network error or non-200 reply.
					byte[] bt=HttpURLConnhelper.loadByteFromURL(MyConstant.VER_URL+MyConstant.YID+"&version="+MyConstant.VERSION_NUM);
					if (bt!=null){
						List<Map<String, String>> list_upda1=jsonStringToList1(new String(bt));
						// The download proceeds only when update is exactly the string true.
						if(!list_upda1.isEmpty() && "true".equals(list_upda1.get(0).get("update"))){
							List<Map<String, String>> list_upda = jsonStringToList2(new String(bt));
							if (list_upda.isEmpty()) {
								Util.savePrefarence(mContext, "new_version", false);
								return;
							}
							String coercive = list_upda.get(0).get("coercive");
							// .apk is appended to the server's name here; the download writes this
							// file and the installer opens it.
							MyConstant.appname = list_upda.get(0).get("appname") + ".apk";
							MyConstant.chcode = list_upda.get(0).get("chcode");
							MyConstant.apkurl = list_upda.get(0).get("apkurl");
							// cb is cleared and new_version set true; every path that does not
							// start a download saves new_version as false.
							Util.savePrefarence(mContext, "cb", false);
							Util.savePrefarence(mContext, "new_version", true);
							startUpdate();//有新版本可升级之后，开始下载新版本
						}
						else
							Util.savePrefarence(mContext, "new_version", false);
					}
					else
						Util.savePrefarence(mContext, "new_version", false);
				}
			});
			thread.start();
		}
	}

}
