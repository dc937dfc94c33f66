/*
 * Stand-in for the RongCloud chat SDK, which no registry serves: a plain text message body.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {

    public static TextMessage obtain(String content) {
        TextMessage message = new TextMessage();
        message.values.putString("content", content);
        return message;
    }

    public String getContent() {
        return values.getString("content");
    }
}
