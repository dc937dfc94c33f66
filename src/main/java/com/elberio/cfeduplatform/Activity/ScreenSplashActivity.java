/*
 * Splash screen that resets the remembered-password flag when the stored version marker differs
 * from the current version number, starts a background update check, and then opens the next
 * screen after three seconds, at once when started with the "root" extra, or when the user taps
 * the enter view. The check thread writes only preferences and static MyConstant fields, so the
 * next screen may open before it finishes. The handler and runnable fields are shared by the
 * delayed launch, the click listener and onDestroy so the pending launch can be removed.
 */
package com.elberio.cfeduplatform.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.elberio.cfeduplatform.MainActivity;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.update.HttpURLConnhelper;
import com.elberio.cfeduplatform.update.MyConstant;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 程序入口启动界面
 */
public class ScreenSplashActivity extends Activity {
	private TextView getinto;
	Handler handler;
	Runnable runnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_leadpage);
		// The marker is empty on first run and differs after an upgrade; either way the remembered
		// password is dropped, so startLuncher goes to MainActivity.
		if(!Util.getstrPrefarence(ScreenSplashActivity.this, "login_count", "").equals(MyConstant.VERSION_NUM)){
			Util.savePrefarence(ScreenSplashActivity.this, "rpasswd", false);
		}
		Util.saveStrPreference(this, "login_count", MyConstant.VERSION_NUM);
		
		// Reset before the check so a failed or unfinished check leaves no update flagged.
		Util.savePrefarence(getApplicationContext(), "new_version", false);//清除已更新数据
		
		checkVersion(); // 检查新版本
		
		//没有更换账户
		Util.savePrefarence(ScreenSplashActivity.this, "other_login", false);
		if (this.getIntent().getBooleanExtra("root", false)) {
			// 不触发handler
			startLuncher();
		} else {

			// Created in onCreate, so it posts to the main thread; the runnable is kept so it can
			// be removed later.
			handler = new Handler();
			handler.postDelayed(
					runnable = new Runnable() {
						@Override
						public void run() {
							startLuncher();
						}
					}, 3000);
		}
		initView();
	}

	private void initView() {
		getinto = (TextView) findViewById(R.id.mainlead_getinto);
		getinto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removing the pending runnable stops startLuncher from running a second time
				// after the tap.
				if (handler!=null) {
					handler.removeCallbacks(runnable);
					handler=null;
				}
				if (runnable!=null) {
					runnable=null;
				}
				startLuncher();
			}
		});
		
	}

	/**
	 * 初始化Launcher
	 */
	private void startLuncher() {
		// 判断是否记住密码,如记住密码直接进入主页面
		Intent mainIntent;
		// Remembered password opens Frist_Interface with "init"; otherwise MainActivity with
		// "checkVersion".
		if (Util.getPrefarence(getApplicationContext(), "rpasswd", false)) {
			mainIntent = new Intent(this, Frist_Interface.class);
			mainIntent.putExtra("init", true);
		} else {
			mainIntent = new Intent(this, MainActivity.class);
			mainIntent.putExtra("checkVersion", true);
		}
		startActivity(mainIntent);
		// Finishing keeps the splash off the back stack.
		finish();
	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(ScreenSplashActivity.this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(ScreenSplashActivity.this);
		super.onPause();
	}
	private void checkVersion() {
		// Network work stays off the main thread; nothing here waits for this thread to finish.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {  
				byte[] buffer = HttpURLConnhelper.loadByteFromURL(MyConstant.VER_URL 
																 +MyConstant.YID
																 +"&version="+MyConstant.VERSION_NUM); 
				if(buffer!= null){  
					// 将字节数组转换为文本字符串
					List<Map<String, String>> list=jsonStringToList1(new String(buffer));
					// A reply that fails to parse yields an empty list, so nothing is written and
					// "new_version" stays false.
					if(list!=null&&list.size()>0){
						// Only the exact string "true" counts; "false", other values or a
						// non-string all take the no-update branch.
						if("true".equals(list.get(0).get("update"))){ 
							List<Map<String, String>>list_upda=jsonStringToList2(new String(buffer));
							if(list_upda.isEmpty()){
								Util.savePrefarence(getApplicationContext(), "new_version", false);
								return;
							}
							// Empty list when any of the four keys is missing.
							String isForced = list_upda.get(0).get("coercive");
							MyConstant.appname=list_upda.get(0).get("appname");
							MyConstant.chcode=list_upda.get(0).get("chcode");
							MyConstant.apkurl=list_upda.get(0).get("apkurl");
							
							// Download-finished flag starts false for each newly found update.
							Util.savePrefarence(getApplicationContext(), "cb", false);//初始化下载完成为false
							Util.savePrefarence(getApplicationContext(), "new_version", true);//判断有更新
						}else{
							Util.savePrefarence(getApplicationContext(), "new_version", false);//判断没有更新

						}
						
					
					}
					
				}else{
					Util.savePrefarence(getApplicationContext(), "new_version", false);//判断没有更新
				}
				
						
			}
		});
		t.start();
		
		
	}
    /**
     * getString throws when "update" is absent; the catch then returns an empty list, otherwise a
     * list of exactly one map.
     */
    private List<Map<String, String>> jsonStringToList1(String jsonString) { 
    	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        try {
            // 开始解析
            JSONObject jsonObject = new JSONObject(jsonString); 
            Map<String, String> map = new HashMap<String, String>();
            map.put("update",jsonObject.getString("update"));
            // 添加进list
            list.add(map); 
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * All or nothing: if e.g. "apkurl" is missing, the map is never added and the list is empty.
     */
    private List<Map<String, String>> jsonStringToList2(String jsonString) { 
    	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        try {
            // 开始解析
            JSONObject jsonObject = new JSONObject(jsonString); 
            Map<String, String> map = new HashMap<String, String>();
            map.put("coercive",jsonObject.getString("coercive"));
            map.put("appname",jsonObject.getString("appname"));
            map.put("chcode",jsonObject.getString("chcode"));
            map.put("apkurl",jsonObject.getString("apkurl"));
            // 添加进list
            list.add(map); 
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

	@Override
	protected void onDestroy() {
		ToastUtil.getInstance(this).cancelToast();
		// Without this the delayed launch could start the next screen after this activity was
		// destroyed.
		if(handler!=null){
			handler.removeCallbacks(runnable);
			handler=null;
		}
		if (runnable!=null) {
			runnable = null;
		}
		super.onDestroy();
	}
}
