/*
 * Connects the RongCloud IM SDK to the app as a single shared listener object. Incoming messages
 * are reduced to a short preview text. When the screen is locked and notices are enabled, a
 * MessageListEntity is built and broadcast inside the app's package. Discussion notifications
 * about members and renames become app broadcasts, and user and group info is served from
 * in-memory state first, then the local database. Connection changes are tracked in preferences,
 * and unread-count changes are forwarded to open activities through their handlers. init must run
 * before getInstance returns anything but null.
 */
package com.elberio.cfeduplatform.Activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.MainActivity;
import com.elberio.cfeduplatform.entity.MessageListEntity;
import com.elberio.cfeduplatform.sqlitebean.User;
import com.elberio.cfeduplatform.util.ActivityManager;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.Util;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.DiscussionNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.notification.PushNotificationMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;

public final class RongCloudEvent implements RongIMClient.OnReceiveMessageListener,RongIM.OnSendMessageListener,RongIM.UserInfoProvider, RongIM.GroupInfoProvider,RongIM.ConversationBehaviorListener, RongIMClient.ConnectionStatusListener,RongIM.LocationProvider,RongIM.OnReceiveUnreadCountChangedListener,RongIMClient.OnReceivePushMessageListener{
    private static RongCloudEvent mRongCloudInstance;
    /**
     * Used for preferences, broadcasts and system services by every callback; setmContext replaces
     * it, and later broadcasts and preference reads then use the new context.
     */
    private Context mContext;
    private  static final String TAG = RongCloudEvent.class.getSimpleName();

    /**
     * init the RongCloud.
     * 初始化 RongCloud.
     *
     * @param context 上下文。
     */
    public static void init(Context context) {

        // The first null check skips locking once the instance exists. The second check, made
        // inside the lock, stops two racing threads from each building an instance. After the
        // first call, later calls ignore their context argument.
        if (mRongCloudInstance == null) {

            synchronized (RongCloudEvent.class) {

                if (mRongCloudInstance == null) {
                    mRongCloudInstance = new RongCloudEvent(context);
                }
            }
        }
    }

    /**
     * 构造方法。
     *
     * @param context 上下文。
     */
    private RongCloudEvent(Context context) {
        mContext = context;
        // Building the instance registers it with the SDK at once, so the providers and push
        // listener take effect as soon as init runs.
        initDefaultListener();
    }

    public void setmContext(Context context){
        this.mContext = context;
    }

    /**
     * RongIM.init(this) 后直接可注册的Listener。
     */
    private void initDefaultListener() {
        RongIM.setUserInfoProvider(this, true);//设置用户信息提供者。
        RongIM.setGroupInfoProvider(this, true);//设置群组信息的提供者。
        RongIM.setConversationBehaviorListener(this);//设置会话界面操作的监听器。
        RongIM.setLocationProvider(this); //设置地理位置提供者
        RongIM.getInstance().getRongIMClient();
        RongIMClientWrapper.setOnReceivePushMessageListener(this);
    }

    /**
     * 连接成功注册的Listener。
     */
    public void setOtherListener() {
        // Registers the receive, send, connection-status and unread-count listeners. onChanged
        // calls this again on every CONNECTED status, so the same object is re-registered on each
        // reconnect rather than added twice.
        RongIM.getInstance().getRongIMClient();
        RongIMClientWrapper.setOnReceiveMessageListener(this);//设置消息接收监听器.
        RongIM.getInstance().setSendMessageListener(this); //设置消息发送监听器.
        RongIM.getInstance().getRongIMClient();
        RongIMClientWrapper.setConnectionStatusListener(this);//设置连接状态监听器.
        // Only private and discussion conversations feed onMessageIncreased; group unread counts
        // are not reported through it.
        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(this, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.DISCUSSION);
    }

    /**
     * 获取RongCloud 实例。
     *
     * @return RongCloud。
     */
    public static RongCloudEvent getInstance() {
        // Returns null until init has been called once.
        return mRongCloudInstance;
    }

