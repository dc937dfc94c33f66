/*
 * Stand-in for the RongCloud chat SDK, which no registry serves: one chat message (conversation,
 * sender, send time and body) as stored and delivered by RongIMClient. Parcelable, since the app
 * passes it in broadcast extras.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Keeps only the conversation, sender, body and send time, all fixed by the constructor, and
 * parcels just these five values; the SDK's message also carries a message id, direction, status
 * and receive time.
 */
public class Message implements Parcelable {
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String senderUserId;
    private final MessageContent content;
    private final long sentTime;

    public Message(Conversation.ConversationType conversationType, String targetId, String senderUserId,
            MessageContent content, long sentTime) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.content = content;
        this.sentTime = sentTime;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }

    /** Milliseconds since the epoch. */
    public long getSentTime() {
        return sentTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conversationType.name());
        dest.writeString(targetId);
        dest.writeString(senderUserId);
        dest.writeParcelable(content, flags);
        dest.writeLong(sentTime);
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            Conversation.ConversationType type = Conversation.ConversationType.valueOf(in.readString());
            String targetId = in.readString();
            String senderUserId = in.readString();
            MessageContent content = in.readParcelable(MessageContent.class.getClassLoader());
            return new Message(type, targetId, senderUserId, content, in.readLong());
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
