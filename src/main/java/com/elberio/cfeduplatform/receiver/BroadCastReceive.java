/*
 * Turns app broadcasts into either an activity launch or a message to the Handler given by its
 * creator. The keyguard action is ignored. The receiver action opens WindowMessageActivity with
 * its MessageListEntity, each other known action maps to a fixed message code, and unknown actions
 * do nothing.
 */
package com.elberio.cfeduplatform.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elberio.cfeduplatform.Activity.WindowMessageActivity;
import com.elberio.cfeduplatform.entity.MessageListEntity;

public class BroadCastReceive extends BroadcastReceiver{
	private Context Context;
	private Handler handler;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!action.equals("com.elberio.cfeduplatform.action.diskeyguard")) {
			if (action.equals("com.elberio.cfeduplatform.receiver")) {
				Bundle bundle = intent.getExtras();
				MessageListEntity entity = (MessageListEntity)bundle.getSerializable("MessageListEntity");
				Intent intent2 = new Intent(context, WindowMessageActivity.class);
				// Needed because a receiver's context is not an Activity.
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle2 = new Bundle();
				bundle2.putSerializable("MessageListEntity", entity);
				intent2.putExtras(bundle2);
				context.startActivity(intent2);
				
			}else if(action.equals("com.elberio.cfeduplatform.service.apk")){
				handler.sendEmptyMessage(102);
			}else if(action.equals("com.elberio.cfedu.refreshcount")){
				// This is the broadcast JpushReceiver.saveCount sends after storing a new unread
				// count.
				handler.sendEmptyMessage(202);
			}
			else if(action.equals("com.elberio.cfedu.joindiscussion")){
				handler.sendEmptyMessage(801);
			}
			else if(action.equals("com.elberio.cfedu.quitdiscussion")){
				Message message = new Message();
				message.what=803;
				// The name extra is read as a Parcelable and passed on as obj.
				message.obj = intent.getParcelableExtra("name");
				handler.sendMessage(message);
			}else if(action.equals("com.elberio.cfedu.renamediscussion")){
				Message message = new Message();
				message.what=802;
				message.obj = intent.getParcelableExtra("name");
				handler.sendMessage(message);
			}else if(action.equals("com.elberio.cfedu.logout")){
				handler.sendEmptyMessage(601);
			}else if(action.equals("android.intent.action.USER_PRESENT")){
				handler.sendEmptyMessage(1001);
			}
		}
	}
	/**
	 * Takes the Handler that every message code goes to. With no no-argument constructor, the
	 * receiver must be registered in code.
	 */
	public BroadCastReceive(Context context,Handler handler) {
		super();
		this.Context = context;
		this.handler=handler;
	}

}
