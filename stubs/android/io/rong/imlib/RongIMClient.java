/*
 * Stand-in for the RongCloud chat SDK, which no registry serves: a chat client whose messages,
 * conversations, unread counts and discussions live on the platform's stub server, reached like
 * the app reaches it (http://<system property cfedu.host>/index2.php, the actions of c=chat, sent
 * as a form with the user's token).
 *
 * Token form: "user:<userId>", the token the platform's stub server issues for a user id.
 * connect() asks the server for the user's state: a token the server refuses is reported through
 * ConnectCallback.onTokenIncorrect(), an empty one through onError(INVALID_PARAMETER), no answer
 * through onError(NOT_CONNECTED). The messages held then are history; while connected the client
 * asks for new ones every POLL_MILLIS on a background thread and hands each one addressed to the
 * user, on the main thread, to the OnReceiveMessageListener. A message the listener consumes
 * (returns true) is taken off the conversation's unread count. Changes to discussions arrive the
 * same way, as DiscussionNotificationMessages. Requests run one at a time on that thread and
 * operation callbacks run on the main thread, after the client has taken in the server's state.
 * Groups and quiet hours are kept on the device only.
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.notification.PushNotificationMessage;

public class RongIMClient {
    private static final long POLL_MILLIS = 300;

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
    private final ScheduledExecutorService mNet = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "chat-client");
        thread.setDaemon(true);
        return thread;
    });
    // Counts the changes asked of the server; a state read before the latest one is not taken in.
    private final AtomicInteger mWrites = new AtomicInteger();
    private ScheduledFuture<?> mPolling;
    private String mToken;
    private String mUserId;
    private long mLastId;
    private String mStateSeen = "";
    // Conversation key ("type/targetId") to its conversation, its messages (oldest first) and its
    // unread count, as the server last reported them; the discussions the user is in.
    private final Map<String, Conversation> mConversations = new LinkedHashMap<String, Conversation>();
    private final Map<String, List<Message>> mMessages = new HashMap<String, List<Message>>();
    private final Map<String, Integer> mUnread = new HashMap<String, Integer>();
    private final Map<String, Discussion> mDiscussions = new HashMap<String, Discussion>();
    private final Set<Long> mKnown = new HashSet<Long>();
    private final Map<String, Group> mGroups = new LinkedHashMap<String, Group>();
    private final List<Runnable> mWatchers = new ArrayList<Runnable>();
    private String mQuietStart;
    private int mQuietMinutes;

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sReceiveListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        sStatusListener = listener;
    }

    public static void setOnReceivePushMessageListener(OnReceivePushMessageListener listener) {
        sPushListener = listener;
    }

    /** Runs, on the main thread, whenever messages, conversations, unread counts or discussions change. */
    public synchronized void addWatcher(Runnable watcher) {
        mWatchers.add(watcher);
    }

    public synchronized void removeWatcher(Runnable watcher) {
        mWatchers.remove(watcher);
    }

    public void connect(String token, ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            post(() -> callback.onError(ErrorCode.INVALID_PARAMETER));
            return;
        }
        disconnect();
        mNet.execute(() -> {
            JSONObject state = call("sync", "token", token, "after", "0");
            post(() -> {
                if (state == null) {
                    callback.onError(ErrorCode.NOT_CONNECTED);
                } else if (!ok(state)) {
                    callback.onTokenIncorrect();
                } else {
                    String userId = state.optString("uid");
                    synchronized (this) {
                        mToken = token;
                        mUserId = userId;
                        mPolling = mNet.scheduleWithFixedDelay(this::poll, POLL_MILLIS, POLL_MILLIS, TimeUnit.MILLISECONDS);
                    }
                    take(state, false, mWrites.get());
                    if (sStatusListener != null) {
                        sStatusListener.onChanged(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                    }
                    callback.onSuccess(userId);
                }
            });
        });
    }

    /** Stops asking the server and forgets the user and the state held. */
    public synchronized void disconnect() {
        if (mPolling != null) {
            mPolling.cancel(false);
            mPolling = null;
        }
        mToken = null;
        mUserId = null;
        mLastId = 0;
        mStateSeen = "";
        mConversations.clear();
        mMessages.clear();
        mUnread.clear();
        mDiscussions.clear();
        mKnown.clear();
    }

    /** The connected user's id, or null before connect() succeeds. */
    public synchronized String getCurrentUserId() {
        return mUserId;
    }

    /** Shows the message in its conversation at once and posts it to the server. */
    public void sendMessage(Message message, OperationCallback callback) {
        String key = key(message.getConversationType(), message.getTargetId());
        synchronized (this) {
            if (mUserId == null) {
                post(() -> callback.onError(ErrorCode.NOT_CONNECTED));
                return;
            }
            if (!mConversations.containsKey(key)) {
                mConversations.put(key, new Conversation(message.getConversationType(), message.getTargetId(), null));
            }
            messages(key).add(message);
        }
        changed();
        request(reply -> callback.onSuccess(), code -> {
            synchronized (this) {
                messages(key).remove(message);
            }
            changed();
            callback.onError(code);
        }, "send", "type", message.getConversationType().getName(), "target", message.getTargetId(),
                "content", message.getContent().encode().toString());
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
        synchronized (this) {
            if (mUnread.remove(key(type, targetId)) == null) {
                return;
            }
        }
        changed();
        request(null, null, "read", "type", type.getName(), "target", targetId);
    }

    /** Conversations of the given type, most recently active last, titled by discussion or group name. */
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
        changed();
        request(reply -> callback.onSuccess(removed), callback::onError, "remove", "type", type.getName(), "target", targetId);
    }

    public void createDiscussion(String name, List<String> userIdList, CreateDiscussionCallback callback) {
        request(reply -> callback.onSuccess(reply.optString("id")), callback::onError,
                "create", "name", name, "members", TextUtils.join(",", userIdList));
    }

    public void getDiscussion(String discussionId, ResultCallback<Discussion> callback) {
        request(reply -> callback.onSuccess(discussion(reply)), callback::onError, "discussion", "id", discussionId);
    }

    public void addMemberToDiscussion(String discussionId, List<String> userIdList, OperationCallback callback) {
        request(reply -> callback.onSuccess(), callback::onError,
                "addmember", "id", discussionId, "members", TextUtils.join(",", userIdList));
    }

    public void removeMemberFromDiscussion(String discussionId, String userId, OperationCallback callback) {
        request(reply -> callback.onSuccess(), callback::onError, "removemember", "id", discussionId, "member", userId);
    }

    public void setDiscussionName(String discussionId, String name, OperationCallback callback) {
        request(reply -> callback.onSuccess(), callback::onError, "rename", "id", discussionId, "name", name);
    }

    /** Takes the current user out of the discussion and drops its conversation here. */
    public void quitDiscussion(String discussionId, OperationCallback callback) {
        request(reply -> {
            synchronized (this) {
                String key = key(ConversationType.DISCUSSION, discussionId);
                mConversations.remove(key);
                mMessages.remove(key);
                mUnread.remove(key);
                mDiscussions.remove(discussionId);
            }
            changed();
            callback.onSuccess();
        }, callback::onError, "quit", "id", discussionId);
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

    private interface Reply {
        void accept(JSONObject reply);
    }

    private interface Failure {
        void accept(ErrorCode code);
    }

    /**
     * Asks the server for one change and then for the user's state; on the main thread the state
     * is taken in and then done (or failed, with the server's "error" or NOT_CONNECTED) runs.
     */
    private void request(Reply done, Failure failed, String action, String... fields) {
        String token = token();
        if (token == null) {
            if (failed != null) {
                post(() -> failed.accept(ErrorCode.NOT_CONNECTED));
            }
            return;
        }
        String[] all = new String[fields.length + 2];
        all[0] = "token";
        all[1] = token;
        System.arraycopy(fields, 0, all, 2, fields.length);
        mWrites.incrementAndGet();
        mNet.execute(() -> {
            JSONObject reply = call(action, all);
            int writes = mWrites.get();
            JSONObject state = call("sync", "token", token, "after", String.valueOf(lastId()));
            post(() -> {
                if (!token.equals(token())) {
                    return;
                }
                if (reply != null && reply.optLong("sent") > 0) {
                    synchronized (this) {
                        mKnown.add(reply.optLong("sent"));
                    }
                }
                if (state != null && ok(state)) {
                    take(state, true, writes);
                }
                if (reply != null && ok(reply)) {
                    if (done != null) {
                        done.accept(reply);
                    }
                } else if (failed != null) {
                    failed.accept(reply == null ? ErrorCode.NOT_CONNECTED : ErrorCode.valueOf(reply.optString("error", "NOT_FOUND")));
                }
            });
        });
    }

    private void poll() {
        String token = token();
        int writes = mWrites.get();
        JSONObject state = token == null ? null : call("sync", "token", token, "after", String.valueOf(lastId()));
        if (state != null && ok(state)) {
            post(() -> {
                if (token.equals(token())) {
                    take(state, true, writes);
                }
            });
        }
    }

    /**
     * Takes in a state the server sent: its messages the client does not hold yet (delivered to
     * the listener when deliver is set) and, unless a change was asked for after it was read, its
     * conversations, unread counts and discussions.
     */
    private void take(JSONObject state, boolean deliver, int writes) {
        List<Message> fresh = new ArrayList<Message>();
        boolean changed;
        synchronized (this) {
            JSONArray messages = state.optJSONArray("messages");
            for (int i = 0; messages != null && i < messages.length(); i++) {
                JSONObject m = messages.optJSONObject(i);
                long id = m.optLong("id");
                mLastId = Math.max(mLastId, id);
                if (mKnown.add(id)) {
                    Message message = new Message(ConversationType.valueOf(m.optString("type").toUpperCase()),
                            m.optString("target"), m.optString("sender"), MessageContent.decode(m.optJSONObject("content")),
                            m.optLong("time"));
                    messages(key(message.getConversationType(), message.getTargetId())).add(message);
                    fresh.add(message);
                }
            }
            changed = !fresh.isEmpty();
            String seen = String.valueOf(state.optJSONArray("conversations")) + state.optJSONArray("discussions");
            if (writes == mWrites.get() && !seen.equals(mStateSeen)) {
                mStateSeen = seen;
                changed = true;
                mConversations.clear();
                mUnread.clear();
                JSONArray conversations = state.optJSONArray("conversations");
                for (int i = 0; conversations != null && i < conversations.length(); i++) {
                    JSONObject c = conversations.optJSONObject(i);
                    ConversationType type = ConversationType.valueOf(c.optString("type").toUpperCase());
                    String key = key(type, c.optString("target"));
                    mConversations.put(key, new Conversation(type, c.optString("target"), null));
                    if (c.optInt("unread") > 0) {
                        mUnread.put(key, c.optInt("unread"));
                    }
                }
                mDiscussions.clear();
                JSONArray discussions = state.optJSONArray("discussions");
                for (int i = 0; discussions != null && i < discussions.length(); i++) {
                    JSONObject d = discussions.optJSONObject(i);
                    mDiscussions.put(d.optString("id"), discussion(d));
                }
            }
        }
        OnReceiveMessageListener listener = sReceiveListener;
        for (int i = 0; deliver && listener != null && i < fresh.size(); i++) {
            Message message = fresh.get(i);
            if (listener.onReceived(message, fresh.size() - i - 1)) {
                request(null, null, "read", "type", message.getConversationType().getName(),
                        "target", message.getTargetId(), "count", "1");
            }
        }
        if (changed) {
            changed();
        }
    }

    private static Discussion discussion(JSONObject d) {
        List<String> members = new ArrayList<String>();
        JSONArray ids = d.optJSONArray("members");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            members.add(ids.optString(i));
        }
        return new Discussion(d.optString("name"), d.optString("creator"), members);
    }

    private static boolean ok(JSONObject reply) {
        return "1".equals(reply.optString("status"));
    }

    /** Posts the fields as a form to the chat action; the JSON reply, or null without one. */
    private static JSONObject call(String action, String... fields) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i + 1 < fields.length; i += 2) {
                body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(fields[i], "UTF-8"))
                        .append('=').append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
            }
            URL url = new URL("http://" + System.getProperty("cfedu.host", "eduplatform.example")
                    + "/index2.php?c=chat&a=" + action);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                text.write(buf, 0, n);
            }
            in.close();
            return new JSONObject(text.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private synchronized String token() {
        return mToken;
    }

    private synchronized long lastId() {
        return mLastId;
    }

    private List<Message> messages(String key) {
        List<Message> list = mMessages.get(key);
        if (list == null) {
            list = new ArrayList<Message>();
            mMessages.put(key, list);
        }
        return list;
    }

    private void changed() {
        List<Runnable> watchers;
        synchronized (this) {
            watchers = new ArrayList<Runnable>(mWatchers);
        }
        for (Runnable watcher : watchers) {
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
