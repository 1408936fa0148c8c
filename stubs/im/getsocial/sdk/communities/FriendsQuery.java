// Stand-in.
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

public class FriendsQuery {
    @Key("userId")
    public UserId userId;
}
