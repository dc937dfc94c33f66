/*
 * Stand-in for the RongCloud chat SDK, which no registry serves: a voice message body; the app
 * only tells it apart by type.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {
}
