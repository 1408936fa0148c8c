// Stand-in.
package im.getsocial.sdk.notifications;

import im.getsocial.sdk.Backend;
import im.getsocial.sdk.json.serializer.Key;

public class Notification {
    @Key("id")
    public String id = Backend.nextId();
    @Key("status")
    public String status = "unread";
    @Key("content")
    public NotificationContent content;

    public Notification(NotificationContent content) {
        this.content = content;
    }
}
