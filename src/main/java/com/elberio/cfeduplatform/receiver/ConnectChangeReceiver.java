/*
 * Tells a Handler when the network becomes usable (code 101). It also relays the Comment and
 * FindMe broadcasts, with their jid, as code 98.
 */
package com.elberio.cfeduplatform.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

public class ConnectChangeReceiver extends BroadcastReceiver {
	private NetworkInfo networkInfo;
	private ConnectivityManager manager;
	private Handler handler;
	private Context mContext;

	public ConnectChangeReceiver(Handler handler, Context mContext) {
		super();
		this.handler = handler;
		this.mContext = mContext;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Null when no network is active, so a disconnect sends no message.
			networkInfo = manager.getActiveNetworkInfo();
			if (null != networkInfo && networkInfo.isAvailable()) {
				Message message = handler.obtainMessage();
				message.what = 101;
				handler.sendMessage(message);
			}
		}
		else if(action.equals("com.elberio.cfeduplatform.function.weibo.activity.Comment") || action.equals("com.elberio.cfeduplatform.function.weibo.activity.FindMe")){
			Message message = handler.obtainMessage();
			message.what=98;
			String key=intent.getStringExtra("jid");
		    message.obj=key;
			handler.sendMessage(message);
		}
	}

}
