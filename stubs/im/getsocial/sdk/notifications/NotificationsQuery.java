// Stand-in for the SDK: statuses to list, none for all.
package im.getsocial.sdk.notifications;

import im.getsocial.sdk.json.serializer.Key;

import java.util.List;

public class NotificationsQuery {
    @Key("statuses")
    public List<String> statuses;
}
