/*
 * Runs the in-app update dialogs for a caller that supplies its own Handler. update fetches the
 * version JSON on a background thread and passes the bytes to an internal handler, which parses
 * them, stores the download parameters in MyConstant and reports to the caller's handler. It sends
 * -1 on failure; -2 with obj 1 (forced), 2 (optional) or 3 (already latest); and -3 when there is
 * no update and no prompt. The dialog methods answer with what 1 to start a download, or 2 when a
 * forced update is refused.
 */
package com.elberio.cfeduplatform.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Update1 {
	
	/**
	 * Query fragment placed between YID and VERSION_NUM.
	 */
	private String version = "&version=";
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> list_upda = new ArrayList<Map<String, String>>();
	private Message message;
	private Context context_t;
	private Handler handler2;
	/**
	 * Static, so once any instance finds a newer build it stays false for the rest of the process.
	 */
	public static boolean falge = true;
	private UpdateCallBack updateCallBack;
	private Thread thread;
	
	public void update(Context context, Handler handler1)
	{
		context_t = context;
		handler2 = handler1;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] bt=HttpURLConnhelper.loadByteFromURL(MyConstant.VER_URL+MyConstant.YID+version+MyConstant.VERSION_NUM);
				// Only the bytes go to the internal handler; a failed fetch is sent straight to
				// the caller's handler as -1.
				if (bt!=null){
					Message message_t = Message.obtain();
					message_t.what = 1;
					message_t.obj = bt;
					handler.sendMessage(message_t);
				}
				else
				{
					handler2.obtainMessage(-1).sendToTarget();
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Created with no Looper argument, so it binds to the thread that constructs Update1, and
	 * parsing runs there.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==1){
				byte[] bt = (byte[]) msg.obj;
				list = jsonStringToList1(new String(bt));
				// Empty means the reply was not JSON or lacked update.
				if (list.isEmpty()){
					handler2.obtainMessage(-1).sendToTarget();
					return;
				}
				if("true".equals(list.get(0).get("update"))){
					list_upda = jsonStringToList2(new String(bt));
					if (list_upda.isEmpty()){
						handler2.obtainMessage(-1).sendToTarget();
						return;
					}
					String coercive = list_upda.get(0).get("coercive");
					// Stored exactly as the server sent it; the dialogs build their delete path as
					// dirName plus this name.
					MyConstant.appname = list_upda.get(0).get("appname");
					MyConstant.chcode = list_upda.get(0).get("chcode");
					MyConstant.apkurl = list_upda.get(0).get("apkurl");
					falge = false;//有新版本可升级
					Util.savePrefarence(context_t, "cb", false);
					// Only the exact string 1 gives a forced update; any other value gives an
					// optional one.
					if("1".equals(coercive)){
						message = handler2.obtainMessage(-2);
						message.obj = 1;//代表强制更新
						message.sendToTarget();
					}else{
						message = handler2.obtainMessage(-2);
						message.obj = 2;//代表普通更新
						message.sendToTarget();
					}
				}else{
					// fals1 decides between telling the user they are up to date (obj 3) and a
					// silent -3.
					if (MyConstant.fals1){
						message = handler2.obtainMessage(-2);
						message.obj = 3;//提示最新版本
						message.sendToTarget();
					}
					else
						handler2.obtainMessage(-3).sendToTarget();
				}
			}
		}; 
	};
	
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
	 * Dialog for an optional update. MyConstant.fals works as a once-per-process latch: the first
	 * Update tap deletes any existing package, clears the latch and sends what 1, and later taps
	 * only show a toast.
	 */
	public void dailog(Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.logo_2);
		builder.setTitle("信息提示：");
		builder.setMessage("检测到新版本！！");
		builder.setPositiveButton("更新",
				new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog,
							int which) {
						if (MyConstant.fals){
							File file = new File(MyConstant.dirName + MyConstant.appname);
							if (file.exists()){
								file.delete();
								MyConstant.fals = false;
								Message message = Message.obtain();
								message.what = 1;
								handler2.sendMessage(message);
							}else{
								MyConstant.fals = false;
								Message message = Message.obtain();
								message.what = 1;
								handler2.sendMessage(message);
							}
						}
						else
							ToastUtil.getInstance(context_t).showToast("软件更新中，请勿重复操作!");
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});
		if (builder != null)
			builder.create().show();
	}
	
	/**
	 * Dialog for a forced update; it clears fals2 when shown. The positive button first deletes
	 * any existing package, then sends what 1 only while fals is still true, and otherwise shows a
	 * toast. Cancel sends what 2 so the caller can react to the refusal.
	 */
	public void dailog2(Context context){
		MyConstant.fals2 = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.logo_2);
		builder.setTitle("信息提示：");
		builder.setMessage("检测到新版本！！");
		builder.setPositiveButton("强制更新",
				new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog,
							int which) {
						File file = new File(MyConstant.dirName + MyConstant.appname);
						if (file.exists()){
							file.delete();
							if (MyConstant.fals){
								MyConstant.fals = false;
								System.out.println("请下载更新！！！");
								Message message = Message.obtain();
								message.what = 1;
								handler2.sendMessage(message);
							}
							else
								ToastUtil.getInstance(context_t).showToast("软件更新中，请勿重复操作!");
						}else if (MyConstant.fals){
								MyConstant.fals = false;
								System.out.println("请下载更新！！！");
								Message message = Message.obtain();
								message.what = 1;
								handler2.sendMessage(message);
							}
						else
							ToastUtil.getInstance(context_t).showToast("软件更新中，请勿重复操作!");
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog,
							int which) {
						Message message = Message.obtain();
						message.what = 2;
						handler2.sendMessage(message);
					}
				});
		builder.create().show();
	}
	
	/**
	 * Dialog for an app that is already up to date; OK forwards to the registered callback, if
	 * any.
	 */
	public void dailog3(Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.logo_2);
		builder.setTitle("信息提示：");
		builder.setMessage("已是最新版本！！");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog,
							int which) {
						if(updateCallBack!=null){
							updateCallBack.dailog3();
						}
					}
				});
		builder.create().show();
	}

	public void setUpdateCallBack(UpdateCallBack p_updateCallBack) {
		updateCallBack = p_updateCallBack;
	}

	/**
	 * Lets the caller act after the user acknowledges the up-to-date dialog.
	 */
	public interface UpdateCallBack{
		void dailog3();
	}
}
