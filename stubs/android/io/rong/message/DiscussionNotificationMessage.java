/*
 * Stand-in for the RongCloud chat SDK, which no registry serves: the notification RongIMClient
 * delivers into a discussion when it changes. Types: ADD_MEMBER (extension: the added user ids
 * joined by ','), RENAME (extension: the new name), REMOVE_MEMBER (extension: the removed user
 * id).
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class DiscussionNotificationMessage extends MessageContent {
    public static final int ADD_MEMBER = 1;
    public static final int RENAME = 3;
    public static final int REMOVE_MEMBER = 4;

    public static DiscussionNotificationMessage obtain(int type, String extension) {
        DiscussionNotificationMessage message = new DiscussionNotificationMessage();
        message.values.putInt("type", type);
        message.values.putString("extension", extension);
        return message;
    }

    public int getType() {
        return values.getInt("type");
    }

    public String getExtension() {
        return values.getString("extension");
    }
}
