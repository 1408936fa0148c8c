// Stand-in.
package im.getsocial.sdk.notifications;

import im.getsocial.sdk.notifications.internal.json.NotificationContentJson;

public final class NotificationContentFactory {
    public static NotificationContent create(NotificationContentJson json) {
        return json;
    }
}
