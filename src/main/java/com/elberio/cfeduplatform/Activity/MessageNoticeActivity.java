/*
 * Shows three notification switches, a master switch plus an exit switch and a lock-screen switch,
 * and keeps them in step with boolean preferences read and written through Util, each defaulting
 * to true. onResume rebuilds the switch states from the stored values, and onCheckedChanged saves
 * each toggle back. Turning the master or exit switch off sets Rong IM quiet hours, and turning it
 * on removes them. The exit and lock switches are disabled whenever the master switch is off.
 */
package com.elberio.cfeduplatform.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.util.Util;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class MessageNoticeActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	private RelativeLayout back;
	
	private Switch exitMsg;
	private Switch screenLock;
	private Switch msgNotice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagenotice);
		
		initView();
		initData();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		//判断是否展示消息通知
		if(Util.getPrefarence(getApplicationContext(), "is_open_msgnotice", true)){
			// With notifications on, the sub-switches are re-enabled only by the master switch's
			// listener; here changeState just restores their checked states.
			msgNotice.setChecked(true);
			changeState();
		} else {
			// Unchecking these fires onCheckedChanged, but its exit and lock cases first read
			// is_open_msgnotice, which is false here, so their stored preferences stay unchanged.
			msgNotice.setChecked(false);
			screenLock.setChecked(false);
			exitMsg.setChecked(false);
			exitMsg.setEnabled(false);
			screenLock.setEnabled(false);
		}
	}
	/*
	 * 根据保存的设置更新退出通知、锁屏通知的选中状态
	 */
	private void changeState(){
		//判断是否退出程序也展示
		if(Util.getPrefarence(getApplicationContext(), "is_show_exit", true)){
			// A real change in checked state fires onCheckedChanged, which writes the same value
			// back and, when checked, clears quiet hours.
			exitMsg.setChecked(true);
			
		} else {
			exitMsg.setChecked(false);
		}
		//判断是否锁屏状态也展示
		if(Util.getPrefarence(getApplicationContext(), "is_show_locked", true)){
			screenLock.setChecked(true);
		} else {
			screenLock.setChecked(false);
		}
	}
	
	private void initView(){
		back = (RelativeLayout)findViewById(R.id.comm_relativelayout);
		TextView tv = (TextView)findViewById(R.id.hand_textView1_text);
		tv.setText("消息通知");
		
		exitMsg = (Switch)findViewById(R.id.switch_msgexit);
		screenLock = (Switch)findViewById(R.id.switch_screenlock);
		msgNotice = (Switch)findViewById(R.id.switch_notice);
		
		back.setOnClickListener(this);
		exitMsg.setOnCheckedChangeListener(this);
		screenLock.setOnCheckedChangeListener(this);
		msgNotice.setOnCheckedChangeListener(this);
	}
	
	private void initData(){
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.comm_relativelayout:
			finish();
			
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
		// The exit and lock cases act only while the master preference is on, so unchecking them
		// while notifications are being turned off leaves their saved choices intact.
		case R.id.switch_msgexit:
			if(Util.getPrefarence(getApplicationContext(), "is_open_msgnotice", true)){
				if(isChecked){
					Util.savePrefarence(getApplicationContext(), "is_show_exit", true);
					// setChecked with the state the switch already has does not fire the listener
					// again, so this call does not recurse.
					exitMsg.setChecked(true);
					
					clearQuitHour();

				} else {
					Util.savePrefarence(getApplicationContext(), "is_show_exit", false);
					exitMsg.setChecked(false);
					
					// Quiet hours start at midnight and last 1399 minutes, which passes
					// setConversationTime's check that minute lies strictly between 0 and 24*60.
					setConversationTime("00:00:00", 1399);
				}
			}
			
			break;
		case R.id.switch_screenlock:
			if(Util.getPrefarence(getApplicationContext(), "is_open_msgnotice", true)){
				if(isChecked){
					Util.savePrefarence(getApplicationContext(), "is_show_locked", true);
					screenLock.setChecked(true);
				} else {
					Util.savePrefarence(getApplicationContext(), "is_show_locked", false);
					screenLock.setChecked(false);
				}
			}
			
			break;
		case R.id.switch_notice:
			if(isChecked){
				Util.savePrefarence(getApplicationContext(), "is_open_msgnotice", true);
				msgNotice.setChecked(true);
				exitMsg.setEnabled(true);
				screenLock.setEnabled(true);
				// The exit and lock switches come back with their saved states; quiet hours are
				// then cleared only if exit notices were saved as on.
				changeState();
				if(Util.getPrefarence(getApplicationContext(), "is_show_exit", true)){
					clearQuitHour();
				}

			} else {
				// The preference is saved as false before the sub-switches are unchecked, so their
				// listener cases skip saving and keep the user's choices for when notifications
				// are turned back on.
				Util.savePrefarence(getApplicationContext(), "is_open_msgnotice", false);
				msgNotice.setChecked(false);
				exitMsg.setChecked(false);
				screenLock.setChecked(false);
				exitMsg.setEnabled(false);
				screenLock.setEnabled(false);
				setConversationTime("00:00:00", 1399);
			}
			break;
		}
	}
	//设置免打扰时间段
	private void setConversationTime(String start , int minute){
			// Nothing is sent unless Rong IM has an instance, start is non-empty and minute is
			// from 1 to 1439; success and error callbacks are both ignored.
			if((RongIM.getInstance() != null) && (start != null) && (!"".equals(start))
			&& (minute > 0) && (minute < 24 * 60)){ 
				if(RongIM.getInstance() != null){
					RongIM.getInstance().getRongIMClient().setNotificationQuietHours(start, minute, new RongIMClient.OperationCallback(){
						@Override
						public void onSuccess() {
						}
						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
						}
					});
				}
			}
	}
	//清除免打扰时间段
	private void clearQuitHour(){
		// Removal is requested only when Rong IM has an instance, and its result is ignored.
		if(RongIM.getInstance() != null){
			RongIM.getInstance().getRongIMClient().removeNotificationQuietHours(new RongIMClient.OperationCallback(){
				@Override
				public void onSuccess() {
				}
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
				}
				
			});
		}
	}
}
