// Stand-in for the SDK: the action button tapped, or null for the notification.
package im.getsocial.sdk.notifications;

import im.getsocial.sdk.json.serializer.Key;

public class NotificationContext {
    @Key("action")
    public String action;

    public NotificationContext(String action) {
        this.action = action;
    }
}
