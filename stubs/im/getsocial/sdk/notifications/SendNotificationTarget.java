// Stand-in.
package im.getsocial.sdk.notifications;

import im.getsocial.sdk.communities.UserIdList;
import im.getsocial.sdk.json.serializer.Key;

public class SendNotificationTarget {
    @Key("users")
    public UserIdList users;
}
