/*
 * Stand-in for the RongCloud chat SDK, which no registry serves: an in-process chat client with no
 * networking. It keeps, in memory, the connected user, the messages of each conversation, unread
 * counts, discussions and joined groups.
 *
 * Token form: "user:<userId>", the token the platform's stub server issues for a user id.
 * connect() with such a token connects as <userId>; another non-empty token is reported through
 * ConnectCallback.onTokenIncorrect(), an empty one through onError(INVALID_PARAMETER).
 *
 * A sent message is stored in its conversation and delivered, on the calling thread, to the
 * OnReceiveMessageListener of this process. A message the listener does not consume (returns
 * false) counts as unread in its conversation. Changes to discussions are delivered the same way
 * as DiscussionNotificationMessages. Operation callbacks run on the main thread.
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.DiscussionNotificationMessage;
import io.rong.notification.PushNotificationMessage;

public class RongIMClient {
    private static final String TOKEN_PREFIX = "user:";

    public enum ErrorCode {
        NOT_CONNECTED, INVALID_PARAMETER, NOT_FOUND
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);

        /** Extra failure hook for subclasses; this client reports failures through onError only. */
        public void onFail(ErrorCode errorCode) {
        }
    }

    /** onSuccess receives the id of the new discussion. */
    public static abstract class CreateDiscussionCallback extends ResultCallback<String> {
    }

    /** onSuccess receives the id of the connected user. */
    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public interface OnReceiveMessageListener {
        /** Returns true when the message is consumed, so it does not count as unread. */
        boolean onReceived(Message message, int left);
    }

    public interface OnReceivePushMessageListener {
        boolean onReceivePushMessage(PushNotificationMessage message);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    private static OnReceiveMessageListener sReceiveListener;
    private static ConnectionStatusListener sStatusListener;
    // Kept for the push service, which does not run in this stand-in.
    private static OnReceivePushMessageListener sPushListener;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mUserId;
    // Conversation key ("type/targetId") to its conversation and to its messages, oldest first.
    private final Map<String, Conversation> mConversations = new LinkedHashMap<String, Conversation>();
    private final Map<String, List<Message>> mMessages = new HashMap<String, List<Message>>();
    private final Map<String, Integer> mUnread = new HashMap<String, Integer>();
    private final Map<String, Discussion> mDiscussions = new HashMap<String, Discussion>();
    private final Map<String, Group> mGroups = new LinkedHashMap<String, Group>();
    private int mDiscussionCount;
    private String mQuietStart;
    private int mQuietMinutes;
    private Runnable mUnreadWatcher;

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sReceiveListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        sStatusListener = listener;
    }

    public static void setOnReceivePushMessageListener(OnReceivePushMessageListener listener) {
        sPushListener = listener;
    }

    /** Runs whenever an unread count changes. */
    public void setUnreadCountWatcher(Runnable watcher) {
        mUnreadWatcher = watcher;
    }

    public void connect(String token, ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            post(() -> callback.onError(ErrorCode.INVALID_PARAMETER));
            return;
        }
        String userId = token.startsWith(TOKEN_PREFIX) ? token.substring(TOKEN_PREFIX.length()) : "";
        if (userId.isEmpty()) {
            post(callback::onTokenIncorrect);
            return;
        }
        synchronized (this) {
            mUserId = userId;
        }
        post(() -> {
            if (sStatusListener != null) {
                sStatusListener.onChanged(ConnectionStatusListener.ConnectionStatus.CONNECTED);
            }
            callback.onSuccess(userId);
        });
    }

    /** The connected user's id, or null before connect() succeeds. */
    public synchronized String getCurrentUserId() {
        return mUserId;
    }

    /** Stores the message in its conversation and delivers it; false when not connected. */
    public boolean sendMessage(Message message) {
        synchronized (this) {
            if (mUserId == null) {
                return false;
            }
            String key = key(message.getConversationType(), message.getTargetId());
            if (!mConversations.containsKey(key)) {
                mConversations.put(key, new Conversation(message.getConversationType(), message.getTargetId(), null));
                mMessages.put(key, new ArrayList<Message>());
            }
            mMessages.get(key).add(message);
        }
        OnReceiveMessageListener listener = sReceiveListener;
        if (listener == null || !listener.onReceived(message, 0)) {
            synchronized (this) {
                String key = key(message.getConversationType(), message.getTargetId());
                Integer count = mUnread.get(key);
                mUnread.put(key, count == null ? 1 : count + 1);
            }
            unreadChanged();
        }
        return true;
    }

    public synchronized List<Message> getHistoryMessages(ConversationType type, String targetId) {
        List<Message> messages = mMessages.get(key(type, targetId));
        return messages == null ? new ArrayList<Message>() : new ArrayList<Message>(messages);
    }

    public int getUnreadCount(ConversationType type, String targetId) {
        return countUnread(new ConversationType[] { type }, targetId);
    }

    /** Sum of the unread counts of every conversation of the given types. */
    public int getTotalUnreadCount(ConversationType... types) {
        return countUnread(types, null);
    }

    // Counts the conversation of targetId in each type, or every conversation of the types when null.
    private synchronized int countUnread(ConversationType[] types, String targetId) {
        int total = 0;
        for (ConversationType type : types) {
            for (Map.Entry<String, Integer> entry : mUnread.entrySet()) {
                if (targetId == null ? entry.getKey().startsWith(type.getName() + "/")
                        : entry.getKey().equals(key(type, targetId))) {
                    total += entry.getValue();
                }
            }
        }
        return total;
    }

    public void clearMessagesUnreadStatus(ConversationType type, String targetId) {
        Integer removed;
        synchronized (this) {
            removed = mUnread.remove(key(type, targetId));
        }
        if (removed != null) {
            unreadChanged();
        }
    }

    /** Conversations of the given type, most recently started last, titled by discussion or group name. */
    public synchronized List<Conversation> getConversationList(ConversationType type) {
        ArrayList<Conversation> list = new ArrayList<Conversation>();
        for (Conversation conversation : mConversations.values()) {
            if (conversation.getConversationType() == type) {
                String id = conversation.getTargetId();
                String title = id;
                if (type == ConversationType.DISCUSSION && mDiscussions.containsKey(id)) {
                    title = mDiscussions.get(id).getName();
                } else if (type == ConversationType.GROUP && mGroups.containsKey(id)) {
                    title = mGroups.get(id).getName();
                }
                list.add(new Conversation(type, id, title));
            }
        }
        return list;
    }

    public void removeConversation(ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        boolean removed;
        synchronized (this) {
            String key = key(type, targetId);
            mMessages.remove(key);
            mUnread.remove(key);
            removed = mConversations.remove(key) != null;
        }
        unreadChanged();
        post(() -> callback.onSuccess(removed));
    }

    public void createDiscussion(String name, List<String> userIdList, CreateDiscussionCallback callback) {
        String id;
        List<String> members = new ArrayList<String>();
        synchronized (this) {
            if (mUserId == null) {
                post(() -> callback.onError(ErrorCode.NOT_CONNECTED));
                return;
            }
            id = "discussion-" + (++mDiscussionCount);
            members.add(mUserId);
            for (String userId : userIdList) {
                if (!members.contains(userId)) {
                    members.add(userId);
                }
            }
            mDiscussions.put(id, new Discussion(name, mUserId, members));
            mConversations.put(key(ConversationType.DISCUSSION, id), new Conversation(ConversationType.DISCUSSION, id, name));
            mMessages.put(key(ConversationType.DISCUSSION, id), new ArrayList<Message>());
        }
        notifyDiscussion(id, DiscussionNotificationMessage.ADD_MEMBER, TextUtils.join(",", members));
        post(() -> callback.onSuccess(id));
    }

    public void getDiscussion(String discussionId, ResultCallback<Discussion> callback) {
        Discussion discussion;
        synchronized (this) {
            discussion = mDiscussions.get(discussionId);
        }
        if (discussion == null) {
            post(() -> callback.onError(ErrorCode.NOT_FOUND));
        } else {
            post(() -> callback.onSuccess(discussion));
        }
    }

    public void addMemberToDiscussion(String discussionId, List<String> userIdList, OperationCallback callback) {
        List<String> added = new ArrayList<String>();
        synchronized (this) {
            Discussion discussion = mDiscussions.get(discussionId);
            if (discussion == null) {
                post(() -> callback.onError(ErrorCode.NOT_FOUND));
                return;
            }
            List<String> members = discussion.getMemberIdList();
            for (String userId : userIdList) {
                if (!members.contains(userId) && !added.contains(userId)) {
                    added.add(userId);
                }
            }
            members.addAll(added);
            mDiscussions.put(discussionId, new Discussion(discussion.getName(), discussion.getCreatorId(), members));
        }
        if (!added.isEmpty()) {
            notifyDiscussion(discussionId, DiscussionNotificationMessage.ADD_MEMBER, TextUtils.join(",", added));
        }
        post(callback::onSuccess);
    }

    public void removeMemberFromDiscussion(String discussionId, String userId, OperationCallback callback) {
        synchronized (this) {
            Discussion discussion = mDiscussions.get(discussionId);
            List<String> members = discussion == null ? null : discussion.getMemberIdList();
            if (members == null || !members.remove(userId)) {
                post(() -> callback.onError(ErrorCode.NOT_FOUND));
                return;
            }
            mDiscussions.put(discussionId, new Discussion(discussion.getName(), discussion.getCreatorId(), members));
        }
        notifyDiscussion(discussionId, DiscussionNotificationMessage.REMOVE_MEMBER, userId);
        post(callback::onSuccess);
    }

    public void setDiscussionName(String discussionId, String name, OperationCallback callback) {
        synchronized (this) {
            Discussion discussion = mDiscussions.get(discussionId);
            if (discussion == null) {
                post(() -> callback.onError(ErrorCode.NOT_FOUND));
                return;
            }
            mDiscussions.put(discussionId, new Discussion(name, discussion.getCreatorId(), discussion.getMemberIdList()));
        }
        notifyDiscussion(discussionId, DiscussionNotificationMessage.RENAME, name);
        post(callback::onSuccess);
    }

    /** Takes the current user out of the discussion and drops its conversation here. */
    public void quitDiscussion(String discussionId, OperationCallback callback) {
        synchronized (this) {
            Discussion discussion = mDiscussions.get(discussionId);
            if (mUserId == null || discussion == null) {
                ErrorCode code = mUserId == null ? ErrorCode.NOT_CONNECTED : ErrorCode.NOT_FOUND;
                post(() -> callback.onError(code));
                return;
            }
            List<String> members = discussion.getMemberIdList();
            members.remove(mUserId);
            mDiscussions.put(discussionId, new Discussion(discussion.getName(), discussion.getCreatorId(), members));
            String key = key(ConversationType.DISCUSSION, discussionId);
            mConversations.remove(key);
            mMessages.remove(key);
            mUnread.remove(key);
        }
        unreadChanged();
        post(callback::onSuccess);
    }

    public void joinGroup(String groupId, String groupName, OperationCallback callback) {
        synchronized (this) {
            mGroups.put(groupId, new Group(groupId, groupName, null));
        }
        post(callback::onSuccess);
    }

    public void quitGroup(String groupId, OperationCallback callback) {
        synchronized (this) {
            if (mGroups.remove(groupId) == null) {
                post(() -> callback.onError(ErrorCode.NOT_FOUND));
                return;
            }
        }
        post(callback::onSuccess);
    }

    /** Replaces the joined groups with the given ones. */
    public void syncGroup(List<Group> groups, OperationCallback callback) {
        synchronized (this) {
            mGroups.clear();
            for (Group group : groups) {
                mGroups.put(group.getId(), group);
            }
        }
        post(callback::onSuccess);
    }

    /** Records the daily quiet period: from startTime ("HH:mm:ss") for spanMinutes (1..1439). */
    public void setNotificationQuietHours(String startTime, int spanMinutes, OperationCallback callback) {
        if (TextUtils.isEmpty(startTime) || !startTime.matches("\\d\\d:\\d\\d:\\d\\d")
                || spanMinutes <= 0 || spanMinutes >= 24 * 60) {
            post(() -> callback.onError(ErrorCode.INVALID_PARAMETER));
            return;
        }
        synchronized (this) {
            mQuietStart = startTime;
            mQuietMinutes = spanMinutes;
        }
        post(callback::onSuccess);
    }

    public void removeNotificationQuietHours(OperationCallback callback) {
        synchronized (this) {
            mQuietStart = null;
            mQuietMinutes = 0;
        }
        post(callback::onSuccess);
    }

    private void notifyDiscussion(String discussionId, int type, String extension) {
        String sender;
        synchronized (this) {
            sender = mUserId;
        }
        MessageContent content = DiscussionNotificationMessage.obtain(type, extension);
        sendMessage(new Message(ConversationType.DISCUSSION, discussionId, sender, content, System.currentTimeMillis()));
    }

    private void unreadChanged() {
        Runnable watcher = mUnreadWatcher;
        if (watcher != null) {
            watcher.run();
        }
    }

    private void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    private static String key(ConversationType type, String targetId) {
        return type.getName() + "/" + targetId;
    }
}
