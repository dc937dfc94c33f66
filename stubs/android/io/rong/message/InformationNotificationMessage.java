/*
 * Stand-in for the RongCloud chat SDK, which no registry serves: an informational notification
 * body; the app only tells it apart by type.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class InformationNotificationMessage extends MessageContent {
}
