/*
 * Stand-in for the RongCloud chat SDK, which no registry serves: a message that arrives through the
 * push service while the app is not connected. No push service runs in this stand-in, so none is
 * ever created; the type exists for RongIMClient.OnReceivePushMessageListener.
 */
package io.rong.notification;

public class PushNotificationMessage {
}
