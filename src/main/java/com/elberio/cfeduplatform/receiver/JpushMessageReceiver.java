/*
 * Listens for the app's message action and reads its msg and extras string extras.
 */
package com.elberio.cfeduplatform.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class JpushMessageReceiver extends BroadcastReceiver {
    private Context context;
    /**
     * Needs a Context argument, so it is registered in code rather than declared in the manifest.
     */
    public JpushMessageReceiver(Context context){
        this.context=context;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.elberio.cfeduplatform.action.message".equals(intent.getAction())) {
            String messge = intent.getStringExtra("msg");
            String extras = intent.getStringExtra("extras");
        }
    }
}
