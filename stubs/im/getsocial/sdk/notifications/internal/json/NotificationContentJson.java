// Stand-in.
package im.getsocial.sdk.notifications.internal.json;

import im.getsocial.sdk.notifications.NotificationContent;

public class NotificationContentJson extends NotificationContent {
}
