/*
 * Stand-in for the RongCloud chat SDK, which no registry serves: a contact (friend request)
 * notification body; the app only tells it apart by type.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class ContactNotificationMessage extends MessageContent {
}
