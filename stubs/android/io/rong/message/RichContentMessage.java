/*
 * Stand-in for the RongCloud chat SDK, which no registry serves: a rich (image and text) message
 * body; the app reads its text.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RichContentMessage extends MessageContent {

    public static RichContentMessage obtain(String content) {
        RichContentMessage message = new RichContentMessage();
        message.values.putString("content", content);
        return message;
    }

    public String getContent() {
        return values.getString("content");
    }
}
