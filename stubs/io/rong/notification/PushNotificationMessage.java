// Stand-in for RongCloud IMLib 2.x (io.rong.notification): PushNotificationMessage, what the push
// listener is told when a message arrives while the IM connection is down (the app reads nothing from it).
package io.rong.notification;

public class PushNotificationMessage {
}
