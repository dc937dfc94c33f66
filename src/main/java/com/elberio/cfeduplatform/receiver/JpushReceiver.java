/*
 * Handles JPush broadcasts. A notification's extra JSON updates the stored unread count for the
 * current user and triggers a refreshcount broadcast. Opening a notification routes by its type to
 * the Comment or FindMe screen, or to MainActivity when the user is neither logged in nor
 * remembering a password. If the target screen is already on top, the intent is broadcast to it
 * instead of starting an activity.
 */
package com.elberio.cfeduplatform.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.elberio.cfeduplatform.MainActivity;
import com.elberio.cfeduplatform.function.weibo.activity.Comment;
import com.elberio.cfeduplatform.function.weibo.activity.FindMe;
import com.elberio.cfeduplatform.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            processCustomMessage(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            //送到通知之后，需要保存数据
            String info=bundle.getString(JPushInterface.EXTRA_EXTRA);
            saveCount(context,info);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            startDesActivity(context,bundle);
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            // 不做处理
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
        }
    }
    /**
     * Stores unreadCount under a per-user key built from the Uid preference (default "0"), so Uid
     * 42 gives unread_count_42. A missing field throws JSONException, so nothing is saved or
     * broadcast.
     */
    private void saveCount(Context context, String info) {

        if(info!=null&& !"".equals(info)){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(info);
                Util.saveStrPreference(context,"unread_count_"+Util.getstrPrefarence(context,"Uid","0"),jsonObject.getString("unreadCount"));
                //发送广播，刷新界面
                Intent intent = new Intent("com.elberio.cfedu.refreshcount");
                context.sendBroadcast(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Does nothing when the extra is empty or unparsable, lacks type or jid, or has a type other
     * than comlist or atmelist.
     */
    private void startDesActivity(Context context, Bundle bundle) {
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        String content = bundle.getString(JPushInterface.EXTRA_ALERT);
        String info=bundle.getString(JPushInterface.EXTRA_EXTRA);
        //操作完成后，跳转到对应的页面
        Intent intent = new Intent();
        intent.putExtra("tag",true);//是否是由通知进通知列表的
        // NEW_TASK is needed to start an activity from a receiver's context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        if(!TextUtils.isEmpty(info)){
            try {
                JSONObject jsonObject = new JSONObject(info);
                String type=jsonObject.getString("type");
                String jid=jsonObject.getString("jid");
                intent.putExtra("jid",jid);
                //判断是否登录
                boolean ifLogin = Util.getPrefarence(context, "is_connect", false);//是否登录
                boolean remberPasswd = Util.getPrefarence(context, "rpasswd", false);//是否记住密码
                if("comlist".equals(type)){//评论
                    intent.putExtra("type",1);
                    // The action lets ConnectChangeReceiver pick up the broadcast as message 98
                    // when the Comment screen is on top.
                    intent.setAction("com.elberio.cfeduplatform.function.weibo.activity.Comment");
                    //未登录，进入登录页面
                    if(!ifLogin&&!remberPasswd){
                        updataByHandler(context,jid,"com.elberio.cfeduplatform.function.weibo.activity.Comment",intent, MainActivity.class);
                    }else {//已登录，进入评论页面
                        updataByHandler(context,jid,"com.elberio.cfeduplatform.function.weibo.activity.Comment",intent, Comment.class);
                    }
                }else if("atmelist".equals(type)){//提到我的
                    intent.putExtra("type",2);
                    intent.setAction("com.elberio.cfeduplatform.function.weibo.activity.FindMe");
                    if(!ifLogin&&!remberPasswd){
                        updataByHandler(context,jid,"com.elberio.cfeduplatform.function.weibo.activity.FindMe",intent, MainActivity.class);
                    }else {//已登录，进入提到我的页面
                        updataByHandler(context,jid,"com.elberio.cfeduplatform.function.weibo.activity.FindMe",intent, FindMe.class);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Asks Util.isTopActivy whether compopentName is on top. If so, the intent is broadcast;
     * otherwise setClass makes it an explicit launch of cls. The broadcast path ignores cls, so a
     * logged-out user with that screen on top still gets the broadcast.
     */
    private void updataByHandler(Context context,String jid,String compopentName,Intent intent,Class cls) {
        if(Util.isTopActivy(context,compopentName)){
            //在最前端，那就接受广播
            context.sendBroadcast(intent);
            //不在最前端，那就跳转到　最前端
        }else {
            intent.setClass(context,cls);
            context.startActivity(intent);
        }
    }

    /**
     * Puts each key and value on its own line, reading the notification id as an int, the
     * connection flag as a boolean and every other key as a string.
     */
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * Reads the custom message text and its extra JSON string from the bundle.
     */
    private void processCustomMessage(Context context, Bundle bundle) {
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String msg=bundle.getString(JPushInterface.EXTRA_EXTRA);

    }

}
