/*
 * Shows the About screen with the app version and an about text, and lets the user start an
 * update. A tap on the update row checks the new_version preference; if it is set, a confirm
 * dialog starts and binds UpLoaderService, asks its binder to check the version, and clears
 * new_version. The handler takes numbered messages that drive the rest: binding or starting an
 * upload, a timer-driven progress notification, checking the downloaded package size and opening
 * the installer. The binder flag records the bind so onDestroy unbinds only after bindService was
 * called.
 */
package com.elberio.cfeduplatform.Activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.service.UpLoaderService;
import com.elberio.cfeduplatform.update.MyConstant;
import com.elberio.cfeduplatform.update.MyFileSize;
import com.elberio.cfeduplatform.update.uploadBoundService;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class Correlation extends BaseActivity implements View.OnClickListener
{
	/**
	 * check and commentRelativeLayout are both looked up from the same view id, so they refer to
	 * the same update row.
	 */
	private RelativeLayout back,commentRelativeLayout,check;
	private TextView title,text_service;
	private PublicDialog dialog;
	private ServiceConnection coon;
	private uploadBoundService upService = null;
    private Notification notification;  
    private NotificationManager maneger;  
    private Timer timer;
    private boolean binder = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correlation);
		initView();
	}
	
	private void initView()
	{
		check = (RelativeLayout) findViewById(R.id.commentRelativeLayout);
		check.setOnClickListener(this);
		back = (RelativeLayout) findViewById(R.id.comm_relativelayout);
		title = (TextView) findViewById(R.id.hand_textView1_text);
		title.setText("关于");
		text_service = (TextView) findViewById(R.id.text_service);
		text_service.setText(MyConstant.VERSION_NUM);
		back.setOnClickListener(this);
		commentRelativeLayout = (RelativeLayout) findViewById(R.id.commentRelativeLayout);
		commentRelativeLayout.setOnClickListener(this);
		TextView tv = (TextView)findViewById(R.id.textView2);
		// The leading non-breaking spaces indent the first line; plain spaces would be collapsed
		// when the HTML is parsed.
		tv.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;"+getString(R.string.about_1)));
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.commentRelativeLayout:
				onUpdateClick();
				break;
			case R.id.comm_relativelayout:
				finish();
				break;
			default:
				break;
		}
	}
	
	public void onUpdateClick() {
		// new_version defaults to false, so without a stored flag the user is told the app is up
		// to date.
		if (Util.getPrefarence(this,"new_version",false)){
			alter();
		}else {
			ToastUtil.getInstance(this).showToast("已是最新版本!");
		}
	}

	// 检测更新弹出框
	public void alter(){
		PublicDialog dialog = new PublicDialog(this,"检测到新版本！","更新","取消",true,2);
		dialog.showDialog(new PublicDialog.DialogCallBack1() {
			@Override
			public void confirm() {
				Intent upgrade = new Intent(Correlation.this, UpLoaderService.class);
				startService(upgrade);
				bindService(upgrade, connection, Context.BIND_AUTO_CREATE);
				// new_version is cleared as soon as the update is confirmed, so a second tap
				// reports the app as current.
				Util.savePrefarence(getApplicationContext(),"update_action",true);
				Util.savePrefarence(getApplicationContext(),"new_version",false);
				// Lets onDestroy unbind only a connection that was actually bound.
				binder = true;

			}

			@Override
			public void cancle() {

			}
		});
	}

	private void showProgressDialog()
	{
		// Each call creates a new dialog, and hideProgressDialog dismisses only the latest one.
		dialog = new PublicDialog(this,getString(R.string.loading_text),0);
		dialog.show();
	}
	private void hideProgressDialog()
	{
		if(dialog!=null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}
	/**
	 * 接service传回来的handler
	 */
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg){
			// Every message re-enables the update row and hides the progress dialog before its own
			// case runs.
			check.setEnabled(true);
			hideProgressDialog();
			if(msg.what==1){
				if(upService==null){
					Intent intent =new Intent(Correlation.this , uploadBoundService.class);
					bindService(intent, coon, Context.BIND_AUTO_CREATE);
				}else {
					upService.startUpload(handler,Correlation.this,timer,coon);
				}
			}
			if(msg.what==2){
				finish();		
			}
			if(msg.what==3){
				//点击开始显示
				notification = new Notification(R.drawable.logo_2,"更新下载中...",System.currentTimeMillis());  
                 //自定义布局文件RemoteViews对象  
                 notification.contentView = new RemoteViews(getApplication().getPackageName(), R.layout.update_progressbar);  
                 // The bar's maximum is SUM_S and it starts at 0; the timer task below moves it to
                 // SUM.
                 notification.contentView.setProgressBar(R.id.progressBar1, MyConstant.SUM_S, 0, false);
                 notification.contentView.setTextViewText(R.id.Countnew_textView1, "下载中...");
                 //控制定时器不断刷新进度条
                 timer.schedule(new TimerTask(){
 					// Runs on the timer thread every 100 ms from time 0 and reposts notification
 					// id 1; once SUM equals SUM_S the bar is filled and message 4 goes back to
 					// this handler.
 					@Override
 					public void run(){
                         maneger.notify(1, notification);  
                         if (MyConstant.SUM==MyConstant.SUM_S) {//当进度值达到指定值时将handler发送给主线程
                     		notification.contentView.setProgressBar(R.id.progressBar1, MyConstant.SUM_S, MyConstant.SUM_S, false);
                     		notification.contentView.setTextViewText(R.id.Countnew_textView1, "下载完成！    点击安装。");
						    Message msg = Message.obtain();
						    msg.what=4;
						    handler.sendMessage(msg);
						}else {
							notification.contentView.setProgressBar(R.id.progressBar1, MyConstant.SUM_S, MyConstant.SUM, false);
						}
                     }
                 },0,100);
			}
			if(msg.what==4){
				MyConstant.fals =true;
				  MyFileSize uti = new MyFileSize();  
		          // The downloaded file size, as a decimal string, must equal MyConstant.chcode,
		          // so a size of 1048576 matches only "1048576"; on a match the notification opens
		          // the package installer once (FLAG_ONE_SHOT), otherwise it shows a download
		          // error.
		          int i2 = uti.toFileSize();
				  String ii = i2+"";
				  if (ii.equals(MyConstant.chcode)) {
                      //定义notification的动作为 用系统方式打开文件（点击安装）  
                      Uri uri = Uri.fromFile(new File(MyConstant.dirName + MyConstant.appname));  
                      Intent intent = new Intent(Intent.ACTION_VIEW);  
                      intent.setDataAndType(uri, "application/vnd.android.package-archive");  
                      PendingIntent pendingIntent = PendingIntent.getActivity(Correlation.this, 1, intent, PendingIntent.FLAG_ONE_SHOT);  
                      notification.contentIntent = pendingIntent;  
				  }else {
					  notification.contentView.setTextViewText(R.id.Countnew_textView1, "下载出错，请重新下载！！");
				}
				
			}
			// Opens the installer for the same file directly instead of through the notification.
			if(msg.what==5){
				Uri uri = Uri.fromFile(new File(MyConstant.dirName + MyConstant.appname));  
                Intent intent = new Intent(Intent.ACTION_VIEW);  
                intent.setDataAndType(uri, "application/vnd.android.package-archive");  
                startActivity(intent);
			}
			if(msg.what == -2){
				ToastUtil.getInstance(Correlation.this).showToast("已是最新版本!");
			}
		}
	};
	private ServiceConnection connection = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to UpLoaderService.Update, so this connection works only with
			// that service.
			UpLoaderService.Update update = (UpLoaderService.Update)service;
			update.checkVersion();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		
	};
    
    @Override
   	protected void onDestroy() {
    	super.onDestroy();
    	if(binder){
    		unbindService(connection);
    	}
   	}

    @Override
    protected void onStop(){
    	super.onStop();
		// Clears the shared flag fals1 whenever this screen stops being visible.
		MyConstant.fals1=false;
    }
}