    @Override
    public boolean onReceived(Message message, int left) {
        //开发者根据自己需求自行处理接收到的消息
        MessageContent messageContent = message.getContent();
            // Stays empty for notification messages and unrecognised types, so their broadcast
            // entity carries an empty content string.
            String content = "";
        // Filled in only by sendMessageByBroadcast; when the preference check below fails, it is
        // discarded unused.
        MessageListEntity messageListEntity = new MessageListEntity();
        if (messageContent instanceof TextMessage) {//文本消息
            TextMessage textMessage = (TextMessage) messageContent;
                content = textMessage.getContent();
        } else if (messageContent instanceof ImageMessage) {//图片消息
            ImageMessage imageMessage = (ImageMessage) messageContent;
                // Image, location and voice messages get fixed bracketed labels instead of their
                // payload as preview text.
                content = "[图片]";
        } else if (messageContent instanceof LocationMessage) {
            LocationMessage locationMessage = (LocationMessage) messageContent;
                content = "[位置]";
        } else if (messageContent instanceof VoiceMessage) {
            VoiceMessage voiceMessage = (VoiceMessage) messageContent;
                content = "[语音]";
        } else if (messageContent instanceof RichContentMessage) {
            RichContentMessage richContentMessage = (RichContentMessage) messageContent;
            content = richContentMessage.getContent();
        } else if (messageContent instanceof InformationNotificationMessage) {
            InformationNotificationMessage informationNotificationMessage = (InformationNotificationMessage) messageContent;
        } else if (messageContent instanceof ContactNotificationMessage) {
            ContactNotificationMessage contactNotificationMessage = (ContactNotificationMessage) messageContent;
        } else if (messageContent instanceof DiscussionNotificationMessage) {
            DiscussionNotificationMessage discussionNotificationMessage = (DiscussionNotificationMessage) messageContent;
            int type = discussionNotificationMessage.getType();
            switch (type){
                case 1: //讨论组被添加了成员
                    // Member-added notices are broadcast after a 2000 ms delay on a one-off Timer.
                    // The task cancels its own timer after running, so the timer thread ends after
                    // one broadcast. This intent is not limited to the app's package, unlike the
                    // rename and removal intents.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Intent intent = new Intent("com.elberio.cfedu.joindiscussion");
                            mContext.sendBroadcast(intent);
                            timer.cancel();
                        }
                    }, 2000);
                    break;
                case 3://讨论组被改名：打开的会话与讨论组列表换上新名称
                    Intent rename = new Intent("com.elberio.cfedu.renamediscussion");
                    rename.setPackage(mContext.getPackageName());
                    // The whole received Message is attached under the key "name", not a name
                    // string, so receivers must read the name from it themselves.
                    rename.putExtra("name", message);
                    mContext.sendBroadcast(rename);
                    break;
                case 4://讨论组成员被删除
                    // The extension is compared with the stored "Uid" preference, so the quit
                    // broadcast goes out only when the removed member is the current user, not
                    // when someone else leaves.
                    String id = discussionNotificationMessage.getExtension();
                    String Uid = Util.getstrPrefarence(mContext, "Uid", "");
                    if(id.equals(Uid)){//被删除了
                        Intent intent = new Intent("com.elberio.cfedu.quitdiscussion");
                        intent.setPackage(mContext.getPackageName());
                        intent.putExtra("name", message);
                        mContext.sendBroadcast(intent);
                    }
                    break;
                default:
                    break;
            }
        } else {
            Log.d(TAG, "onReceived-其他消息，自己来判断处理");
        }

        // Both preferences default to true, so broadcasting is on unless either one was explicitly
        // saved as false. The method returns false whether or not anything was broadcast.
        if(Util.getPrefarence(mContext, "is_show_locked", true) && Util.getPrefarence(mContext,"is_open_msgnotice",true)){
          sendMessageByBroadcast(message, content, messageListEntity);
        }
        return false;//返回 false, 会走 sdk 默认处理逻辑, 会显示通知, 更新未读数.
    }

    private void sendMessageByBroadcast(Message message, final String content, final MessageListEntity messageListEntity) {
        // The conversation type name is compared below with "private" and "discussion"; any other
        // type builds nothing.
        final String type = message.getConversationType().getName();//聊天类型
        KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        // Everything below runs only while the keyguard restricts input, meaning the screen is
        // locked; on an unlocked device this method does nothing.
        if(km.inKeyguardRestrictedInputMode()){
        long t = message.getSentTime();
        String sentTimes = t+"";
        // Keeps the first ten digits of the millisecond timestamp, turning it into whole seconds.
        // For example, 1234567890123 becomes "1234567890", and multiplying by 1000L gives
        // 1234567890000 ms, dropping the milliseconds.
        sentTimes = sentTimes.substring(0,10);
        // Uses the default locale and time zone, so the "HH:mm" string follows the device
        // settings.
        SimpleDateFormat formats = new SimpleDateFormat("HH:mm");
        String times = formats.format(new Date(Long.valueOf(sentTimes)* 1000L));
        if(type.equals("private")){
            String userId = message.getSenderUserId();
            String title = DemoContext.getInstance().getUserNameByUserId(userId);
            // Reads the unread count at receive time and stores it as a string in the entity.
            int Count = RongIM.getInstance().getRongIMClient().getUnreadCount(Conversation.ConversationType.PRIVATE, userId);
            messageListEntity.setContent(content);
            messageListEntity.setTime(times);
            messageListEntity.setCout(Count + "");
            messageListEntity.setUsername(title);
            messageListEntity.setId(userId);
            messageListEntity.setType(type);
            Intent intent = new Intent();
            intent.setAction("com.elberio.cfeduplatform.receiver");
            intent.setPackage(mContext.getPackageName());
            Bundle bundle = new Bundle();
            bundle.putSerializable("MessageListEntity", messageListEntity);
            intent.putExtras(bundle);
            mContext.sendBroadcast(intent);
        }else if(type.equals("discussion")) {
            // For discussions the entity id is the conversation's target id, meaning the
            // discussion itself, not the sender.
            String userId = message.getTargetId();
            // The discussion name arrives asynchronously. onSuccess shares this entity and
            // broadcasts it, so the lookup starts only after the setters below have run.
            RongClient client = new RongClient(mContext);
            client.setBack(new RongClient.RongClientcallBack() {
                @Override
                public void onSuccess(int paramInt, Object paramT) {
                    // The discussion name is the only field set here; every other field was set
                    // before getDiscussion was called.
                    messageListEntity.setUsername(((Discussion)paramT).getName());
                    Intent intent = new Intent();
                    intent.setAction("com.elberio.cfeduplatform.receiver");
                    intent.setPackage(mContext.getPackageName());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MessageListEntity", messageListEntity);
                    intent.putExtras(bundle);
                    mContext.sendBroadcast(intent);
                }

                @Override
                public void onFailed(int paramInt) {

                }
            });
            int Count = RongIM.getInstance().getRongIMClient().getUnreadCount(Conversation.ConversationType.DISCUSSION, userId);
            messageListEntity.setContent(content);
            messageListEntity.setTime(times);
            messageListEntity.setCout(Count + "");
            messageListEntity.setId(userId);
            messageListEntity.setType(type);
            client.getDiscussion(userId);
        }
        }
    }


    /**
     * 获取用户信息。
     *
     * @param userId 用户 Id。
     * @return 用户信息。
     */
    @Override
    public UserInfo getUserInfo(String userId) {
        // Looks in the in-memory user cache first. On a miss, it queries the LitePal User table by
        // uid and builds a UserInfo from the first matching row. It returns null when neither
        // source knows the id.
        UserInfo user = null;
        user = DemoContext.getInstance().getUserInfoById(userId);
        if(user==null) {
        List<User> list = DataSupport.where("uid=?",userId).find(User.class);
        if(list!=null && list.size()>0){
            User user1 = list.get(0);
            user = new UserInfo(userId,user1.getName(), Uri.parse(user1.getPic()));
                }
        }
        return user;
    }

    /**
     * 获取群组信息。
     *
     * @param groupId 群组 Id。
     * @return 群组信息。
     */
    @Override
    public Group getGroupInfo(String groupId) {
        // Returns null both when no group map is loaded and when the id is absent from it.
        return DemoContext.getInstance().getGroupMap() == null ? null : DemoContext.getInstance().getGroupMap().get(groupId);
    }

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        // Returns false, so portrait clicks get no custom handling here.
        return false;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        return false;
    }

    /**
     * Returns the message unchanged, so outgoing messages are sent exactly as composed.
     */
    @Override
    public Message onSend(Message message) {
        //开发者根据自己需求自行处理发送的消息
        return message;
    }

    /**
     * 当消息成功/失败发送到服务器时回调。
     * @param message 当前发送的消息。
     * @param sentMessageErrorCode 当前消息状态。
     */
    @Override
    public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
        //开发者根据自己需求自行处理成功或失败状态。
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof TextMessage) {//文本消息
            TextMessage textMessage = (TextMessage) messageContent;
        } else if (messageContent instanceof ImageMessage) {//图片消息
            ImageMessage imageMessage = (ImageMessage) messageContent;
        } else if (messageContent instanceof VoiceMessage) {//语音消息
            VoiceMessage voiceMessage = (VoiceMessage) messageContent;
        } else if (messageContent instanceof RichContentMessage) {//图文消息
            RichContentMessage richContentMessage = (RichContentMessage) messageContent;
        } else {
            Log.d(TAG, "onSent-其他消息，自己来判断处理");
        }
        
        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, final Message message) {
        MessageContent messageContent = message.getContent();
        // Prefers the local image Uri over the remote one. If both are null, showImage is still
        // called, with a null url.
        if (messageContent instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) messageContent;
            Uri localPath = imageMessage.getLocalUri();
            Uri remotePath = imageMessage.getRemoteUri();
            String imgurl = null;
            if(localPath!=null){
                imgurl = localPath.toString();
            }else if(remotePath!=null) {
                imgurl = remotePath.toString();
            }
            AppContext.showImage(context,view,imgurl);
        }else if(messageContent instanceof LocationMessage){
            // Passes the location message content to SOSOLocationActivity under the extra
            // "location".
            Intent intent = new Intent(context, SOSOLocationActivity.class);
            intent.putExtra("location",messageContent);
            context.startActivity(intent);
        }
        // Returns false in every branch, including after an image or location has been handled
        // here.
        return false;
    }

    @Override
    public boolean onReceivePushMessage(final PushNotificationMessage msg){
        // Returns true unless the "is_show_exit" preference has been saved as true; the preference
        // defaults to false.
        return !Util.getPrefarence(mContext,"is_show_exit",false);
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String s) {
        return false;
    }

    @Override
    public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback locationCallback) {

    }

    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        // Only three statuses are handled; any other status leaves the preferences untouched.
        switch (connectionStatus){
            case CONNECTED://连接成功。
                // Records the connection before re-registering the listeners, so is_connect is
                // already true when the other callbacks start.
                Util.savePrefarence(mContext, "is_connect",true);
                setOtherListener();

                break;
            case DISCONNECTED://断开连接。
                Util.savePrefarence(mContext, "is_connect",false);
                Util.savePrefarence(mContext, "other_login",true);
                break;
            case KICKED_OFFLINE_BY_OTHER_CLIENT://用户账户在其他设备登录，本机会被踢掉线
                // is_connect is read before it is cleared below, so the logout broadcast goes out
                // only if the user was connected. A repeated kick without a reconnect finds the
                // flag false and sends nothing.
                if(Util.getPrefarence(mContext, "is_connect", false)) {
                    Intent intent = new Intent("com.elberio.cfedu.logout");
                    mContext.sendBroadcast(intent);
                }
                // Both outcomes match DISCONNECTED, so after a kick the app looks disconnected and
                // marked as logged in elsewhere.
                Util.savePrefarence(mContext, "is_connect",false);
                Util.savePrefarence(mContext, "other_login",true);
                break;
        }
    }

    private void reconnToast(final Context contexts){
        if(contexts!=null){
            PublicDialog publicDialog = new PublicDialog(contexts,"您的账号已在其他设备上登录，是否重新登录？","确定","取消",false,2);
            publicDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
                        return true;
                    return false;
                }
            });
            publicDialog.showDialog(new PublicDialog.DialogCallBack1() {
                @Override
                public void confirm() {
                    RongClient rongClient = new RongClient(contexts);
                    rongClient.getToken(contexts,true,false);
                }

                @Override
                public void cancle() {
                    Util.savePrefarence(contexts, "is_connect", false);
                    Util.saveStrPreference(contexts, "passwd","");
                    Util.savePrefarence(contexts, "cb", false);
                    Util.savePrefarence(contexts,"rpasswd",false);
                    ActivityManager.getActivityManager().finishAllActivity();
                    Util.intent(contexts, MainActivity.class);
                    ((Activity)contexts).finish();
                }
            });

        }
    }

    @Override
    public void onMessageIncreased(int count) {
        // Sends the new unread count to ChatActivity's chatHandler with what = 2 and to
        // Frist_Interface's handler with what = 200. Each goes out only if that activity is
        // currently tracked, so zero, one or both may receive it. The count travels boxed in
        // message.obj.
        if(ActivityManager.getActivityManager()!=null){
            // isContained yields the tracked instance or null, and the null checks below rely on
            // that.
            ChatActivity chatActivity = (ChatActivity)ActivityManager.getActivityManager().isContained(ChatActivity.class);
            Frist_Interface frist_interface = (Frist_Interface)ActivityManager.getActivityManager().isContained(Frist_Interface.class);
            if(chatActivity!=null){
                android.os.Message message = chatActivity.chatHandler.obtainMessage();
                message.what = 2;
                message.obj = count;
                chatActivity.chatHandler.sendMessage(message);
            }
            if(frist_interface!=null){
                android.os.Message message = frist_interface.handler.obtainMessage();
                message.what = 200;
                message.obj = count;
                frist_interface.handler.sendMessage(message);
            }
        }
        }


    private Bitmap getAppIcon() {
        BitmapDrawable bitmapDrawable = (BitmapDrawable)mContext.getApplicationInfo().loadIcon(RongContext.getInstance().getPackageManager());
        Bitmap bitmap = bitmapDrawable.getBitmap();
        return bitmap;
    }

}
