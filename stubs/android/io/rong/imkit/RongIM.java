/*
 * Stand-in for the RongCloud chat SDK's UI kit, which no registry serves. init() keeps the
 * application context (RongContext) and creates the RongIMClient, disconnecting the one made
 * before; connect() passes the token to it (token form: see RongIMClient). The kit keeps the app's
 * providers and listeners, sends messages through the client after OnSendMessageListener.onSend
 * (onSent once the server has answered), reports the unread total of the chosen conversation types
 * to OnReceiveUnreadCountChangedListener when it is set and whenever the client's state changes,
 * and opens conversations with a rong://<package>/conversation/<type>?targetId=..&title=.. view
 * Intent.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    public enum SentMessageErrorCode {
        NOT_CONNECTED
    }

    public interface OnSendMessageListener {
        /** Returns the message to send instead, or null to send the given one. */
        Message onSend(Message message);

        /** errorCode is null when the message was sent. */
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);
    }

    public interface LocationProvider {
        interface LocationCallback {
        }

        void onStartLocation(Context context, LocationCallback callback);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    private static RongIM sInstance;
    private static UserInfoProvider sUserInfoProvider;
    private static GroupInfoProvider sGroupInfoProvider;
    private static ConversationBehaviorListener sBehaviorListener;
    private static LocationProvider sLocationProvider;

    private final RongIMClient mClient = new RongIMClient();
    private OnSendMessageListener mSendListener;
    private OnReceiveUnreadCountChangedListener mUnreadListener;
    private Conversation.ConversationType[] mUnreadTypes;

    private RongIM() {
        mClient.addWatcher(this::reportUnread);
    }

    public static void init(Context context) {
        RongContext.init(context);
        if (sInstance != null) {
            sInstance.mClient.disconnect();
        }
        sInstance = new RongIM();
    }

    private void reportUnread() {
        OnReceiveUnreadCountChangedListener listener = mUnreadListener;
        if (listener != null) {
            listener.onMessageIncreased(mClient.getTotalUnreadCount(mUnreadTypes));
        }
    }

    /** Null before init. */
    public static RongIM getInstance() {
        return sInstance;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        sInstance.mClient.connect(token, callback);
    }

    /** The flag (cache the answers) has no effect: the provider is asked every time. */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        sUserInfoProvider = provider;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return sUserInfoProvider;
    }

    /** Kept for group screens, which this stand-in does not draw. */
    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        sGroupInfoProvider = provider;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        sBehaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return sBehaviorListener;
    }

    /** Kept for a send-location action, which this stand-in's conversation screen does not offer. */
    public static void setLocationProvider(LocationProvider provider) {
        sLocationProvider = provider;
    }

    public RongIMClient getRongIMClient() {
        return mClient;
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        mSendListener = listener;
    }

    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
            Conversation.ConversationType... types) {
        mUnreadTypes = types;
        mUnreadListener = listener;
        reportUnread();
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
        Message message = new Message(type, targetId, mClient.getCurrentUserId(), content, System.currentTimeMillis());
        OnSendMessageListener listener = mSendListener;
        Message replacement = listener == null ? null : listener.onSend(message);
        if (replacement != null) {
            message = replacement;
        }
        final Message sending = message;
        mClient.sendMessage(sending, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSent(sending, null);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (listener != null) {
                    listener.onSent(sending, SentMessageErrorCode.NOT_CONNECTED);
                }
            }
        });
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
    }

    public void startDiscussionChat(Context context, String discussionId, String title) {
        startConversation(context, Conversation.ConversationType.DISCUSSION, discussionId, title);
    }

    private void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
